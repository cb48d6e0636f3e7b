/*
 * Checks ThermalPrinterSettings end to end on Robolectric's Bluetooth shadows. A bonded device
 * named "Counter printer" is listed, chosen with "Use" and saved, and then a test slip is printed.
 * The bytes written to the device's RFCOMM socket must equal EscPosReceiptBuilder.buildTestSlip
 * for the saved preferences. A background thread collects those bytes while the UI prints.
 */
package com.evvetro.pos.ui.settings

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.evvetro.pos.util.EscPosReceiptBuilder
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class ThermalPrinterSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    private val bed = runBlocking { SalesTestBed().setUp() }

    @After
    fun close() = bed.db.close()

    @Test
    fun theChosenPairedPrinterIsSavedAndItsTestSlipReachesItsSocket() {
        val session = runBlocking { (bed.auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session }
        // Granted up front, so listing bonded devices and connecting are not refused for lack of
        // permission.
        shadowOf(bed.context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (bed.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter must be enabled and report the printer as bonded for the settings to list
        // it.
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("Counter printer")
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // The shadow socket's outputStreamSink is a stream of whatever the app writes to that
        // socket.
        val sink = shadowOf(printer.createRfcommSocketToServiceRecord(ThermalPrinterRepository.SPP_UUID)).outputStreamSink
        var received = ByteArray(0)
        // readBytes blocks until the stream ends, so it runs on its own thread. received then
        // holds everything written.
        val reader = thread { received = sink.readBytes() }
        val printers = ThermalPrinterRepository(bed.context)

        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                Column(Modifier.verticalScroll(rememberScrollState())) { ThermalPrinterSettings(session, bed.settings, printers) }
            }
        }
        compose.onNodeWithText("Counter printer").performScrollTo()
        compose.onNodeWithText("Use").performScrollTo().performClick()
        compose.onNodeWithText("Save printer").performScrollTo().performClick()
        compose.onNodeWithText("Printer settings saved").assertExists()
        compose.onNodeWithText("Print test slip").performScrollTo().performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Receipt printed" }
        // Waits up to 5 seconds. If the stream never ends, received stays empty and the byte
        // comparison fails.
        reader.join(5_000)

        val saved = printers.printerPreferences(bed.businessId)
        assertEquals("00:11:22:33:44:55", saved.printerAddress)
        // The expected slip is built from the saved preferences, so it matches whatever settings
        // the save stored.
        assertArrayEquals(EscPosReceiptBuilder.buildTestSlip(saved), received)
    }
}
