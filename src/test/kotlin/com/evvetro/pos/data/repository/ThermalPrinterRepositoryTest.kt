/*
 * Exercises ThermalPrinterRepository against Robolectric's Bluetooth and USB shadows. The tests
 * cover printing to a paired printer, refusing an unpaired one, saving settings per business,
 * scanning for printers and printing a USB test slip. Each test builds its own repository on the
 * application context. The Bluetooth tests share one settings value that points at one printer
 * address. Bytes sent to the printer are compared with what EscPosReceiptBuilder produces for the
 * same receipt and settings, so the repository must send exactly that output.
 */
package com.evvetro.pos.data.repository

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import com.evvetro.pos.util.EscPosReceiptBuilder
import com.evvetro.pos.util.SampleReceipts
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThermalPrinterRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * A named printer at the shared address with two feed lines, handed to the repository on each
     * print.
     */
    private val settings = ThermalPrinterPreferences(printerName = "Counter printer", printerAddress = ADDRESS, feedLines = 2)

    @Before
    fun grantBluetooth() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
    }

    @Test
    fun saleReceiptBytesGoToThePairedPrintersSocket() {
        val device = adapter.getRemoteDevice(ADDRESS)
        // Marked bonded, so this address counts as paired.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // The shadow socket for the serial-port UUID records what is written to it. Its sink is
        // where the test reads those bytes back.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(ThermalPrinterRepository.SPP_UUID)).outputStreamSink
        var received = ByteArray(0)
        // readBytes reads until the stream ends, so it runs on its own thread. That thread is
        // joined with a five-second limit after printing.
        val reader = thread { received = sink.readBytes() }

        val details = SampleReceipts.twoLineSale()
        val result = runBlocking {
            ThermalPrinterRepository(context).printReceipt(details, ReceiptPreferences(), settings)
        }
        reader.join(5_000)

        assertEquals(PrinterActionResult.Success("Receipt printed"), result)
        // Byte for byte, the same output the builder makes from the same details, receipt
        // preferences and printer settings.
        assertArrayEquals(EscPosReceiptBuilder.buildReceipt(context, details, ReceiptPreferences(), settings), received)
    }

    @Test
    fun anUnpairedPrinterIsRefusedWithoutConnecting() {
        // The device is never marked bonded here, so the print stops with the pairing message.
        val result = runBlocking {
            ThermalPrinterRepository(context).printReceipt(SampleReceipts.twoLineSale(), ReceiptPreferences(), settings)
        }

        assertEquals(
            PrinterActionResult.Error(
                "The selected printer is not paired. Pair it in Printer Setup or Android Bluetooth settings, then try again."
            ),
            result,
        )
    }

    @Test
    fun savedSettingsBelongToTheirBusinessAndBadCopiesAreRefused() {
        val repository = ThermalPrinterRepository(context)
        // A USB setup with an 80 mm paper width, two copies and a full cut.
        val usb = ThermalPrinterPreferences(connectionType = "USB", usbDeviceName = "/dev/bus/usb/001/002", paperWidthMm = 80, copies = 2, cutMode = "full")

        assertEquals(PrinterActionResult.Success("Printer settings saved"), repository.savePrinterPreferences("business-1", usb))
        // Six copies is outside the allowed 1 to 5 and is refused.
        assertEquals(
            PrinterActionResult.Error("Receipt copies must be between 1 and 5."),
            repository.savePrinterPreferences("business-1", usb.copy(copies = 6)),
        )

        // The refused save leaves the earlier USB settings in place.
        assertEquals(usb, repository.printerPreferences("business-1"))
        // A business with nothing saved gets the default preferences.
        assertEquals(ThermalPrinterPreferences(), repository.printerPreferences("business-2"))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun scanListsPairedPrintersAndFoundOnesByNameUntilDiscoveryFinishes() {
        // One printer is already bonded. The other is only reported through discovery.
        val paired = adapter.getRemoteDevice("00:00:00:00:00:02")
        shadowOf(paired).setName("zebra counter")
        shadowOf(adapter).setBondedDevices(setOf(paired))
        val found = adapter.getRemoteDevice("00:00:00:00:00:01")
        shadowOf(found).setName("Alpha 58")

        // Under Robolectric, Dispatchers.Main runs on the main looper, so the scan only starts
        // when the looper is idled.
        val scan = CoroutineScope(Dispatchers.Main).async { ThermalPrinterRepository(context).discoverPrinters() }
        shadowOf(Looper.getMainLooper()).idle()
        // Found devices arrive as ACTION_FOUND broadcasts, and ACTION_DISCOVERY_FINISHED ends the
        // scan. The second idle delivers both broadcasts and lets the coroutine finish.
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        context.sendBroadcast(Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        shadowOf(Looper.getMainLooper()).idle()

        // Both devices appear, ordered by name: the found one flagged unbonded, the paired one
        // bonded. getCompleted throws if the scan has not finished by this point.
        assertEquals(
            PrinterActionResult.Devices(
                listOf(
                    BluetoothPrinterDevice("Alpha 58", "00:00:00:00:00:01", isBonded = false),
                    BluetoothPrinterDevice("zebra counter", "00:00:00:00:00:02", isBonded = true),
                )
            ),
            scan.getCompleted(),
        )
    }

    @Test
    fun usbTestSlipFindsThePrinterAgainByVendorAndProductAfterItsNameChanged() {
        // Turns on USB host support in the package manager shadow.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        // A printer-class interface with one bulk endpoint, the shape the test gives its USB
        // receipt printer.
        val printerInterface = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2).apply {
            setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        }
        val configuration = UsbConfiguration(1, "default", 0, 50).apply { setInterfaces(arrayOf(printerInterface)) }
        val printer = UsbDevice.Builder(
            "/dev/bus/usb/001/007", 0x0416, 0x5011, 0, 0, 0, "Maker", "T58", "1.0",
            arrayOf(configuration), "serial-1", false, false, false, false, false,
        ).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = "serial-1"
        })
        // Attached with permission already granted, under a device path that differs from the
        // saved one.
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(printer, true)
        // The saved settings name a different path, but their vendor and product ids match the
        // attached device, which is how the test slip still finds it.
        val saved = ThermalPrinterPreferences(
            connectionType = "USB", usbDeviceName = "/dev/bus/usb/001/003", usbVendorId = 0x0416, usbProductId = 0x5011,
        )

        val result = runBlocking { ThermalPrinterRepository(context).testPrint(saved) }

        assertEquals(PrinterActionResult.Success("Receipt printed over USB OTG"), result)
    }

    private companion object {
        const val ADDRESS = "00:11:22:33:44:55"
    }
}
