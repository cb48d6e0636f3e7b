package com.evvetro.pos.ui.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.cloud.CloudBackupInfo
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupInspection
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.FirstRunCloudBackupDownloadResult
import com.evvetro.pos.data.repository.FirstRunCloudRecoveryAuthorization
import java.io.File

/**
 * Downloads the cloud backup using the first-run recovery authorization, then validates the local
 * copy with the typed password. Each branch clears the busy flag itself.
 */
private suspend fun downloadCloudRecoveryBackup(
    cloudRepository: CloudSyncRepository,
    authorization: FirstRunCloudRecoveryAuthorization,
    info: CloudBackupInfo,
    backupRepository: BackupRepository,
    context: Context,
    cloudDownloadedFile: MutableState<File?>,
    restorePassword: MutableState<String>,
    restoreInspection: MutableState<BackupInspection?>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    when (val download = cloudRepository.downloadFirstRunRecoveryBackup(authorization, info)) {
        is FirstRunCloudBackupDownloadResult.Error -> {
            restoreError.value = download.message
            // A failed download stops before inspection, so the busy flag has to be cleared here
            // as well.
            restoreBusy.value = false
        }
        is FirstRunCloudBackupDownloadResult.Success -> {
            // Drop the previously downloaded copy before keeping the new one
            cloudDownloadedFile.value?.delete()
            // Stored in state even if the inspection below fails, so the next download can delete
            // this copy.
            cloudDownloadedFile.value = download.file
            when (
                val result = backupRepository.inspectPortableBackupFile(
                    file = download.file,
                    password = restorePassword.value,
                    sourceFileName = download.fileName
                )
            ) {
                is BackupActionResult.Inspected -> {
                    // The file name comes from sourceFileName at inspection time, so it is not set
                    // from the inspection here.
                    restoreInspection.value = result.inspection
                    Toast.makeText(context, "Cloud backup validated", Toast.LENGTH_LONG).show()
                }
                is BackupActionResult.Error -> restoreError.value = result.message
                else -> Unit
            }
            restoreBusy.value = false
        }
    }
}
