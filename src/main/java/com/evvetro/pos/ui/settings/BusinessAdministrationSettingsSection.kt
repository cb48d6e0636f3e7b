/*
 * Builds the Subscription & Devices screen from remembered MutableState holders. These holders are
 * passed into the refresh and mutation helpers, which write loading flags, snapshots and messages
 * back into them from coroutines. The business snapshot drives the subscription and devices cards.
 * The branch snapshot drives the branch list, the device assignments and the two dialogs. Setting
 * renaming or reassigning opens its dialog, and clearing it closes the dialog. Every branch action
 * clears its dialog state first, then launches a helper with the branch holders (branchMessage,
 * branchLoading, branchSnapshot) so the results land in the same state the cards read.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAdministrationResult
import com.evvetro.pos.data.repository.BranchAdministrationSnapshot
import com.evvetro.pos.data.repository.BranchManagedDevice
import com.evvetro.pos.data.repository.BusinessAdministrationResult
import com.evvetro.pos.data.repository.BusinessAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudManagedBranch
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Labels supplies the prebuilt pieces used below: the plans panel, the this-device tag, the
 * owner-only notice and the button and field labels.
 */
private val Labels = `ComposableSingletons$BusinessAdministrationSettingsKt`

/**
 * Subscription & Devices tab: the licence as the cloud reports it, the business's devices and
 * branch management for the business owner.
 */
