/*
 * Builds the cloud sync settings section: linking a business by code, showing sync status,
 * resolving conflicts, renaming this device, disconnecting, and checking receipt trust. All screen
 * values live in one CloudSyncUiState, so the composable only reads and writes its fields. On
 * first display for a business it loads the stored status and receipt trust, then may run an
 * automatic sync. Buttons set a busy flag and launch work in the remembered coroutine scope. Most
 * cloud actions go through runAction, which shows the result message and then reloads status and
 * conflicts through refreshCloudState. Receipt trust actions use their own busy flag, so they stay
 * usable while a cloud action runs.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.CloudSyncResult
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.util.BusinessFormatting
import kotlinx.coroutines.launch

/**
 * The labels and button contents are top-level values, so each is created once and the same lambda
 * is passed to its slot on every recomposition.
 */
private val receiptVerificationCodeLabel: @Composable (() -> Unit) = { Text("Receipt verification code") }
private val wtCodePlaceholder: @Composable (() -> Unit) = { Text("WT-XXXXXXXXXXXX") }
private val verifyReceiptButtonText: @Composable RowScope.() -> Unit = { Text("Verify receipt with ExampleCo Cloud") }
private val cloudSetupCodeTitle: @Composable (() -> Unit) = { Text("Cloud setup / device link code") }
private val disconnectDeviceButtonText: @Composable RowScope.() -> Unit = { Text("Disconnect this device from cloud") }
private val deviceNameLabel: @Composable (() -> Unit) = { Text("Device name") }
private val saveButtonText: @Composable RowScope.() -> Unit = { Text("Save") }
private val checkCloudButtonText: @Composable RowScope.() -> Unit = { Text("Check cloud") }
private val retryCompatibilityButtonText: @Composable RowScope.() -> Unit = { Text("Retry compatibility") }
private val useCloudButtonText: @Composable RowScope.() -> Unit = { Text("Use cloud") }
private val keepDeviceButtonText: @Composable RowScope.() -> Unit = { Text("Keep this device") }
private val disconnectCloudTitle: @Composable (() -> Unit) = { Text("Disconnect cloud?") }
private val disconnectCloudMessage: @Composable (() -> Unit) = { Text("Local POS data will remain on this device. New changes will stop synchronizing until the business is connected again.") }
private val disconnectButtonText: @Composable RowScope.() -> Unit = { Text("Disconnect") }
private val keepConnectedButtonText: @Composable RowScope.() -> Unit = { Text("Keep connected") }

/**
 * Cloud part of the Backup & Cloud tab: connect by link code, sync, conflicts, this device's name,
 * disconnect, and receipt trust.
 */
