/*
 * Renders the Receipt & Printer settings tab in two cards. The receipt card edits a local copy of
 * the receipt preferences against a saved baseline. On save it re-reads the stored preferences and
 * writes only if they still match that baseline; otherwise it asks the user to reload. The printer
 * card edits a ThermalPrinterUiState in memory: transport, chosen device, paper width, copies,
 * feed lines and the auto flags. Nothing is stored until Save printer is pressed. Bluetooth device
 * lists come from bonded or discovered printers once permission is held, and USB devices come from
 * a detection call. The private helpers run on the composable's coroutine scope and report back
 * through state.message, the error states or short toasts.
 */
package com.evvetro.pos.ui.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.PrinterActionResult
import com.evvetro.pos.data.repository.PrinterTransport
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ReceiptWhatsAppTargets
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UsbPrinterDevice
import kotlinx.coroutines.launch

private val Labels = `ComposableSingletons$ThermalPrinterSettingsKt`

/**
 * Receipt & Printer tab: receipt content, the Bluetooth or USB thermal printer and a test slip.
 */
@Composable
internal fun ThermalPrinterSettings(
    session: AuthSession,
    adminRepo: SettingsRepository,
    printerRepo: ThermalPrinterRepository,
    state: ThermalPrinterUiState = remember(session.businessId) {
        // Keyed on the business id, so switching business rebuilds the printer state from that
        // business's stored printer preferences.
        ThermalPrinterUiState(printerRepo.printerPreferences(session.businessId))
    },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The baseline last read from the repository. saveReceiptPreferences compares it with a fresh
    // read to spot changes made elsewhere.
    val savedReceipt = remember(session.businessId) { mutableStateOf(adminRepo.receiptPreferences(session.businessId)) }
    // The editable copy shown in the fields. It starts equal to the baseline, and each edit
    // replaces it with a copy that differs in one field.
    val receipt = remember(session.businessId) { mutableStateOf(savedReceipt.value) }
    // Set by saveReceiptPreferences on a baseline mismatch and cleared only by reloadReceipt. It
    // is not keyed, so it outlives a business change.
    val receiptChangedRemotely = remember { mutableStateOf(false) }
    val receiptError = remember { mutableStateOf("") }
    val receiptBusy = remember { mutableStateOf(false) }
    // Read once when first composed and updated only in the permission callback below.
    var bluetoothAllowed by remember { mutableStateOf(printerRepo.hasRuntimePermissions()) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // After the dialog the code asks the repository again instead of reading the result map.
        // On a grant it lists the bonded printers at once.
        bluetoothAllowed = printerRepo.hasRuntimePermissions()
        if (bluetoothAllowed) applyPrinterDeviceResult(state, printerRepo.bondedPrinters())
    }
    // Runs on first show and on every business change. It lists bonded printers only when
    // permission is already held, while the USB list is refreshed in every case.
    LaunchedEffect(session.businessId) {
        if (printerRepo.hasRuntimePermissions()) applyPrinterDeviceResult(state, printerRepo.bondedPrinters())
        refreshUsbPrinters(printerRepo, state)
    }
    // A snapshot for this composition. Every copy() below starts from it, and each change replaces
    // state.settings as a whole.
    val settings = state.settings

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsSectionCard("Receipt content") {
            // Each handler copies this snapshot, so the stored preferences change only when Save
            // is pressed.
            val value = receipt.value
            OutlinedTextField(value.title, { receipt.value = value.copy(title = it) }, Modifier.fillMaxWidth(), label = { Text("Receipt title") }, singleLine = true)
            OutlinedTextField(value.footerMessage, { receipt.value = value.copy(footerMessage = it) }, Modifier.fillMaxWidth(), label = { Text("Footer message") })
            SettingsSectionSwitch("Show business address", value.showAddress) { receipt.value = value.copy(showAddress = it) }
            SettingsSectionSwitch("Show business phone", value.showPhone) { receipt.value = value.copy(showPhone = it) }
            SettingsSectionSwitch("Show business email", value.showEmail) { receipt.value = value.copy(showEmail = it) }
            SettingsSectionSwitch("Show cashier", value.showCashier) { receipt.value = value.copy(showCashier = it) }
            SettingsSectionSwitch("Show customer", value.showCustomer) { receipt.value = value.copy(showCustomer = it) }
            SettingsSectionSwitch("Show payment reference", value.showPaymentReference) { receipt.value = value.copy(showPaymentReference = it) }
            SettingsSectionSwitch("Show unit breakdown", value.showUnitBreakdown) { receipt.value = value.copy(showUnitBreakdown = it) }
            OutlinedTextField(value.digitalReceiptIntro, { receipt.value = value.copy(digitalReceiptIntro = it) }, Modifier.fillMaxWidth(), label = { Text("Digital receipt message") })
            SettingsSectionSwitch("Send digital receipts to the customer's phone", value.digitalUseCustomerPhone) { receipt.value = value.copy(digitalUseCustomerPhone = it) }
            OutlinedTextField(value.defaultCountryCode, { receipt.value = value.copy(defaultCountryCode = it) }, Modifier.fillMaxWidth(), label = { Text("Default calling code") }, singleLine = true)
            Text("WhatsApp app", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Exactly one chip shows as selected, the one whose target equals whatsAppTarget,
                // and a tap simply overwrites that field.
                listOf(ReceiptWhatsAppTargets.AUTO to "Automatic", ReceiptWhatsAppTargets.PERSONAL to "WhatsApp", ReceiptWhatsAppTargets.BUSINESS to "WhatsApp Business").forEach { (target, label) ->
                    FilterChip(selected = value.whatsAppTarget == target, onClick = { receipt.value = value.copy(whatsAppTarget = target) }, label = { Text(label) })
                }
            }
            // Saving again without reloading compares against the same stale baseline and sets the
            // flag again. Reload is the way out, and it throws away the unsaved edits.
            if (receiptChangedRemotely.value) {
                Text("Receipt settings were changed elsewhere. Reload them, then save your changes again.", color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = { reloadReceipt(adminRepo, session, savedReceipt, receipt, receiptChangedRemotely) }) { Text("Reload") }
            }
            if (receiptError.value.isNotBlank()) Text(receiptError.value, color = MaterialTheme.colorScheme.error)
            // Busy is set before launching, so the button is already disabled for a second tap
            // while the save runs.
            Button(
                onClick = {
                    receiptBusy.value = true
                    receiptError.value = ""
                    scope.launch { saveReceiptPreferences(adminRepo, session, context, savedReceipt, receiptChangedRemotely, receipt, receiptError, receiptBusy) }
                },
                enabled = !receiptBusy.value,
            ) { Text("Save receipt settings") }
        }

        // Every control in this card only changes state.settings. Persisting happens in the Save
        // printer handler.
        SettingsSectionCard("Thermal printer") {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Switching transport keeps both the Bluetooth and the USB selection in settings,
                // so switching back restores the earlier choice.
                FilterChip(selected = settings.connectionType == PrinterTransport.BLUETOOTH, onClick = { state.settings = settings.copy(connectionType = PrinterTransport.BLUETOOTH) }, label = { Text("Bluetooth") })
                FilterChip(selected = settings.connectionType == PrinterTransport.USB, onClick = { state.settings = settings.copy(connectionType = PrinterTransport.USB) }, label = { Text("USB OTG") })
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Printer: ${settings.selectedPrinterName ?: "none selected"}", Modifier.weight(1f))
                // Remove clears only the active transport's fields: the four USB fields for USB,
                // or name and address for Bluetooth. The other transport's choice is kept.
                if (settings.isConfigured) {
                    OutlinedButton(
                        onClick = {
                            state.settings = if (settings.connectionType == PrinterTransport.USB) {
                                settings.copy(usbPrinterName = null, usbDeviceName = null, usbVendorId = null, usbProductId = null)
                            } else {
                                settings.copy(printerName = null, printerAddress = null)
                            }
                        },
                        content = Labels.removeLabel,
                    )
                }
            }
            if (settings.connectionType == PrinterTransport.USB) {
                // refreshUsbPrinters is not suspending. The launch only moves the call out of the
                // click handler.
                OutlinedButton(onClick = { scope.launch { refreshUsbPrinters(printerRepo, state) } }, content = Labels.detectUsbPrintersLabel)
                if (state.usbDevices.isEmpty()) Text("No USB printer detected. Connect it through OTG.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                state.usbDevices.forEach { device ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(device.displayName)
                            Text(device.vidPid, style = MaterialTheme.typography.bodySmall)
                        }
                        // Allow asks for USB permission for this device without changing which
                        // device is selected.
                        if (!device.hasPermission) {
                            OutlinedButton(onClick = { scope.launch { selectUsbPrinterAgain(state, printerRepo, device) } }, content = Labels.allowLabel)
                        }
                        // The USB selection is matched by device name, so two entries with the
                        // same device name would both show as selected.
                        if (settings.usbDeviceName == device.deviceName) {
                            Button(onClick = {}, enabled = false, content = Labels.selectedUsbLabel)
                        } else {
                            // The selection is written to settings first, then permission is
                            // requested. A refused permission still leaves the device selected,
                            // and the outcome appears in the message.
                            Button(
                                onClick = {
                                    state.settings = settings.copy(
                                        usbPrinterName = device.displayName, usbDeviceName = device.deviceName,
                                        usbVendorId = device.vendorId, usbProductId = device.productId,
                                    )
                                    scope.launch { selectUsbPrinter(state, printerRepo, device) }
                                },
                                content = Labels.useLabel,
                            )
                        }
                    }
                }
            } else {
                // Without permission only the Allow button replaces the scan controls. The device
                // list below still shows whatever was loaded earlier.
                if (!bluetoothAllowed) {
                    Button(onClick = { permissionLauncher.launch(bluetoothPermissions()) }, content = Labels.allowBluetoothAccessLabel)
                } else {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // scanning is set before launching, and scanPrinters clears it in its
                        // finally block, so the button stays disabled until discovery ends.
                        Button(
                            onClick = {
                                state.scanning = true
                                scope.launch { scanPrinters(state, printerRepo) }
                            },
                            enabled = !state.scanning,
                        ) { Text(if (state.scanning) "Scanning…" else "Scan for printers") }
                        OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) }, content = Labels.openBluetoothSettingsLabel)
                    }
                }
                state.devices.forEach { device ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(device.name)
                            Text(device.address, style = MaterialTheme.typography.bodySmall)
                        }
                        if (device.isBonded) {
                            OutlinedButton(onClick = {}, enabled = false, content = Labels.pairedLabel)
                        } else {
                            // requestPair is called directly in the click handler. A device list
                            // replaces the shown devices, and a success or error becomes the
                            // message.
                            OutlinedButton(onClick = { applyPrinterDeviceResult(state, printerRepo.requestPair(device.address)) }, content = Labels.pairLabel)
                        }
                        // The Bluetooth selection is matched by address, not by name.
                        if (settings.printerAddress == device.address) {
                            Button(onClick = {}, enabled = false, content = Labels.selectedBluetoothLabel)
                        } else {
                            Button(onClick = { state.settings = settings.copy(printerName = device.name, printerAddress = device.address) }, content = Labels.useLabel)
                        }
                    }
                }
            }
            Text("Paper width", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only 58mm and 80mm are offered. Any other stored width selects neither chip.
                listOf(58, 80).forEach { width ->
                    FilterChip(selected = settings.paperWidthMm == width, onClick = { state.settings = settings.copy(paperWidthMm = width) }, label = { Text("${width}mm") })
                }
            }
            // Copies stay within 1 to 5 and feed lines within 0 to 12 because the stepper disables
            // its buttons at the range ends.
            PrinterStepper("Copies", settings.copies, 1..5) { state.settings = settings.copy(copies = it) }
            PrinterStepper("Feed lines", settings.feedLines, 0..12) { state.settings = settings.copy(feedLines = it) }
            SettingsSectionSwitch("Print receipts automatically", settings.autoPrint) { state.settings = settings.copy(autoPrint = it) }
            SettingsSectionSwitch("Cut paper after printing", settings.autoCut) { state.settings = settings.copy(autoCut = it) }
            state.message?.let { Text(it) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Saves the whole in-memory settings synchronously. A Devices result clears the
                // message, since it carries no text.
                Button(
                    onClick = {
                        state.message = when (val result = printerRepo.savePrinterPreferences(session.businessId, state.settings)) {
                            is PrinterActionResult.Success -> result.message
                            is PrinterActionResult.Error -> result.message
                            is PrinterActionResult.Devices -> null
                        }
                    },
                    content = Labels.savePrinterLabel,
                )
                // The message is cleared before printing. runTestPrint gets a callback that shows
                // its text as a short toast.
                OutlinedButton(
                    onClick = {
                        state.testing = true
                        state.message = null
                        scope.launch { runTestPrint(printerRepo, state) { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } }
                    },
                    enabled = !state.testing,
                ) { Text(if (state.testing) "Printing…" else "Print test slip") }
            }
        }
    }
}

