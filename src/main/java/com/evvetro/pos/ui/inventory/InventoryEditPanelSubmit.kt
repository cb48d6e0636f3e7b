/*
 * Saves edits to an existing product, identified by the entity's id, through updateProduct and
 * reports the outcome through InventoryUiState.
 */
package com.evvetro.pos.ui.inventory

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ProductForm

internal suspend fun submitProductEdit(
    repository: InventoryRepository,
    session: AuthSession,
    entity: ProductEntity,
    form: ProductForm,
    state: InventoryUiState,
    context: Context
) {
    when (
        val result = repository.updateProduct(
            businessId = session.businessId,
            userId = session.userId,
            productId = entity.id,
            form = form
        )
    ) {
        is InventoryActionResult.Success -> {
            state.infoMessage = result.message
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            state.refresh()
            // After a successful save the panel switches to the details of the same product id.
            // That id comes from the entity passed in, not from the result.
            state.panel = InventoryPanel.ProductDetails(entity.id)
        }

        is InventoryActionResult.Error -> state.errorMessage = result.message
    }
    // Reached on both outcomes once updateProduct has returned.
    state.finishAction()
}
