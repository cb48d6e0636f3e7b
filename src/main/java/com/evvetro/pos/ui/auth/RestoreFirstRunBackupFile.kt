package com.evvetro.pos.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupInspection
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.FirstRunCloudRecoveryAuthorization
import java.io.File

private suspend fun restoreFirstRunBackupFile(
    backupRepository: BackupRepository,
    file: File,
    inspection: BackupInspection,
    cloudRepository: CloudSyncRepository,
    authorization: FirstRunCloudRecoveryAuthorization,
    context: Context,
    restorePassword: MutableState<String>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    when (
        val result = backupRepository.restorePortableBackupFileForFirstRun(
            file = file,
            password = restorePassword.value
        )
    ) {
        is BackupActionResult.RestoreReady -> {
            // A blank business id in the backup falls back to the one in the claim. For example,
            // "" becomes the claim's cloudBusinessId.
            val cloudBusinessId = inspection.businessId.ifBlank { authorization.claim.cloudBusinessId }
            // Staged only after a successful restore, so a failed restore leaves no pending
            // connection. It also happens before finishFirstRunRestore runs.
            cloudRepository.stageFirstRunRecoveryConnection(cloudBusinessId, authorization.claim)
            finishFirstRunRestore(context, result.message)
        }
        is BackupActionResult.Error -> restoreError.value = result.message
        else -> Unit
    }
    // Cleared for every returned result, whether it succeeded or not.
    restoreBusy.value = false
}
