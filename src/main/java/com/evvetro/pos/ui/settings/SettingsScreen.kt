/*
 * Hosts the settings screen. It chooses the first tab, draws the tab row through SettingsTabItem,
 * and shows the selected tab's section, keyed so that switching tabs discards the old section's
 * state. It also holds the pieces the sections share: a labelled text field, a switch row, choice
 * chips, an error line, and settingsResultMessage, which turns a SettingsSaveResult into a toast
 * or an error string. Most sections read stored values into remembered state, edit local copies,
 * and write through the settings repository on a button or chip. Longer saves run in a coroutine
 * through the suspend helpers at the end, with a busy flag the helper clears.
 */
package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.BusinessProfileApplyResult
import com.evvetro.pos.data.repository.BusinessProfileForm
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.OperationsPreferences
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.data.repository.SaleDiscountModes
import com.evvetro.pos.data.repository.SalesPolicyPreferences
import com.evvetro.pos.data.repository.SecurityChangeForm
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.ui.theme.PosFontFamilies
import com.evvetro.pos.ui.theme.PosTextSizes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Settings workspace: a row of [SettingsTab] buttons and the selected tab's section. The open tab
 * is remembered per business and user; [focusSection] (a tab name), [focusDevicesOnOpen] and
 * [openTrialPlansOnOpen] choose the first tab instead.
 */
@Composable
fun SettingsScreen(
    session: AuthSession,
    adminRepo: SettingsRepository,
    printerRepo: ThermalPrinterRepository,
    backupRepo: BackupRepository,
    cloudSyncRepo: CloudSyncRepository,
    receiptSecurityRepo: ReceiptSecurityRepository,
    auditRepo: AuditRepository,
    focusDevicesOnOpen: Boolean,
    openTrialPlansOnOpen: Boolean,
    focusSection: String?,
    onOpenAudit: (String?) -> Unit,
    onSubscriptionStateChange: () -> Unit,
    onBack: () -> Unit,
    onPasswordChanged: () -> Unit = {},
    onBusinessNameChanged: (String) -> Unit = {},
) {
    // While this screen is shown, the system Back action goes to onBack.
    BackHandler(onBack = onBack)
    // Keyed on business and user, so a change of either chooses the tab again; otherwise the
    // choice survives recomposition.
    val selectedTab = remember(session.businessId, session.userId) {
        // A non-null focusSection takes the place of the stored last section.
        val section = focusSection ?: adminRepo.lastSettingsSection(session.businessId, session.userId)
        mutableStateOf(
            when {
                // Order of choice: the devices flag, then the trial-plans flag, then the section
                // name. A name that matches no tab, such as "foo", falls back to GENERAL.
                focusDevicesOnOpen -> SettingsTab.DEVICES
                openTrialPlansOnOpen -> SettingsTab.SUBSCRIPTION
                else -> SettingsTab.entries.firstOrNull { it.name == section } ?: SettingsTab.GENERAL
            }
        )
    }
    // Screen-level error line. The General section writes to it, and each tab click clears it.
    val error = remember { mutableStateOf<String?>(null) }
    val tabs: List<Any?> = SettingsTab.entries
    // One renderer for every tab button, rebuilt only when the selected-tab state, the repository
    // or the session changes.
    val tabItem = remember(selectedTab, adminRepo, session) { SettingsTabItem(tabs, selectedTab, adminRepo, session, error) }
    val tab = selectedTab.value
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Settings", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each index is drawn by tabItem, which looks the tab up in the same list.
            items(tabs.size, contentType = SettingsTabContentType(SettingsItemsDefaultKey, tabs)) { index ->
                tabItem(this, index)
            }
        }
        Text(tab.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Drawn above the scrolling section, so the message stays in view while the section
        // scrolls.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The section takes the remaining height and scrolls on its own, keeping the heading and
        // tab row in place.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying on the tab discards the previous section's remembered state, so a section
            // reads its stored values again each time it is opened.
            key(tab) {
                when (tab) {
                    SettingsTab.GENERAL -> GeneralSettingsSection(adminRepo, session, error)
                    SettingsTab.BUSINESS -> BusinessProfileSection(adminRepo, session, onBusinessNameChanged)
                    SettingsTab.OPERATING_PROFILE -> OperatingProfileSection(adminRepo, session)
                    SettingsTab.APPEARANCE -> AppearanceSection(adminRepo)
                    SettingsTab.SECURITY -> SecuritySection(adminRepo, session, onPasswordChanged, onOpenAudit)
                    SettingsTab.OPERATIONS -> OperationsSection(adminRepo, session)
                    SettingsTab.FINANCE -> FinanceSettingsSection(adminRepo, session)
                    SettingsTab.SALES -> SalesApprovalsSection(adminRepo, session)
                    SettingsTab.PAGE_CUSTOMIZATION -> PageCustomizationSettings(adminRepo, session)
                    SettingsTab.MODULES -> ModulesSection(adminRepo, session)
                    SettingsTab.RECEIPT -> ThermalPrinterSettings(session, adminRepo, printerRepo)
                    SettingsTab.SUBSCRIPTION -> BusinessAdministrationSettings(session, cloudSyncRepo, openTrialPlansOnOpen, onSubscriptionStateChange)
                    // The Devices tab shows backup and cloud sync one after the other.
                    SettingsTab.DEVICES -> {
                        BackupSettings(session, backupRepo)
                        CloudSyncSettings(session, cloudSyncRepo, receiptSecurityRepo, auditRepo)
                    }
                }
            }
        }
    }
}

