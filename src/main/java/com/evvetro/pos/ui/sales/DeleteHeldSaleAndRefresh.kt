/*
 * Deletes one held sale for the session's business and user, reports the outcome, then reloads the
 * held-sale list and its count.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.HeldSaleActionResult
import com.evvetro.pos.data.repository.HeldSaleSummary
import com.evvetro.pos.data.repository.SalesRepository

internal suspend fun deleteHeldSaleAndRefresh(
    repository: SalesRepository,
    session: AuthSession,
    held: HeldSaleSummary,
    context: Context,
    state: SalesUiState
) {
    // Only Deleted shows a toast and only Error sets the screen error; a Held result is ignored.
    when (val result = repository.deleteHeldSale(
        session.businessId,
        session.userId,
        held.id
    )) {
        is HeldSaleActionResult.Deleted -> Toast.makeText(context, "${result.holdNumber} removed", Toast.LENGTH_SHORT).show()
        is HeldSaleActionResult.Error -> state.errorMessage = result.message
        is HeldSaleActionResult.Held -> Unit
    }
    // The reload runs whatever the delete returned, and the count is taken from this fresh list
    // rather than adjusted by one.
    state.heldSales = repository.listHeldSales(session.businessId, session.userId)
    state.heldSalesCount = state.heldSales.size
    state.heldSalesBusy = false
}
