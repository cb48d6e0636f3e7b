package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.PrinterActionResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UsbPrinterDevice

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
