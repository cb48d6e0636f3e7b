package com.evvetro.pos.ui.reports

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReportsRepository

private suspend fun refreshReportsAndNotifyInPanel(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
    context: Context,
) {
    // Same as refreshReportsAndNotify: a toast follows only a true result, and the active range is
    // reloaded.
    if (loadReportSnapshot(state, session, repository, state.activeRange)) {
        Toast.makeText(context, "Reports refreshed", Toast.LENGTH_SHORT).show()
    }
}
