/*
 * Sends a test print with the current settings, showing success as a toast and storing error text
 * in the screen state.
 */
package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.PrinterActionResult
import com.evvetro.pos.data.repository.ThermalPrinterRepository

internal suspend fun runTestPrint(
    repository: ThermalPrinterRepository,
    state: ThermalPrinterUiState,
    onToast: (String) -> Unit,
) {
    try {
        when (val result = repository.testPrint(state.settings)) {
            is PrinterActionResult.Success -> onToast(result.message)
            is PrinterActionResult.Error -> state.message = result.message
            is PrinterActionResult.Devices -> Unit
        }
    } finally {
        // Cleared even when testPrint throws.
        state.testing = false
    }
}
