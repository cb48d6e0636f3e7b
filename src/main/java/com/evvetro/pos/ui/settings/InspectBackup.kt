/*
 * Checks a chosen portable backup with the entered restore password and keeps the inspection
 * result in state. Unlike the other backup actions, it clears no busy flag.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.net.Uri
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository

suspend fun inspectBackup(
    repository: BackupRepository,
    uri: Uri,
    state: BackupUiState,
    context: Context
) {
    when (val result = repository.inspectPortableBackup(uri = uri, password = state.restorePassword)) {
        is BackupActionResult.Inspected -> {
            state.inspection = result.inspection
            // Keeps the earlier file name when the inspection reports none.
            state.restoreFileName = result.inspection.fileName ?: state.restoreFileName
            backupToast(context, "Backup validated")
        }
        is BackupActionResult.Error -> state.error = result.message
        else -> {}
    }
}
