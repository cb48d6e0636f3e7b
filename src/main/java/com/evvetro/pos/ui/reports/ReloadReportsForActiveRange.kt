package com.evvetro.pos.ui.reports

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReportsRepository

private suspend fun reloadReportsForActiveRange(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
) {
    // Reloads the current range silently; the Boolean result is ignored.
    loadReportSnapshot(state, session, repository, state.activeRange)
}
