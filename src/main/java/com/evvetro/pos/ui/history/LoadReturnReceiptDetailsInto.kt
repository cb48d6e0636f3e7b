/*
 * Fetches one return receipt for the session's business into the shared history state, switching
 * views only on success.
 */
package com.evvetro.pos.ui.history

internal suspend fun loadReturnReceiptDetailsInto(
    state: HistoryUiState,
    salesRepository: com.evvetro.pos.data.repository.SalesRepository,
    session: com.evvetro.pos.data.repository.AuthSession,
    returnId: String,
) {
    state.detailsLoading = true
    state.errorMessage = null
    state.selectedReturnReceipt = salesRepository.loadReturnReceiptDetails(session.businessId, returnId)
    // A null result keeps the current view and sets an error message instead.
    if (state.selectedReturnReceipt == null) {
        state.errorMessage = "Return receipt could not be loaded."
    } else {
        state.view = HistoryView.RETURN_RECEIPT
    }
    state.detailsLoading = false
}
