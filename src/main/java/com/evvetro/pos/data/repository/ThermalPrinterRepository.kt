/*
 * Stores thermal printer settings for each business in shared preferences and sends ESC/POS
 * receipt bytes to a printer over either a Bluetooth RFCOMM socket or USB host bulk transfers.
 * Callers read settings with printerPreferences and can find devices with bondedPrinters,
 * discoverPrinters or usbPrinters. They get access with requestPair or requestUsbPermission, then
 * call a print method, which builds bytes with EscPosReceiptBuilder and sends them through
 * sendBytes according to the connection type. Both transports publish progress through the shared
 * connectionState flow, moving through Connecting and Connected and ending as Disconnected or
 * Error. The two asynchronous requests each wrap a broadcast receiver and a main-looper timeout in
 * a cancellable coroutine that a finished flag lets resume at most once.
 */
package com.evvetro.pos.data.repository

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.evvetro.pos.util.EscPosPrinterContract
import com.evvetro.pos.util.EscPosReceiptBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Held as one instance, so every caller observes the same connectionState. No socket or USB
 * connection is kept between calls: each send opens and closes its own.
 */
@Singleton
class ThermalPrinterRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * One preferences file holds the settings of every business, with the keys kept apart by the
     * printer.<businessId>. prefix that printerPreferences and savePrinterPreferences both build.
     */
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * The as? cast yields null when the system offers no Bluetooth service, which makes adapter
     * null and isBluetoothSupported false.
     */
    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Read from the manager on each access rather than cached once.
     */
    private val adapter: BluetoothAdapter?
        get() = bluetoothManager?.adapter

    /**
     * Starts as Disconnected, and only sendBluetoothBytes and sendUsbBytes change it.
     */
    private val _connectionState = MutableStateFlow<PrinterConnectionState>(PrinterConnectionState.Disconnected)
    val connectionState: StateFlow<PrinterConnectionState> = _connectionState.asStateFlow()

    val isBluetoothSupported: Boolean
        get() = adapter != null

    /**
     * isEnabled can throw SecurityException when permission is missing, and that case reports
     * false instead of propagating.
     */
    val isBluetoothEnabled: Boolean
        get() = try {
            adapter?.isEnabled == true
        } catch (_: SecurityException) {
            false
        }

    val isUsbHostSupported: Boolean
        get() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)

    /**
     * On Android 12 (S) and later, both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted. On
     * older versions, fine location is the only permission checked.
     */
    fun hasRuntimePermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Reads one business's settings and clamps stored values so callers always get a usable set.
     * Missing or negative USB ids become null, any paper width other than 80 becomes 58, copies
     * are limited to 1..5 and feed lines to 0..12. For example, a stored copies value of 9 reads
     * back as 5, and a stored width of 70 reads back as 58.
     */
    fun printerPreferences(businessId: String): ThermalPrinterPreferences {
        val prefix = "printer.$businessId."
        return ThermalPrinterPreferences(
            connectionType = PrinterTransport.normalize(preferences.getString("${prefix}connectionType", "BLUETOOTH")),
            printerName = preferences.getString("${prefix}name", null),
            printerAddress = preferences.getString("${prefix}address", null),
            usbPrinterName = preferences.getString("${prefix}usbPrinterName", null),
            usbDeviceName = preferences.getString("${prefix}usbDeviceName", null),
            usbVendorId = preferences.getInt("${prefix}usbVendorId", -1).takeIf { it >= 0 },
            usbProductId = preferences.getInt("${prefix}usbProductId", -1).takeIf { it >= 0 },
            paperWidthMm = preferences.getInt("${prefix}paperWidthMm", 58).let { if (it == 80) 80 else 58 },
            autoPrint = preferences.getBoolean("${prefix}autoPrint", false),
            copies = preferences.getInt("${prefix}copies", 1).coerceIn(1, 5),
            autoCut = preferences.getBoolean("${prefix}autoCut", true),
            cutMode = EscPosPrinterContract.normalizeCutMode(preferences.getString("${prefix}cutMode", "partial")),
            feedLines = preferences.getInt("${prefix}feedLines", 5).coerceIn(0, 12),
            escpos80mmDotWidth = EscPosPrinterContract.normalize80mmDotWidth(
                preferences.getInt("${prefix}escpos80mmDotWidth", 576)
            ),
            logoUri = preferences.getString("${prefix}logoUri", null),
            printLogo = preferences.getBoolean("${prefix}printLogo", true)
        )
    }

    /**
     * Unlike printerPreferences, this rejects out-of-range values instead of clamping them. The
     * checks run in order, and the first failing one is returned before anything is written.
     */
    fun savePrinterPreferences(
        businessId: String,
        value: ThermalPrinterPreferences
    ): PrinterActionResult {
        if (value.paperWidthMm !in setOf(58, 80)) {
            return PrinterActionResult.Error("Choose 58mm or 80mm paper.")
        }
        if (value.copies !in 1..5) {
            return PrinterActionResult.Error("Receipt copies must be between 1 and 5.")
        }
        if (value.feedLines !in 0..12) {
            return PrinterActionResult.Error("Feed lines must be between 0 and 12.")
        }
        if (value.escpos80mmDotWidth !in setOf(512, 576)) {
            return PrinterActionResult.Error("80mm print width must be 512 or 576 dots.")
        }
        // A value that normalizeCutMode would rewrite counts as invalid, so only cut modes already
        // in normalized form pass. The connection type check below follows the same rule.
        if (EscPosPrinterContract.normalizeCutMode(value.cutMode) != value.cutMode) {
            return PrinterActionResult.Error("Cutter mode must be Partial or Full.")
        }
        if (PrinterTransport.normalize(value.connectionType) != value.connectionType) {
            return PrinterActionResult.Error("Printer connection must be Bluetooth or USB OTG.")
        }
        // Null USB ids are stored as -1, which the >= 0 check in printerPreferences turns back
        // into null. A null string passed to putString removes that key, so it reads back as the
        // null default.
        val prefix = "printer.$businessId."
        return try {
            // apply writes to disk asynchronously, so the catch only covers failures while
            // building the edit, not later disk write failures.
            preferences.edit()
                .putString("${prefix}connectionType", value.connectionType)
                .putString("${prefix}name", value.printerName)
                .putString("${prefix}address", value.printerAddress)
                .putString("${prefix}usbPrinterName", value.usbPrinterName)
                .putString("${prefix}usbDeviceName", value.usbDeviceName)
                .putInt("${prefix}usbVendorId", value.usbVendorId ?: -1)
                .putInt("${prefix}usbProductId", value.usbProductId ?: -1)
                .putInt("${prefix}paperWidthMm", value.paperWidthMm)
                .putBoolean("${prefix}autoPrint", value.autoPrint)
                .putInt("${prefix}copies", value.copies)
                .putBoolean("${prefix}autoCut", value.autoCut)
                .putString("${prefix}cutMode", EscPosPrinterContract.normalizeCutMode(value.cutMode))
                .putInt("${prefix}feedLines", value.feedLines)
                .putInt("${prefix}escpos80mmDotWidth", EscPosPrinterContract.normalize80mmDotWidth(value.escpos80mmDotWidth))
                .putString("${prefix}logoUri", value.logoUri)
                .putBoolean("${prefix}printLogo", value.printLogo)
                .apply()
            PrinterActionResult.Success("Printer settings saved")
        } catch (_: Exception) {
            PrinterActionResult.Error("Printer settings could not be saved.")
        }
    }

    /**
     * Lists only devices that are already paired, sorted by name without regard to case. A device
     * with a blank name sorts under the fallback label set in toPrinterDevice.
     */
    fun bondedPrinters(): PrinterActionResult {
        if (!isBluetoothSupported) return PrinterActionResult.Error("Bluetooth is not supported on this device.")
        if (!hasRuntimePermissions()) return PrinterActionResult.Error("Bluetooth permission is required.")
        return try {
            val devices = (adapter?.bondedDevices ?: emptySet())
                .map { it.toPrinterDevice(isBonded = true) }
                .sortedBy { it.name.lowercase(Locale.ROOT) }
            PrinterActionResult.Devices(devices)
        } catch (_: SecurityException) {
            PrinterActionResult.Error("Bluetooth permission is required.")
        } catch (_: Exception) {
            PrinterActionResult.Error("Paired Bluetooth devices could not be loaded.")
        }
    }

    /**
     * Runs on the main thread, so the receiver callbacks, the timeout handler and finish all touch
     * found and finished from one thread. Bonded devices are added first, so paired printers
     * appear even if the scan finds nothing. A discovered device with the same address replaces
     * its bonded entry, updating its bond flag.
     */
    @SuppressLint("MissingPermission")
    suspend fun discoverPrinters(timeoutMillis: Long = 10_000): PrinterActionResult = withContext(Dispatchers.Main.immediate) {
        val bluetoothAdapter = adapter ?: return@withContext PrinterActionResult.Error("Bluetooth is not supported on this device.")
        if (!hasRuntimePermissions()) return@withContext PrinterActionResult.Error("Bluetooth permission is required.")
        if (!isBluetoothEnabled) return@withContext PrinterActionResult.Error("Turn on Bluetooth before scanning.")

        suspendCancellableCoroutine<PrinterActionResult> { continuation ->
            val found = LinkedHashMap<String, BluetoothPrinterDevice>()
            // A one-element array gives the local functions and lambdas a mutable flag they can
            // share.
            val finished = BooleanArray(1)
            // lateinit because unregisterReceiver is declared before the receiver object exists.
            lateinit var receiver: BroadcastReceiver
            val handler = Handler(Looper.getMainLooper())

            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Swallowing it lets every exit path call this without tracking whether registration
            // happened or was already undone.
            fun unregisterReceiver() {
                try {
                    context.unregisterReceiver(receiver)
                } catch (_: Exception) {
                }
            }

            // Ends the scan once and resumes with every device collected so far.
            fun finish() {
                // Both ACTION_DISCOVERY_FINISHED and the timeout can reach this, and the flag
                // turns the second call into a no-op.
                if (finished[0]) return
                finished[0] = true
                try {
                    // Cancelling discovery here stops the radio scan when the timeout fires before
                    // the system finishes on its own.
                    bluetoothAdapter.cancelDiscovery()
                } catch (_: Exception) {
                }
                unregisterReceiver()
                if (continuation.isActive) {
                    continuation.resume(PrinterActionResult.Devices(found.values.sortedBy { it.name.lowercase(Locale.ROOT) }))
                }
            }

            receiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    when (intent?.action) {
                        BluetoothDevice.ACTION_FOUND -> {
                            // An error while reading one found device is dropped, so one bad
                            // broadcast neither ends the scan nor fails the result.
                            runCatching {
                                // Android 13 (TIRAMISU) added the typed getParcelableExtra
                                // overload, and older versions need the deprecated untyped call.
                                val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                                } else {
                                    @Suppress("DEPRECATION")
                                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                                }
                                device?.let { discovered ->
                                    found[discovered.address] = discovered.toPrinterDevice(isBonded = discovered.bondState == BluetoothDevice.BOND_BONDED)
                                }
                            }
                        }
                        BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> finish()
                    }
                }
            }

            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            // The receiver is registered before startDiscovery, so no ACTION_FOUND broadcast sent
            // right after the scan starts is missed.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(receiver, filter)
                }
                for (bonded in bluetoothAdapter.bondedDevices) {
                    val printer = bonded.toPrinterDevice(isBonded = true)
                    found[printer.address] = printer
                }
                // When startDiscovery returns false, the call resumes with an error before any
                // timeout is posted, so no timer is left behind.
                if (!bluetoothAdapter.startDiscovery()) {
                    unregisterReceiver()
                    continuation.resume(PrinterActionResult.Error("Bluetooth discovery could not start."))
                    return@suspendCancellableCoroutine
                }
                // After timeoutMillis (10 seconds by default), the scan ends with whatever was
                // collected, even if the system has not yet sent ACTION_DISCOVERY_FINISHED.
                handler.postDelayed({
                    if (!finished[0]) {
                        finish()
                    }
                }, timeoutMillis)
                // When the caller's coroutine is cancelled, this removes the timer and marks the
                // scan finished so a late broadcast cannot resume it. It then stops discovery and
                // unregisters the receiver.
                continuation.invokeOnCancellation {
                    handler.removeCallbacksAndMessages(null)
                    finished[0] = true
                    try {
                        bluetoothAdapter.cancelDiscovery()
                    } catch (_: Exception) {
                    }
                    unregisterReceiver()
                }
            } catch (_: SecurityException) {
                unregisterReceiver()
                if (continuation.isActive) continuation.resume(PrinterActionResult.Error("Bluetooth permission is required."))
            } catch (_: Exception) {
                unregisterReceiver()
                if (continuation.isActive) continuation.resume(PrinterActionResult.Error("Bluetooth scan failed."))
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun requestPair(address: String): PrinterActionResult {
        if (!hasRuntimePermissions()) return PrinterActionResult.Error("Bluetooth permission is required.")
        // getRemoteDevice throws for a malformed address, and runCatching turns that, or a missing
        // adapter, into the not-found error.
        val device = runCatching { adapter?.getRemoteDevice(address) }.getOrNull()
            ?: return PrinterActionResult.Error("Printer could not be found.")
        return try {
            when {
                device.bondState == BluetoothDevice.BOND_BONDED ->
                    PrinterActionResult.Success("Device is already paired")
                // createBond returning true only means bonding has started. The outcome arrives
                // later through Android, so success here is reported as pairing started.
                device.createBond() ->
                    PrinterActionResult.Success(
                        "Pairing started. Confirm the PIN if Android asks."
                    )
                else -> PrinterActionResult.Error(
                    "Pairing could not be started. Use Android Bluetooth settings to pair the printer."
                )
            }
        } catch (_: SecurityException) {
            PrinterActionResult.Error("Bluetooth permission is required.")
        } catch (_: Exception) {
            PrinterActionResult.Error("Pairing could not be started.")
        }
    }

    /**
     * Returns only attached devices that expose a bulk-out endpoint on a printer-class or
     * vendor-specific interface. They are sorted by display name, then by device name, and any
     * failure yields an empty list rather than an error.
     */
    fun usbPrinters(): List<UsbPrinterDevice> {
        if (!isUsbHostSupported) return emptyList()
        return runCatching {
            usbManager.deviceList.values
                .mapNotNull { device -> device.toUsbPrinterDeviceOrNull() }
                .sortedWith(
                    compareBy<UsbPrinterDevice> { it.displayName.lowercase(Locale.ROOT) }
                        .thenBy { it.deviceName }
                )
        }.getOrDefault(emptyList())
    }

    fun hasUsbPermission(deviceName: String?): Boolean {
        if (deviceName.isNullOrBlank()) return false
        // deviceList is keyed by device name, so a name that no longer matches an attached device
        // gives false.
        val device = usbManager.deviceList[deviceName] ?: return false
        return runCatching { usbManager.hasPermission(device) }.getOrDefault(false)
    }

    /**
     * Unlike the overload above, this resolves through resolveUsbDevice, so it can still find the
     * printer by vendor and product id when its saved device name no longer matches.
     */
    fun hasUsbPermission(settings: ThermalPrinterPreferences): Boolean {
        val device = resolveUsbDevice(settings) ?: return false
        return runCatching { usbManager.hasPermission(device) }.getOrDefault(false)
    }

    /**
     * Shows Android's USB permission dialog and suspends until the matching broadcast arrives, the
     * timeout expires (15 seconds by default) or the caller is cancelled. It returns at once when
     * permission is already held, and it runs on the main thread like discoverPrinters.
     */
    suspend fun requestUsbPermission(
        deviceName: String,
        timeoutMillis: Long = 15_000
    ): PrinterActionResult = withContext(Dispatchers.Main.immediate) {
        if (!isUsbHostSupported) return@withContext PrinterActionResult.Error("USB host/OTG is not supported on this Android device.")
        val device = usbManager.deviceList[deviceName] ?: return@withContext PrinterActionResult.Error(
            "The USB printer is no longer connected. Reconnect it through OTG and refresh the printer list."
        )
        if (usbManager.hasPermission(device)) {
            return@withContext PrinterActionResult.Success("USB printer access is already granted.")
        }

        suspendCancellableCoroutine { continuation ->
            val finished = BooleanArray(1)
            val handler = Handler(Looper.getMainLooper())
            lateinit var receiver: BroadcastReceiver
            fun unregisterReceiver() {
                try {
                    context.unregisterReceiver(receiver)
                } catch (_: Exception) {
                }
            }
            // Shared by the receiver, the timeout and the catch path. The first caller wins and
            // later ones return without effect.
            fun finish(result: PrinterActionResult) {
                if (finished[0]) return
                finished[0] = true
                unregisterReceiver()
                if (continuation.isActive) continuation.resume(result)
            }
            receiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    if (intent?.action != ACTION_USB_PERMISSION) return
                    val returnedDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                    }
                    // A broadcast for a different device is ignored, so only the answer for the
                    // requested printer ends the wait.
                    if (returnedDevice?.deviceName != device.deviceName) return
                    finish(
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            PrinterActionResult.Success("USB printer access granted.")
                        } else {
                            PrinterActionResult.Error(
                                "USB printer access was denied. Approve the Android USB permission dialog and try again."
                            )
                        }
                    )
                }
            }
            try {
                val filter = IntentFilter(ACTION_USB_PERMISSION)
                ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                // From Android 12, a PendingIntent must declare its mutability, and it must be
                // mutable here because the system adds the device and grant extras to it. The
                // device id as request code gives each device its own PendingIntent.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                val permissionIntent = PendingIntent.getBroadcast(
                    context,
                    device.deviceId,
                    Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
                    flags
                )
                usbManager.requestPermission(device, permissionIntent)
                // The timeout is not removed when a result arrives first. When it later fires,
                // finish ignores it through the finished flag.
                handler.postDelayed({
                    finish(
                        PrinterActionResult.Error(
                            "USB printer access was not confirmed. Approve the Android USB permission dialog and try again."
                        )
                    )
                }, timeoutMillis)
                // Cancellation removes the pending timeout and unregisters the receiver, and
                // setting the flag stops any later broadcast from resuming.
                continuation.invokeOnCancellation {
                    handler.removeCallbacksAndMessages(null)
                    finished[0] = true
                    unregisterReceiver()
                }
            } catch (_: Exception) {
                finish(PrinterActionResult.Error("Android could not request USB printer access."))
            }
        }
    }

    /**
     * For USB, missing permission is requested here, so a test print can show the dialog, while
     * receipt printing through sendUsbBytes only reports that permission is missing. A test slip
     * is always sent as one copy, whatever settings.copies holds.
     */
    suspend fun testPrint(settings: ThermalPrinterPreferences): PrinterActionResult {
        if (!settings.isConfigured) return PrinterActionResult.Error("Choose a default thermal printer first.")
        // Only the exact string USB selects USB, and every other value is sent over Bluetooth by
        // sendBytes.
        if (settings.connectionType == "USB") {
            val device = resolveUsbDevice(settings) ?: return PrinterActionResult.Error(
                "The saved USB printer is disconnected. Connect it through OTG and refresh Printer Setup."
            )
            if (!usbManager.hasPermission(device)) {
                val permission = requestUsbPermission(device.deviceName)
                if (permission is PrinterActionResult.Error) return permission
            }
        }
        return sendBytes(
            settings,
            EscPosReceiptBuilder.buildTestSlip(settings),
            copies = 1
        )
    }

    /**
     * Each print method checks only isConfigured, builds bytes with the application context and
     * the printer settings, and passes settings.copies on. The send functions clamp that count to
     * 1..5.
     */
    suspend fun printReceipt(
        details: SaleDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = false
    ): PrinterActionResult {
        if (!printerPreferences.isConfigured) return PrinterActionResult.Error("No default thermal printer is configured.")
        return sendBytes(
            settings = printerPreferences,
            bytes = EscPosReceiptBuilder.buildReceipt(context, details, receiptPreferences, printerPreferences, isReprint),
            copies = printerPreferences.copies
        )
    }

    /**
     * isReprint defaults to true here, while the other print methods default it to false.
     */
    suspend fun printReturnReceipt(
        details: ReturnReceiptDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = true
    ): PrinterActionResult {
        if (!printerPreferences.isConfigured) return PrinterActionResult.Error("No default thermal printer is configured.")
        return sendBytes(
            settings = printerPreferences,
            bytes = EscPosReceiptBuilder.buildReturnReceipt(context, details, receiptPreferences, printerPreferences, isReprint),
            copies = printerPreferences.copies
        )
    }

    suspend fun printPurchaseReceipt(
        businessName: String,
        details: PurchaseReceiptDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = false
    ): PrinterActionResult {
        if (!printerPreferences.isConfigured) return PrinterActionResult.Error("No default thermal printer is configured.")
        return sendBytes(
            settings = printerPreferences,
            bytes = EscPosReceiptBuilder.buildPurchaseReceipt(context, businessName, details, receiptPreferences, printerPreferences, isReprint),
            copies = printerPreferences.copies
        )
    }

    suspend fun printCustomerPaymentReceipt(
        businessName: String,
        details: CustomerPaymentReceiptDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = false
    ): PrinterActionResult {
        if (!printerPreferences.isConfigured) return PrinterActionResult.Error("No default thermal printer is configured.")
        return sendBytes(
            settings = printerPreferences,
            bytes = EscPosReceiptBuilder.buildCustomerPaymentReceipt(context, businessName, details, receiptPreferences, printerPreferences, isReprint),
            copies = printerPreferences.copies
        )
    }

    /**
     * Any connectionType other than USB goes to Bluetooth. A missing Bluetooth address returns an
     * error before any connection attempt.
     */
    private suspend fun sendBytes(
        settings: ThermalPrinterPreferences,
        bytes: ByteArray,
        copies: Int
    ): PrinterActionResult = when (settings.connectionType) {
        "USB" -> sendUsbBytes(settings, bytes, copies)
        else -> sendBluetoothBytes(settings.printerAddress ?: return PrinterActionResult.Error("No default Bluetooth printer is configured."), settings.printerName, bytes, copies)
    }

    /**
     * Runs on the IO dispatcher because connect and write block. Each call opens a new RFCOMM
     * socket, writes every copy in full with a flush, and closes the socket in finally whatever
     * the outcome.
     */
    @SuppressLint("MissingPermission")
    private suspend fun sendBluetoothBytes(
        address: String,
        printerName: String?,
        bytes: ByteArray,
        copies: Int
    ): PrinterActionResult = withContext(Dispatchers.IO) {
        if (!isBluetoothSupported) return@withContext PrinterActionResult.Error("Bluetooth is not supported on this device.")
        if (!hasRuntimePermissions()) return@withContext PrinterActionResult.Error(
            "Bluetooth permission is required for thermal printing."
        )
        if (!isBluetoothEnabled) return@withContext PrinterActionResult.Error("Bluetooth is turned off.")

        val device = runCatching { adapter?.getRemoteDevice(address) }.getOrNull()
            ?: return@withContext PrinterActionResult.Error("The saved printer could not be found.")
        // Only paired devices are used, so an unpaired printer fails here with guidance instead of
        // during connect.
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            return@withContext PrinterActionResult.Error(
                "The selected printer is not paired. Pair it in Printer Setup or Android Bluetooth settings, then try again."
            )
        }

        var socket: BluetoothSocket? = null
        try {
            // The label falls back from the saved name to the device name. Connecting ends on a
            // fixed label, while Connected below ends on the address.
            _connectionState.value = PrinterConnectionState.Connecting(printerName ?: device.name ?: "Thermal printer")
            // Discovery is cancelled first because an active scan slows or disrupts RFCOMM
            // connection attempts.
            runCatching { adapter?.cancelDiscovery() }
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            socket.connect()
            _connectionState.value = PrinterConnectionState.Connected(printerName ?: device.name ?: address)
            socket.outputStream.use { output ->
                repeat(copies.coerceIn(1, 5)) {
                    output.write(bytes)
                    output.flush()
                }
            }
            PrinterActionResult.Success(
                if (copies > 1) "$copies receipt copies printed" else "Receipt printed"
            )
        } catch (_: SecurityException) {
            _connectionState.value = PrinterConnectionState.Error("Bluetooth permission is required")
            PrinterActionResult.Error("Bluetooth permission is required.")
        } catch (exception: Exception) {
            // Known exception messages from the Bluetooth stack are matched as substrings,
            // ignoring case, to choose guidance. Anything else gets the general message.
            val message = when {
                exception.message?.contains("read failed", ignoreCase = true) == true ->
                    "Could not connect to the printer. Make sure it is powered on and paired."
                exception.message?.contains("service discovery failed", ignoreCase = true) == true ->
                    "The printer did not expose a Bluetooth Classic ESC/POS serial service. Try USB OTG or Android Print/Share."
                else ->
                    "Thermal print failed. Check that the printer is powered on, paired, within range, and supports Bluetooth Classic ESC/POS (SPP)."
            }
            _connectionState.value = PrinterConnectionState.Error(message)
            PrinterActionResult.Error(message)
        } finally {
            runCatching { socket?.close() }
            if (_connectionState.value is PrinterConnectionState.Connected) {
                _connectionState.value = PrinterConnectionState.Disconnected
            }
        }
    }

    /**
     * Resolves the device again and checks permission without asking for it. It then picks the
     * bulk-out endpoint, opens the device, claims the interface with force so a kernel driver
     * bound to it is detached, and writes each copy in chunks.
     */
    @SuppressLint("MissingPermission")
    private suspend fun sendUsbBytes(
        settings: ThermalPrinterPreferences,
        bytes: ByteArray,
        copies: Int
    ): PrinterActionResult = withContext(Dispatchers.IO) {
        if (!isUsbHostSupported) {
            return@withContext PrinterActionResult.Error("USB host/OTG is not supported on this Android device.")
        }
        val device = resolveUsbDevice(settings) ?: return@withContext PrinterActionResult.Error(
            "USB printer disconnected. Connect the printer through an OTG adapter, then try again."
        )
        if (!usbManager.hasPermission(device)) {
            return@withContext PrinterActionResult.Error(
                "USB printer permission is required. Open Settings > Printer, select the USB printer, and allow access."
            )
        }
        val target = findUsbBulkOutTarget(device) ?: return@withContext PrinterActionResult.Error(
            "This USB device does not expose a compatible ESC/POS bulk-out printer interface."
        )
        val displayName = settings.usbPrinterName ?: device.usbDisplayName()
        var connection: UsbDeviceConnection? = null
        try {
            _connectionState.value = PrinterConnectionState.Connecting(displayName)
            connection = usbManager.openDevice(device) ?: return@withContext PrinterActionResult.Error(
                "Android could not open the USB printer. Disconnect/reconnect OTG and grant access again."
            )
            // Returning here still runs finally, which releases the interface and closes the
            // connection.
            if (!connection.claimInterface(target.usbInterface, true)) {
                return@withContext PrinterActionResult.Error(
                    "The USB printer interface is busy. Close other printer apps and try again."
                )
            }
            _connectionState.value = PrinterConnectionState.Connected(displayName)
            repeat(copies.coerceIn(1, 5)) {
                // Send each copy in bulk chunks until the whole buffer is written.
                var offset = 0
                while (offset < bytes.size) {
                    // For example, a 40,000-byte receipt with 16,384-byte chunks is sent as 16384,
                    // 16384 and 7232 bytes when each transfer writes its whole chunk. A short
                    // write only advances offset by the count written.
                    val chunkSize = minOf(USB_WRITE_CHUNK, bytes.size - offset)
                    val written = connection.bulkTransfer(
                        target.endpoint,
                        bytes,
                        offset,
                        chunkSize,
                        USB_WRITE_TIMEOUT_MS
                    )
                    // bulkTransfer returns a negative value on failure, and a zero or negative
                    // result aborts. The exception text contains bulk write, which the catch uses
                    // to pick the interrupted-print message.
                    if (written <= 0) {
                        throw IllegalStateException("USB bulk write stopped at byte $offset of ${bytes.size}.")
                    }
                    offset += written
                }
            }
            PrinterActionResult.Success(
                if (copies > 1) "$copies receipt copies printed over USB OTG" else "Receipt printed over USB OTG"
            )
        } catch (exception: Exception) {
            val message = if (exception.message?.contains("bulk write", ignoreCase = true) == true) {
                "USB printing stopped before the receipt finished. Check the OTG cable, printer power, and USB connection."
            } else {
                "USB thermal print failed. Confirm the printer is powered separately, connected through a data-capable OTG adapter, and supports ESC/POS over USB."
            }
            _connectionState.value = PrinterConnectionState.Error(message)
            PrinterActionResult.Error(message)
        } finally {
            // The interface is released before the connection is closed. Each step is wrapped so a
            // failure in one does not skip the other or the state reset.
            runCatching { connection?.releaseInterface(target.usbInterface) }
            runCatching { connection?.close() }
            if (_connectionState.value is PrinterConnectionState.Connected) {
                _connectionState.value = PrinterConnectionState.Disconnected
            }
        }
    }

    /**
     * Matches first by saved device name, then by vendor and product id, because a device name can
     * differ after the printer is reconnected. Both paths require a usable bulk-out endpoint, and
     * the fallback needs both ids saved, so a missing one returns null.
     */
    private fun resolveUsbDevice(settings: ThermalPrinterPreferences): UsbDevice? {
        val devices = usbManager.deviceList.values
        val byName = settings.usbDeviceName?.let { name ->
            devices.firstOrNull { device ->
                device.deviceName == name && isUsbEscPosCandidate(device)
            }
        }
        if (byName != null) return byName
        val vendorId = settings.usbVendorId ?: return null
        val productId = settings.usbProductId ?: return null
        return devices.firstOrNull { device ->
            device.vendorId == vendorId && device.productId == productId && isUsbEscPosCandidate(device)
        }
    }

    /**
     * Devices without a usable bulk-out target are dropped here. isPrinterInterface is false when
     * the chosen target is the vendor-specific fallback.
     */
    private fun UsbDevice.toUsbPrinterDeviceOrNull(): UsbPrinterDevice? {
        val target = findUsbBulkOutTarget(this) ?: return null
        return UsbPrinterDevice(
            deviceName = deviceName,
            displayName = usbDisplayName(),
            vendorId = vendorId,
            productId = productId,
            hasPermission = runCatching { usbManager.hasPermission(this) }.getOrDefault(false),
            isPrinterInterface = target.usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER,
            interfaceClass = target.usbInterface.interfaceClass
        )
    }

    private fun isUsbEscPosCandidate(device: UsbDevice): Boolean =
        findUsbBulkOutTarget(device) != null

    // Prefers a printer-class bulk-out endpoint, falling back to the first vendor-specific one.
    private fun findUsbBulkOutTarget(device: UsbDevice): UsbBulkOutTarget? {
        // Scans interfaces and endpoints in index order. The first printer-class bulk-out endpoint
        // returns at once, while only the first vendor-specific one is kept as a fallback.
        // Interfaces of any other class are ignored, so a device whose only bulk-out endpoint sits
        // on such an interface gets null.
        var vendorFallback: UsbBulkOutTarget? = null
        for (interfaceIndex in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(interfaceIndex)
            for (endpointIndex in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(endpointIndex)
                val isBulkOut = endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    endpoint.direction == UsbConstants.USB_DIR_OUT
                if (!isBulkOut) continue
                val target = UsbBulkOutTarget(usbInterface, endpoint)
                if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) return target
                if (vendorFallback == null && usbInterface.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC) {
                    vendorFallback = target
                }
            }
        }
        return vendorFallback
    }

    private fun UsbDevice.usbDisplayName(): String {
        // A failure reading either string, or a blank value, counts as absent.
        val product = runCatching { productName?.trim()?.takeIf(String::isNotEmpty) }.getOrNull()
        val manufacturer = runCatching { manufacturerName?.trim()?.takeIf(String::isNotEmpty) }.getOrNull()
        // With manufacturer Maker and product Maker TP80, the result is just Maker TP80, because
        // the product already starts with the manufacturer. Product TP80 gives Maker TP80. With
        // neither string, vendor 1155 and product 255 give USB Printer 0483:00FF.
        return when {
            manufacturer != null && product != null && !product.startsWith(manufacturer, ignoreCase = true) ->
                "$manufacturer $product"
            product != null -> product
            manufacturer != null -> "$manufacturer USB Printer"
            else -> "USB Printer ${vendorId.hex4()}:${productId.hex4()}"
        }
    }

    /**
     * padStart only lengthens, so 10 becomes 000A, while a value above 0xFFFF keeps all of its
     * digits.
     */
    private fun Int.hex4(): String = toString(16).uppercase(Locale.ROOT).padStart(4, '0')

    /**
     * A null or blank name becomes a fixed label, so sorting by name never meets null.
     */
    @SuppressLint("MissingPermission")
    private fun BluetoothDevice.toPrinterDevice(isBonded: Boolean): BluetoothPrinterDevice = BluetoothPrinterDevice(
        name = name?.takeIf { it.isNotBlank() } ?: "Bluetooth device",
        address = address,
        isBonded = isBonded
    )

    companion object {
        private const val PREFS_NAME = "evvetro_pos_printer_settings"
        private const val ACTION_USB_PERMISSION = "com.evvetro.pos.action.USB_PRINTER_PERMISSION"
        // Each bulkTransfer call sends at most this many bytes, and USB_WRITE_TIMEOUT_MS bounds
        // each call separately, not the whole print.
        private const val USB_WRITE_CHUNK = 16 * 1024
        private const val USB_WRITE_TIMEOUT_MS = 5_000
        // Service record UUID passed to createRfcommSocketToServiceRecord in sendBluetoothBytes.
        // Unlike the other constants, it is not private.
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}

/**
 * Pairs the interface that must be claimed and released with the endpoint that bulkTransfer writes
 * to, since sendUsbBytes needs both together.
 */
private data class UsbBulkOutTarget(
    val usbInterface: UsbInterface,
    val endpoint: UsbEndpoint,
)
