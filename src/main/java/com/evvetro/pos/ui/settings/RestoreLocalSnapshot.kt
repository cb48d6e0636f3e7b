/*
 * Restores a local snapshot, named by its file name, for the session's business using the admin
 * credential. RestoreReady goes to finishBackupRestore, and errors go to state.error.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.LocalBackupSnapshot

suspend fun restoreLocalSnapshot(
    repository: BackupRepository,
    session: AuthSession,
    snapshot: LocalBackupSnapshot,
    state: BackupUiState,
    context: Context
) {
    when (val result = repository.restoreLocalSnapshot(
        businessId = session.businessId,
        fileName = snapshot.fileName,
        adminCredential = state.adminCredential
    )) {
        is BackupActionResult.RestoreReady -> finishBackupRestore(context, result.message)
        is BackupActionResult.Error -> state.error = result.message
        else -> {}
    }
    // localBusy is shared with snapshot create and delete, and it is cleared here on every result
    // type.
    state.localBusy = false
}
