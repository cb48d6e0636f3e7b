/*
 * Reloads the held sales for the session's business and user, and sets the count from that list.
 * It then opens the held-sales dialog and clears the busy flag.
 */
package com.evvetro.pos.ui.sales

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SalesRepository

internal suspend fun reloadHeldSalesAndShowDialog(
    state: SalesUiState,
    repository: SalesRepository,
    session: AuthSession
) {
    state.heldSales = repository.listHeldSales(session.businessId, session.userId)
    state.heldSalesCount = state.heldSales.size
    state.showHeldSalesDialog = true
    state.heldSalesBusy = false
}
