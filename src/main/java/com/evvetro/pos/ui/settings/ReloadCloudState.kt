/*
 * Reloads cloud state by handing the session's business id, the shared UI state and the repository
 * to refreshCloudState.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository

internal suspend fun reloadCloudState(
    state: CloudSyncUiState,
    session: AuthSession,
    repository: CloudSyncRepository
) {
    refreshCloudState(state, session.businessId, repository)
}
