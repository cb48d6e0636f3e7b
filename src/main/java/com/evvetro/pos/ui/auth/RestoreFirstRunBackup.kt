package com.evvetro.pos.ui.auth

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository

/**
 * Runs the first-run restore straight from the picked URI. Only a ready result hands off to
 * finishFirstRunRestore.
 */
private suspend fun restoreFirstRunBackup(
    repository: BackupRepository,
    uri: Uri,
    context: Context,
    restorePassword: MutableState<String>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    when (val result = repository.restorePortableBackupForFirstRun(uri, restorePassword.value)) {
        is BackupActionResult.RestoreReady -> finishFirstRunRestore(context, result.message)
        is BackupActionResult.Error -> restoreError.value = result.message
        else -> Unit
    }
    // Cleared after every returned result, including ones that are ignored.
    restoreBusy.value = false
}
