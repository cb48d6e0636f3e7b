/*
 * Runs the repository's auto-sync for the session's business only when enabled, then calls
 * refreshCloudState whether or not sync ran.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository

internal suspend fun autoSyncAndRefresh(
    enabled: Boolean,
    repository: CloudSyncRepository,
    session: AuthSession,
    state: CloudSyncUiState,
) {
    if (enabled) repository.autoSyncIfEnabled(session.businessId)
    refreshCloudState(state, session.businessId, repository)
}
