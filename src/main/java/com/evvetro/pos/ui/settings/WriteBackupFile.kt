/*
 * Writes the pending export bytes to the chosen Uri and ends the export that runPortableBackup
 * began.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.net.Uri
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository

suspend fun writeBackupFile(
    repository: BackupRepository,
    uri: Uri,
    bytes: ByteArray,
    state: BackupUiState,
    context: Context
) {
    when (val result = repository.writePortableBackup(uri, bytes)) {
        is BackupActionResult.Success -> {
            // Only a successful write calls clearExportSecrets; a failed write leaves them as they
            // are.
            state.clearExportSecrets()
            backupToast(context, result.message)
        }
        is BackupActionResult.Error -> state.error = result.message
        else -> {}
    }
    // Cleared on every result, so no bytes are left over for the next export.
    state.pendingExportBytes = null
    state.exportBusy = false
}
