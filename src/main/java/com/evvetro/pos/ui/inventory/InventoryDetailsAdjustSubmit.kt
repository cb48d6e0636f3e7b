/*
 * Applies a counted stock figure for one product and reports the result through InventoryUiState.
 * The quantity text, note, lot and expiry fields, reduction batch id, approver username and
 * credential, and adjustment mode all go to setActualStock as given. On success the message is
 * stored, the stockAdjusted twin feedback is shown and the state is refreshed. Unlike the add and
 * edit flows, the current panel is left as it is.
 */
package com.evvetro.pos.ui.inventory

import android.content.Context
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.ui.components.TwinFeedback
import com.evvetro.pos.util.StockAdjustmentMode

internal suspend fun adjustActualStockAndReport(
    repository: InventoryRepository,
    session: AuthSession,
    row: InventoryProductRow,
    actualQuantity: String,
    note: String,
    lotNumber: String,
    expiryDate: String,
    reductionBatchId: String,
    approverUsername: String,
    approverCredential: String,
    expectedQuantity: Double,
    mode: StockAdjustmentMode,
    state: InventoryUiState,
    context: Context
) {
    when (
        val result = repository.setActualStock(
            businessId = session.businessId,
            userId = session.userId,
            productId = row.product.id,
            actualQuantityText = actualQuantity,
            note = note,
            lotNumber = lotNumber,
            expiryDate = expiryDate,
            reductionBatchId = reductionBatchId,
            approverUsername = approverUsername,
            approverCredential = approverCredential,
            expectedCurrentStockBase = expectedQuantity,
            mode = mode,
            expectedProduct = row.product
        )
    ) {
        is InventoryActionResult.Success -> {
            state.infoMessage = result.message
            TwinFeedback.show(context, TwinFeedback.stockAdjusted)
            state.refresh()
        }

        is InventoryActionResult.Error -> state.errorMessage = result.message
    }
    // Called after either result branch, once setActualStock has returned.
    state.finishAction()
}