/**
 * Example: with range 0..12 and value 0, minus is disabled and plus sends 1. At 12, plus is
 * disabled. onChange therefore sees only in-range values, provided the starting value is in range.
 */
@Composable
private fun PrinterStepper(label: String, value: Int, range: IntRange, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("$label: $value", Modifier.weight(1f))
        OutlinedButton(onClick = { onChange(value - 1) }, enabled = value > range.first, content = Labels.minusLabel)
        OutlinedButton(onClick = { onChange(value + 1) }, enabled = value < range.last, content = Labels.plusLabel)
    }
}

/**
 * From Android 12 (API 31) Bluetooth needs BLUETOOTH_CONNECT and BLUETOOTH_SCAN at runtime.
 * Earlier versions need fine location to discover devices.
 */
private fun bluetoothPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    } else {
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

/** A device list replaces the shown devices; a success or error becomes the message. */
private fun applyPrinterDeviceResult(state: ThermalPrinterUiState, result: PrinterActionResult) {
    when (result) {
        is PrinterActionResult.Devices -> state.devices = result.devices
        is PrinterActionResult.Success -> state.message = result.message
        is PrinterActionResult.Error -> state.message = result.message
    }
}

/**
 * Replaces the USB list wholesale and runs on the caller's thread.
 */
private fun refreshUsbPrinters(repository: ThermalPrinterRepository, state: ThermalPrinterUiState) {
    state.usbDevices = repository.usbPrinters()
}

/**
 * Used after a successful save and by the Reload button. The baseline and the editable copy become
 * the stored value, so any unsaved edits are dropped and the conflict flag is cleared.
 */
private fun reloadReceipt(
    repository: SettingsRepository,
    session: AuthSession,
    savedReceipt: MutableState<ReceiptPreferences>,
    receipt: MutableState<ReceiptPreferences>,
    receiptChangedRemotely: MutableState<Boolean>,
) {
    savedReceipt.value = repository.receiptPreferences(session.businessId)
    receipt.value = savedReceipt.value
    receiptChangedRemotely.value = false
}

private suspend fun scanPrinters(
    state: ThermalPrinterUiState,
    repository: ThermalPrinterRepository,
) {
    try {
        // Only a Devices result changes the list. Success or Error just sets the message and
        // leaves the old devices shown.
        applyPrinterDeviceResult(state, repository.discoverPrinters())
    } finally {
        // Reset in finally so scanning clears even if discovery throws.
        state.scanning = false
    }
}

/**
 * Called from Use after the selection has already been written to settings. Because the list is
 * refreshed afterwards, the device's hasPermission reflects the new grant.
 */
private suspend fun selectUsbPrinter(
    state: ThermalPrinterUiState,
    repository: ThermalPrinterRepository,
    device: UsbPrinterDevice,
) {
    val result = repository.requestUsbPermission(device.deviceName)
    // Every result kind sets a message; a Devices result gets fixed text.
    state.message = when (result) {
        is PrinterActionResult.Success -> result.message
        is PrinterActionResult.Error -> result.message
        is PrinterActionResult.Devices -> "USB printer selected."
    }
    // Refresh runs after every permission outcome, errors included.
    refreshUsbPrinters(repository, state)
}

/**
 * Same steps as selectUsbPrinter, but reached from the Allow button, which does not touch the
 * selected device in settings.
 */
private suspend fun selectUsbPrinterAgain(
    state: ThermalPrinterUiState,
    repository: ThermalPrinterRepository,
    device: UsbPrinterDevice,
) {
    val result = repository.requestUsbPermission(device.deviceName)
    // Success and Error pass their message through; Devices gets fixed text.
    state.message = when (result) {
        is PrinterActionResult.Success -> result.message
        is PrinterActionResult.Error -> result.message
        is PrinterActionResult.Devices -> "USB printer selected."
    }
    // The USB list is refreshed whether or not permission was granted.
    refreshUsbPrinters(repository, state)
}

/**
 * The caller sets receiptBusy before launching. Example: the baseline title is "A" and another
 * device stored "B", so the read here differs, the flag is set and the local edits stay on screen
 * unsaved.
 */
private suspend fun saveReceiptPreferences(repository: SettingsRepository, session: AuthSession, context: Context, savedReceipt: MutableState<ReceiptPreferences>, receiptChangedRemotely: MutableState<Boolean>, receipt: MutableState<ReceiptPreferences>, error: MutableState<String>, receiptBusy: MutableState<Boolean>) {
    // Fetched just before saving to detect changes made since the preferences were loaded.
    val remoteReceipt = repository.receiptPreferences(session.businessId)
    // On a mismatch the local edits are left unsaved and only the conflict flag is set.
    if (remoteReceipt != savedReceipt.value) {
        receiptChangedRemotely.value = true
    } else {
        // Only reached when the stored preferences still equal the baseline. The whole edited
        // object is written.
        val result = repository.saveReceiptPreferences(session.businessId, receipt.value)
        when (result) {
            SettingsSaveResult.Success -> {
                // Re-reading after the write makes the stored value the new baseline, so the next
                // save's comparison starts from it.
                reloadReceipt(repository, session, savedReceipt, receipt, receiptChangedRemotely)
                Toast.makeText(context, "Receipt preferences saved", Toast.LENGTH_SHORT).show()
            }
            is SettingsSaveResult.Error -> error.value = result.message
        }
    }
    // Cleared on every path, the conflict path included.
    receiptBusy.value = false
}
