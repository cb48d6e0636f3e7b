/*
 * Reports a printer action's outcome: a success message, a list of Bluetooth printer devices, or
 * an error message.
 */
package com.evvetro.pos.data.repository

sealed interface PrinterActionResult {
    data class Success(val message: String) : PrinterActionResult
    data class Devices(val devices: List<BluetoothPrinterDevice>) : PrinterActionResult
    data class Error(val message: String) : PrinterActionResult
}
