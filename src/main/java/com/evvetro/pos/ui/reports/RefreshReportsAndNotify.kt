/*
 * Reloads the report snapshot for the range already held in state and confirms with a short toast.
 */
package com.evvetro.pos.ui.reports

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReportsRepository

internal suspend fun refreshReportsAndNotify(
    state: ReportsUiState,
    session: AuthSession,
    repository: ReportsRepository,
    context: Context,
) {
    // The toast appears only when the loader returns true; a false result shows nothing here.
    if (loadReportSnapshot(state, session, repository, state.activeRange)) {
        Toast.makeText(context, "Reports refreshed", Toast.LENGTH_SHORT).show()
    }
}
