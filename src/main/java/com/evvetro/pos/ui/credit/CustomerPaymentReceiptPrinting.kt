/*
 * Sends a customer payment receipt through the thermal printer repository and shows the outcome as
 * a toast, short for success and long for errors.
 */
package com.evvetro.pos.ui.credit

import android.content.Context
import android.widget.Toast
import com.evvetro.pos.data.repository.CustomerPaymentReceiptDetails
import com.evvetro.pos.data.repository.PrinterActionResult
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ThermalPrinterPreferences
import com.evvetro.pos.data.repository.ThermalPrinterRepository

// Prints the payment receipt and reports the printer result as a toast.
internal suspend fun printCustomerPaymentReceiptAndToast(
    context: Context,
    repository: ThermalPrinterRepository,
    businessName: String,
    details: CustomerPaymentReceiptDetails,
    receiptPreferences: ReceiptPreferences,
    printerPreferences: ThermalPrinterPreferences,
) {
    // Suspends until the printer call returns; the fifth argument is always false here, and a
    // Devices result shows no toast, while Success and Error show the result's message.
    when (
        val result = repository.printCustomerPaymentReceipt(
            businessName,
            details,
            receiptPreferences,
            printerPreferences,
            false,
        )
    ) {
        is PrinterActionResult.Success -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
        is PrinterActionResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        is PrinterActionResult.Devices -> Unit
    }
}
