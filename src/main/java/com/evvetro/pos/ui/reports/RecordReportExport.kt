package com.evvetro.pos.ui.reports

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.util.ReportExportActions
import com.evvetro.pos.util.ReportExportFormat

private suspend fun recordReportExport(
    repository: ReportsRepository,
    session: AuthSession,
    state: ReportsUiState,
    pendingExportFormat: MutableState<ReportExportFormat>,
    pendingCsv: MutableState<String>,
) {
    // The row count drops the first parsed row as the header: a header plus 3 rows records 3, and
    // an empty CSV records 0.
    repository.recordExport(
        session.businessId,
        session.userId,
        session.username,
        pendingExportFormat.value.extension,
        state.selectedSection.label,
        ReportExportActions.parseCsv(pendingCsv.value).drop(1).size,
    )
}
