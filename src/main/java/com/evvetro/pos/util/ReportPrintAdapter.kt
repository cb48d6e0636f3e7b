package com.evvetro.pos.util

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import com.evvetro.pos.data.repository.ReportsSnapshot
import java.io.FileOutputStream

private class ReportPrintAdapter(
    private val context: Context,
    private val businessName: String,
    private val snapshot: ReportsSnapshot
) : PrintDocumentAdapter() {
    private var attributes: PrintAttributes? = null

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback, extras: Bundle?
    ) {
        // Saved before the cancel check so that onWrite always sizes pages from the latest
        // attributes.
        attributes = newAttributes
        if (cancellationSignal.isCanceled) { callback.onLayoutCancelled(); return }
        val info = PrintDocumentInfo.Builder("evvetro_report.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build()
        // Reports a changed layout only when the attributes differ, which lets the print framework
        // skip a rewrite.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(
        pages: Array<PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal,
        callback: WriteResultCallback
    ) {
        // Falls back to default attributes if onWrite runs before any layout has been recorded.
        val printAttrs = attributes ?: PrintAttributes.Builder().build()
        val pdf = PrintedPdfDocument(context, printAttrs)
        try {
            val lines = printableLines()
            var index = 0
            var pageNumber = 0
            // Cancellation is checked once per page, and after a cancel nothing is written to the
            // destination.
            while (index < lines.size && !cancellationSignal.isCanceled) {
                val page = pdf.startPage(pageNumber)
                val canvas = page.canvas
                val body = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f; color = android.graphics.Color.BLACK }
                val bold = Paint(body).apply { isFakeBoldText = true }
                var y = 46f
                val margin = 42f
                // Text stops 42 points above the page's bottom edge, the same as the left margin.
                val bottom = page.info.pageHeight - margin
                while (index < lines.size && y < bottom) {
                    val (line, isBold) = lines[index]
                    // Lines longer than 112 characters are cut off, not wrapped.
                    canvas.drawText(line.take(112), margin, y, if (isBold) bold else body)
                    // Bold lines take 21 points of vertical space and others take 17.
                    y += if (isBold) 21f else 17f; index++
                }
                pdf.finishPage(page); pageNumber++
            }
            // The whole document is written whatever ranges were requested, so all pages are
            // reported.
            if (cancellationSignal.isCanceled) callback.onWriteCancelled()
            else { FileOutputStream(destination.fileDescriptor).use { pdf.writeTo(it) }; callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES)) }
        } catch (error: Exception) { callback.onWriteFailed(error.message ?: "Report could not be printed.") }
        finally { pdf.close() }
    }

    /**
     * Each pair is the text and whether it is drawn bold. Empty strings give blank spacer lines.
     */
    private fun printableLines(): List<Pair<String, Boolean>> = buildList {
        add(businessName to true)
        add("EvveTro POS - Business Report" to true)
        add("Period: ${snapshot.range.label}" to false)
        add("" to false)
        add("Gross Sales: ${Money.formatMinor(snapshot.grossSalesMinor)}" to false)
        add("Discounts: ${Money.formatMinor(snapshot.discountsMinor)}" to false)
        // Reversals are refunded plus cancelled net sales, shown as one figure.
        add("Reversals: ${Money.formatMinor(snapshot.refundedNetSalesMinor + snapshot.cancelledNetSalesMinor)}" to false)
        add("Net Sales: ${Money.formatMinor(snapshot.netSalesMinor)}" to true)
        add("COGS: ${Money.formatMinor(snapshot.netCostMinor)}" to false)
        add("Gross Profit: ${Money.formatMinor(snapshot.estimatedGrossProfitMinor)}" to false)
        add("Expenses: ${Money.formatMinor(snapshot.operatingExpensesMinor)}" to false)
        add("Net Profit: ${Money.formatMinor(snapshot.estimatedOperatingProfitMinor)}" to true)
        add("Transactions: ${snapshot.transactionCount}" to false)
        add("" to false)
        add("Top Products" to true)
        // Only the first ten top products are printed.
        snapshot.topProducts.take(10).forEachIndexed { index, product ->
            add("${index + 1}. ${product.productName}  ${Money.formatMinor(product.netSalesMinor)}" to false)
        }
        add("" to false)
        add("EvveTro POS" to true)
    }
}
