package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudBackupInfo
import java.io.File

internal class FirstRunBackupDownloadAction(
    private val backup: CloudBackupInfo,
    private val repository: CloudSyncRepository,
    private val authorization: FirstRunCloudRecoveryAuthorization
) {
    suspend operator fun invoke(): FirstRunCloudBackupDownloadResult {
            return try {
                // A blank name gets a default. Each run of characters outside letters, digits,
                // dot, underscore and hyphen becomes one underscore, and the result is capped at
                // 160 characters: "my backup?.wtbackup" becomes "my_backup_.wtbackup".
                val safeName = backup.fileName.ifBlank { "NorthwindPOS_${backup.backupId}.wtbackup" }
                    .replace(Regex("[^A-Za-z0-9._-]+"), "_")
                    .take(160)
                // The nanoTime prefix gives each download of the same backup a distinct file name.
                val target = File(repository.context.cacheDir, "cloud_restore_${System.nanoTime()}_$safeName")
                val downloaded = repository.api.downloadBackupToFile(
                    authorization.connection,
                    backup.backupId,
                    target
                )
                FirstRunCloudBackupDownloadResult.Success(downloaded.file, downloaded.fileName)
            } catch (error: Exception) {
                FirstRunCloudBackupDownloadResult.Error(error.message ?: "Could not download the selected cloud backup.")
            }
    }
}
