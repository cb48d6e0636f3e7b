/*
 * Connects the session's business with the code held in the UI state, stores the result message as
 * feedback, then calls refreshCloudState and clears busy.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult

internal suspend fun connectCloud(
    repository: CloudSyncRepository,
    session: AuthSession,
    state: CloudSyncUiState,
    context: Context,
) {
    val result = repository.connect(session.businessId, state.code)
    state.feedback = result.messageText()
    if (result is CloudSyncResult.Success) {
        // The code is cleared only on success, so after a failure it stays in place for the user
        // to correct and retry.
        state.code = ""
        Toast.makeText(context, "Acme Cloud connected", Toast.LENGTH_SHORT).show()
    }
    refreshCloudState(state, session.businessId, repository)
    state.busy = false
}
