/*
 * Gives the user two ways to send out a customer payment receipt: share passes a plain-text
 * version built by receiptText to the system chooser, and print hands a
 * CustomerPaymentPrintAdapter to PrintManager. The text and the PDF list the same fields in the
 * same order. They also share the same rules for the reference fallback, the positive amount, the
 * zero-floored balance and the note filtering. shortReference supplies the share subject, the
 * print job name and the PDF file name.
 */
package com.evvetro.pos.util

import android.content.Context
import android.content.Intent
import android.print.PrintAttributes
import android.print.PrintManager

import com.evvetro.pos.data.repository.CustomerPaymentReceiptDetails

import kotlin.math.abs

/**
 * Shares a payment-only customer receipt as plain text and prints it through
 * PrintManager.
 */
object CustomerPaymentReceiptActions {
    fun share(context: Context, businessName: String, details: CustomerPaymentReceiptDetails) {
        // FLAG_ACTIVITY_NEW_TASK is set on both the inner intent and the chooser, so the call
        // works from a context that is not an Activity.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Customer payment ${shortReference(details)}")
            putExtra(Intent.EXTRA_TEXT, receiptText(businessName, details))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(
            Intent.createChooser(intent, "Share customer payment receipt")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    fun print(context: Context, businessName: String, details: CustomerPaymentReceiptDetails) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Default attributes are passed here; the adapter gets the attributes the user picks
        // through its onLayout call.
        printManager.print(
            "ExampleSoft Customer Payment ${shortReference(details)}",
            CustomerPaymentPrintAdapter(context, businessName, details),
            PrintAttributes.Builder().build(),
        )
    }

    fun receiptText(businessName: String, details: CustomerPaymentReceiptDetails): String = buildString {
        val entry = details.entry
        appendLine(businessName.uppercase())
        appendLine("EXAMPLESOFT POS - CUSTOMER PAYMENT RECEIPT")
        appendLine("Reference: ${entry.referenceNumber ?: entry.referenceId ?: entry.id}")
        appendLine("Date: ${BusinessFormatting.formatDateTime(entry.occurredAt)}")
        appendLine("Customer: ${details.customer.name}")
        details.customer.phone?.let { appendLine("Phone: $it") }
        appendLine("Payment method: ${paymentLabelForReceipt(entry.paymentMethod)}")
        appendLine("--------------------------------")
        // The amount always prints as positive and a negative balance prints as zero, matching the
        // PDF layout.
        appendLine("AMOUNT PAID: ${Money.formatMinor(abs(entry.amountMinor))}")
        appendLine("Balance after: ${Money.formatMinor(entry.balanceAfterMinor.coerceAtLeast(0L))}")
        // Notes that are blank or equal to the default text are omitted.
        entry.note?.takeIf { it.isNotBlank() && it != "Customer payment" }?.let { appendLine("Note: $it") }
        appendLine("--------------------------------")
        appendLine("Thank you")
        appendLine("POS by ExampleSoft | 0555000100, 0555000200")
    }

    /**
     * Returns at most 12 characters of the first non-null of referenceNumber, referenceId and id;
     * for example, a 20-character id yields its first 12 characters.
     */
    fun shortReference(details: CustomerPaymentReceiptDetails): String =
        (details.entry.referenceNumber ?: details.entry.referenceId ?: details.entry.id).take(12)

    fun paymentLabelForReceipt(method: String?): String = when (method) {
        "CASH" -> "Cash"
        "MOMO" -> "MoMo"
        "CARD" -> "Card"
        "BANK_TRANSFER" -> "Bank Transfer"
        "OTHER" -> "Other"
        null -> "Unspecified"
        else -> method.replace('_', ' ')
    }
}