@Composable
internal fun BusinessAdministrationSettings(
    session: AuthSession,
    cloudSyncRepo: CloudSyncRepository,
    openTrialPlansOnOpen: Boolean,
    onSubscriptionStateChange: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val snapshot = remember { mutableStateOf<BusinessAdministrationSnapshot?>(null) }
    val error = remember { mutableStateOf("") }
    val branchLoading = remember { mutableStateOf(false) }
    val branchSnapshot = remember { mutableStateOf<BranchAdministrationSnapshot?>(null) }
    val branchMessage = remember { mutableStateOf<String?>(null) }
    // openTrialPlansOnOpen is read only on first composition. Later changes to the parameter do
    // not reopen or close the plans.
    var showPlans by remember { mutableStateOf(openTrialPlansOnOpen) }
    var newBranchName by remember { mutableStateOf("") }
    var renaming by remember { mutableStateOf<CloudManagedBranch?>(null) }
    var reassigning by remember { mutableStateOf<BranchManagedDevice?>(null) }
    // Both actions are keyed by session, so a new session object yields new actions that capture
    // it and the current holders.
    val refresh = remember(session) { businessAdministrationSettingsRefreshAction(scope, loading, snapshot, error, cloudSyncRepo, session) }
    val refreshBranches = remember(session) { businessBranchManagementRefreshAction(scope, branchLoading, cloudSyncRepo, session, branchSnapshot, branchMessage) }
    // Keyed on businessId, so the effect runs on first composition and again only when the
    // business changes, not on every session change. Branch data is requested only for owners.
    LaunchedEffect(session.businessId) {
        refresh()
        if (session.isBusinessOwner) refreshBranches()
    }
    // Each licence answer from the cloud is passed on so the signed-in session follows it.
    LaunchedEffect(snapshot.value) {
        // The effect reruns whenever the held snapshot value changes. It skips the initial null,
        // so nothing is reported before the first successful load.
        if (snapshot.value != null) onSubscriptionStateChange()
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsSectionCard("Subscription") {
            val business = snapshot.value
            if (business != null) {
                Text("${business.businessName} • ${business.businessStatus}")
                Text("Plan: ${business.plan}")
                Text("License: ${business.licenseStatus}")
                // A blank expiry or verification time hides its line instead of showing an empty
                // label.
                if (business.licenseExpiresAt.isNotBlank()) Text("Expires: ${business.licenseExpiresAt}")
                if (business.licenseVerifiedAt.isNotBlank()) Text("Verified: ${business.licenseVerifiedAt}")
                Text("This device: ${business.licensedDeviceStatus}")
            }
            if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The button is disabled while loading, so this screen cannot start overlapping
                // business loads from here.
                Button(onClick = refresh, enabled = !loading.value) {
                    Text(if (loading.value) "Checking…" else "Refresh subscription status")
                }
                OutlinedButton(onClick = { showPlans = !showPlans }) { Text(if (showPlans) "Hide plans" else "Plans") }
            }
            if (showPlans) Labels.subscriptionPlans()
        }

        // The devices card appears only after a successful load. A later error keeps the previous
        // snapshot, so the card stays visible next to the error text.
        snapshot.value?.let { business ->
            SettingsSectionCard("Devices") {
                business.devices.forEach { device ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            // A blank device name falls back to deviceId.
                            Text(device.deviceName.ifBlank { device.deviceId })
                            Text("${device.status} • last seen ${device.lastSeenAt.ifBlank { "never" }}", style = MaterialTheme.typography.bodySmall)
                        }
                        // The tag marks only the row whose id equals the currentDeviceId reported
                        // in the same snapshot.
                        if (device.deviceId == business.currentDeviceId) {
                            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.primaryContainer, content = Labels.thisDeviceTag)
                        }
                    }
                }
            }
        }

        SettingsSectionCard("Branches") {
            val branches = branchSnapshot.value
            // Non-owners see only the notice, which matches the effect above that never loads
            // branch data for them.
            if (!session.isBusinessOwner) {
                Labels.branchOwnerOnlyNotice()
            } else {
                branches?.message?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                branchMessage.value?.let { Text(it) }
                // Editing requires a loaded snapshot with trusted == true and no load in progress.
                // A null snapshot or trusted false disables every branch action.
                val editable = branches?.trusted == true && !branchLoading.value
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(newBranchName, { newBranchName = it }, Modifier.weight(1f), label = Labels.branchNameLabel, singleLine = true)
                    // The typed name is captured and the field cleared before the launch, so the
                    // request still carries the name even though the field empties at once.
                    Button(
                        onClick = {
                            val name = newBranchName
                            newBranchName = ""
                            scope.launch { createBusinessBranchAndRefresh(cloudSyncRepo, session, name, branchMessage, scope, branchLoading, branchSnapshot) }
                        },
                        enabled = editable && newBranchName.isNotBlank(),
                    ) { Text("Create branch") }
                }
                branches?.branches?.forEach { branch ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(if (branch.isDefault) "${branch.name} (main)" else branch.name)
                            Text("${branch.status} • ${branch.activeDevices} of ${branch.maxDevices} devices", style = MaterialTheme.typography.bodySmall)
                        }
                        TextButton(onClick = { renaming = branch }, enabled = editable, content = Labels.renameLabel)
                        // The status string alone picks the action: "active" offers Deactivate,
                        // and any other status offers Activate. Only deactivation also requires
                        // canDeactivate.
                        val deactivate = branch.status == "active"
                        OutlinedButton(
                            onClick = { scope.launch { updateBusinessBranchStatusAndRefresh(deactivate, cloudSyncRepo, session, branch, branchMessage, scope, branchLoading, branchSnapshot) } },
                            enabled = editable && (!deactivate || branch.canDeactivate),
                        ) { Text(if (deactivate) "Deactivate" else "Activate") }
                    }
                }
                // Devices render only when the branch snapshot exists, which lets branches be used
                // directly inside the row.
                branches?.devices?.forEach { device ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(device.deviceName.ifBlank { device.deviceId })
                            Text(
                                branches.branches.filter { it.id in device.branchIds }.joinToString { if (it.id == device.primaryBranchId) "${it.name} (primary)" else it.name },
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        OutlinedButton(onClick = { reassigning = device }, enabled = editable, content = Labels.reassignLabel)
                    }
                }
            }
        }
    }

    // The typed name is remembered per branch.id, so opening the dialog for a different branch
    // starts from that branch's current name.
    renaming?.let { branch ->
        var name by remember(branch.id) { mutableStateOf(branch.name) }
        // Confirming clears renaming before the launch, closing the dialog while the captured name
        // is sent.
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = { Text("Rename branch") },
            text = { OutlinedTextField(name, { name = it }, label = Labels.branchNameLabel, singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = {
                        renaming = null
                        scope.launch { updateBusinessBranchAndRefresh(cloudSyncRepo, session, branch, name, branchMessage, scope, branchLoading, branchSnapshot) }
                    },
                    content = Labels.renameLabel,
                )
            },
            dismissButton = { TextButton(onClick = { renaming = null }, content = Labels.cancelRenameLabel) },
        )
    }

    reassigning?.let { device ->
        var selected by remember(device.deviceId) { mutableStateOf(device.branchIds) }
        var primary by remember(device.deviceId) { mutableStateOf(device.primaryBranchId) }
        AlertDialog(
            onDismissRequest = { reassigning = null },
            title = { Text("Branch access for ${device.deviceName.ifBlank { device.deviceId }}") },
            text = {
                Column {
                    // Only active branches get a row. Ids of inactive branches already in
                    // device.branchIds stay in selected, since there is no checkbox to untick
                    // them.
                    branchSnapshot.value?.branches?.filter { it.status == "active" }?.forEach { branch ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Ticking adds the branch id and unticking removes it, starting from
                            // the device's current set.
                            Checkbox(checked = branch.id in selected, onCheckedChange = { on -> selected = if (on) selected + branch.id else selected - branch.id })
                            Text(branch.name, Modifier.weight(1f))
                            // Choosing Primary does not tick the checkbox. selected and primary
                            // are sent as chosen, with no cross-check here.
                            FilterChip(selected = primary == branch.id, onClick = { primary = branch.id }, label = { Text("Primary") })
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        reassigning = null
                        scope.launch { assignBusinessDeviceBranchesAndRefresh(cloudSyncRepo, session, device, selected, primary, branchMessage, scope, branchLoading, branchSnapshot) }
                    },
                    content = Labels.saveAccessLabel,
                )
            },
            dismissButton = { TextButton(onClick = { reassigning = null }, content = Labels.cancelReassignLabel) },
        )
    }
}

