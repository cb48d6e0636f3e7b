/*
 * Builds portable backup bytes from the session's business and the two entered passwords. It parks
 * the bytes in state and opens the export launcher with the suggested file name; writeBackupFile
 * is the step that writes such bytes and resets exportBusy.
 */
package com.evvetro.pos.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository

internal suspend fun runPortableBackup(
    repository: BackupRepository,
    session: AuthSession,
    state: BackupUiState,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    when (val result = repository.createPortableBackup(
        businessId = session.businessId,
        businessName = session.businessName,
        password = state.backupPassword,
        confirmPassword = state.confirmBackupPassword
    )) {
        // Export stays busy until the chosen document has been written
        is BackupActionResult.PortableBackup -> {
            // Stored before launching because the chosen Uri only comes back later, and the bytes
            // must still be in state then.
            state.pendingExportBytes = result.bytes
            exportLauncher.launch(result.suggestedFileName)
        }
        is BackupActionResult.Error -> {
            state.error = result.message
            state.exportBusy = false
        }
        else -> state.exportBusy = false
    }
}
