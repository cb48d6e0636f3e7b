package com.evvetro.pos.ui.auth

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupInspection
import com.evvetro.pos.data.repository.BackupRepository

/**
 * Checks the picked backup against the typed password. Success stores the inspection, an error
 * stores its message, and any other result leaves the state unchanged.
 */
private suspend fun inspectRestoreBackup(
    repository: BackupRepository,
    uri: Uri,
    context: Context,
    restorePassword: MutableState<String>,
    restoreInspection: MutableState<BackupInspection?>,
    restoreFileName: MutableState<String>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    when (val result = repository.inspectPortableBackup(uri, restorePassword.value)) {
        is BackupActionResult.Inspected -> {
            restoreInspection.value = result.inspection
            // If the inspection reports no file name (null), the name already shown is kept.
            restoreFileName.value = result.inspection.fileName ?: restoreFileName.value
            Toast.makeText(context, "Backup validated", Toast.LENGTH_LONG).show()
        }
        is BackupActionResult.Error -> restoreError.value = result.message
        else -> Unit
    }
    // Cleared for every returned result, so the restore controls unlock again.
    restoreBusy.value = false
}
