/*
 * Resolves one sync conflict through the repository's resolveWithCloud for the session's business
 * and returns its result unchanged.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult

internal suspend fun resolveConflict(
    repository: CloudSyncRepository,
    session: AuthSession,
    conflictId: String
): CloudSyncResult = repository.resolveWithCloud(
    session.businessId,
    conflictId
)
