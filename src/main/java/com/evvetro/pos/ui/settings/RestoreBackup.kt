/*
 * Restores a portable backup from a Uri using the restore password and the admin credential. A
 * RestoreReady result goes to finishBackupRestore, and an error goes to state.error.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.net.Uri
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository

suspend fun restoreBackup(
    repository: BackupRepository,
    session: AuthSession,
    uri: Uri,
    state: BackupUiState,
    context: Context
) {
    when (val result = repository.restorePortableBackup(
        businessId = session.businessId,
        uri = uri,
        password = state.restorePassword,
        adminCredential = state.adminCredential
    )) {
        is BackupActionResult.RestoreReady -> finishBackupRestore(context, result.message)
        is BackupActionResult.Error -> state.error = result.message
        else -> {}
    }
    // Cleared after every result type, including RestoreReady and the ignored ones.
    state.restoreBusy = false
}
