/*
 * Switches a product's active flag through the repository and reports the result through
 * InventoryUiState, with no toast and no panel change.
 */
package com.evvetro.pos.ui.inventory

import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository

internal suspend fun setProductActiveAndReport(
    repository: InventoryRepository,
    session: AuthSession,
    entity: ProductEntity,
    active: Boolean,
    state: InventoryUiState
) {
    try {
        when (
            val result = repository.setProductActive(
                businessId = session.businessId,
                userId = session.userId,
                product = entity,
                active = active
            )
        ) {
            is InventoryActionResult.Success -> {
                state.infoMessage = result.message
                state.refresh()
            }
            is InventoryActionResult.Error -> state.errorMessage = result.message
        }
    } finally {
        // Because it sits in a finally block, finishAction is called on every exit from the try,
        // including when setProductActive throws.
        state.finishAction()
    }
}
