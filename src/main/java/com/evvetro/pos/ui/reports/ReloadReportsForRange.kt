package com.evvetro.pos.ui.reports

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.data.repository.ReportsRepository

private suspend fun reloadReportsForRange(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
    range: ReportRange,
) {
    // Loads the given range, not state.activeRange. The Boolean result is ignored, so no toast
    // follows.
    loadReportSnapshot(state, session, repository, range)
}
