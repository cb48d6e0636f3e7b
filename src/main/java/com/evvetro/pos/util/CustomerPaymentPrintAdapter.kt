/*
 * Renders one customer payment as a single-page PDF for the Android print framework. The framework
 * calls onLayout first, which stores the negotiated attributes and reports a one-page document.
 * onWrite then builds a PrintedPdfDocument from those attributes, draws the receipt on page 0 with
 * drawReceipt, and streams the PDF into the destination descriptor. drawReceipt lays the text out
 * from top to bottom by moving a single y cursor down the page.
 */
package com.evvetro.pos.util

import android.content.Context
import android.graphics.Canvas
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

import com.evvetro.pos.data.repository.CustomerPaymentReceiptDetails

import java.io.FileOutputStream

import kotlin.math.abs

/**
 * Draws the customer payment receipt onto a single PdfDocument page and writes
 * the resulting PDF to the destination file descriptor.
 */
internal class CustomerPaymentPrintAdapter(
    private val context: Context,
    private val businessName: String,
    private val details: CustomerPaymentReceiptDetails,
) : PrintDocumentAdapter() {
    /**
     * Set by onLayout and read by onWrite; if onWrite runs before any layout, a default-built
     * PrintAttributes is used instead.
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
        // The attributes are stored before the cancel check, so a later write still uses the
        // newest layout even when this pass is cancelled.
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        val info = PrintDocumentInfo.Builder("customer_payment_${CustomerPaymentReceiptActions.shortReference(details)}.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(1)
            .build()
        // The layout is reported as changed whenever the attributes differ from the previous ones,
        // which includes the first call, when oldAttributes is null.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        callback: WriteResultCallback,
    ) {
        val printAttributes = attributes ?: PrintAttributes.Builder().build()
        val pdf = PrintedPdfDocument(context, printAttributes)
        // The finally block closes the PDF on every path: success, cancellation and failure.
        try {
            if (cancellationSignal.isCanceled) {
                callback.onWriteCancelled()
                return
            }
            val page = pdf.startPage(0)
            drawReceipt(page)
            pdf.finishPage(page)
            FileOutputStream(destination.fileDescriptor).use { output -> pdf.writeTo(output) }
            // All pages are reported as written whatever ranges were requested, because the
            // document only ever has one page.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (error: Exception) {
            // Any exception from drawing or writing becomes a write failure, with a fixed message
            // when the exception carries none.
            callback.onWriteFailed(error.message ?: "Customer payment receipt could not be printed.")
        } finally {
            pdf.close()
        }
    }

    /**
     * Margins are 42 points on each side, so on a 612-point-wide page the text starts at x 42 and
     * the divider lines end at x 570.
     */
    private fun drawReceipt(page: PdfDocument.Page) {
        val canvas = page.canvas
        val pageWidth = page.info.pageWidth.toFloat()
        val left = 42f
        val right = pageWidth - 42f
        var y = 42f
        val regular = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 12f
            color = Color.BLACK
        }
        val bold = Paint(regular).apply { isFakeBoldText = true }
        val entry = details.entry

        // Draws the text at the current baseline, then moves y down by size; text is cut to 92
        // characters with no wrapping, so longer values are clipped.
        fun line(text: String, isBold: Boolean = false, size: Float = 19f) {
            canvas.drawText(text.take(92), left, y, if (isBold) bold else regular)
            y += size
        }

        line(businessName, isBold = true, size = 22f)
        line("Customer Payment Receipt", isBold = true, size = 22f)
        // Uses the same fallback chain as shortReference: referenceNumber, then referenceId, then
        // id.
        line("Reference: ${entry.referenceNumber ?: entry.referenceId ?: entry.id}")
        line("Date: ${BusinessFormatting.formatDateTime(entry.occurredAt)}")
        line("Customer: ${details.customer.name}")
        details.customer.phone?.let { line("Phone: $it") }
        line("Payment: ${paymentLabelForReceipt(entry.paymentMethod)}")
        y += 4f
        canvas.drawLine(left, y, right, y, regular)
        y += 20f
        // abs prints the amount as positive whatever sign the entry stores, and the balance below
        // is floored at zero.
        line("AMOUNT PAID: ${Money.formatMinor(abs(entry.amountMinor))}", isBold = true, size = 22f)
        line("Balance after: ${Money.formatMinor(entry.balanceAfterMinor.coerceAtLeast(0L))}")
        // Blank notes and the literal default note text are left off the receipt.
        entry.note?.takeIf { it.isNotBlank() && it != "Customer payment" }?.let {
            line("Note: $it")
        }
        y += 8f
        canvas.drawLine(left, y, right, y, regular)
        y += 20f
        line("Thank you", isBold = true)
        line("POS by ExampleSoft | 0555000100, 0555000200")
    }

    /**
     * Matches the helper in CustomerPaymentReceiptActions; an unknown code keeps its text with
     * underscores turned into spaces, e.g. MOBILE_WALLET becomes MOBILE WALLET.
     */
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