@Composable
internal fun CloudSyncSettings(
    session: AuthSession,
    cloudSyncRepo: CloudSyncRepository,
    receiptSecurityRepo: ReceiptSecurityRepository,
    auditRepo: AuditRepository,
    state: CloudSyncUiState = remember { CloudSyncUiState() },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Opening the section shows the stored state, then runs an automatic sync if one is due.
    LaunchedEffect(session.businessId) {
        // The effect is keyed on businessId, so switching business cancels a load still running
        // for the old one and starts it again for the new one.
        reloadCloudState(state, session, cloudSyncRepo)
        state.receiptTrust = receiptSecurityRepo.status(session.businessId)
        // The flag comes from the status just reloaded; a null status counts as automatic sync
        // being off.
        autoSyncAndRefresh(state.status?.autoSync == true, cloudSyncRepo, session, state)
    }
    // Runs one cloud action with the controls locked, shows its message and reloads the state.
    fun runAction(action: suspend () -> CloudSyncResult) {
        // Busy is set before the coroutine starts, so every cloud button is disabled on the next
        // recomposition even if the action has not begun.
        state.busy = true
        scope.launch {
            // Both result types carry a message, so a success and an error are shown the same way
            // and replace any earlier feedback.
            state.feedback = action().messageText()
            // The reload also runs after an Error result, so pending and conflict counts reflect
            // whatever the action changed.
            refreshCloudState(state, session.businessId, cloudSyncRepo)
            // Busy is cleared only after the reload, so the buttons come back together with the
            // fresh status.
            state.busy = false
        }
    }
    // Copied into a local value so the null check below allows status to be smart-cast for the
    // rest of the block.
    val status = state.status

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsSectionCard("Cloud sync") {
            // A status that has not loaded yet is treated like a disconnected one, so the link
            // code form shows while loading.
            if (status == null || !status.connected) {
                Text("This business works on this device only. Connect it with a cloud setup or device link code.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                OutlinedTextField(state.code, { state.code = it }, Modifier.fillMaxWidth(), label = cloudSetupCodeTitle, singleLine = true)
                // Connect does not use runAction: it sets busy itself and passes the whole state
                // and the context to connectCloud.
                Button(
                    onClick = {
                        state.busy = true
                        scope.launch { connectCloud(cloudSyncRepo, session, state, context) }
                    },
                    enabled = !state.busy && state.code.isNotBlank(),
                ) { Text("Connect") }
            } else {
                // The health enum name is lowercased and underscores become spaces, so a name A_B
                // is shown as "a b".
                Text("Status: ${status.health.name.lowercase().replace('_', ' ')}")
                // Falls back to the branch id when the branch name is blank.
                Text("Branch: ${status.branchName.ifBlank { status.branchId }}")
                // A lastSyncAt of zero or less is read as no sync yet and shown as "never".
                Text("Last sync: ${if (status.lastSyncAt > 0) BusinessFormatting.formatDateTime(status.lastSyncAt) else "never"}")
                Text("Waiting to send: ${status.pendingCount} • Conflicts: ${status.conflictCount}")
                Text("Automatic sync: ${if (status.autoSync) "on" else "off"}")
                // A blank lastError means there is no error, so nothing is shown.
                if (status.lastError.isNotBlank()) Text(status.lastError, color = MaterialTheme.colorScheme.error)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Like Connect, Sync now sets busy itself and passes the state and context to
                    // its helper instead of using runAction.
                    Button(
                        onClick = {
                            state.busy = true
                            scope.launch { syncNowAndRefresh(cloudSyncRepo, session, state, context) }
                        },
                        enabled = !state.busy,
                    ) { Text("Sync now") }
                    OutlinedButton(onClick = { runAction { checkCloudConnection(cloudSyncRepo, session) } }, enabled = !state.busy, content = checkCloudButtonText)
                }
                // The draft is filled from the status only once, so later reloads do not overwrite
                // what the user is typing.
                OutlinedTextField(state.deviceNameDraft, { state.deviceNameDraft = it }, Modifier.fillMaxWidth(), label = deviceNameLabel, singleLine = true)
                // Saving is blocked while the draft is blank, and the rename goes through
                // runAction, so the status reloads afterwards.
                Button(
                    onClick = { runAction { renameDeviceFromDraft(cloudSyncRepo, session, state) } },
                    enabled = !state.busy && state.deviceNameDraft.isNotBlank(),
                    content = saveButtonText,
                )
                // This button only opens the confirmation dialog; the disconnect itself runs from
                // the dialog's confirm button.
                OutlinedButton(onClick = { state.showDisconnectConfirm = true }, enabled = !state.busy, content = disconnectDeviceButtonText)
            }
            // Feedback stays shown until the next action replaces it.
            state.feedback?.let { Text(it) }
        }

        // The conflicts card appears only while the last reload returned at least one conflict.
        if (state.conflicts.isNotEmpty()) {
            SettingsSectionCard("Sync conflicts") {
                // Retry takes only the session and no conflict id, so it is not tied to a single
                // row below.
                OutlinedButton(onClick = { runAction { retryLocalConflicts(cloudSyncRepo, session) } }, enabled = !state.busy, content = retryCompatibilityButtonText)
                state.conflicts.forEach { conflict ->
                    Text("${conflict.entityType} ${conflict.recordId}", style = MaterialTheme.typography.titleSmall)
                    Text(conflict.reason, style = MaterialTheme.typography.bodySmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each button acts on one conflict by its id and is enabled only when that
                        // conflict allows the choice and no action is running.
                        Button(onClick = { runAction { resolveConflict(cloudSyncRepo, session, conflict.id) } }, enabled = !state.busy && conflict.canUseCloud, content = useCloudButtonText)
                        OutlinedButton(onClick = { runAction { resolveKeepLocalConflict(cloudSyncRepo, session, conflict.id) } }, enabled = !state.busy && conflict.canKeepLocal, content = keepDeviceButtonText)
                    }
                }
            }
        }

        SettingsSectionCard("Receipt trust") {
            // Nothing is shown until the opening effect has loaded the trust status.
            state.receiptTrust?.let { trust ->
                Text("Sealed receipts: ${trust.total} • anchored in the cloud: ${trust.anchored} • waiting: ${trust.pending}")
                if (!trust.keyAvailable) Text("No receipt signing key on this device yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Receipt trust work uses receiptTrustBusy rather than busy, so it does not lock or
            // wait for the cloud sync buttons.
            OutlinedButton(
                onClick = {
                    state.receiptTrustBusy = true
                    scope.launch { syncReceiptTrust(receiptSecurityRepo, session, state, auditRepo) }
                },
                enabled = !state.receiptTrustBusy,
            ) { Text("Sync receipt trust") }
            OutlinedTextField(
                state.receiptVerifyCode,
                { state.receiptVerifyCode = it },
                Modifier.fillMaxWidth(),
                label = receiptVerificationCodeLabel,
                placeholder = wtCodePlaceholder,
                singleLine = true,
            )
            // Verification needs a non-blank code, and the outcome is written to
            // receiptVerifyResult for the line below.
            Button(
                onClick = {
                    state.receiptTrustBusy = true
                    scope.launch { verifyReceiptCode(receiptSecurityRepo, session, state, auditRepo) }
                },
                enabled = !state.receiptTrustBusy && state.receiptVerifyCode.isNotBlank(),
                content = verifyReceiptButtonText,
            )
            state.receiptVerifyResult?.let { Text(it) }
        }
    }

    if (state.showDisconnectConfirm) {
        // The dialog sits outside the Column, so it overlays the section. Confirming hides it
        // first, then runs the disconnect through runAction.
        AlertDialog(
            onDismissRequest = { state.showDisconnectConfirm = false },
            title = disconnectCloudTitle,
            text = disconnectCloudMessage,
            confirmButton = {
                TextButton(
                    onClick = {
                        state.showDisconnectConfirm = false
                        runAction { cloudSyncRepo.disconnect(session.businessId) }
                    },
                    content = disconnectButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { state.showDisconnectConfirm = false }, content = keepConnectedButtonText) },
        )
    }
}

/** Reads the status and open conflicts; the device name field is filled once from the status. */
internal suspend fun refreshCloudState(state: CloudSyncUiState, businessId: String, repository: CloudSyncRepository) {
    // The status is stored before conflicts are fetched, so for a moment the screen can show the
    // new status with the old conflict list.
    val status = repository.status(businessId)
    state.status = status
    state.conflicts = repository.conflicts(businessId)
    // deviceNameInitialized makes this copy happen once per state object; after that the draft
    // belongs to the text field.
    if (!state.deviceNameInitialized) {
        state.deviceNameDraft = status.deviceName
        state.deviceNameInitialized = true
    }
}

/**
 * Used as an expression without an else branch, this when must cover every case, so Success and
 * Error are the only result types.
 */
internal fun CloudSyncResult.messageText(): String = when (this) {
    is CloudSyncResult.Success -> message
    is CloudSyncResult.Error -> message
}
