package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.PrinterActionResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.data.repository.UsbPrinterDevice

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
