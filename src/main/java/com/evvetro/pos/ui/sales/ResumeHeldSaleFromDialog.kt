/*
 * Resumes a held sale picked in the held-sales dialog by asking the repository to restore it by
 * id. On success it loads the returned sale into SalesUiState, closes the dialog and shows a
 * toast. On failure it shows the error message instead.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.HeldSaleResumeResult
import com.evvetro.pos.data.repository.HeldSaleSummary
import com.evvetro.pos.data.repository.SalesRepository

internal suspend fun resumeHeldSaleFromDialog(
    repository: SalesRepository,
    session: AuthSession,
    held: HeldSaleSummary,
    state: SalesUiState,
    context: Context
) {
    when (val result = repository.resumeHeldSale(session.businessId, session.userId, held.id)) {
        is HeldSaleResumeResult.Success -> {
            state.applyHeldResume(result.value)
            state.showHeldSalesDialog = false
            // Only the first warning is shown: with three warnings, the toast shows the hold
            // number, a bullet and warning one.
            val message = if (result.value.warnings.isEmpty()) {
                "${result.value.holdNumber} resumed"
            } else {
                "${result.value.holdNumber} resumed • ${result.value.warnings.first()}"
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
        is HeldSaleResumeResult.Error -> {
            state.errorMessage = result.message
        }
    }
    // The busy flag is reset on both success and error.
    state.heldSalesBusy = false
}
