/*
 * Drives first-run setup as a small state machine. SetupUiState.mode picks the step, and the
 * caller's pendingVerificationEmail and pendingCloudClaim move it forward through LaunchedEffects.
 * Registration, verification, cloud sign-in and completion go to caller callbacks. Restore runs
 * here: restoreStep sets busy and launches a suspend helper that calls BackupRepository or
 * CloudSyncRepository, writes into shared MutableState holders and clears restoreBusy. A local
 * restore inspects a picked URI, then restores it. A cloud restore signs in, lists backups page by
 * page, downloads and inspects one, then restores it. Success shows a toast and restarts the app.
 */
package com.evvetro.pos.ui.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.cloud.CloudBackupInfo
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.repository.BackupActionResult
import com.evvetro.pos.data.repository.BackupInspection
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.FirstRunCloudBackupDownloadResult
import com.evvetro.pos.data.repository.FirstRunCloudRecoveryAuthorization
import com.evvetro.pos.data.repository.FirstRunCloudRecoveryResult
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.ui.components.EvveTroBrand
import java.io.File
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * First-run setup of this device: register a new business (then verify the owner email), connect
 * an existing cloud business, create the local administrator for the verified claim, or restore a
 * backup from a file or from the cloud.
 */
@Composable
fun SetupScreen(
    setupBusy: Boolean,
    setupError: String?,
    setupInfo: String?,
    backup: BackupRepository,
    cloud: CloudSyncRepository,
    pendingCloudClaim: CloudClaim?,
    pendingVerificationEmail: String?,
    pendingVerificationPassword: String?,
    onPremiumRegistration: (SetupForm) -> Unit,
    onVerifyPremiumEmail: (String, String, String) -> Unit,
    onPremiumSignIn: (String, String) -> Unit,
    onCompleteSetup: (CloudClaim, SetupForm) -> Unit,
    onStartOver: () -> Unit,
    onExit: () -> Unit,
) {
    // Plain remember, so the step and everything typed reset if the activity is recreated.
    val ui = remember { SetupUiState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pageScrollState = rememberScrollState()
    // Restore state lives in separate holders that are passed by reference to the helper functions
    // below. Those helpers write into them after their repository calls return.
    val restoreSource = remember { mutableStateOf(RestoreSource.CHOOSE) }
    val restoreUri = remember { mutableStateOf<Uri?>(null) }
    val restoreFileName = remember { mutableStateOf("") }
    val restorePassword = remember { mutableStateOf("") }
    val restoreInspection = remember { mutableStateOf<BackupInspection?>(null) }
    val restoreError = remember { mutableStateOf<String?>(null) }
    val restoreBusy = remember { mutableStateOf(false) }
    val cloudEmail = remember { mutableStateOf("") }
    val cloudPassword = remember { mutableStateOf("") }
    val cloudAuthorization = remember { mutableStateOf<FirstRunCloudRecoveryAuthorization?>(null) }
    val selectedCloudBackup = remember { mutableStateOf<CloudBackupInfo?>(null) }
    val cloudPage = remember { mutableStateOf(0) }
    val cloudDownloadedFile = remember { mutableStateOf<File?>(null) }
    // Combines the caller's setupBusy with the local restoreBusy. Every action button and Start
    // over are disabled while either is set.
    val busy = setupBusy || restoreBusy.value
    // OpenDocument gives null when the picker is cancelled, and then nothing changes. A new pick
    // clears the earlier inspection and error, so a restore cannot be offered for a file that was
    // not validated.
    val pickBackup = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            restoreUri.value = uri
            // Only a display name until a successful inspection supplies the backup's own file
            // name.
            restoreFileName.value = uri.lastPathSegment.orEmpty()
            restoreInspection.value = null
            restoreError.value = null
        }
    }
    // Launches one restore step; each helper clears restoreBusy itself.
    fun restoreStep(step: suspend () -> Unit) {
        restoreBusy.value = true
        restoreError.value = null
        // Runs in the composition's scope, so leaving the screen cancels a step that is still
        // running.
        scope.launch { step() }
    }

    // A claim from sign-in or email verification moves on to the local administrator step.
    LaunchedEffect(pendingCloudClaim) { pendingCloudClaim?.let { ui.applyExistingClaim(it) } }
    // A registration waiting for its code opens the verification step.
    LaunchedEffect(pendingVerificationEmail) {
        // Skipped while a claim is pending, so it does not override the claim effect's move to
        // CONNECT_LOCAL_ADMIN.
        if (pendingVerificationEmail != null && pendingCloudClaim == null) ui.choose(InitialSetupMode.VERIFY_EMAIL)
    }
    // A new step or a new message shows from the top, where the messages are.
    LaunchedEffect(ui.mode, setupError, setupInfo) { scrollPageToTop(pageScrollState) }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding().imePadding()
            .verticalScroll(pageScrollState).padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        EvveTroBrand(subtitle = "First-run setup")
        // The heading follows the step, with one title for each InitialSetupMode.
        Text(
            when (ui.mode) {
                InitialSetupMode.CHOOSE -> "Set up this device"
                InitialSetupMode.NEW_BUSINESS -> "Register a new business"
                InitialSetupMode.VERIFY_EMAIL -> "Verify the Business Owner email"
                InitialSetupMode.CONNECT_CLOUD -> "Connect an existing business"
                InitialSetupMode.CONNECT_LOCAL_ADMIN -> "Local administrator"
                InitialSetupMode.RESTORE_BACKUP -> "Restore from backup"
            },
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        setupInfo?.let { AuthMessage(it, error = false) }
        setupError?.let { AuthMessage(it, error = true) }
        when (ui.mode) {
            InitialSetupMode.CHOOSE -> {
                // The three start choices are disabled while any work is running. Choosing
                // NEW_BUSINESS or CONNECT_CLOUD clears the typed passwords and PIN.
                SetupChoice("Register a new business", "Create the EvveTro business account, verify the Business Owner email, then this device's administrator.", !busy) {
                    ui.choose(InitialSetupMode.NEW_BUSINESS)
                }
                SetupChoice("Connect an existing business", "Sign in with the EvveTro business account to add this device to it.", !busy) {
                    ui.choose(InitialSetupMode.CONNECT_CLOUD)
                }
                SetupChoice("Restore from backup", "Bring a business back from a backup file or an EvveTro Cloud backup.", !busy) {
                    ui.choose(InitialSetupMode.RESTORE_BACKUP)
                }
                OutlinedButton(onClick = onExit, modifier = Modifier.fillMaxWidth()) { Text("Exit") }
            }
            InitialSetupMode.NEW_BUSINESS -> {
                // Each field caps its input by keeping the first n characters, for example 120 for
                // names and 40 for the phone.
                AuthTextField("Business name", ui.form.businessName) { ui.form = ui.form.copy(businessName = it.take(120)) }
                AuthTextField("Business Owner name", ui.form.adminName) { ui.form = ui.form.copy(adminName = it.take(120)) }
                AuthTextField("Business account email", ui.form.businessEmail, KeyboardType.Email) { ui.form = ui.form.copy(businessEmail = it.take(160)) }
                AuthTextField("Business phone", ui.form.businessPhone, KeyboardType.Phone) { ui.form = ui.form.copy(businessPhone = it.take(40)) }
                AuthTextField("Business address", ui.form.businessAddress) { ui.form = ui.form.copy(businessAddress = it.take(200)) }
                // Passed by position: secret is !showPassword, so the text is hidden until Show is
                // tapped, and the toggle is the trailing slot.
                AuthTextField("Account password", ui.form.password, KeyboardType.Password, !ui.showPassword, { ShowToggle(ui.showPassword) { ui.showPassword = it } }) {
                    ui.form = ui.form.copy(password = it.take(128))
                }
                AuthTextField("Confirm account password", ui.form.confirmPassword, KeyboardType.Password, !ui.showConfirmPassword, { ShowToggle(ui.showConfirmPassword) { ui.showConfirmPassword = it } }) {
                    ui.form = ui.form.copy(confirmPassword = it.take(128))
                }
                // The whole form goes to the caller. Matching password and confirmation is not
                // checked on this screen.
                SetupButton("Create business account", !busy) { onPremiumRegistration(ui.form) }
            }
            InitialSetupMode.VERIFY_EMAIL -> {
                // Prefers the caller's pending email, and otherwise uses the email typed in the
                // form, trimmed.
                val email = pendingVerificationEmail ?: ui.form.businessEmail.trim()
                Text("Enter the 6-digit code sent to $email.")
                // Non-digits are dropped before the cap, so pasting "12a34567" gives "123456".
                AuthTextField("Verification code", ui.verificationCode, KeyboardType.Number) { ui.verificationCode = it.filter(Char::isDigit).take(6) }
                // Enabled only at exactly six digits.
                SetupButton("Verify email", !busy && ui.verificationCode.length == 6) {
                    // The password falls back to the one typed at registration. Choosing
                    // VERIFY_EMAIL does not clear the form, so that value is still there.
                    onVerifyPremiumEmail(email, pendingVerificationPassword ?: ui.form.password, ui.verificationCode)
                }
            }
            InitialSetupMode.CONNECT_CLOUD -> {
                AuthTextField("Business account email", ui.accountEmail, KeyboardType.Email) { ui.accountEmail = it.take(160) }
                AuthTextField("Business account password", ui.accountPassword, KeyboardType.Password, !ui.showAccountPassword, { ShowToggle(ui.showAccountPassword) { ui.showAccountPassword = it } }) {
                    ui.accountPassword = it.take(128)
                }
                // The email is trimmed when sent; the password is sent as typed.
                SetupButton("Connect business", !busy) { onPremiumSignIn(ui.accountEmail.trim(), ui.accountPassword) }
            }
            InitialSetupMode.CONNECT_LOCAL_ADMIN -> {
                // A local copy lets the null check below smart-cast the claim.
                val claim = pendingCloudClaim
                if (claim == null) {
                    Text("Sign in to the business account first, then create this device's administrator.")
                } else {
                    // A blank business name falls back to the claim's cloudBusinessId.
                    Text(claim.businessName.ifBlank { claim.cloudBusinessId }, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    if (claim.branchName.isNotBlank()) Text("Branch: ${claim.branchName}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    AuthTextField("Administrator name", ui.form.adminName) { ui.form = ui.form.copy(adminName = it.take(120)) }
                    AuthTextField("Username", ui.form.username) { ui.form = ui.form.copy(username = it.take(64)) }
                    AuthTextField("Password", ui.form.password, KeyboardType.Password, !ui.showPassword, { ShowToggle(ui.showPassword) { ui.showPassword = it } }) {
                        ui.form = ui.form.copy(password = it.take(128))
                    }
                    AuthTextField("Confirm password", ui.form.confirmPassword, KeyboardType.Password, !ui.showConfirmPassword, { ShowToggle(ui.showConfirmPassword) { ui.showConfirmPassword = it } }) {
                        ui.form = ui.form.copy(confirmPassword = it.take(128))
                    }
                    AuthTextField("Administrator PIN", ui.form.pin, KeyboardType.NumberPassword, !ui.showPin, { ShowToggle(ui.showPin) { ui.showPin = it } }) {
                        // Only digits are kept, at most 12.
                        ui.form = ui.form.copy(pin = it.filter(Char::isDigit).take(12))
                    }
                    // Sends the claim together with the form. Password rules and the confirmation
                    // match are left to the caller.
                    SetupButton("Finish setup", !busy) { onCompleteSetup(claim, ui.form) }
                }
            }
            InitialSetupMode.RESTORE_BACKUP -> when (restoreSource.value) {
                RestoreSource.CHOOSE -> {
                    SetupChoice("Backup file", "A password-protected EvveTro POS backup file on this device.", !busy) { restoreSource.value = RestoreSource.LOCAL }
                    SetupChoice("EvveTro Cloud backup", "Sign in with the business account and pick one of its cloud backups.", !busy) { restoreSource.value = RestoreSource.CLOUD }
                }
                RestoreSource.LOCAL -> {
                    OutlinedButton(onClick = { pickBackup.launch(arrayOf("*/*")) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                        Text(restoreFileName.value.ifBlank { "Choose backup file" })
                    }
                    // A new password clears the inspection, so the backup must be validated again
                    // before Restore shows.
                    AuthTextField("Backup password", restorePassword.value, KeyboardType.Password, secret = true) {
                        restorePassword.value = it.take(128)
                        restoreInspection.value = null
                    }
                    val uri = restoreUri.value
                    SetupButton("Validate backup", !busy && uri != null) {
                        // uri is non-null here because the button is enabled only when a URI was
                        // picked.
                        restoreStep { inspectRestoreBackup(backup, uri!!, context, restorePassword, restoreInspection, restoreFileName, restoreError, restoreBusy) }
                    }
                    // Restore appears only after a successful validation. It restores from the
                    // same URI with the password as it is at that moment.
                    restoreInspection.value?.let { inspection ->
                        BackupInspectionCard(inspection)
                        SetupButton("Restore this backup", !busy && uri != null) {
                            restoreStep { restoreFirstRunBackup(backup, uri!!, context, restorePassword, restoreError, restoreBusy) }
                        }
                    }
                }
                RestoreSource.CLOUD -> {
                    // With no authorization yet, the sign-in fields show. After a successful
                    // sign-in, the backup list replaces them.
                    val authorization = cloudAuthorization.value
                    if (authorization == null) {
                        AuthTextField("Business account email", cloudEmail.value, KeyboardType.Email) { cloudEmail.value = it.take(160) }
                        AuthTextField("Business account password", cloudPassword.value, KeyboardType.Password, secret = true) { cloudPassword.value = it.take(128) }
                        SetupButton("Find cloud backups", !busy) {
                            restoreStep {
                                restoreFirstRunCloudRecovery(
                                    cloud, cloudEmail, cloudPassword, cloudAuthorization, selectedCloudBackup, cloudPage,
                                    restorePassword, cloudDownloadedFile, restoreInspection, restoreError, restoreBusy,
                                )
                            }
                        }
                    } else {
                        val backups = authorization.backups
                        // Ceiling division: 11 backups with a page size of 5 give (11 + 4) / 5 = 3
                        // pages, and 0 backups give 0 pages.
                        val pages = (backups.size + CLOUD_PAGE_SIZE - 1) / CLOUD_PAGE_SIZE
                        Text("Cloud backups of ${authorization.claim.businessName.ifBlank { authorization.claim.cloudBusinessId }}", fontWeight = FontWeight.Bold)
                        if (backups.isEmpty()) Text("No cloud backups were found for this business account.")
                        // Page p shows entries p*5 to p*5+4. With 11 backups, the third page
                        // (index 2) shows only the 11th.
                        backups.drop(cloudPage.value * CLOUD_PAGE_SIZE).take(CLOUD_PAGE_SIZE).forEach { info ->
                            Row(
                                Modifier.fillMaxWidth().selectable(selectedCloudBackup.value == info, enabled = !busy) {
                                    selectedCloudBackup.value = info
                                    restoreInspection.value = null
                                },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // onClick is null because the whole row handles selection.
                                RadioButton(selected = selectedCloudBackup.value == info, onClick = null)
                                Column(Modifier.padding(start = 8.dp)) {
                                    Text(info.fileName, fontWeight = FontWeight.Bold)
                                    // Integer division, so 1536 bytes shows as "1 KB" and anything
                                    // under 1024 bytes shows as "0 KB".
                                    Text("${info.createdAt} • ${info.sizeBytes / 1024} KB", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                        // Paging controls appear only when there is more than one page.
                        if (pages > 1) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The enabled checks keep the page in range: Previous is off on
                                // the first page and Next on the last.
                                TextButton(onClick = { cloudPage.value-- }, enabled = cloudPage.value > 0) { Text("Previous") }
                                Text("Page ${cloudPage.value + 1} of $pages")
                                TextButton(onClick = { cloudPage.value++ }, enabled = cloudPage.value < pages - 1) { Text("Next") }
                            }
                        }
                        AuthTextField("Backup password", restorePassword.value, KeyboardType.Password, secret = true) {
                            restorePassword.value = it.take(128)
                            restoreInspection.value = null
                        }
                        val selected = selectedCloudBackup.value
                        // Needs a selected backup; the first one is preselected after sign-in when
                        // the account has any.
                        SetupButton("Download and validate", !busy && selected != null) {
                            restoreStep {
                                downloadCloudRecoveryBackup(
                                    cloud, authorization, selected!!, backup, context, cloudDownloadedFile,
                                    restorePassword, restoreInspection, restoreError, restoreBusy,
                                )
                            }
                        }
                        val file = cloudDownloadedFile.value
                        val inspection = restoreInspection.value
                        // Restore needs both the downloaded file and its inspection. Editing the
                        // password or changing the selection clears only the inspection, which
                        // hides the button until the backup is validated again.
                        if (file != null && inspection != null) {
                            BackupInspectionCard(inspection)
                            SetupButton("Restore this backup", !busy) {
                                restoreStep {
                                    // Restores from the downloaded copy and passes the
                                    // authorization, so the cloud connection can be staged after
                                    // success.
                                    restoreFirstRunBackupFile(backup, file, inspection, cloud, authorization, context, restorePassword, restoreError, restoreBusy)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The blank check hides the "" that a successful cloud sign-in writes to clear earlier
        // errors.
        restoreError.value?.takeIf { it.isNotBlank() }?.let { AuthMessage(it, error = true) }
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Start over shows on every step except the choice list.
        if (ui.mode != InitialSetupMode.CHOOSE) {
            // Resets the caller first, then the UI state, then the restore holders. Any downloaded
            // cloud file is deleted before its reference is dropped. selectedCloudBackup and
            // cloudPage are reset by the next successful cloud sign-in.
            TextButton(
                onClick = {
                    onStartOver()
                    ui.backToChoices()
                    restoreSource.value = RestoreSource.CHOOSE
                    restoreUri.value = null
                    restoreFileName.value = ""
                    restorePassword.value = ""
                    restoreInspection.value = null
                    restoreError.value = null
                    cloudAuthorization.value = null
                    cloudDownloadedFile.value?.delete()
                    cloudDownloadedFile.value = null
                },
                enabled = !busy,
            ) { Text("Start over") }
        }
    }
}

/**
 * Number of cloud backups listed per page.
 */
private const val CLOUD_PAGE_SIZE = 5

/**
 * A tappable card for one setup or restore choice; it ignores taps while disabled.
 */
@Composable
private fun SetupChoice(title: String, detail: String, enabled: Boolean, onClick: () -> Unit) {
    Surface(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), tonalElevation = 2.dp) {
        Column(Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Full-width primary button used for each step's main action.
 */
@Composable
private fun SetupButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) { Text(text) }
}

/**
 * Flips the visibility flag. The label names the action: "Show" while hidden, "Hide" while shown.
 */
@Composable
private fun ShowToggle(visible: Boolean, onChange: (Boolean) -> Unit) {
    TextButton(onClick = { onChange(!visible) }) { Text(if (visible) "Hide" else "Show") }
}

/**
 * createdAt is epoch milliseconds and is printed as a UTC instant in ISO-8601 form. A non-null
 * file name goes on its own line.
 */
@Composable
private fun BackupInspectionCard(inspection: BackupInspection) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(16.dp)) {
            Text(inspection.businessName, fontWeight = FontWeight.Bold)
            Text(
                "Created ${Instant.ofEpochMilli(inspection.createdAt)} • database version ${inspection.databaseVersion}" +
                    (inspection.fileName?.let { "\n$it" } ?: ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The restore replaced the database files and closed the open database, so the app restarts to
 * open the restored business.
 */
private fun finishFirstRunRestore(context: Context, message: String) {
    // The toast is shown before the restart so the message appears.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    // Without a launch intent, the function returns after the toast and the app does not restart.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
    // Starts the launcher activity as a new task with the old task cleared.
    context.startActivity(Intent.makeRestartActivityTask(launch.component))
    // Ends this process, so the restarted activity runs in a new process.
    Process.killProcess(Process.myPid())
}

/**
 * Holds the setup steps' state. Each property is snapshot state, so reading it in SetupScreen
 * recomposes the screen when it changes.
 */
private class SetupUiState {
    var mode by mutableStateOf(InitialSetupMode.CHOOSE)

    /**
     * Shared by the registration step and the local administrator step, so the names typed at
     * registration carry into the administrator form.
     */
    var form by mutableStateOf(SetupForm())

    var showPassword by mutableStateOf(false)
    var showConfirmPassword by mutableStateOf(false)
    var showPin by mutableStateOf(false)
    var accountEmail by mutableStateOf("")
    var accountPassword by mutableStateOf("")
    var showAccountPassword by mutableStateOf(false)
    /**
     * Neither choose nor backToChoices clears the verification code, the account email or the
     * visibility toggles.
     */
    var verificationCode by mutableStateOf("")

    /**
     * Switching to either of these modes clears the typed password, confirmation and PIN. Other
     * modes keep them.
     */
    fun choose(mode: InitialSetupMode) {
        if (mode == InitialSetupMode.NEW_BUSINESS || mode == InitialSetupMode.CONNECT_CLOUD) {
            form = form.copy(
                password = "",
                confirmPassword = "",
                pin = "",
            )
        }
        // VERIFY_EMAIL keeps the form password, which the verify step may send.
        this.mode = mode
    }

    /**
     * Prefills the business fields from the claim but keeps an admin name or username already
     * typed. A blank business name falls back to cloudBusinessId, and a blank username becomes
     * "admin".
     */
    fun applyExistingClaim(claim: CloudClaim) {
        // The account password is cleared as soon as a claim arrives.
        accountPassword = ""
        // The phone, email and address are always taken from the claim, replacing anything typed.
        // The passwords and PIN start empty for the local administrator.
        form =
            form.copy(
                businessName = claim.businessName.ifBlank { claim.cloudBusinessId },
                businessPhone = claim.businessPhone,
                businessEmail = claim.businessEmail,
                businessAddress = claim.businessAddress,
                adminName = form.adminName.ifBlank { claim.ownerName },
                username = form.username.ifBlank { "admin" },
                password = "",
                confirmPassword = "",
                pin = "",
            )
        // applyExistingClaim is the only place that enters CONNECT_LOCAL_ADMIN.
        mode = InitialSetupMode.CONNECT_LOCAL_ADMIN
    }

    /**
     * Clears both passwords and the PIN, so they are not shown again after another choice is made.
     */
    fun backToChoices() {
        // The form's names, email, phone and address are kept for the next choice.
        accountPassword = ""
        form =
            form.copy(
                password = "",
                confirmPassword = "",
                pin = "",
            )
        mode = InitialSetupMode.CHOOSE
    }
}

/**
 * Ordinals follow declaration order, so reordering entries changes them.
 */
private enum class InitialSetupMode {
    CHOOSE,
    NEW_BUSINESS,
    /**
     * Not offered in the choice list. It is reached only through the pendingVerificationEmail
     * effect.
     */
    VERIFY_EMAIL,
    CONNECT_CLOUD,
    CONNECT_LOCAL_ADMIN,
    RESTORE_BACKUP
}

/**
 * Ordinals follow declaration order; CHOOSE is declared first.
 */
private enum class RestoreSource {
    /**
     * Each restore starts here, and Start over returns here.
     */
    CHOOSE,
    CLOUD,
    LOCAL
}

/**
 * Signs in for first-run recovery. On success it resets every restore field, so nothing from an
 * earlier account or backup carries over.
 */
private suspend fun restoreFirstRunCloudRecovery(
    cloudRepository: CloudSyncRepository,
    cloudEmail: MutableState<String>,
    cloudPassword: MutableState<String>,
    cloudAuthorization: MutableState<FirstRunCloudRecoveryAuthorization?>,
    selectedCloudBackup: MutableState<CloudBackupInfo?>,
    cloudPage: MutableState<Int>,
    restorePassword: MutableState<String>,
    cloudDownloadedFile: MutableState<File?>,
    restoreInspection: MutableState<BackupInspection?>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>,
) {
    // The email is passed untrimmed, exactly as typed.
    when (
        val authorized = cloudRepository.authorizeFirstRunRecovery(
            cloudEmail.value,
            cloudPassword.value,
        )
    ) {
        is FirstRunCloudRecoveryResult.Success -> {
            cloudAuthorization.value = authorized.authorization
            // Preselects the first backup. Stays null when the account has none.
            selectedCloudBackup.value = authorized.authorization.backups.firstOrNull()
            // A new account starts on the first page, with an empty backup password and no
            // downloaded file or inspection.
            cloudPage.value = 0
            restorePassword.value = ""
            cloudDownloadedFile.value = null
            restoreInspection.value = null
            // "" rather than null clears any earlier message; the screen hides blank errors.
            restoreError.value = ""
        }

        is FirstRunCloudRecoveryResult.Error -> restoreError.value = authorized.message
    }
    // Runs on both outcomes. If the authorization call throws, this line is skipped and busy stays
    // set.
    restoreBusy.value = false
}

/**
 * Suspends until the page has scrolled to the top; it is called from a LaunchedEffect.
 */
private suspend fun scrollPageToTop(pageScrollState: ScrollState) {
    pageScrollState.scrollTo(0)
}

/**
 * Checks the picked backup against the typed password. Success stores the inspection, an error
 * stores its message, and any other result leaves the state unchanged.
 */
private suspend fun inspectRestoreBackup(
    repository: BackupRepository,
    uri: Uri,
    context: Context,
    restorePassword: MutableState<String>,
    restoreInspection: MutableState<BackupInspection?>,
    restoreFileName: MutableState<String>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    // Reads the password as it is when the step runs, not when the button was drawn.
    when (val result = repository.inspectPortableBackup(uri, restorePassword.value)) {
        is BackupActionResult.Inspected -> {
            restoreInspection.value = result.inspection
            // If the inspection reports no file name (null), the name already shown is kept.
            restoreFileName.value = result.inspection.fileName ?: restoreFileName.value
            Toast.makeText(context, "Backup validated", Toast.LENGTH_LONG).show()
        }
        is BackupActionResult.Error -> restoreError.value = result.message
        else -> Unit
    }
    // Cleared for every returned result, so the restore controls unlock again.
    restoreBusy.value = false
}

/**
 * Runs the first-run restore straight from the picked URI. Only a ready result hands off to
 * finishFirstRunRestore.
 */
private suspend fun restoreFirstRunBackup(
    repository: BackupRepository,
    uri: Uri,
    context: Context,
    restorePassword: MutableState<String>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    // Reads the URI again for the restore; nothing from the earlier inspection is reused.
    when (val result = repository.restorePortableBackupForFirstRun(uri, restorePassword.value)) {
        is BackupActionResult.RestoreReady -> finishFirstRunRestore(context, result.message)
        is BackupActionResult.Error -> restoreError.value = result.message
        else -> Unit
    }
    // Cleared after every returned result, including ones that are ignored.
    restoreBusy.value = false
}

/**
 * Restores the downloaded cloud copy. On success it records the cloud connection for the restored
 * business before the app restarts. The inspection supplies the backup's business id, and the
 * authorization supplies the claim.
 */
private suspend fun restoreFirstRunBackupFile(
    backupRepository: BackupRepository,
    file: File,
    inspection: BackupInspection,
    cloudRepository: CloudSyncRepository,
    authorization: FirstRunCloudRecoveryAuthorization,
    context: Context,
    restorePassword: MutableState<String>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    when (
        val result = backupRepository.restorePortableBackupFileForFirstRun(
            file = file,
            password = restorePassword.value
        )
    ) {
        is BackupActionResult.RestoreReady -> {
            // A blank business id in the backup falls back to the one in the claim. For example,
            // "" becomes the claim's cloudBusinessId.
            val cloudBusinessId = inspection.businessId.ifBlank { authorization.claim.cloudBusinessId }
            // Staged only after a successful restore, so a failed restore leaves no pending
            // connection. It also happens before finishFirstRunRestore runs.
            cloudRepository.stageFirstRunRecoveryConnection(cloudBusinessId, authorization.claim)
            // This normally ends the process. Busy is cleared below only when no restart happens.
            finishFirstRunRestore(context, result.message)
        }
        is BackupActionResult.Error -> restoreError.value = result.message
        else -> Unit
    }
    // Cleared for every returned result, whether it succeeded or not.
    restoreBusy.value = false
}

/**
 * Downloads the cloud backup using the first-run recovery authorization, then validates the local
 * copy with the typed password. Each branch clears the busy flag itself.
 */
private suspend fun downloadCloudRecoveryBackup(
    cloudRepository: CloudSyncRepository,
    authorization: FirstRunCloudRecoveryAuthorization,
    info: CloudBackupInfo,
    backupRepository: BackupRepository,
    context: Context,
    cloudDownloadedFile: MutableState<File?>,
    restorePassword: MutableState<String>,
    restoreInspection: MutableState<BackupInspection?>,
    restoreError: MutableState<String?>,
    restoreBusy: MutableState<Boolean>
) {
    // The download uses the recovery authorization rather than a signed-in session.
    when (val download = cloudRepository.downloadFirstRunRecoveryBackup(authorization, info)) {
        is FirstRunCloudBackupDownloadResult.Error -> {
            restoreError.value = download.message
            // A failed download stops before inspection, so the busy flag has to be cleared here
            // as well.
            restoreBusy.value = false
        }
        is FirstRunCloudBackupDownloadResult.Success -> {
            // Drop the previously downloaded copy before keeping the new one
            cloudDownloadedFile.value?.delete()
            // Stored in state even if the inspection below fails, so the next download can delete
            // this copy.
            cloudDownloadedFile.value = download.file
            // Validates the local copy with the password as typed at this moment.
            // download.fileName is passed as the source file name.
            when (
                val result = backupRepository.inspectPortableBackupFile(
                    file = download.file,
                    password = restorePassword.value,
                    sourceFileName = download.fileName
                )
            ) {
                is BackupActionResult.Inspected -> {
                    // The file name comes from sourceFileName at inspection time, so it is not set
                    // from the inspection here.
                    restoreInspection.value = result.inspection
                    Toast.makeText(context, "Cloud backup validated", Toast.LENGTH_LONG).show()
                }
                is BackupActionResult.Error -> restoreError.value = result.message
                else -> Unit
            }
            // Cleared after inspection, whatever its result.
            restoreBusy.value = false
        }
    }
}
