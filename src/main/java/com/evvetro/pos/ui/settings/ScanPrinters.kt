package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.ThermalPrinterRepository

private suspend fun scanPrinters(
    state: ThermalPrinterUiState,
    repository: ThermalPrinterRepository,
) {
    try {
        applyPrinterDeviceResult(state, repository.discoverPrinters())
    } finally {
        // Reset in finally so scanning clears even if discovery throws.
        state.scanning = false
    }
}
