/*
 * Wraps validateBulkProducts as a suspend step, passing the context, session, repository and
 * shared BulkAddState straight through with no added logic.
 */
package com.evvetro.pos.ui.inventory

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository

internal suspend fun validateBulkProductsStep(
    context: Context,
    session: AuthSession,
    repository: InventoryRepository,
    state: BulkAddState
) {
    validateBulkProducts(context, session, repository, state)
}
