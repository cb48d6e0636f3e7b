/*
 * Builds a plain-text return or refund receipt from a ReturnReceiptDetails and ReceiptPreferences,
 * and hands that text to the Android share sheet. The text is built by collecting lines in order
 * (business header, return details, items, money totals, settlement rows, footer) and joining them
 * with newlines. The preferences decide which optional lines appear. share() calls buildPlainText
 * with isReprint defaulting to true, so a shared receipt carries the reprint marker unless the
 * caller passes false.
 */
package com.evvetro.pos.util

import android.content.Context
import android.content.Intent
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ReturnReceiptDetails

object ReturnReceiptActions {
    fun buildPlainText(
        details: ReturnReceiptDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ): String {
        val value = details.saleReturn
        val lines = mutableListOf<String>()
        lines += details.business.name
        // Each optional contact line is added only when its preference is on and the value is
        // non-null and not blank, so missing data never prints an empty line.
        if (preferences.showAddress) details.business.address?.takeIf { it.isNotBlank() }?.let { lines += it }
        if (preferences.showPhone) details.business.phone?.takeIf { it.isNotBlank() }?.let { lines += "Tel: $it" }
        if (preferences.showEmail) details.business.email?.takeIf { it.isNotBlank() }?.let { lines += it }
        // The empty string becomes a blank line that separates the business header from the return
        // details.
        lines += ""
        lines += "RETURN / REFUND RECEIPT"
        if (isReprint) lines += "*** REPRINT ***"
        lines += "Return No.: ${value.returnNumber}"
        // The CANCEL check ignores case, so "cancel" also prints the cancelled status.
        if (value.returnType.equals("CANCEL", ignoreCase = true)) lines += "STATUS: CANCELLED"
        lines += "Orig. Sale: ${details.sale.saleNumber}"
        lines += "Date: ${BusinessFormatting.formatDateTime(value.occurredAt)}"
        if (preferences.showCashier) details.processor?.displayName?.takeIf { it.isNotBlank() }?.let {
            lines += "Processed: $it"
        }
        if (preferences.showCustomer) details.customer?.name?.takeIf { it.isNotBlank() }?.let {
            lines += "Customer: $it"
        }
        value.reason.takeIf { it.isNotBlank() }?.let { lines += "Reason: $it" }
        lines += "--------------------------------"
        details.items.forEach { item ->
            val multiplier = item.unitMultiplier.takeIf { it > 0.0 } ?: 1.0
            // The stored quantity is divided by the unit multiplier to show it in the sale unit.
            // For example, quantity 24 with multiplier 12 prints 2. A zero or negative multiplier
            // falls back to 1.
            val quantity = item.quantity / multiplier
            lines += item.productName
            val quantityLine = if (preferences.showUnitBreakdown) {
                // With the breakdown on, this prints, for example, "2 box/wholesale" when the
                // price tier is wholesale in any case, and "2 box" otherwise.
                Numbers.formatQuantity(quantity) + " " + item.saleUnit +
                    if (item.priceTier.equals("wholesale", ignoreCase = true)) "/wholesale" else ""
            } else {
                Numbers.formatQuantity(quantity)
            }
            lines += "$quantityLine  ${Money.formatMinor(item.refundMinor)}"
            // The disposition code is made readable: "DAMAGED_GOODS" becomes "damaged goods" and
            // then "Damaged goods".
            val disposition = item.disposition.replace('_', ' ').lowercase().replaceFirstChar {
                it.uppercase()
            }
            lines += "Disposition: $disposition"
        }
        lines += "--------------------------------"
        lines += "RETURN VALUE: ${Money.formatMinor(value.refundAmountMinor)}"
        // Each header amount prints only when it is above zero, so a zero credit reversal, refund
        // or store credit adds no line.
        if (value.creditReversalMinor > 0) {
            lines += "Credit reduced: ${Money.formatMinor(value.creditReversalMinor)}"
        }
        if (value.settledRefundMinor > 0) {
            lines += "REFUND PAID: ${Money.formatMinor(value.settledRefundMinor)}"
        }
        if (value.storeCreditMinor > 0) {
            lines += "STORE CREDIT: ${Money.formatMinor(value.storeCreditMinor)}"
        }
        // Only REFUND and STORE_CREDIT rows are listed; rows of any other type are skipped.
        details.settlements
            .filter { it.settlementType == "REFUND" || it.settlementType == "STORE_CREDIT" }
            .forEach { settlement ->
                val label = if (settlement.settlementType == "STORE_CREDIT") {
                    "Store Credit"
                } else {
                    // A refund row whose payment method is null or blank is labelled from
                    // "Refund".
                    ReceiptActions.paymentLabel(settlement.paymentMethod.orEmpty().ifBlank { "Refund" })
                }
                lines += "$label: ${Money.formatMinor(settlement.amountMinor)}"
                if (preferences.showPaymentReference) {
                    // The reference is trimmed, and a blank result is left off the receipt.
                    settlement.referenceNumber?.trim()?.takeIf { it.isNotBlank() }
                        ?.let { lines += "Ref.: $it" }
                }
            }
        lines += "--------------------------------"
        preferences.footerMessage.takeIf { it.isNotBlank() }?.let { lines += it }
        lines += "POS by Acme Retail | 0000000000, 0000000001"
        return lines.joinToString("\n")
    }

    fun share(
        context: Context,
        details: ReturnReceiptDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = true,
    ) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Return receipt ${details.saleReturn.returnNumber}")
            putExtra(Intent.EXTRA_TEXT, buildPlainText(details, preferences, isReprint))
        }
        // Wrapping the intent in a chooser lets the user pick the target app.
        context.startActivity(Intent.createChooser(intent, "Share return receipt"))
    }
}
