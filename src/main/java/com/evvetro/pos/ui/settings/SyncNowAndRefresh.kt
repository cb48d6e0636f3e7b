/*
 * Runs an immediate sync for the session's business, stores its message as feedback, and shows
 * TwinFeedback's sync-completed signal only on success.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult
import com.evvetro.pos.ui.components.TwinFeedback

internal suspend fun syncNowAndRefresh(
    repository: CloudSyncRepository,
    session: AuthSession,
    state: CloudSyncUiState,
    context: Context,
) {
    val result = repository.syncNow(session.businessId)
    state.feedback = result.messageText()
    if (result is CloudSyncResult.Success) {
        TwinFeedback.show(context, TwinFeedback.syncCompleted)
    }
    refreshCloudState(state, session.businessId, repository)
    // Busy is reset only after refreshCloudState returns, so the feedback and the state from the
    // refresh are already set when busy clears.
    state.busy = false
}
