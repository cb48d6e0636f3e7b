/*
 * Offers two outputs for a purchase receipt. share sends a plain-text version built by receiptText
 * through the system share chooser, and print hands a PurchasePrintAdapter to the PrintManager,
 * which then drives that adapter's layout and write calls. receiptText follows much the same line
 * order as the PDF, but it puts the payment line near the top and uses dashed separator lines.
 */
package com.evvetro.pos.util

import android.content.Context
import android.content.Intent
import android.print.PrintAttributes
import android.print.PrintManager

import com.evvetro.pos.data.repository.PurchaseReceiptDetails

import java.util.Locale

object PurchaseReceiptActions {
    fun share(
        context: Context,
        details: PurchaseReceiptDetails,
        businessName: String = "Acme Retail POS",
    ) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context; the chooser intent
        // also carries the flag because it is the intent that is actually started.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Purchase ${details.purchase.purchaseNumber}")
            putExtra(Intent.EXTRA_TEXT, receiptText(details, businessName))
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(Intent.createChooser(intent, "Share purchase receipt").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun print(
        context: Context,
        details: PurchaseReceiptDetails,
        businessName: String = "Acme Retail POS",
    ) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The job name in the print queue includes the purchase number, and the empty attributes
        // set no defaults for the job.
        printManager.print(
            "Acme Retail Purchase ${details.purchase.purchaseNumber}",
            PurchasePrintAdapter(context, details, businessName),
            PrintAttributes.Builder().build(),
        )
    }

    fun receiptText(
        details: PurchaseReceiptDetails,
        businessName: String = "Acme Retail POS",
    ): String = buildString {
        appendLine(businessName.uppercase())
        appendLine("PURCHASE RECEIPT")
        appendLine(details.purchase.purchaseNumber)
        appendLine("Supplier: ${details.purchase.supplierName}")
        appendLine("Date: ${BusinessFormatting.formatDateTime(details.purchase.receivedAt)}")
        details.purchase.invoiceNumber?.let { appendLine("Invoice: $it") }
        appendLine("Payment: ${paymentLabelForReceipt(details.purchase.paymentMethod)}")
        appendLine("--------------------------------")
        details.items.forEach { item ->
                val quantity = item.purchaseQuantity ?: item.quantity
            val unitCost = item.purchaseUnitCostMinor ?: item.unitCostMinor
            appendLine(item.productName)
            appendLine("  ${Numbers.formatQuantity(quantity)} ${unitLabelForReceipt(item.receivedUnit)} x ${Money.formatMinor(unitCost)} = ${Money.formatMinor(item.lineTotalMinor)}")
            if (UnitPricing.normalizeSaleUnit(item.receivedUnit) != "piece" && item.unitMultiplier > 1.000) {
                appendLine("  Stock: ${Numbers.formatQuantity(item.quantity)} ${item.unitName}")
            }
        }
        appendLine("--------------------------------")
        appendLine("TOTAL: ${Money.formatMinor(details.purchase.totalMinor)}")
        appendLine("Paid now: ${Money.formatMinor(details.purchase.amountPaidMinor)}")
        // Clamped at zero so an overpaid purchase reports no balance rather than a negative one.
        appendLine("Supplier balance added: ${Money.formatMinor((details.purchase.totalMinor - details.purchase.amountPaidMinor).coerceAtLeast(0))}")
        details.purchase.note?.let { appendLine("Note: $it") }
        appendLine("POS by Acme Retail | 0000000001, 0000000002")
    }

    /**
     * Unlike the PDF adapter's helper, this one lowercases unknown methods and capitalizes only
     * the first letter, so MOBILE_WALLET becomes Mobile wallet; Locale.ROOT keeps the result
     * independent of the device language.
     */
    fun paymentLabelForReceipt(method: String): String = when (method) {
        "CASH" -> "Cash"
        "MOMO" -> "MoMo"
        "CARD" -> "Card"
        "BANK_TRANSFER" -> "Bank Transfer"
        "CREDIT" -> "Credit"
        else -> method.replace('_', ' ').lowercase().replaceFirstChar { it.titlecase(Locale.ROOT) }
    }

    /**
     * Maps every unit other than box and pack to piece, which matches the labels in the PDF
     * adapter.
     */
    fun unitLabelForReceipt(unit: String): String = when (UnitPricing.normalizeSaleUnit(unit)) {
        "box" -> "box"
        "pack" -> "pack"
        else -> "piece"
    }
}
