/*
 * Sends the UI state's device name draft to the repository as the new name for the session's
 * business and returns the result.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult

internal suspend fun renameDeviceFromDraft(
    repository: CloudSyncRepository,
    session: AuthSession,
    state: CloudSyncUiState,
): CloudSyncResult = repository.renameDevice(session.businessId, state.deviceNameDraft)
