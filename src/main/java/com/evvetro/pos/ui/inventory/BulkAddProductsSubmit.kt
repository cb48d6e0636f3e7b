package com.evvetro.pos.ui.inventory

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BulkProductValidation
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository

/**
 * Checks every row of the pasted or loaded CSV and keeps the result in state.validation. Does
 * nothing while other work is running.
 */
internal suspend fun validateBulkProducts(
    context: Context,
    session: AuthSession,
    repository: InventoryRepository,
    state: BulkAddState
) {
    if (!state.startWork()) return
    try {
        val validation = repository.validateBulkProducts(session.businessId, state.csvText)
        state.validation = validation
        if (!validation.canImport) {
            Toast.makeText(context, "Fix the listed rows before importing.", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        state.error = e.message ?: "The CSV could not be validated."
    } finally {
        state.finishWork()
    }
}

/**
 * Imports the validated products with the reason and approver from state. On success the
 * approver credential is cleared and onImported receives the repository's message; on error the
 * message stays in state.error.
 */
internal suspend fun importBulkProducts(
    context: Context,
    session: AuthSession,
    repository: InventoryRepository,
    state: BulkAddState,
    validation: BulkProductValidation,
    onImported: (String) -> Unit
) {
    if (!validation.canImport || !state.startWork()) return
    try {
        when (
            val result = repository.importBulkProducts(
                businessId = session.businessId,
                userId = session.userId,
                products = validation.validProducts,
                reason = state.reason,
                approverUsername = state.approverUsername,
                approverCredential = state.approverCredential
            )
        ) {
            is InventoryActionResult.Success -> {
                state.approverCredential = ""
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                onImported(result.message)
            }

            is InventoryActionResult.Error -> state.error = result.message
        }
    } finally {
        state.finishWork()
    }
}
