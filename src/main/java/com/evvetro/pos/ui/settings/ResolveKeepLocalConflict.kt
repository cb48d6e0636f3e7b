/*
 * Asks the repository's resolveKeepLocal to settle the given conflict for the session's business
 * and returns its CloudSyncResult unchanged.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult

internal suspend fun resolveKeepLocalConflict(
    repository: CloudSyncRepository,
    session: AuthSession,
    conflictId: String,
): CloudSyncResult = repository.resolveKeepLocal(session.businessId, conflictId)
