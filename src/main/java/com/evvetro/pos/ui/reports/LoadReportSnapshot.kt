package com.evvetro.pos.ui.reports

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReportFilters
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.data.repository.ReportsRepository
import java.util.concurrent.CancellationException

/**
 * Loads the report for range with the state's filters into state. On failure the previous
 * snapshot is kept next to the error and false is returned.
 */
internal suspend fun loadReportSnapshot(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
    range: ReportRange,
): Boolean {
    state.loading = true
    return try {
        state.snapshot = repository.loadReport(
            session.businessId,
            range,
            ReportFilters(state.cashierFilter, state.paymentFilter, state.statusFilter),
        )
        state.activeRange = range
        state.errorMessage = null
        state.resetPage()
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        state.errorMessage = "Reports could not be loaded from the local database."
        false
    } finally {
        state.loading = false
    }
}
