/*
 * Holds the Compose-observable state of the backup settings screen: export password fields, the
 * chosen restore file and its inspection, automatic local backup settings, the snapshot list, busy
 * flags and an error message. The local backup settings and snapshots are read from the repository
 * once, at construction, and change only when these fields are reassigned.
 */
package com.evvetro.pos.ui.settings

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.repository.BackupInspection
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.LocalBackupSnapshot

class BackupUiState(repository: BackupRepository) {
    var backupPassword by mutableStateOf("")
    var confirmBackupPassword by mutableStateOf("")
    var showBackupPassword by mutableStateOf(false)
    var showConfirmBackupPassword by mutableStateOf(false)
    var exportBusy by mutableStateOf(false)
    var pendingExportBytes by mutableStateOf<ByteArray?>(null)
    var restoreUri by mutableStateOf<Uri?>(null)
    var restoreFileName by mutableStateOf<String?>(null)
    var restorePassword by mutableStateOf("")
    var showRestorePassword by mutableStateOf(false)
    var adminCredential by mutableStateOf("")
    var showAdminCredential by mutableStateOf(false)
    var inspection by mutableStateOf<BackupInspection?>(null)
    var restoreBusy by mutableStateOf(false)
    /**
     * The repository is used only by these initializers and is not kept as a property.
     */
    var automaticLocal by mutableStateOf(repository.automaticLocalBackupEnabled())
    var automaticIntervalMinutes by mutableStateOf(repository.automaticLocalBackupIntervalMinutes())
    var retentionCount by mutableStateOf(repository.localBackupRetentionCount())
    var snapshots by mutableStateOf<List<LocalBackupSnapshot>>(repository.listLocalSnapshots())
    var localBusy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)

    /**
     * Busy flags and pendingExportBytes are left as they are.
     */
    fun clearExportSecrets() {
        backupPassword = ""
        confirmBackupPassword = ""
        showBackupPassword = false
        showConfirmBackupPassword = false
    }

    /**
     * Picking a file, or passing null, drops the previous inspection and error so they never carry
     * over to the new choice.
     */
    fun chooseRestoreFile(uri: Uri?) {
        restoreUri = uri
        inspection = null
        error = null
        // A last segment "Backups/pos.bak" gives "pos.bak", a segment without '/' is kept whole,
        // and a null uri or segment gives null.
        restoreFileName = uri?.lastPathSegment?.substringAfterLast('/')
    }
}
