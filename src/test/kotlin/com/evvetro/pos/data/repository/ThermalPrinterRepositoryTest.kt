package com.evvetro.pos.data.repository

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.evvetro.pos.util.EscPosReceiptBuilder
import com.evvetro.pos.util.SampleReceipts
import kotlin.concurrent.thread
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
    private val settings = ThermalPrinterPreferences(printerName = "Counter printer", printerAddress = ADDRESS, feedLines = 2)

    @Before
    fun grantBluetooth() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
    }

    @Test
    fun saleReceiptBytesGoToThePairedPrintersSocket() {
        val device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(ThermalPrinterRepository.SPP_UUID)).outputStreamSink
        var received = ByteArray(0)
        val reader = thread { received = sink.readBytes() }

        val details = SampleReceipts.twoLineSale()
        val result = runBlocking {
            ThermalPrinterRepository(context).printReceipt(details, ReceiptPreferences(), settings)
        }
        reader.join(5_000)

        assertEquals(PrinterActionResult.Success("Receipt printed"), result)
        assertArrayEquals(EscPosReceiptBuilder.buildReceipt(context, details, ReceiptPreferences(), settings), received)
    }

    @Test
    fun anUnpairedPrinterIsRefusedWithoutConnecting() {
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
        val usb = ThermalPrinterPreferences(connectionType = "USB", usbDeviceName = "/dev/bus/usb/001/002", paperWidthMm = 80, copies = 2, cutMode = "full")

        assertEquals(PrinterActionResult.Success("Printer settings saved"), repository.savePrinterPreferences("business-1", usb))
        assertEquals(
            PrinterActionResult.Error("Receipt copies must be between 1 and 5."),
            repository.savePrinterPreferences("business-1", usb.copy(copies = 6)),
        )

        assertEquals(usb, repository.printerPreferences("business-1"))
        assertEquals(ThermalPrinterPreferences(), repository.printerPreferences("business-2"))
    }

    private companion object {
        const val ADDRESS = "00:11:22:33:44:55"
    }
}
