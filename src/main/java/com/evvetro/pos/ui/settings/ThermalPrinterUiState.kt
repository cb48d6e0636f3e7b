/*
 * Holds the printer settings screen's state in Compose mutable state holders, so composables that
 * read a property recompose when it is assigned. Each public property is a plain getter and setter
 * over one private holder, and callers such as runTestPrint write to it directly.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.mutableStateOf

import com.evvetro.pos.data.repository.BluetoothPrinterDevice
import com.evvetro.pos.data.repository.ThermalPrinterPreferences
import com.evvetro.pos.data.repository.UsbPrinterDevice

internal class ThermalPrinterUiState(initial: ThermalPrinterPreferences) {
    /**
     * Seeded from the constructor argument; later changes replace the whole preferences value
     * through settings.
     */
    private val settingsState = mutableStateOf(initial)
    private val devicesState = mutableStateOf(emptyList<BluetoothPrinterDevice>())
    private val usbDevicesState = mutableStateOf(emptyList<UsbPrinterDevice>())
    private val scanningState = mutableStateOf(false)
    private val testingState = mutableStateOf(false)
    private val messageState = mutableStateOf<String?>(null)

    var settings: ThermalPrinterPreferences
        get() = settingsState.value
        set(value) { settingsState.value = value }

    var devices: List<BluetoothPrinterDevice>
        get() = devicesState.value
        set(value) { devicesState.value = value }

    var usbDevices: List<UsbPrinterDevice>
        get() = usbDevicesState.value
        set(value) { usbDevicesState.value = value }

    var scanning: Boolean
        get() = scanningState.value
        set(value) { scanningState.value = value }

    var testing: Boolean
        get() = testingState.value
        set(value) { testingState.value = value }

    /**
     * Set to error text by runTestPrint; starts null.
     */
    var message: String?
        get() = messageState.value
        set(value) { messageState.value = value }
}
