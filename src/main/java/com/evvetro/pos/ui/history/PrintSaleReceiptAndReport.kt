/*
 * Prints a sale receipt on the thermal printer and reports the outcome in a toast, following the
 * same flow as the return receipt print.
 */
package com.evvetro.pos.ui.history

import android.content.Context
import android.widget.Toast

internal suspend fun printSaleReceiptAndReport(
    thermalPrinterRepository: com.evvetro.pos.data.repository.ThermalPrinterRepository,
    details: com.evvetro.pos.data.repository.SaleDetails,
    preferences: com.evvetro.pos.data.repository.ReceiptPreferences,
    thermalSettings: com.evvetro.pos.data.repository.ThermalPrinterPreferences,
    context: Context,
) {
    // Success gives a short toast. Error appends a hint to configure the printer in Settings and
    // shows it as a long toast. A Devices result shows nothing.
    when (val result = thermalPrinterRepository.printReceipt(details, preferences, thermalSettings, true)) {
        is com.evvetro.pos.data.repository.PrinterActionResult.Success ->
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()

        is com.evvetro.pos.data.repository.PrinterActionResult.Error ->
            Toast.makeText(context, result.message + " Configure the printer in Settings if needed.", Toast.LENGTH_LONG).show()

        is com.evvetro.pos.data.repository.PrinterActionResult.Devices -> Unit
    }
}
