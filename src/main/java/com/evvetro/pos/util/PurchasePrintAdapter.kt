/*
 * Renders a purchase receipt into a one-page PDF for the Android print framework. The framework
 * calls onLayout first, which stores the chosen print attributes in a field and reports a
 * single-page document. onWrite then builds a PrintedPdfDocument from those attributes, has
 * drawReceipt paint the receipt onto page 0, and streams the PDF to the destination descriptor.
 * drawReceipt moves a running y baseline down the page through a local line helper, so the order
 * of its calls is the order on paper.
 */
package com.evvetro.pos.util

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument

import com.evvetro.pos.data.repository.PurchaseReceiptDetails

import java.io.FileOutputStream

internal class PurchasePrintAdapter(
    private val context: Context,
    private val details: PurchaseReceiptDetails,
    private val businessName: String,
) : PrintDocumentAdapter() {
    /**
     * Set by onLayout and read by onWrite; if onWrite runs before any layout, it is still null and
     * default attributes are used instead.
     */
    private var attributes: PrintAttributes? = null

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback,
        extras: Bundle?,
    ) {
        attributes = newAttributes
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        // The second argument tells the framework whether the content changed and must be written
        // again; it is true whenever the attributes differ, including the first layout, where
        // oldAttributes is null.
        callback.onLayoutFinished(
            PrintDocumentInfo.Builder("purchase_${details.purchase.purchaseNumber}.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build(),
            oldAttributes != newAttributes,
        )
    }

    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        callback: WriteResultCallback,
    ) {
        val printAttributes = attributes ?: PrintAttributes.Builder().build()
        val document = PrintedPdfDocument(context, printAttributes)
        try {
            // Checked inside the try block so the finally block still closes the document on
            // cancellation.
            if (cancellationSignal.isCanceled) {
                callback.onWriteCancelled()
                return
            }
            // The requested page ranges are not consulted: unless cancelled or failing, page 0 is
            // drawn and ALL_PAGES is reported.
            val page = document.startPage(0)
            drawReceipt(page, details)
            document.finishPage(page)
            FileOutputStream(destination.fileDescriptor).use { stream -> document.writeTo(stream) }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (exception: Exception) {
            // An exception from drawing or writing is passed to the framework as a failure, and an
            // exception without a message gets the fixed fallback text.
            callback.onWriteFailed(exception.message ?: "Purchase receipt could not be printed.")
        } finally {
            document.close()
        }
    }

    private fun drawReceipt(page: PdfDocument.Page, details: PurchaseReceiptDetails) {
        val canvas = page.canvas
        val pageWidth = page.info.pageWidth
        // Margins are in PDF points; on a page 595 points wide, the rule lines run from x 42 to x
        // 553.
        val left = 42f
        val right = pageWidth - left
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 12f
            color = Color.BLACK
        }
        val boldPaint = Paint(bodyPaint).apply { isFakeBoldText = true }
        var y = 42f

        // Draws text at baseline y, cut to its first 92 characters with no wrapping, then moves y
        // down by step; bold swaps in the fake-bold copy of the body paint.
        fun line(text: String, bold: Boolean = false, step: Float = 18f) {
            canvas.drawText(text.take(92), left, y, if (bold) boldPaint else bodyPaint)
            y += step
        }

        line(businessName, bold = true, step = 22f)
        line("Purchase Receipt", bold = true, step = 22f)
        line(details.purchase.purchaseNumber, bold = true)
        line("Supplier: ${details.purchase.supplierName}")
        line("Date: ${BusinessFormatting.formatDateTime(details.purchase.receivedAt)}")
        details.purchase.invoiceNumber?.let { line("Invoice: $it") }
        // Adds a small gap before the rule, then room below it for the first item's text.
        y += 4f
        canvas.drawLine(left, y, right, y, bodyPaint)
        y += 16f
        details.items.forEach { item ->
                val quantity = item.purchaseQuantity ?: item.quantity
            val unitCost = item.purchaseUnitCostMinor ?: item.unitCostMinor
            line(item.productName, bold = true)
            line("${Numbers.formatQuantity(quantity)} ${purchaseUnitLabel(item.receivedUnit)} x ${Money.formatMinor(unitCost)}   ${Money.formatMinor(item.lineTotalMinor)}")
            // Adds the stock-unit quantity only when the received unit is not a piece and one
            // received unit holds more than one stock unit.
            if (UnitPricing.normalizeSaleUnit(item.receivedUnit) != "piece" && item.unitMultiplier > 1.000) {
                line("Stock: ${Numbers.formatQuantity(item.quantity)} ${item.unitName}", step = 16f)
            }
            y += 3f
        }
        canvas.drawLine(left, y, right, y, bodyPaint)
        y += 18f
        line("TOTAL: ${Money.formatMinor(details.purchase.totalMinor)}", bold = true)
        line("Paid now: ${Money.formatMinor(details.purchase.amountPaidMinor)}")
        // Clamped at zero so an overpayment never shows a negative balance: a total of 5000 with
        // 6000 paid prints a zero amount.
        line("Balance added: ${Money.formatMinor((details.purchase.totalMinor - details.purchase.amountPaidMinor).coerceAtLeast(0))}")
        line("Payment: ${purchasePaymentLabel(details.purchase.paymentMethod)}")
        details.purchase.note?.let { line("Note: $it") }
        y += 8f
        line("POS by Acme Retail | 0000000001, 0000000002", bold = true)
    }

    /**
     * Unknown methods keep their case and only underscores become spaces, so MOBILE_WALLET prints
     * as MOBILE WALLET.
     */
    private fun purchasePaymentLabel(method: String): String = when (method) {
        "CASH" -> "Cash"
        "MOMO" -> "MoMo"
        "CARD" -> "Card"
        "BANK_TRANSFER" -> "Bank Transfer"
        "CREDIT" -> "Credit"
        else -> method.replace('_', ' ')
    }

    /**
     * Any unit that does not normalize to box or pack, including unrecognized ones, prints as
     * piece.
     */
    private fun purchaseUnitLabel(unit: String): String = when (UnitPricing.normalizeSaleUnit(unit)) {
        "box" -> "box"
        "pack" -> "pack"
        else -> "piece"
    }
}
