/*
 * Records a stock receipt for one product and reports the outcome through InventoryUiState. The
 * quantity is passed as entered, together with the lot number, expiry date and note, to
 * receiveStock.
 */
package com.evvetro.pos.ui.inventory

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository

internal suspend fun receiveStockAndReport(
    repository: InventoryRepository,
    session: AuthSession,
    row: InventoryProductRow,
    quantity: String,
    lotNumber: String,
    expiryDate: String,
    note: String,
    state: InventoryUiState,
    context: Context
) {
    when (
        val result = repository.receiveStock(
            businessId = session.businessId,
            userId = session.userId,
            productId = row.product.id,
            quantity = quantity,
            lotNumber = lotNumber,
            expiryDate = expiryDate,
            note = note
        )
    ) {
        is InventoryActionResult.Success -> {
            // On success the message is stored as info and shown in a short toast, and then
            // state.refresh() runs. The panel is not changed, so the current view stays in place.
            state.infoMessage = result.message
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            state.refresh()
        }

        is InventoryActionResult.Error -> state.errorMessage = result.message
    }
    // Reached on both outcomes once receiveStock has returned.
    state.finishAction()
}
