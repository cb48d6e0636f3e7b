package com.evvetro.pos.ui.auth

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.cloud.CloudBackupInfo
import com.evvetro.pos.data.repository.BackupInspection
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.FirstRunCloudRecoveryAuthorization
import com.evvetro.pos.data.repository.FirstRunCloudRecoveryResult

import java.io.File

/**
 * Signs in for first-run recovery. On success it resets every restore field, so nothing from an
 * earlier account or backup carries over.
 */
private suspend fun restoreFirstRunCloudRecovery(
    cloudRepository: CloudSyncRepository,
    cloudEmail: MutableState<String>,
    cloudPassword: MutableState<String>,
    cloudAuthorization: MutableState<FirstRunCloudRecoveryAuthorization?>,
    selectedCloudBackup: MutableState<CloudBackupInfo?>,
    cloudPage: MutableState<Int>,
    restorePassword: MutableState<String>,
    cloudDownloadedFile: MutableState<File?>,
    restoreInspection: MutableState<BackupInspection?>,
    restoreError: MutableState<String>,
    restoreBusy: MutableState<Boolean>,
) {
    when (
        val authorized = cloudRepository.authorizeFirstRunRecovery(
            cloudEmail.value,
            cloudPassword.value,
        )
    ) {
        is FirstRunCloudRecoveryResult.Success -> {
            cloudAuthorization.value = authorized.authorization
            // Preselects the first backup. Stays null when the account has none.
            selectedCloudBackup.value = authorized.authorization.backups.firstOrNull()
            cloudPage.value = 0
            restorePassword.value = ""
            cloudDownloadedFile.value = null
            restoreInspection.value = null
            restoreError.value = ""
        }

        is FirstRunCloudRecoveryResult.Error -> restoreError.value = authorized.message
    }
    // Runs on both outcomes. If the authorization call throws, this line is skipped and busy stays
    // set.
    restoreBusy.value = false
}

private suspend fun scrollPageToTop(pageScrollState: ScrollState) {
    pageScrollState.scrollTo(0)
}
