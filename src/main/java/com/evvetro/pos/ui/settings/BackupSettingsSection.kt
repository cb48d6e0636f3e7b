/*
 * Builds the backup settings screen around one BackupUiState, which holds the typed secrets, the
 * busy flags, the chosen restore file, the inspection result, the snapshot list and the shared
 * error text. Each button handler first changes state on the main thread: it sets a busy flag and
 * clears the error. It then launches the matching suspend helper in the composition's coroutine
 * scope. A portable export runs in two steps. runPortableBackup receives the document-creation
 * launcher. The picker's callback then hands the chosen uri and state.pendingExportBytes to
 * writeBackupFile. finishBackupRestore restarts the app after a restore.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Process
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.contract.BackupTwinContract
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.util.BusinessFormatting
import kotlinx.coroutines.launch

/**
 * Labels supplies the prebuilt button contents used below for the validate, restore and delete
 * buttons.
 */
private val Labels = `ComposableSingletons$BackupSettingsKt`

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
    // The context is passed to the helpers and to the toasts.
    val context = LocalContext.current
    // This scope belongs to the composition, so work launched in it is cancelled when
    // BackupSettings leaves the screen.
    val scope = rememberCoroutineScope()
    // The picker creates a document with type application/octet-stream, and its callback receives
    // null when the user backs out.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val bytes = state.pendingExportBytes
        // Writing needs both a picked uri and built bytes. If either is missing, the else branch
        // resets the export.
        if (uri != null && bytes != null) {
            scope.launch { writeBackupFile(backupRepo, uri, bytes, state, context) }
        } else {
            // The picker was cancelled: nothing is written and the backup must be built again.
            state.pendingExportBytes = null
            // exportBusy was set by the Create backup button, so clearing it here enables that
            // button again.
            state.exportBusy = false
        }
    }
    // A null uri, meaning the user cancelled, leaves any earlier restore choice unchanged.
    val openLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) state.chooseRestoreFile(uri)
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // One error line serves all three cards, and every action clears it before it starts.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        SettingsSectionCard("Portable backup") {
            Text("A password-protected copy of this device's data that can be restored on any device.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Each secret has its own shown flag, so revealing one field leaves the other fields
            // masked.
            BackupSecretField("Backup password", state.backupPassword, state.showBackupPassword, { state.backupPassword = it }) {
                state.showBackupPassword = !state.showBackupPassword
            }
            BackupSecretField("Confirm backup password", state.confirmBackupPassword, state.showConfirmBackupPassword, { state.confirmBackupPassword = it }) {
                state.showConfirmBackupPassword = !state.showConfirmBackupPassword
            }
            // exportBusy is set before the launch, so a second tap cannot start a second export.
            // It is cleared again in the picker callback above.
            Button(
                onClick = {
                    state.exportBusy = true
                    state.error = null
                    scope.launch { runPortableBackup(backupRepo, session, state, exportLauncher) }
                },
                enabled = !state.exportBusy,
            ) { Text(if (state.exportBusy) "Creating backup…" else "Create backup") }
        }

        SettingsSectionCard("Restore a backup") {
            Text("Restoring replaces all data on this device. EvveTro POS restarts afterwards.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedButton(onClick = { openLauncher.launch(arrayOf("*/*")) }) { Text("Choose backup file") }
            state.restoreFileName?.let { Text("File: $it") }
            BackupSecretField("Backup file password", state.restorePassword, state.showRestorePassword, { state.restorePassword = it }) {
                state.showRestorePassword = !state.showRestorePassword
            }
            // This line appears only once state.inspection is non-null. It shows the business
            // name, the formatted creation time and the database version.
            state.inspection?.let { inspection ->
                Text("${inspection.businessName} • created ${BusinessFormatting.formatDateTime(inspection.createdAt)} • database version ${inspection.databaseVersion}")
            }
            BackupSecretField("Administrator PIN or password", state.adminCredential, state.showAdminCredential, { state.adminCredential = it }) {
                state.showAdminCredential = !state.showAdminCredential
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Validate does not set restoreBusy, but it is disabled while a restore runs and
                // when no file is chosen.
                OutlinedButton(
                    onClick = {
                        state.error = null
                        state.restoreUri?.let { uri -> scope.launch { inspectBackup(backupRepo, uri, state, context) } }
                    },
                    enabled = state.restoreUri != null && !state.restoreBusy,
                    content = Labels.validateBackupLabel,
                )
                // The early return covers a restoreUri that became null after composition.
                // restoreBusy is set only after that check, so the button does not stay disabled
                // when no file is chosen.
                Button(
                    onClick = {
                        val uri = state.restoreUri ?: return@Button
                        state.restoreBusy = true
                        state.error = null
                        scope.launch { restoreBackup(backupRepo, session, uri, state, context) }
                    },
                    enabled = state.restoreUri != null && !state.restoreBusy,
                    content = Labels.restoreLabel,
                )
            }
        }

        SettingsSectionCard("Local snapshots") {
            // The summary reads the same fields the inputs write, so it follows edits before they
            // are saved.
            Text(
                if (state.automaticLocal) {
                    "Automatic snapshots every ${state.automaticIntervalMinutes} minutes; the newest ${state.retentionCount} are kept."
                } else {
                    "Automatic snapshots are off; the newest ${state.retentionCount} are kept."
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            SettingsSectionSwitch("Automatic snapshots", state.automaticLocal) { state.automaticLocal = it }
            // Text that is not a number is ignored, because toIntOrNull returns null and the old
            // value stays. For example, typing "1a" over "1" keeps 1. Clearing the field to ""
            // also keeps the previous number, so the field cannot be left empty.
            OutlinedTextField(
                value = state.automaticIntervalMinutes.toString(),
                onValueChange = { text -> text.toIntOrNull()?.let { state.automaticIntervalMinutes = it } },
                label = { Text("Interval (minutes)") },
                singleLine = true,
            )
            // The retention options are sorted in ascending order, and each number serves as both
            // key and label. The chosen key is turned back into an Int with toInt.
            SettingsChoiceChips(
                "Snapshots kept",
                BackupTwinContract.RETENTION_OPTIONS.sorted().map { it.toString() to it.toString() },
                state.retentionCount.toString(),
            ) { state.retentionCount = it.toInt() }
            // After saving, the interval is read back from the repository, so the field shows what
            // the repository reports rather than what was typed.
            OutlinedButton(
                onClick = {
                    backupRepo.saveAutomaticLocalBackup(state.automaticLocal, state.automaticIntervalMinutes, state.retentionCount)
                    state.automaticIntervalMinutes = backupRepo.automaticLocalBackupIntervalMinutes()
                    backupToast(context, "Snapshot settings saved.")
                },
            ) { Text("Save snapshot settings") }
            // localBusy is shared by create, per-snapshot restore and delete, so only one snapshot
            // operation can be started at a time.
            Button(
                onClick = {
                    state.localBusy = true
                    state.error = null
                    scope.launch { createLocalSnapshot(backupRepo, state, context) }
                },
                enabled = !state.localBusy,
            ) { Text("Create snapshot now") }
            if (state.snapshots.isEmpty()) Text("No local snapshots yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            state.snapshots.forEach { snapshot ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text(BusinessFormatting.formatDateTime(snapshot.createdAt))
                        // The size uses integer division. For example, 1500 bytes shows as 1 KB,
                        // and anything under 1024 bytes shows as 0 KB.
                        Text("${snapshot.fileName} • ${snapshot.sizeBytes / 1024} KB", style = MaterialTheme.typography.bodySmall)
                    }
                    OutlinedButton(
                        onClick = {
                            state.localBusy = true
                            state.error = null
                            scope.launch { restoreLocalSnapshot(backupRepo, session, snapshot, state, context) }
                        },
                        enabled = !state.localBusy,
                        content = Labels.restoreLabel,
                    )
                    TextButton(
                        onClick = {
                            state.localBusy = true
                            state.error = null
                            scope.launch { deleteLocalSnapshot(backupRepo, session, snapshot, state, context) }
                        },
                        enabled = !state.localBusy,
                        content = Labels.deleteLabel,
                    )
                }
            }
        }
    }
}

/**
 * The caller owns both the value and the shown flag. The trailing Show/Hide button only calls
 * onToggle, and the mask is PasswordVisualTransformation whenever shown is false.
 */
@Composable
private fun BackupSecretField(label: String, value: String, shown: Boolean, onChange: (String) -> Unit, onToggle: () -> Unit) {
    OutlinedTextField(
        value,
        onChange,
        Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (shown) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { TextButton(onClick = onToggle) { Text(if (shown) "Hide" else "Show") } },
    )
}

/**
 * Shows a short toast for confirmations that need no restart.
 */
internal fun backupToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * The restore swapped the database and settings files and closed the open database, so the app
 * starts again in a new process, which opens the restored files.
 */
internal fun finishBackupRestore(context: Context, message: String) {
    // The long toast is requested before the restart and the process kill.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    // getLaunchIntentForPackage can return null. In that case no activity is restarted, but the
    // process is still killed below.
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
        context.startActivity(Intent.makeRestartActivityTask(launch.component))
    }
    // startActivity is issued before killProcess, because nothing in this process runs after this
    // call.
    Process.killProcess(Process.myPid())
}
