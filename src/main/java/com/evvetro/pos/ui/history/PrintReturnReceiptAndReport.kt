/*
 * Prints a return receipt on the thermal printer and tells the user how it went in a toast.
 */
package com.evvetro.pos.ui.history

import android.content.Context
import android.widget.Toast

internal suspend fun printReturnReceiptAndReport(
    thermalPrinterRepository: com.evvetro.pos.data.repository.ThermalPrinterRepository,
    details: com.evvetro.pos.data.repository.ReturnReceiptDetails,
    preferences: com.evvetro.pos.data.repository.ReceiptPreferences,
    thermalSettings: com.evvetro.pos.data.repository.ThermalPrinterPreferences,
    context: Context,
) {
    // Success shows a short toast with the repository's message, and Error shows a long one. A
    // Devices result is ignored, so the user sees nothing.
    when (val result = thermalPrinterRepository.printReturnReceipt(details, preferences, thermalSettings, true)) {
        is com.evvetro.pos.data.repository.PrinterActionResult.Success ->
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()

        is com.evvetro.pos.data.repository.PrinterActionResult.Error ->
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()

        is com.evvetro.pos.data.repository.PrinterActionResult.Devices -> Unit
    }
}