/**
 * Lets callers outside this screen post a branch message without knowing the holder's structure.
 */
internal fun setBusinessBranchManagementMessage(message: MutableState<String?>, text: String) {
    message.value = text
}

/** Loads the branch catalog and device roster; a refusal becomes the message. */
internal fun businessBranchManagementRefresh(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    repository: CloudSyncRepository,
    session: AuthSession?,
    snapshot: MutableState<BranchAdministrationSnapshot?>,
    message: MutableState<String?>,
) {
    // With no session the function returns before loading is set, so the UI does not show a load
    // in progress.
    val current = session ?: return
    // loading is set before the launch so buttons disable on the same frame, and it is cleared
    // after either result.
    loading.value = true
    scope.launch {
        // Success replaces the snapshot but leaves any earlier message showing. An error only sets
        // the message, so the previous branch list stays on screen.
        when (val result = repository.branchAdministration(current.isBusinessOwner, current.businessId)) {
            is BranchAdministrationResult.Success -> snapshot.value = result.snapshot
            is BranchAdministrationResult.Error -> message.value = result.message
        }
        loading.value = false
    }
}

/** Loads the cloud business, its devices and the licence as the cloud reports them. */
internal fun businessAdministrationSettingsSectionRefresh(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    snapshot: MutableState<BusinessAdministrationSnapshot?>,
    error: MutableState<String>,
    repository: CloudSyncRepository,
    session: AuthSession?,
) {
    // A null session returns early without touching loading or error.
    val current = session ?: return
    loading.value = true
    scope.launch {
        // Success stores the snapshot and clears the error text. An error keeps the last snapshot
        // and replaces only the message.
        when (val result = repository.businessAdministration(current.businessId)) {
            is BusinessAdministrationResult.Success -> {
                snapshot.value = result.snapshot
                error.value = ""
            }
            is BusinessAdministrationResult.Error -> error.value = result.message
        }
        loading.value = false
    }
}
