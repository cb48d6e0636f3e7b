/*
 * Prints a purchase receipt through the thermal printer repository, using the session's business
 * name and the given receipt and printer preferences. It then tells the user the outcome with a
 * toast. Being suspend, it must be called from a coroutine, and the toast is shown only after the
 * print call returns.
 */
package com.evvetro.pos.ui.suppliers

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.PrinterActionResult
import com.evvetro.pos.data.repository.PurchaseReceiptDetails
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ThermalPrinterPreferences
import com.evvetro.pos.data.repository.ThermalPrinterRepository

internal suspend fun printPurchaseReceiptAndToast(
    thermalPrinterRepository: ThermalPrinterRepository,
    session: AuthSession,
    details: PurchaseReceiptDetails,
    receiptPreferences: ReceiptPreferences,
    printerPreferences: ThermalPrinterPreferences,
    context: Context
) {
    // The last argument is passed as false. A Success message shows briefly, an Error message
    // stays longer, and a Devices result shows nothing.
    when (val result = thermalPrinterRepository.printPurchaseReceipt(
        session.businessName,
        details,
        receiptPreferences,
        printerPreferences,
        false
    )) {
        is PrinterActionResult.Success -> Toast.makeText(
            context,
            result.message,
            Toast.LENGTH_SHORT
        ).show()
        is PrinterActionResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        is PrinterActionResult.Devices -> { }
    }
}
