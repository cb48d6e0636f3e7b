/*
 * Groups a cloud claim, a connection and the available backups;
 * FirstRunCloudRecoveryResult.Success carries it.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudBackupInfo
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.cloud.CloudConnection

data class FirstRunCloudRecoveryAuthorization(
    val claim: CloudClaim,
    val connection: CloudConnection,
    val backups: List<CloudBackupInfo>
)
