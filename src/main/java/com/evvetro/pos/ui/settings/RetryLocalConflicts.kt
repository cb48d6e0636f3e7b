/*
 * Asks the repository to retry local-apply conflicts for the session's business and returns its
 * CloudSyncResult without inspecting it.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult

internal suspend fun retryLocalConflicts(
    repository: CloudSyncRepository,
    session: AuthSession,
): CloudSyncResult = repository.retryLocalApplyConflicts(session.businessId)
