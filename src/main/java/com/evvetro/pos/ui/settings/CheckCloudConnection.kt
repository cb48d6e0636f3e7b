/*
 * Asks the repository to check the cloud for the session's business and returns its
 * CloudSyncResult to the caller unchanged.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult

internal suspend fun checkCloudConnection(
    repository: CloudSyncRepository,
    session: AuthSession,
): CloudSyncResult = repository.checkCloud(session.businessId)
