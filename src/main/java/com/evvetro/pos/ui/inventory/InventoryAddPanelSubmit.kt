/*
 * Sends a new-product form to the repository under the session's business and user, then reports
 * the outcome through InventoryUiState. On success the message becomes the info message and a
 * short toast, the state is refreshed and the panel returns to the list; on error only the error
 * message is set.
 */
package com.evvetro.pos.ui.inventory

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ProductForm

internal suspend fun submitNewProduct(
    repository: InventoryRepository,
    session: AuthSession,
    form: ProductForm,
    state: InventoryUiState,
    context: Context
) {
    when (
        val result = repository.createProduct(
            businessId = session.businessId,
            userId = session.userId,
            form = form
        )
    ) {
        is InventoryActionResult.Success -> {
            state.infoMessage = result.message
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            state.refresh()
            state.panel = InventoryPanel.List
        }

        is InventoryActionResult.Error -> state.errorMessage = result.message
    }
    // Runs after either result branch, once createProduct has returned.
    state.finishAction()
}
