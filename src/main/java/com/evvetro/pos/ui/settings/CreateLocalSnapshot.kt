/*
 * Creates a local snapshot; on success it rereads state.snapshots and shows the message, and on
 * error it stores the message in state.error.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupRepository

suspend fun createLocalSnapshot(
    repository: BackupRepository,
    state: BackupUiState,
    context: Context
) {
    when (val result = repository.createLocalSnapshotNow()) {
        is BackupActionResult.Success -> {
            state.snapshots = repository.listLocalSnapshots()
            backupToast(context, result.message)
        }
        is BackupActionResult.Error -> state.error = result.message
        else -> {}
    }
    // Runs after every result type, including ignored ones, so localBusy is cleared either way.
    state.localBusy = false
}
