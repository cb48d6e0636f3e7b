/*
 * Deletes one local snapshot, chosen by file name, for the session's business and checked against
 * the entered admin credential. On success it reloads the snapshot list and shows the message; an
 * error goes to state.error.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.LocalBackupSnapshot

suspend fun deleteLocalSnapshot(
    repository: BackupRepository,
    session: AuthSession,
    snapshot: LocalBackupSnapshot,
    state: BackupUiState,
    context: Context
) {
    when (val result = repository.deleteLocalSnapshot(
        businessId = session.businessId,
        fileName = snapshot.fileName,
        adminCredential = state.adminCredential
    )) {
        is BackupActionResult.Success -> {
            // The whole list is read again from the repository rather than removing the one entry
            // here.
            state.snapshots = repository.listLocalSnapshots()
            backupToast(context, result.message)
        }
        is BackupActionResult.Error -> state.error = result.message
        else -> {}
    }
    state.localBusy = false
}