@Composable
internal fun SettingsTextField(
    label: String,
    value: MutableState<String>,
    keyboardType: KeyboardType = KeyboardType.Text,
    visible: MutableState<Boolean>? = null,
) {
    // A null visible gives a plain field. A non-null one masks the text until it is shown and adds
    // a Show/Hide button that flips it.
    OutlinedTextField(
        value.value,
        { value.value = it },
        Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (visible == null || visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = visible?.let { shown -> { TextButton(onClick = { shown.value = !shown.value }) { Text(if (shown.value) "Hide" else "Show") } } },
    )
}

@Composable
internal fun SettingsSwitchLine(label: String, checked: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target with a switch role, and the Switch has no click handler
    // of its own, so a tap anywhere on the row changes the value once.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/** One chip per option (value to label); the chip of [selected] is ticked. */
@Composable
internal fun SettingsChoiceChips(title: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Text(title, style = MaterialTheme.typography.labelLarge)
    // Options are matched to selected by value; if none matches, no chip is ticked.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

@Composable
internal fun SettingsMessage(text: String?) {
    // Null and blank text both show nothing, which is why several sections use "" as their
    // no-error value.
    if (!text.isNullOrBlank()) Text(text, color = MaterialTheme.colorScheme.error)
}

/** Shows a toast on success and returns the error text otherwise. */
internal fun settingsResultMessage(context: Context, result: SettingsSaveResult, success: String): String? = when (result) {
    // Returning null on success lets callers assign the result straight to their message, which
    // clears an old error.
    SettingsSaveResult.Success -> {
        Toast.makeText(context, success, Toast.LENGTH_SHORT).show()
        null
    }
    is SettingsSaveResult.Error -> result.message
}

@Composable
private fun BusinessProfileSection(repository: SettingsRepository, session: AuthSession, onBusinessNameChanged: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The fields start blank and are filled when the business record loads; if loadBusiness
    // returns null they stay blank.
    val businessName = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val profileBusy = remember { mutableStateOf(false) }
    LaunchedEffect(session.businessId) {
        // A missing phone, email or address becomes empty text.
        repository.loadBusiness(session.businessId)?.let { business ->
            businessName.value = business.name
            phone.value = business.phone.orEmpty()
            email.value = business.email.orEmpty()
            address.value = business.address.orEmpty()
        }
    }
    SettingsSectionCard("Business identity") {
        SettingsTextField("Business name", businessName)
        SettingsTextField("Phone", phone, KeyboardType.Phone)
        SettingsTextField("Email", email, KeyboardType.Email)
        SettingsTextField("Address", address)
        SettingsMessage(error.value)
        // The busy flag disables the button until saveBusinessProfile clears it on either result.
        Button(
            enabled = !profileBusy.value,
            onClick = {
                error.value = ""
                profileBusy.value = true
                scope.launch {
                    runSettingsBlock {
                        saveBusinessProfile(repository, session, onBusinessNameChanged, context, businessName, phone, email, address, error, profileBusy)
                    }
                }
            },
        ) { Text("Save business profile") }
    }
}

@Composable
private fun OperatingProfileSection(repository: SettingsRepository, session: AuthSession) {
    // current is the profile code in effect. configured tells whether a preset has been applied,
    // which changes the status text and the Applied marker.
    var current by remember { mutableStateOf(repository.currentBusinessProfileCode(session.businessId)) }
    var configured by remember { mutableStateOf(repository.businessProfileConfigured(session.businessId)) }
    var preserve by remember { mutableStateOf(true) }
    var message by remember { mutableStateOf<String?>(null) }
    val presets = remember { repository.businessProfilePresets() }
    SettingsSectionCard("Business type") {
        // Falls back to the raw code when no preset has that code.
        val currentName = presets.firstOrNull { it.code == current }?.name ?: current
        Text(if (configured) "Current profile: $currentName" else "No profile applied yet. Defaults follow $currentName.")
        // Its value is passed with each apply as the preserve argument.
        SettingsSwitchLine("Keep settings that were already changed", preserve) { preserve = it }
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }
    presets.forEach { preset ->
        SettingsSectionCard(preset.name) {
            Text(preset.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
            preset.highlights.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
            // Only the current preset of a configured business hides its button. Before any apply,
            // every preset can be applied, including the one the defaults follow.
            if (configured && preset.code == current) {
                Text("Applied", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            } else {
                // Applies at once, with no Save step. Success updates current and configured and
                // reports the counts, for example "Retail applied: 12 settings updated, 3 kept.";
                // an error shows its message in the same line.
                OutlinedButton(onClick = {
                    message = when (val result = repository.applyBusinessProfilePreset(session.businessId, session.userId, preset.code, preserve)) {
                        is BusinessProfileApplyResult.Success -> {
                            current = result.profile.code
                            configured = true
                            "${result.profile.name} applied: ${result.appliedCount} settings updated, ${result.preservedCount} kept."
                        }
                        is BusinessProfileApplyResult.Error -> result.message
                    }
                }) { Text("Apply ${preset.name}") }
            }
        }
    }
}

@Composable
private fun AppearanceSection(repository: SettingsRepository) {
    // The three values are collected from the repository's state, so the chips show what the
    // repository holds rather than a local draft.
    val mode by repository.appearanceMode.collectAsState()
    val fontFamily by repository.fontFamily.collectAsState()
    val textSize by repository.textSize.collectAsState()
    var message by remember { mutableStateOf<String?>(null) }
    // Keeps only an error message; a successful set makes it null.
    fun report(result: SettingsSaveResult) {
        message = (result as? SettingsSaveResult.Error)?.message
    }
    SettingsSectionCard("Theme") {
        // Each chip stores its choice at once through the matching setter.
        SettingsChoiceChips("Appearance", listOf("SYSTEM" to "System", "LIGHT" to "Light", "DARK" to "Dark"), mode) {
            report(repository.setAppearance(it))
        }
        SettingsChoiceChips(
            "Font",
            listOf(PosFontFamilies.SANS to "Sans", PosFontFamilies.SERIF to "Serif", PosFontFamilies.MONO to "Mono"),
            fontFamily,
        ) { report(repository.setFontFamily(it)) }
        SettingsChoiceChips(
            "Text size",
            listOf(PosTextSizes.COMPACT to "Compact", PosTextSizes.STANDARD to "Standard", PosTextSizes.LARGE to "Large"),
            textSize,
        ) { report(repository.setTextSize(it)) }
        SettingsMessage(message)
    }
}

@Composable
private fun SecuritySection(
    repository: SettingsRepository,
    session: AuthSession,
    onPasswordChanged: () -> Unit,
    onOpenAudit: (String?) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentCredential = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    val removePin = remember { mutableStateOf(false) }
    // These four flags drive the Show/Hide buttons and are set back to hidden after a successful
    // change.
    val showCurrent = remember { mutableStateOf(false) }
    val showNewPassword = remember { mutableStateOf(false) }
    val showConfirm = remember { mutableStateOf(false) }
    val showPin = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val securityBusy = remember { mutableStateOf(false) }
    SettingsSectionCard("My password and PIN") {
        SettingsTextField("Current password", currentCredential, KeyboardType.Password, showCurrent)
        SettingsTextField("New password", newPassword, KeyboardType.Password, showNewPassword)
        SettingsTextField("Confirm new password", confirmPassword, KeyboardType.Password, showConfirm)
        SettingsTextField("New PIN", newPin, KeyboardType.NumberPassword, showPin)
        SettingsSwitchLine("Remove PIN", removePin.value) { removePin.value = it }
        SettingsMessage(error.value)
        // Runs changeOwnSecurity in a coroutine; the busy flag keeps the button disabled until
        // that finishes.
        Button(
            enabled = !securityBusy.value,
            onClick = {
                error.value = ""
                securityBusy.value = true
                scope.launch {
                    runSettingsBlock {
                        changeOwnSecurity(
                            repository, session, context, onPasswordChanged, currentCredential, newPassword, confirmPassword,
                            newPin, removePin, showCurrent, showNewPassword, showConfirm, showPin, error, securityBusy,
                        )
                    }
                }
            },
        ) { Text("Update login security") }
    }
    // Tracks the stored auto-lock minutes and moves only after a save succeeds, so a failed save
    // leaves the old chip ticked.
    var autoLock by remember { mutableStateOf(repository.autoLockMinutes(session.businessId)) }
    // Shared by the auto-lock chips and the protected-actions Save, but shown only in the
    // protected-actions card.
    var message by remember { mutableStateOf<String?>(null) }
    SettingsSectionCard("Auto-lock") {
        // Minutes round-trip as text. A value of 0 shows "Off" and 15 shows "15 min", and the chip
        // value "15" parses back to 15.
        SettingsChoiceChips(
            "Lock after inactivity",
            SettingsRepository.AUTO_LOCK_MINUTES.map { it.toString() to if (it == 0) "Off" else "$it min" },
            autoLock.toString(),
        ) { value ->
            val minutes = value.toInt()
            message = settingsResultMessage(context, repository.saveAutoLockMinutes(session.businessId, minutes), "Auto-lock updated")
            if (message == null) autoLock = minutes
        }
    }
    // A local copy: the switches change it, and nothing is stored until Save.
    var protection by remember { mutableStateOf(repository.protectedActionPreferences(session.businessId)) }
    SettingsSectionCard("Protected actions") {
        SettingsSwitchLine("Exports require an administrator", protection.exportRequiresAdmin) {
            protection = protection.copy(exportRequiresAdmin = it)
        }
        SettingsSwitchLine("Require a supervisor credential for approvals", protection.requireSupervisorCredential) {
            protection = protection.copy(requireSupervisorCredential = it)
        }
        SettingsSwitchLine("Require a reason for protected actions", protection.requireReason) {
            protection = protection.copy(requireReason = it)
        }
        SettingsMessage(message)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                message = settingsResultMessage(
                    context,
                    repository.saveProtectedActionPreferences(session.businessId, protection),
                    "Protected actions saved",
                )
            }) { Text("Save protected actions") }
            OutlinedButton(onClick = { onOpenAudit(null) }) { Text("Open audit logs") }
        }
    }
}

@Composable
private fun OperationsSection(repository: SettingsRepository, session: AuthSession) {
    val context = LocalContext.current
    val initial = remember { repository.operationsPreferences(session.businessId) }
    // The threshold is shown as a whole number: 5.0 shows "5", and 2.7 shows "2" because toLong
    // drops the fraction.
    val lowStock = remember { mutableStateOf(initial.defaultLowStockThreshold.toLong().toString()) }
    val expiryDays = remember { mutableStateOf(initial.expiryAlertDays.toString()) }
    var message by remember { mutableStateOf<String?>(null) }
    SettingsSectionCard("Stock and expiry") {
        SettingsTextField("Default low-stock level", lowStock, KeyboardType.Number)
        SettingsTextField("Expiry alert days", expiryDays, KeyboardType.Number)
        SettingsMessage(message)
        Button(onClick = {
            // Unreadable entries become out-of-range values, so the repository names the field.
            val value = OperationsPreferences(
                defaultLowStockThreshold = lowStock.value.trim().toDoubleOrNull() ?: -1.0,
                expiryAlertDays = expiryDays.value.trim().toIntOrNull() ?: -1,
            )
            message = settingsResultMessage(context, repository.saveOperationsPreferences(session.businessId, value), "Operations settings saved")
        }) { Text("Save operations") }
    }
}

@Composable
private fun SalesApprovalsSection(repository: SettingsRepository, session: AuthSession) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // savedSalesPolicy is the copy last read from the repository, compared with a fresh read at
    // save time to spot changes made elsewhere. salesPolicy is the draft the controls edit.
    val savedSalesPolicy = remember { mutableStateOf(repository.salesPolicyPreferences(session.businessId)) }
    val salesPolicy = remember { mutableStateOf(savedSalesPolicy.value) }
    // Tax, hold time and return window are edited as text. Tax is parsed in saveSalesPolicy; hold
    // and window are merged into the draft when Save is pressed.
    val salesTaxPercentText = remember { mutableStateOf(taxText(savedSalesPolicy.value)) }
    val holdText = remember { mutableStateOf(savedSalesPolicy.value.holdExpiryMinutes.toString()) }
    val windowText = remember { mutableStateOf(savedSalesPolicy.value.returnWindowDays.toString()) }
    val salesPolicyChangedRemotely = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val salesPolicyBusy = remember { mutableStateOf(false) }
    val policy = salesPolicy.value
    // Every control edits through this, replacing the draft with a changed copy.
    fun edit(change: (SalesPolicyPreferences) -> SalesPolicyPreferences) {
        salesPolicy.value = change(salesPolicy.value)
    }
    SettingsSectionCard("Discounts and tax") {
        SettingsSwitchLine("Allow discounts", policy.allowDiscounts) { on -> edit { it.copy(allowDiscounts = on) } }
        SettingsChoiceChips(
            "Default discount",
            SaleDiscountModes.supported.map { it to it.lowercase().replaceFirstChar(Char::uppercase) },
            policy.defaultDiscountMode,
        ) { mode -> edit { it.copy(defaultDiscountMode = mode) } }
        // Enabled only while discounts are allowed and a mode other than NONE is chosen; the text
        // goes into the draft as typed.
        OutlinedTextField(
            policy.defaultDiscountValue,
            { text -> edit { it.copy(defaultDiscountValue = text) } },
            Modifier.fillMaxWidth(),
            label = { Text("Default discount value") },
            singleLine = true,
            enabled = policy.allowDiscounts && policy.defaultDiscountMode != SaleDiscountModes.NONE,
        )
        SettingsTextField("Sales tax %", salesTaxPercentText, KeyboardType.Decimal)
    }
    SettingsSectionCard("Held sales, returns and approvals") {
        SettingsTextField("Held sales expire after (minutes)", holdText, KeyboardType.Number)
        SettingsSwitchLine("Returns enabled", policy.returnsEnabled) { on -> edit { it.copy(returnsEnabled = on) } }
        SettingsTextField("Return window (days, 0 for no limit)", windowText, KeyboardType.Number)
        SettingsSwitchLine("Require approval for returns", policy.requireReturnApproval) { on -> edit { it.copy(requireReturnApproval = on) } }
        SettingsSwitchLine("Require approval to cancel sales", policy.requireCancelApproval) { on -> edit { it.copy(requireCancelApproval = on) } }
        SettingsSwitchLine("Require a reason for reversals", policy.requireReversalReason) { on -> edit { it.copy(requireReversalReason = on) } }
        SettingsSwitchLine("Allow mixed refunds", policy.allowMixedRefunds) { on -> edit { it.copy(allowMixedRefunds = on) } }
        SettingsSwitchLine("Allow store credit refunds", policy.allowStoreCredit) { on -> edit { it.copy(allowStoreCredit = on) } }
        SettingsSwitchLine("Refund to the original tender only", policy.originalTenderOnly) { on -> edit { it.copy(originalTenderOnly = on) } }
        // saveSalesPolicy raises this flag when the stored policy differs from the saved copy.
        // Each later save stops at the same check until Reload re-reads the policy.
        if (salesPolicyChangedRemotely.value) {
            Text("These settings were changed elsewhere. Reload them before saving.", color = MaterialTheme.colorScheme.error)
            // reloadSalesPolicy refreshes both policy copies and the tax text, so the hold and
            // window texts are refreshed here from the reloaded draft.
            OutlinedButton(onClick = {
                reloadSalesPolicy(repository, session, savedSalesPolicy, salesPolicy, salesTaxPercentText, salesPolicyChangedRemotely)
                holdText.value = salesPolicy.value.holdExpiryMinutes.toString()
                windowText.value = salesPolicy.value.returnWindowDays.toString()
            }) { Text("Reload") }
        }
        SettingsMessage(error.value)
        // Hold and window are merged into the draft before the coroutine starts, so
        // saveSalesPolicy sees them in salesPolicy.
        Button(
            enabled = !salesPolicyBusy.value,
            onClick = {
                error.value = ""
                salesPolicyBusy.value = true
                // Unreadable numbers become out-of-range values, so the repository names the field.
                edit {
                    it.copy(
                        holdExpiryMinutes = holdText.value.trim().toIntOrNull() ?: -1,
                        returnWindowDays = windowText.value.trim().toIntOrNull() ?: -1,
                    )
                }
                scope.launch {
                    runSettingsBlock {
                        saveSalesPolicy(
                            repository, session, context, salesTaxPercentText, savedSalesPolicy, salesPolicyChangedRemotely,
                            error, salesPolicy, salesPolicyBusy,
                        )
                    }
                }
            },
        ) { Text("Save sales & approvals") }
    }
}

/**
 * Drops a trailing ".0": 16.0 shows "16", and 7.5 stays "7.5".
 */
private fun taxText(policy: SalesPolicyPreferences): String = policy.defaultTaxPercent.toString().removeSuffix(".0")

/** Re-reads the stored sales policy into both copies, reformats the tax text and clears the conflict flag. */
private fun reloadSalesPolicy(
    repository: SettingsRepository,
    session: AuthSession,
    savedSalesPolicy: MutableState<SalesPolicyPreferences>,
    salesPolicy: MutableState<SalesPolicyPreferences>,
    salesTaxPercentText: MutableState<String>,
    salesPolicyChangedRemotely: MutableState<Boolean>,
) {
    val stored = repository.salesPolicyPreferences(session.businessId)
    // The new saved copy lets the next save's comparison pass unless the stored policy changes
    // again, and clearing the flag hides the conflict notice.
    savedSalesPolicy.value = stored
    salesPolicy.value = stored
    salesTaxPercentText.value = taxText(stored)
    salesPolicyChangedRemotely.value = false
}

@Composable
private fun ModulesSection(repository: SettingsRepository, session: AuthSession) {
    val context = LocalContext.current
    // Both are local copies until Save stores them together.
    var modules by remember { mutableStateOf(repository.modulePreferences(session.businessId)) }
    var pricing by remember { mutableStateOf(repository.pricingCapabilityPreferences(session.businessId)) }
    var message by remember { mutableStateOf<String?>(null) }
    SettingsSectionCard("Workspaces") {
        Text(
            "Sales, Inventory, Expenses, Analytics, Reports and Audit Logs are always on.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        SettingsSwitchLine("Customers", modules.customers) { modules = modules.copy(customers = it) }
        // Credit shows on only while Customers is on, and cannot be changed while Customers is
        // off. Its own flag is kept meanwhile, so turning Customers back on shows it again.
        SettingsSwitchLine("Accounts & Payments (credit)", modules.customers && modules.credit, enabled = modules.customers) {
            modules = modules.copy(credit = it)
        }
        SettingsSwitchLine("Suppliers", modules.suppliers) { modules = modules.copy(suppliers = it) }
    }
    SettingsSectionCard("Pricing options") {
        // A pricing key missing from the map shows as on. Toggling adds or replaces that key in a
        // new map.
        listOf("wholesale" to "Wholesale price", "pack" to "Pack price", "box" to "Box price").forEach { (key, label) ->
            SettingsSwitchLine(label, pricing[key] ?: true) { pricing = pricing + (key to it) }
        }
        SettingsMessage(message)
        Button(onClick = {
            message = settingsResultMessage(context, repository.saveModulePreferences(session.businessId, modules, pricing), "Module settings saved")
        }) { Text("Save modules") }
    }
}

/** Renders one settings tab button; the selected tab is filled, the others outlined. */
class SettingsTabItem(
    private val items: List<Any?>,
    private val selectedTabDelegate: MutableState<SettingsTab>,
    private val repository: SettingsRepository,
    private val session: AuthSession,
    private val errorDelegate: MutableState<String?>,
) {
    /**
     * Looks up the tab by index in the shared list and casts it to SettingsTab. The selected tab
     * gets a filled button and the others an outlined one; both run the same select steps.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the list holds anything other than SettingsTab; the screen passes
        // SettingsTab.entries.
        val tab = items[index] as SettingsTab
        val selected = selectedTabDelegate.value
        if (selected == tab) {
            // Remembered per tab, so the click action is not rebuilt on every recomposition.
            val onClick = remember(selectedTabDelegate, tab.ordinal, repository, session) {
                SettingsTabSelectAction(tab, repository, session, selectedTabDelegate, errorDelegate)
            }
            Button(
                onClick = onClick,
                shape = RoundedCornerShape(14.dp),
            ) { SettingsTabLabel(tab) }
        } else {
            val onClick = remember(selectedTabDelegate, tab.ordinal, repository, session) {
                SettingsTabSelectItemAction(tab, repository, session, selectedTabDelegate, errorDelegate)
            }
            OutlinedButton(
                onClick = onClick,
                shape = RoundedCornerShape(14.dp),
            ) { SettingsTabOutlinedLabel(tab) }
        }
    }

}

/**
 * Draws the tab icon at 18 dp with the label 8 dp after it, inside the button's row.
 */
@Composable
private fun RowScope.SettingsTabLabel(tab: SettingsTab) {
    Icon(
        painter = painterResource(tab.iconRes),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(tab.label, modifier = Modifier.padding(start = 8.dp))
}

/**
 * Same icon and label layout, used inside the outlined buttons.
 */
@Composable
private fun RowScope.SettingsTabOutlinedLabel(tab: SettingsTab) {
    Icon(
        painter = painterResource(tab.iconRes),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(tab.label, modifier = Modifier.padding(start = 8.dp))
}

/** Settings tab click action. */
private data class SettingsTabSelectAction(
    val tab: SettingsTab,
    val repository: SettingsRepository,
    val session: AuthSession,
    val selectedTab: MutableState<SettingsTab>,
    val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Selects the tab, stores its name for this business and user through
        // rememberSettingsSection, and clears the screen error so a message from one tab does not
        // stay on another.
        selectedTab.value = tab
        repository.rememberSettingsSection(session.businessId, session.userId, tab.name)
        error.value = null
    }
}

/** Settings tab outlined button click action. */
private data class SettingsTabSelectItemAction(
    val tab: SettingsTab,
    val repository: SettingsRepository,
    val session: AuthSession,
    val selectedTab: MutableState<SettingsTab>,
    val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Same steps as the filled-button action: select the tab, store the section name, clear
        // the error.
        selectedTab.value = tab
        repository.rememberSettingsSection(session.businessId, session.userId, tab.name)
        error.value = null
    }
}

/**
 * Runs the block directly in the calling coroutine.
 */
private suspend fun CoroutineScope.runSettingsBlock(block: suspend () -> Unit) {
    block()
}

private suspend fun changeOwnSecurity(repository: SettingsRepository, session: AuthSession, context: Context, onPasswordChanged: () -> Unit, currentCredential: MutableState<String>, newPassword: MutableState<String>, confirmPassword: MutableState<String>, newPin: MutableState<String>, removePin: MutableState<Boolean>, showCurrent: MutableState<Boolean>, showNewPassword: MutableState<Boolean>, showConfirm: MutableState<Boolean>, showPin: MutableState<Boolean>, error: MutableState<String>, securityBusy: MutableState<Boolean>) {
    // Sends the typed values in one form, together with the signed-in user's id.
    val result = repository.changeOwnSecurity(
        SecurityChangeForm(
            userId = session.userId,
            currentCredential = currentCredential.value,
            newPassword = newPassword.value,
            confirmPassword = confirmPassword.value,
            newPin = newPin.value,
            removePin = removePin.value,
        )
    )
    when (result) {
        SettingsSaveResult.Success -> {
            // Read before the fields are cleared. A non-blank new password makes the toast ask for
            // a new sign-in, and onPasswordChanged runs after the toast.
            val passwordChanged = newPassword.value.isNotBlank()
            currentCredential.value = ""
            newPassword.value = ""
            confirmPassword.value = ""
            newPin.value = ""
            removePin.value = false
            showCurrent.value = false
            showNewPassword.value = false
            showConfirm.value = false
            showPin.value = false
            Toast.makeText(
                context,
                if (passwordChanged) "Password changed. Sign in again." else "Login security updated",
                Toast.LENGTH_SHORT,
            ).show()
            if (passwordChanged) {
                onPasswordChanged()
            }
        }
        is SettingsSaveResult.Error -> error.value = result.message
    }
    // Reset on both paths. On error, the typed values stay so the user can correct them.
    securityBusy.value = false
}

private suspend fun saveBusinessProfile(repository: SettingsRepository, session: AuthSession, onBusinessNameChanged: (String) -> Unit, context: Context, businessName: MutableState<String>, phone: MutableState<String>, email: MutableState<String>, address: MutableState<String>, error: MutableState<String>, profileBusy: MutableState<Boolean>) {
    val result = repository.saveBusinessProfile(
        BusinessProfileForm(
            businessId = session.businessId,
            name = businessName.value,
            phone = phone.value,
            email = email.value,
            address = address.value,
        )
    )
    when (result) {
        SettingsSaveResult.Success -> {
            // Trims the shown name after success, so "  My Shop " becomes "My Shop", and passes
            // that trimmed name to onBusinessNameChanged.
            businessName.value = businessName.value.trim()
            onBusinessNameChanged(businessName.value)
            Toast.makeText(context, "Business profile saved", Toast.LENGTH_SHORT).show()
        }
        is SettingsSaveResult.Error -> error.value = result.message
    }
    // Cleared on both paths so the button enables again.
    profileBusy.value = false
}

private suspend fun saveSalesPolicy(repository: SettingsRepository, session: AuthSession, context: Context, salesTaxPercentText: MutableState<String>, savedSalesPolicy: MutableState<SalesPolicyPreferences>, salesPolicyChangedRemotely: MutableState<Boolean>, error: MutableState<String>, salesPolicy: MutableState<SalesPolicyPreferences>, salesPolicyBusy: MutableState<Boolean>) {
    // Accepts a comma as the decimal mark, so "7,5" parses as 7.5; unparsable text gives null.
    val parsedTax = salesTaxPercentText.value.trim().replace(',', '.').toDoubleOrNull()
    // A fresh read, compared with the saved copy before anything is written.
    val remoteSalesPolicy = repository.salesPolicyPreferences(session.businessId)

    // If the stored policy differs from the saved copy, it changed after the last read. Nothing is
    // saved, and the Reload notice appears.
    if (remoteSalesPolicy != savedSalesPolicy.value) {
        salesPolicyChangedRemotely.value = true
    } else if (parsedTax == null || !parsedTax.isFinite() || parsedTax < 0 || parsedTax > 100) {
        // "NaN" and "Infinity" parse but fail isFinite. Both 0 and 100 are accepted, while 100.5
        // and -1 are rejected.
        error.value = "Tax must be between 0 and 100%."
    } else {
        // The parsed tax goes into the draft only after both checks pass.
        salesPolicy.value = salesPolicy.value.copy(defaultTaxPercent = parsedTax)

        val result = repository.saveSalesPolicyPreferences(session.businessId, salesPolicy.value)
        when (result) {
            SettingsSaveResult.Success -> {
                // Re-reading refreshes the saved copy, so the next save compares against the
                // policy just stored.
                reloadSalesPolicy(repository, session, savedSalesPolicy, salesPolicy, salesTaxPercentText, salesPolicyChangedRemotely)

                Toast.makeText(context, "Sales & approval settings saved", Toast.LENGTH_SHORT).show()
            }
            is SettingsSaveResult.Error -> error.value = result.message
        }
    }

    // Cleared on every path, including the conflict and tax-range stops.
    salesPolicyBusy.value = false
}
