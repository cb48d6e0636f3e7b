/*
 * Wraps importBulkProducts as a suspend step, forwarding the context, session, repository, shared
 * BulkAddState, validation result and onImported callback unchanged, with no logic of its own.
 */
package com.evvetro.pos.ui.inventory

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BulkProductValidation
import com.evvetro.pos.data.repository.InventoryRepository

internal suspend fun importBulkProductsStep(
    context: Context,
    session: AuthSession,
    repository: InventoryRepository,
    state: BulkAddState,
    validation: BulkProductValidation,
    onImported: (String) -> Unit
) {
    importBulkProducts(context, session, repository, state, validation, onImported)
}
