package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupRepository

/**
 * Backup part of the Backup & Cloud tab: password-protected portable backups, validate and
 * restore a backup file, and local snapshots.
 */
@Composable
internal fun BackupSettings(
    session: AuthSession,
    backupRepo: BackupRepository,
    state: BackupUiState = remember { BackupUiState(backupRepo) },
) {
    Column { Text("Backup") }
}
