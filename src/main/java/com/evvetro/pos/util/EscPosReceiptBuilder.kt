/*
 * Builds the raw ESC/POS byte stream for a thermal printer: a test slip, sale receipts, return
 * receipts, stock-receiving receipts and credit-payment receipts. Each builder gets the paper
 * profile from EscPosPrinterContract to learn the characters per line and head dots. It then
 * writes the init sequence, an optional scaled logo as a raster image, and text lines through
 * writePair and writeWrapped, and ends with feedAndCut. Text goes through printable and then
 * textBytes, which encodes it as US-ASCII. Alignment and bold are printer modes that persist, so
 * each builder switches them on and off around the lines they affect.
 */
package com.evvetro.pos.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.evvetro.pos.data.repository.CustomerPaymentReceiptDetails
import com.evvetro.pos.data.repository.PurchaseReceiptDetails
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ReturnReceiptDetails
import com.evvetro.pos.data.repository.SaleDetails
import com.evvetro.pos.data.repository.ThermalPrinterPreferences
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

object EscPosReceiptBuilder {
    /**
     * Mode commands are written into the stream before the text they affect. A mode stays in
     * effect until its OFF or other alignment command is sent, so a missing OFF carries bold,
     * double size or centering into every later line.
     */
    private val ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)
    private val ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)
    private val BOLD_ON = byteArrayOf(0x1B, 0x45, 0x01)
    private val BOLD_OFF = byteArrayOf(0x1B, 0x45, 0x00)
    private val DOUBLE_ON = byteArrayOf(0x1D, 0x21, 0x11)
    private val DOUBLE_OFF = byteArrayOf(0x1D, 0x21, 0x00)

    /**
     * Prints a slip that echoes the current settings, so the user can compare the reported width
     * and cutter with what actually comes out of the printer. The dashed rule is exactly width
     * characters, so it should touch both paper edges when charsPerLine matches the head.
     */
    fun buildTestSlip(settings: ThermalPrinterPreferences): ByteArray {
        val profile = EscPosPrinterContract.profile(settings.paperWidthMm, settings.escpos80mmDotWidth)
        val width = profile.charsPerLine
        return ByteArrayOutputStream().use { out ->
            out.write(EscPosPrinterContract.initializeForPaper(settings.paperWidthMm, settings.escpos80mmDotWidth))
            out.write(ALIGN_CENTER)
            out.write(BOLD_ON)
            out.write("Acme POS\n".textBytes())
            out.write(BOLD_OFF)
            out.write("THERMAL PRINTER TEST\n".textBytes())
            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(ALIGN_LEFT)
            out.write(("Printer: " + (settings.selectedPrinterName ?: "Selected device") + "\n").textBytes())
            out.write(("Paper: ${settings.paperWidthMm}").textBytes())
            out.write(("Head width: ${profile.headDots} dots\n").textBytes())
            out.write(("Characters/line: $width\n").textBytes())
            out.write(("Cutter: ${EscPosPrinterContract.cutterLabel(settings.autoCut, settings.cutMode)}\n").textBytes())
            // Only the printed label is clamped to 0..12 here. feedAndCut passes
            // settings.feedLines itself to feedCommand.
            out.write(("Feed before cut: ${settings.feedLines.coerceIn(0, 12)}\n").textBytes())
            out.write(("${Money.currencyCode()} 123.45\n").textBytes())
            // coerceAtLeast keeps the repeat count non-negative, because String.repeat throws on a
            // negative count when width is below 2.
            out.write(("|" + "-".repeat((width - 2).coerceAtLeast(0)) + "|\n").textBytes())
            // LEFT and RIGHT take 9 characters, so the gap is width - 9. For width 32 that is 4 +
            // 23 spaces + 5 = 32, which puts RIGHT flush with the edge.
            out.write(("LEFT" + " ".repeat((width - 9).coerceAtLeast(1)) + "RIGHT\n").textBytes())
            out.write(("|" + "-".repeat((width - 2).coerceAtLeast(0)) + "|\n").textBytes())
            out.write(ALIGN_CENTER)
            out.write("Connection successful\n".textBytes())
            // Feed and cut come last, so the cut falls below all printed content.
            feedAndCut(out, settings)
            out.toByteArray()
        }
    }

    /**
     * Builds a sale receipt in a fixed order: logo, business header filtered by
     * receiptPreferences, title, sale info, item blocks, totals, payment lines, optional security
     * block, status and footer. isReprint only adds a marker line under the title and changes
     * nothing else.
     */
    fun buildReceipt(
        context: Context,
        details: SaleDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = false
    ): ByteArray {
        val profile = EscPosPrinterContract.profile(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth)
        val width = profile.charsPerLine
        // Maximum characters kept for the right-hand amount when a pair line has to wrap
        val rightWidth = if (printerPreferences.paperWidthMm == 80) 14 else 12
        return ByteArrayOutputStream().use { out ->
            out.write(EscPosPrinterContract.initializeForPaper(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth))

            // The logo is tried only when printing is enabled and a URI is set. If loadLogo
            // returns null, the receipt prints without the logo and without its trailing blank
            // line.
            if (printerPreferences.printLogo && !printerPreferences.logoUri.isNullOrBlank()) {
                loadLogo(context, printerPreferences.logoUri, profile.headDots)?.let { logo ->
                    out.write(ALIGN_CENTER)
                    out.write(bitmapToRaster(logo))
                    out.write("\n".textBytes())
                }
            }

            out.write(ALIGN_CENTER)
            out.write(BOLD_ON)
            out.write(DOUBLE_ON)
            // The name is printed in double size, so it wraps at half the column count. For
            // example, 48 columns allow 24 wide characters per line, and writeWrapped still raises
            // any width below 8 to 8.
            writeWrapped(out, details.business.name.printable(), width / 2)
            out.write(DOUBLE_OFF)
            out.write(BOLD_OFF)
            // Each contact line needs both its preference flag and a non-blank value.
            if (receiptPreferences.showAddress && !details.business.address.isNullOrBlank()) {
                writeWrapped(out, details.business.address.printable(), width)
            }
            if (receiptPreferences.showPhone && !details.business.phone.isNullOrBlank()) {
                writeWrapped(out, details.business.phone.printable(), width)
            }
            if (receiptPreferences.showEmail && !details.business.email.isNullOrBlank()) {
                writeWrapped(out, details.business.email.printable(), width)
            }
            out.write("\n".textBytes())
            out.write(BOLD_ON)
            writeWrapped(out, receiptPreferences.title.printable(), width)
            if (isReprint) writeWrapped(out, "*** REPRINT ***", width)
            out.write(BOLD_OFF)

            // Alignment goes back to left before the label/value rows, because writePair pads each
            // row to the full width itself.
            out.write(ALIGN_LEFT)
            out.write(("-".repeat(width) + "\n").textBytes())
            // Calls without a rightWidth use writePair's default of 12 for the wrapped value.
            writePair(out, "Sale", details.sale.saleNumber.printable(), width)
            writePair(out, "Date", formatDateTime(details.sale.completedAt), width)
            if (receiptPreferences.showCashier) writePair(out, "Cashier", (details.cashier?.displayName ?: "Unknown").printable(), width)
            if (receiptPreferences.showCustomer && details.customer != null) writePair(out, "Customer", details.customer.name.printable(), width)
            out.write(("-".repeat(width) + "\n").textBytes())

            // Each item prints its name on its own wrapped lines, followed by one row with the
            // quantity and price on the left and the line total on the right.
            details.items.forEach { item ->
                writeWrapped(out, item.productName.printable(), width)
                val quantity = SaleItemPresentation.displayQuantity(item)
                val unit = SaleItemPresentation.saleUnitLabel(item)
                val tier = SaleItemPresentation.priceTierLabel(item)
                val unitPrice = SaleItemPresentation.displayUnitPriceMinor(item)
                // With showUnitBreakdown on, the left side also carries the sale unit label and
                // the price tier label.
                val pairLeft = if (receiptPreferences.showUnitBreakdown) {
                    "${Numbers.formatQuantity(quantity)} ${unit.printable()}${money(unitPrice)} [$tier]"
                } else {
                    "${Numbers.formatQuantity(quantity)}${money(unitPrice)}"
                }
                // rightWidth limits how much of an overlong amount survives when the row has to
                // wrap.
                writePair(out, pairLeft, money(item.lineTotalMinor), width, rightWidth)
                if (receiptPreferences.showUnitBreakdown) {
                    SaleItemPresentation.conversionText(item)?.let { conversion ->
                        writeWrapped(out, conversion.printable(), width)
                    }
                }
            }

            out.write(("-".repeat(width) + "\n").textBytes())
            writePair(out, "Subtotal", money(details.sale.subtotalMinor), width, rightWidth)
            // Discount and tax rows are printed only when positive. The discount gets a leading
            // minus sign.
            if (details.sale.discountMinor > 0) writePair(out, "Discount", "-" + money(details.sale.discountMinor), width, rightWidth)
            if (details.sale.taxMinor > 0) writePair(out, "", money(details.sale.taxMinor), width, rightWidth)
            out.write(BOLD_ON)
            writePair(out, "TOTAL", money(details.sale.totalMinor), width, rightWidth)
            out.write(BOLD_OFF)

            writePair(out, "Payment", ReceiptActions.paymentLabel(details.sale.paymentMethod), width)
            ReceiptActions.paymentSummaryLines(details, receiptPreferences.showPaymentReference).forEach { line ->
                writeWrapped(out, line.printable(), width)
            }
            // Payment methods are compared as exact strings. Methods other than CASH and CREDIT
            // show only the label and the summary lines.
            if (details.sale.paymentMethod == "CASH") {
                writePair(out, "Cash received", money(details.sale.amountPaidMinor), width, rightWidth)
                writePair(out, "Change", money(details.sale.changeDueMinor), width, rightWidth)
            }
            if (details.sale.paymentMethod == "CREDIT") {
                if (details.sale.amountPaidMinor > 0) writePair(out, "Paid at sale", money(details.sale.amountPaidMinor), width, rightWidth)
                // Balance due is total minus paid, floored at 0. For example, total 10000 with
                // 2500 paid gives 7500, and an overpayment gives 0 rather than a negative number.
                writePair(out, "Balance due", money((details.sale.totalMinor - details.sale.amountPaidMinor).coerceAtLeast(0)), width, rightWidth)
            }
            if (details.returnedMinor > 0) {
                writePair(out, "Returned/refunded", money(details.returnedMinor), width, rightWidth)
                // Net sale is total minus returned, floored at 0 in the same way.
                writePair(out, "Net sale", money((details.sale.totalMinor - details.returnedMinor).coerceAtLeast(0)), width, rightWidth)
            }
            out.write(("-".repeat(width) + "\n").textBytes())
            // The security block is written only when receiptSecurity is present. The seal checks
            // run in order: verified with DATA_MISMATCH gives CHECK, any other verified case gives
            // VERIFIED, then the non-blank status text, and finally UNSEALED. Swapping the first
            // two checks would print VERIFIED for a mismatch.
            details.receiptSecurity?.let { security ->
                val seal = when {
                    security.sealVerified && security.failureKind == "DATA_MISMATCH" -> "CHECK"
                    security.sealVerified -> "VERIFIED"
                    security.status.isNotBlank() -> security.status
                    else -> "UNSEALED"
                }
                writePair(out, "Secure", seal, width)
                security.verificationCode?.takeIf { it.isNotBlank() }?.let {
                    writePair(out, "Verify", it, width)
                }
                // The Cloud row appears only for the exact value ANCHORED.
                if (security.cloudStatus == "ANCHORED") writePair(out, "Cloud", "ANCHORED", width)
                out.write(("-".repeat(width) + "\n").textBytes())
            }
            out.write(ALIGN_CENTER)
            out.write(BOLD_ON)
            // The status comes from effectiveStatus and is printed centered and bold as the
            // closing line of the body.
            writeWrapped(out, ReceiptActions.statusLabel(details.effectiveStatus), width)
            out.write(BOLD_OFF)
            if (receiptPreferences.footerMessage.isNotBlank()) {
                out.write("\n".textBytes())
                writeWrapped(out, receiptPreferences.footerMessage.printable(), width)
            }
            // A fixed trailer line is printed on every receipt type just before the feed and cut.
            writeWrapped(out, "POS by Acme | 0500000000, 0200000000", width)
            feedAndCut(out, printerPreferences)
            out.toByteArray()
        }
    }


    /**
     * Follows the same skeleton as buildReturnReceipt's sale counterpart, but the business name is
     * bold only (not double size) and the title is fixed. isReprint defaults to true here, unlike
     * in the other builders.
     */
    fun buildReturnReceipt(
        context: Context,
        details: ReturnReceiptDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = true
    ): ByteArray {
        val profile = EscPosPrinterContract.profile(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth)
        val width = profile.charsPerLine
        val rightWidth = if (printerPreferences.paperWidthMm == 80) 14 else 12
        return ByteArrayOutputStream().use { out ->
            out.write(EscPosPrinterContract.initializeForPaper(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth))

            if (printerPreferences.printLogo && !printerPreferences.logoUri.isNullOrBlank()) {
                loadLogo(context, printerPreferences.logoUri, profile.headDots)?.let { logo ->
                    out.write(ALIGN_CENTER)
                    out.write(bitmapToRaster(logo))
                    out.write("\n".textBytes())
                }
            }

            out.write(ALIGN_CENTER)
            out.write(BOLD_ON)
            writeWrapped(out, details.business.name.printable(), width)
            out.write(BOLD_OFF)
            if (receiptPreferences.showAddress && !details.business.address.isNullOrBlank()) {
                writeWrapped(out, details.business.address.printable(), width)
            }
            if (receiptPreferences.showPhone && !details.business.phone.isNullOrBlank()) {
                writeWrapped(out, details.business.phone.printable(), width)
            }
            if (receiptPreferences.showEmail && !details.business.email.isNullOrBlank()) {
                writeWrapped(out, details.business.email.printable(), width)
            }
            out.write("\n".textBytes())
            out.write(BOLD_ON)
            writeWrapped(out, "RETURN / REFUND RECEIPT", width)
            if (isReprint) writeWrapped(out, "*** REPRINT ***", width)
            out.write(BOLD_OFF)
            out.write(ALIGN_LEFT)
            out.write(("-".repeat(width) + "\n").textBytes())
            writePair(out, "Return No.", details.saleReturn.returnNumber.printable(), width)
            writePair(out, "Orig. Sale", details.sale.saleNumber.printable(), width)
            writePair(out, "Date", BusinessFormatting.formatDateTime(details.saleReturn.occurredAt), width)
            // The processor row needs a non-blank display name. The customer row needs both
            // showCustomer and a non-blank name.
            details.processor?.displayName?.takeIf { it.isNotBlank() }?.let {
                writePair(out, "Processed", it.printable(), width)
            }
            if (receiptPreferences.showCustomer) {
                details.customer?.name?.takeIf { it.isNotBlank() }?.let {
                    writePair(out, "Customer", it.printable(), width)
                }
            }
            details.saleReturn.reason?.takeIf { it.isNotBlank() }?.let {
                writeWrapped(out, "Reason: ${it.printable()}", width)
            }
            out.write(("-".repeat(width) + "\n").textBytes())

            details.items.forEach { item ->
                writeWrapped(out, item.productName.printable(), width)
                // The quantity is divided by unitMultiplier to show it in sale units; for example,
                // 24 with a multiplier of 12 prints 2. A zero or negative multiplier is treated as
                // 1, so the printed quantity never becomes infinite or changes sign.
                val multiplier = item.unitMultiplier.takeIf { it > 0 } ?: 1.0
                val saleUnitQuantity = item.quantity / multiplier
                val left = if (receiptPreferences.showUnitBreakdown) {
                    "${Numbers.formatQuantity(saleUnitQuantity)} ${item.saleUnit.printable()}${if (item.priceTier.equals("wholesale", true)) "" else ""}"
                } else {
                    Numbers.formatQuantity(saleUnitQuantity)
                }
                writePair(out, left, money(item.refundMinor), width, rightWidth)
                // The disposition code is turned into readable text. For example, DAMAGED_GOODS
                // becomes "damaged goods" and then "Damaged goods".
                writePair(out, "Disposition", item.disposition.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }.printable(), width)
            }
            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(BOLD_ON)
            // RETURN VALUE is always printed. Credit reduced, refund paid and store credit each
            // appear only when positive.
            writePair(out, "RETURN VALUE", money(details.saleReturn.refundAmountMinor), width, rightWidth)
            out.write(BOLD_OFF)
            if (details.saleReturn.creditReversalMinor > 0) writePair(out, "Credit reduced", money(details.saleReturn.creditReversalMinor), width, rightWidth)
            if (details.saleReturn.settledRefundMinor > 0) writePair(out, "REFUND PAID", money(details.saleReturn.settledRefundMinor), width, rightWidth)
            if (details.saleReturn.storeCreditMinor > 0) writePair(out, "STORE CREDIT", money(details.saleReturn.storeCreditMinor), width, rightWidth)
            // Each settlement prints its own row. The STORE_CREDIT type is labelled Store Credit;
            // otherwise the label comes from the payment method, and a null or blank method falls
            // back to Refund.
            details.settlements.forEach { settlement ->
                val label = if (settlement.settlementType == "STORE_CREDIT") "Store Credit" else ReceiptActions.paymentLabel((settlement.paymentMethod ?: "").ifBlank { "Refund" })
                writePair(out, label, money(settlement.amountMinor), width, rightWidth)
                // A reference is printed only when the preference is on and the reference is
                // non-blank. It is trimmed before printing.
                if (receiptPreferences.showPaymentReference && !settlement.referenceNumber.isNullOrBlank()) {
                    writePair(out, "Ref.", settlement.referenceNumber.trim().printable(), width)
                }
            }
            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(ALIGN_CENTER)
            if (receiptPreferences.footerMessage.isNotBlank()) writeWrapped(out, receiptPreferences.footerMessage.printable(), width)
            writeWrapped(out, "POS by Acme | 0500000000, 0200000000", width)
            feedAndCut(out, printerPreferences)
            out.toByteArray()
        }
    }

    /**
     * Builds a stock-receiving slip. The business name is passed in and falls back to a fixed
     * default when blank. There are no contact lines, and the payment label comes from
     * PurchaseReceiptActions.
     */
    fun buildPurchaseReceipt(
        context: Context,
        businessName: String,
        details: PurchaseReceiptDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = false
    ): ByteArray {
        val profile = EscPosPrinterContract.profile(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth)
        val width = profile.charsPerLine
        val rightWidth = if (printerPreferences.paperWidthMm == 80) 14 else 12
        return ByteArrayOutputStream().use { out ->
            out.write(EscPosPrinterContract.initializeForPaper(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth))

            if (printerPreferences.printLogo && !printerPreferences.logoUri.isNullOrBlank()) {
                loadLogo(context, printerPreferences.logoUri, profile.headDots)?.let { logo ->
                    out.write(ALIGN_CENTER)
                    out.write(bitmapToRaster(logo))
                    out.write("\n".textBytes())
                }
            }

            out.write(ALIGN_CENTER)
            out.write(BOLD_ON)
            writeWrapped(out, businessName.ifBlank { "Acme POS" }.printable(), width)
            out.write(BOLD_OFF)

            val purchase = details.purchase
            out.write("\n".textBytes())
            out.write(BOLD_ON)
            writeWrapped(out, "STOCK RECEIVING", width)
            if (isReprint) writeWrapped(out, "*** REPRINT ***", width)
            out.write(BOLD_OFF)
            out.write(ALIGN_LEFT)
            out.write(("-".repeat(width) + "\n").textBytes())
            writePair(out, "Receipt", purchase.purchaseNumber.printable(), width)
            writePair(out, "Supplier", purchase.supplierName.printable(), width)
            writePair(out, "Date", BusinessFormatting.formatDateTime(purchase.receivedAt), width)
            purchase.invoiceNumber?.trim()?.takeIf { it.isNotBlank() }?.let {
                writePair(out, "Invoice", it.printable(), width)
            }
            writePair(out, "Payment", PurchaseReceiptActions.paymentLabelForReceipt(purchase.paymentMethod), width)
            out.write(("-".repeat(width) + "\n").textBytes())

            details.items.forEach { item ->
                writeWrapped(out, item.productName.printable(), width)
                // When purchaseQuantity or purchaseUnitCostMinor is null, the stock quantity and
                // stock unit cost are used instead.
                val displayQuantity = item.purchaseQuantity ?: item.quantity
                val unitCost = item.purchaseUnitCostMinor ?: item.unitCostMinor
                val unitName = PurchaseReceiptActions.unitLabelForReceipt(item.receivedUnit)
                writePair(
                    out,
                    "${Numbers.formatQuantity(displayQuantity)} $unitName${money(unitCost)}",
                    money(item.lineTotalMinor),
                    width,
                    rightWidth
                )
                // The extra Stock line appears only when the received unit does not normalize to
                // piece and the multiplier is above 1. It shows the quantity in unitName.
                if (UnitPricing.normalizeSaleUnit(item.receivedUnit) != "piece" && item.unitMultiplier > 1) {
                    writeWrapped(out, "Stock: ${Numbers.formatQuantity(item.quantity)} ${item.unitName.printable()}", width)
                }
            }

            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(BOLD_ON)
            writePair(out, "TOTAL", money(purchase.totalMinor), width, rightWidth)
            out.write(BOLD_OFF)
            writePair(out, "Paid now", money(purchase.amountPaidMinor), width, rightWidth)
            // Supplier due is total minus paid, floored at 0, and printed only when positive. Paid
            // now is always printed.
            val due = (purchase.totalMinor - purchase.amountPaidMinor).coerceAtLeast(0)
            if (due > 0) writePair(out, "Supplier due", money(due), width, rightWidth)
            purchase.note?.trim()?.takeIf { it.isNotBlank() }?.let { writeWrapped(out, "Note: ${it.printable()}", width) }

            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(ALIGN_CENTER)
            if (receiptPreferences.footerMessage.isNotBlank()) {
                writeWrapped(out, receiptPreferences.footerMessage.printable(), width)
            }
            writeWrapped(out, "POS by Acme | 0500000000, 0200000000", width)
            feedAndCut(out, printerPreferences)
            out.toByteArray()
        }
    }

    /**
     * Builds a slip for a payment made against a customer's credit balance. The data comes from
     * details.entry and details.customer, and the layout follows the purchase slip.
     */
    fun buildCustomerPaymentReceipt(
        context: Context,
        businessName: String,
        details: CustomerPaymentReceiptDetails,
        receiptPreferences: ReceiptPreferences,
        printerPreferences: ThermalPrinterPreferences,
        isReprint: Boolean = false
    ): ByteArray {
        val profile = EscPosPrinterContract.profile(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth)
        val width = profile.charsPerLine
        val rightWidth = if (printerPreferences.paperWidthMm == 80) 14 else 12
        val entry = details.entry
        return ByteArrayOutputStream().use { out ->
            out.write(EscPosPrinterContract.initializeForPaper(printerPreferences.paperWidthMm, printerPreferences.escpos80mmDotWidth))

            if (printerPreferences.printLogo && !printerPreferences.logoUri.isNullOrBlank()) {
                loadLogo(context, printerPreferences.logoUri, profile.headDots)?.let { logo ->
                    out.write(ALIGN_CENTER)
                    out.write(bitmapToRaster(logo))
                    out.write("\n".textBytes())
                }
            }

            out.write(ALIGN_CENTER)
            out.write(BOLD_ON)
            writeWrapped(out, businessName.ifBlank { "Acme POS" }.printable(), width)
            out.write(BOLD_OFF)

            out.write("\n".textBytes())
            out.write(BOLD_ON)
            writeWrapped(out, "CREDIT PAYMENT", width)
            if (isReprint) writeWrapped(out, "*** REPRINT ***", width)
            out.write(BOLD_OFF)
            out.write(ALIGN_LEFT)
            out.write(("-".repeat(width) + "\n").textBytes())
            writePair(out, "Receipt", CustomerPaymentReceiptActions.shortReference(details).printable(), width)
            writePair(out, "Date", BusinessFormatting.formatDateTime(entry.occurredAt), width)
            writePair(out, "Customer", details.customer.name.printable(), width)
            details.customer.phone?.trim()?.takeIf { it.isNotBlank() }?.let {
                writePair(out, "Phone", it.printable(), width)
            }
            writePair(out, "Payment", CustomerPaymentReceiptActions.paymentLabelForReceipt(entry.paymentMethod), width)
            // takeIf combines the showPaymentReference check with the blank check, so either one
            // failing drops the Ref. row.
            entry.referenceNumber?.trim()?.takeIf { receiptPreferences.showPaymentReference && it.isNotBlank() }?.let {
                writePair(out, "Ref.", it.printable(), width)
            }
            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(BOLD_ON)
            // abs makes a negatively stored entry amount print as a positive amount paid.
            writePair(out, "AMOUNT PAID", money(abs(entry.amountMinor)), width, rightWidth)
            out.write(BOLD_OFF)
            // The balance after the payment is floored at 0 before printing.
            writePair(out, "Balance after", money(entry.balanceAfterMinor.coerceAtLeast(0)), width, rightWidth)
            // The note is skipped when it is blank or equals the literal text Customer payment.
            entry.note?.trim()?.takeIf { it.isNotBlank() && it != "Customer payment" }?.let {
                writeWrapped(out, "Note: ${it.printable()}", width)
            }

            out.write(("-".repeat(width) + "\n").textBytes())
            out.write(ALIGN_CENTER)
            if (receiptPreferences.footerMessage.isNotBlank()) {
                writeWrapped(out, receiptPreferences.footerMessage.printable(), width)
            }
            writeWrapped(out, "POS by Acme | 0500000000, 0200000000", width)
            feedAndCut(out, printerPreferences)
            out.toByteArray()
        }
    }

    /**
     * The feed command is always written. The cut command is added only when autoCut is on, and
     * both command byte sequences come from EscPosPrinterContract.
     */
    private fun feedAndCut(out: ByteArrayOutputStream, settings: ThermalPrinterPreferences) {
        out.write(EscPosPrinterContract.feedCommand(settings.feedLines))
        if (settings.autoCut) out.write(EscPosPrinterContract.cutCommand(settings.cutMode))
    }

    /**
     * Amounts are written as the currency code, a space, and the plainly formatted minor amount.
     * The code is used instead of the symbol so it stays in printable ASCII.
     */
    private fun money(minor: Long): String = "${Money.currencyCode()} ${Money.formatMinorPlain(minor)}"

    /**
     * leftSpace reserves room for the value plus at least one space. A row fits on one line when
     * the label fits in leftSpace and the value is shorter than width. For example, at width 32
     * with "Subtotal" (8 chars) and a 10-char value, leftSpace is 21 and the padding is 32 - 8 -
     * 10 = 14 spaces.
     */
    private fun writePair(out: ByteArrayOutputStream, left: String, right: String, width: Int, rightWidth: Int = 12) {
        val safeLeft = left.printable()
        val safeRight = right.printable()
        val leftSpace = (width - safeRight.length - 1).coerceAtLeast(1)
        if (safeLeft.length <= leftSpace && safeRight.length < width) {
            val padding = width - safeLeft.length - safeRight.length
            out.write("$safeLeft${" ".repeat(padding.coerceAtLeast(1))}$safeRight\n".textBytes())
        } else {
            // Too long for one line: wrap the label, then right-align the (possibly truncated) value
            writeWrapped(out, safeLeft, width)
            // takeLast keeps the end of the value, so for an overlong amount the leading
            // characters are dropped and the digits survive. The result is then left-padded to the
            // full width.
            out.write("${safeRight.takeLast(rightWidth.coerceAtMost(width)).padStart(width)}\n".textBytes())
        }
    }

    private fun writeWrapped(out: ByteArrayOutputStream, value: String, width: Int) {
        // The width is floored at 8 so that a tiny or zero width still produces lines. chunked
        // inside wrap needs a positive size.
        wrap(value.printable(), width.coerceAtLeast(8)).forEach { line -> out.write("$line\n".textBytes()) }
    }

    /**
     * Greedy word wrap. Input that already fits is returned unchanged, including repeated spaces.
     * Longer input is split on whitespace runs, and any word longer than width is broken into
     * width-sized chunks after the current line is flushed. For example, at width 8, "Fresh milk
     * 1L" gives ["Fresh", "milk 1L"].
     */
    private fun wrap(value: String, width: Int): List<String> {
        if (value.length <= width) return listOf(value)
        val words = value.split(Regex("\\s+")).filter { it.isNotBlank() }
        // Input made only of whitespace and longer than width yields one empty line.
        if (words.isEmpty()) return listOf("")
        val lines = mutableListOf<String>()
        var current = ""
        words.forEach { word ->
            if (word.length > width) {
                if (current.isNotBlank()) { lines += current; current = "" }
                word.chunked(width).forEach { lines += it }
            } else if (current.isBlank()) {
                current = word
            } else if (current.length + 1 + word.length <= width) {
                current += " $word"
            } else {
                lines += current
                current = word
            }
        }
        if (current.isNotBlank()) lines += current
        return lines
    }

    /**
     * The currency symbol is swapped for the code before the final regex runs; otherwise the
     * symbol would become '?'. Common typographic characters are mapped to ASCII lookalikes.
     * Everything else outside 0x20..0x7E, including newline and tab, becomes '?', so line breaks
     * must be added after this call.
     */
    private fun String.printable(): String = this
        .replace(Money.currencySymbol(), Money.currencyCode())
        .replace('₵', 'C')
        .replace('–', '-')
        .replace('—', '-')
        .replace('×', 'x')
        .replace('’', '\'')
        .replace(Regex("[^\\x20-\\x7E]"), "?")

    /**
     * Encodes the string as US-ASCII. Characters the charset cannot map are replaced rather than
     * causing an error.
     */
    private fun String.textBytes(): ByteArray = toByteArray(Charsets.US_ASCII)

    private fun formatDateTime(timestamp: Long): String {
        return BusinessFormatting.formatDateTime(timestamp)
    }

    private fun formatQuantity(value: Double): String =
        if (abs(value - value.roundToLong()) < 0.000001) value.roundToLong().toString()
        else String.format(Locale.US, "", value).trimEnd('0').trimEnd(*charArrayOf())

    /**
     * Reads the image through the content resolver. It returns null when no stream opens, decoding
     * fails, or any exception is thrown.
     */
    private fun loadLogo(context: Context, uriText: String, headDots: Int): Bitmap? {
        return try {
            val bitmap = context.contentResolver.openInputStream(Uri.parse(uriText))?.use(BitmapFactory::decodeStream)
                ?: return null
            // Scale down to slightly less than the print head width
            val targetWidth = (headDots * 0.92f).roundToLong().toInt().coerceAtLeast(64)
            // Images that are already narrow enough are kept as they are. Wider ones are scaled
            // with the aspect ratio kept, so a 1000x400 image becomes 530x212.
            if (bitmap.width <= targetWidth) bitmap else {
                val targetHeight = (bitmap.height * (targetWidth.toFloat() / bitmap.width)).roundToLong().toInt().coerceAtLeast(1)
                Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Packs each row into bytes of 8 pixels, with the most significant bit as the leftmost pixel
     * and a set bit meaning a black dot. widthBytes rounds up, so a width of 530 needs 67 bytes,
     * and the last byte holds 2 pixels plus 6 zero padding bits.
     */
    private fun bitmapToRaster(bitmap: Bitmap): ByteArray {
        val widthBytes = (bitmap.width + 7) / 8
        val imageHeight = bitmap.height
        val image = ByteArray(widthBytes * imageHeight)
        var index = 0
        for (y in 0 until imageHeight) {
            for (xByte in 0 until widthBytes) {
                var value = 0
                for (bit in 0 until 8) {
                    val x = xByte * 8 + bit
                    if (x < bitmap.width) {
                        val color = bitmap.getPixel(x, y)
                        val alpha = (color ushr 24) and 0xFF
                        val r = (color shr 16) and 0xFF
                        val g = (color shr 8) and 0xFF
                        val b = color and 0xFF
                        val luminance = (r * 299 + g * 587 + b * 114) / 1000
                        // Opaque enough and dark enough pixels are printed as black dots
                        if (alpha > 64 && luminance < 160) value = value or (1 shl (7 - bit))
                    }
                }
                image[index++] = value.toByte()
            }
        }
        // The header is four fixed bytes, then the width in bytes and the height, each as two
        // bytes with the low byte first, followed by the rows from top to bottom. Values above
        // 65535 lose their high bits to the masks.
        return ByteArrayOutputStream().use { out ->
            out.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00))
            out.write(widthBytes and 0xFF)
            out.write((widthBytes shr 8) and 0xFF)
            out.write(imageHeight and 0xFF)
            out.write((imageHeight shr 8) and 0xFF)
            out.write(image)
            out.toByteArray()
        }
    }
}
