/*
 * Turns a ReportsSnapshot into three outputs: a plain-text summary for the system share sheet,
 * quoted CSV text for one named report tab, and a paged PDF made through the Android print
 * framework. share and print are the entry points. share embeds summaryText, while print hands a
 * ReportPrintAdapter to PrintManager, which calls onLayout before onWrite. The adapter keeps the
 * attributes from the latest layout so onWrite can size its PDF pages. Every CSV builder uses
 * csvCell for quoting and paymentLabel for method names, and formats minor-unit amounts through
 * Money.formatMinor.
 */
package com.evvetro.pos.util

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import com.evvetro.pos.data.repository.ProfitBreakdownLine
import com.evvetro.pos.data.repository.ReportCreditRow
import com.evvetro.pos.data.repository.ReportExpenseRow
import com.evvetro.pos.data.repository.ReportInventoryRow
import com.evvetro.pos.data.repository.ReportItemPerformanceRow
import com.evvetro.pos.data.repository.ReportReturnRow
import com.evvetro.pos.data.repository.ReportSupplierRow
import com.evvetro.pos.data.repository.ReportTransactionRow
import com.evvetro.pos.data.repository.ReportsSnapshot
import java.io.FileOutputStream
import java.util.Locale
import kotlin.math.abs

/**
 * Holds no state, since each function reads only its arguments, so callers may use the functions
 * in any order and from any caller.
 */
object ReportDocumentActions {
    /**
     * Starts the chooser wrapper rather than the raw send intent. NEW_TASK is set on the chooser
     * itself because that is the intent actually launched, which allows a non-Activity context
     * such as the application context to start it.
     */
    fun share(context: Context, businessName: String, snapshot: ReportsSnapshot) {
        context.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "EvveTro POS Report - ${snapshot.range.label}")
                    putExtra(Intent.EXTRA_TEXT, summaryText(businessName, snapshot))
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
                "Share report",
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /**
     * The snapshot is captured by the adapter at this moment, so later changes to the caller's
     * report state do not reach the print job. Default, empty PrintAttributes leave page size and
     * margins to the print dialog.
     */
    fun print(context: Context, businessName: String, snapshot: ReportsSnapshot) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(
            "EvveTro Report ${snapshot.range.label}",
            ReportPrintAdapter(context, businessName, snapshot),
            PrintAttributes.Builder().build(),
        )
    }

    /**
     * Lists the same headline figures as the printed report, but keeps at most five top products,
     * and omits that section entirely when the list is empty.
     */
    fun summaryText(businessName: String, snapshot: ReportsSnapshot): String = buildString {
        appendLine(businessName.uppercase())
        appendLine("WONDERS TECH POS - BUSINESS REPORT")
        appendLine("Period: ${snapshot.range.label}")
        appendLine("--------------------------------")
        appendLine("Gross Sales: ${Money.formatMinor(snapshot.grossSalesMinor)}")
        appendLine("Discounts: ${Money.formatMinor(snapshot.discountsMinor)}")
        // Reversals combines refunded and cancelled net sales into one figure. For example, 1500
        // refunded plus 500 cancelled prints as the formatted value of 2000 minor units.
        appendLine("Reversals: ${Money.formatMinor(snapshot.refundedNetSalesMinor + snapshot.cancelledNetSalesMinor)}")
        appendLine("Net Sales: ${Money.formatMinor(snapshot.netSalesMinor)}")
        appendLine("COGS: ${Money.formatMinor(snapshot.netCostMinor)}")
        appendLine("Gross Profit: ${Money.formatMinor(snapshot.estimatedGrossProfitMinor)}")
        appendLine("Expenses: ${Money.formatMinor(snapshot.operatingExpensesMinor)}")
        appendLine("Net Profit: ${Money.formatMinor(snapshot.estimatedOperatingProfitMinor)}")
        appendLine("Transactions: ${snapshot.transactionCount}")
        appendLine("--------------------------------")
        if (snapshot.topProducts.isNotEmpty()) {
            appendLine("Top products")
            snapshot.topProducts.take(5).forEachIndexed { index, product ->
                appendLine("${index + 1}. ${product.productName} - ${Money.formatMinor(product.netSalesMinor)}")
            }
        }
        appendLine("EvveTro POS")
    }

    /**
     * The match is exact and case-sensitive. Any other string, including an empty one or a
     * lower-case tab name, falls through to the transactions export.
     */
    fun csvForTab(tab: String, snapshot: ReportsSnapshot): String = when (tab) {
        "SUPPLIERS" -> supplierCsv(snapshot.supplierRows)
        "EXPENSES" -> expenseCsv(snapshot.expenseRows)
        "PROFIT_BREAKDOWN" -> profitCsv(snapshot.profitBreakdown)
        "PAYMENT_SUMMARY" -> paymentCsv(snapshot)
        "INVENTORY" -> inventoryCsv(snapshot.inventoryRows)
        "RETURNS" -> returnsCsv(snapshot.returnRows)
        "ITEM_PERFORMANCE" -> itemPerformanceCsv(snapshot.itemPerformance)
        "CREDIT" -> creditCsv(snapshot.creditRows)
        else -> transactionsCsv(snapshot.transactions)
    }

    /**
     * Each builder writes a header row and then one line per row, with every field passed through
     * csvCell. An empty list yields a file with only the header.
     */
    private fun transactionsCsv(rows: List<ReportTransactionRow>): String = buildString {
        appendLine("Receipt No.,Cashier,Payment,Items,Total,Status,Date")
        rows.forEach { row ->
            appendLine(
                listOf(
                    row.saleNumber,
                    row.cashierName,
                    paymentLabel(row.paymentMethod),
                    row.itemCount.toString(),
                    Money.formatMinor(row.totalMinor),
                    row.status,
                    BusinessFormatting.formatDateTime(row.occurredAt),
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    private fun itemPerformanceCsv(rows: List<ReportItemPerformanceRow>): String = buildString {
        // Margin is formatted with Locale.US so the decimal separator is always a dot. A comma
        // could otherwise appear inside the cell under some device locales.
        appendLine("Product,SKU,Qty Sold,Qty Returned,Net Qty,Avg Sell,Revenue,Cost,Profit,Margin %")
        rows.forEach { row ->
            appendLine(
                listOf(
                    row.productName,
                    row.sku,
                    Numbers.formatQuantity(row.quantitySold),
                    Numbers.formatQuantity(row.quantityReturned),
                    Numbers.formatQuantity(row.netQuantity),
                    Money.formatMinor(row.averageSellMinor),
                    Money.formatMinor(row.revenueMinor),
                    Money.formatMinor(row.costMinor),
                    Money.formatMinor(row.profitMinor),
                    String.format(Locale.US, "%.2f%%", row.marginPercent),
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    /**
     * Payment rows come first, followed by up to two summary rows. Those rows have a blank
     * Transactions cell and are added only when their totals are non-zero; negative totals still
     * appear.
     */
    private fun paymentCsv(snapshot: ReportsSnapshot): String = buildString {
        appendLine("Type,Method,Transactions,Total")
        snapshot.paymentBreakdown.forEach { row ->
            appendLine(
                listOf(
                    "Sale collection",
                    paymentLabel(row.paymentMethod),
                    row.transactionCount.toString(),
                    Money.formatMinor(row.netMinor),
                ).joinToString(",") { it.csvCell() },
            )
        }
        if (snapshot.creditSalesMinor != 0L) {
            appendLine(listOf("Credit issued", "Credit", "", Money.formatMinor(snapshot.creditSalesMinor)).joinToString(",") { it.csvCell() })
        }
        if (snapshot.debtorCollectionsMinor != 0L) {
            appendLine(listOf("Credit repayment", "Collections", "", Money.formatMinor(snapshot.debtorCollectionsMinor)).joinToString(",") { it.csvCell() })
        }
    }

    private fun inventoryCsv(rows: List<ReportInventoryRow>): String = buildString {
        appendLine("Product,SKU,Category,Quantity,Status,Cost Value,Retail Value")
        rows.forEach { row ->
            appendLine(
                listOf(
                    row.productName,
                    row.sku,
                    row.categoryName,
                    Numbers.formatQuantity(row.quantityOnHand),
                    row.stockStatus,
                    Money.formatMinor(row.costValueMinor),
                    Money.formatMinor(row.retailValueMinor),
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    private fun creditCsv(rows: List<ReportCreditRow>): String = buildString {
        // Credit limit and available credit are decided separately. A limit of zero or below shows
        // "No limit", as does a null available credit, even when the other column shows an amount.
        appendLine("Customer,Phone,Credit Issued,Collections,Outstanding,Credit Limit,Available Credit,Status")
        rows.forEach { row ->
            appendLine(
                listOf(
                    row.customerName,
                    row.phone,
                    Money.formatMinor(row.creditIssuedMinor),
                    Money.formatMinor(row.collectionsMinor),
                    Money.formatMinor(row.outstandingMinor),
                    if (row.creditLimitMinor <= 0L) "No limit" else Money.formatMinor(row.creditLimitMinor),
                    row.availableCreditMinor?.let { Money.formatMinor(it) } ?: "No limit",
                    row.status,
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    private fun supplierCsv(rows: List<ReportSupplierRow>): String = buildString {
        appendLine("Supplier,Purchase Receipts,Purchases,Payments,Outstanding,Status")
        rows.forEach { row ->
            appendLine(
                listOf(
                    row.supplierName,
                    row.purchaseCount.toString(),
                    Money.formatMinor(row.purchasesMinor),
                    Money.formatMinor(row.paymentsMinor),
                    Money.formatMinor(row.outstandingMinor),
                    row.status,
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    private fun returnsCsv(rows: List<ReportReturnRow>): String = buildString {
        appendLine("Return No.,Sale No.,Type,Method,Items,Return Value,Debt Reversal,Refunded,Store Credit,Status,Date")
        rows.forEach { row ->
            appendLine(
                listOf(
                    row.returnNumber,
                    row.saleNumber,
                    row.returnType,
                    paymentLabel(row.refundMethod),
                    row.itemCount.toString(),
                    Money.formatMinor(row.returnValueMinor),
                    Money.formatMinor(row.creditReversalMinor),
                    Money.formatMinor(row.settledRefundMinor),
                    Money.formatMinor(row.storeCreditMinor),
                    row.status,
                    BusinessFormatting.formatDateTime(row.occurredAt),
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    /**
     * Reference and description may be null and become empty cells. The note and created-by values
     * are written as they are.
     */
    private fun expenseCsv(rows: List<ReportExpenseRow>): String = buildString {
        appendLine("Date,Category,Payment,Reference,Description,Amount,Status,Created By,Note")
        rows.forEach { row ->
            appendLine(
                listOf(
                    BusinessFormatting.formatDateTime(row.occurredAt),
                    row.categoryName,
                    paymentLabel(row.paymentMethod),
                    row.reference.orEmpty(),
                    row.description.orEmpty(),
                    Money.formatMinor(row.amountMinor),
                    row.status,
                    row.createdBy,
                    row.note,
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    private fun profitCsv(rows: List<ProfitBreakdownLine>): String = buildString {
        appendLine("Line,Amount,Margin,Explanation")
        rows.forEach { row ->
            // Deduction lines ("Less: ...") are exported as positive amounts.
            val amount = if (row.line.startsWith("Less:")) abs(row.amountMinor) else row.amountMinor
            appendLine(
                listOf(
                    row.line,
                    Money.formatMinor(amount),
                    row.marginPercent?.let { String.format(Locale.US, "%.2f%%", it) }.orEmpty(),
                    row.explanation,
                ).joinToString(",") { it.csvCell() },
            )
        }
    }

    // Wraps the value in double quotes, doubling any embedded quotes.
    private fun String.csvCell(): String = "\"${replace("\"", "\"\"")}\""

    /**
     * Matching ignores case ("momo" becomes "MoMo"). Unknown methods are humanised:
     * "CASH_ON_DELIVERY" becomes "Cash on delivery". An empty or space-only value ends up blank
     * after humanising, so ifBlank turns it into "Other".
     */
    private fun paymentLabel(method: String): String = when (method.uppercase()) {
        "CARD" -> "Card"
        "MOMO" -> "MoMo"
        "BANK_TRANSFER" -> "Bank Transfer"
        "SPLIT" -> "Split"
        "CREDIT" -> "Credit"
        "STORE_CREDIT" -> "Store Credit"
        "OTHER" -> "Other"
        else -> method.replace('_', ' ').lowercase().replaceFirstChar { it.titlecase(Locale.ROOT) }.ifBlank { "Other" }
    }
}

/**
 * Renders the snapshot as plain text lines onto PDF pages. It holds no data beyond the constructor
 * arguments and the last layout attributes.
 */
private class ReportPrintAdapter(
    private val context: Context,
    private val businessName: String,
    private val snapshot: ReportsSnapshot
) : PrintDocumentAdapter() {
    /**
     * Set by onLayout and read by onWrite. It stays null only if onWrite runs without a prior
     * layout, in which case defaults are used.
     */
    private var attributes: PrintAttributes? = null

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback, extras: Bundle?
    ) {
        // Stored before the cancel check, so even a cancelled layout updates what the next write
        // will use.
        attributes = newAttributes
        if (cancellationSignal.isCanceled) { callback.onLayoutCancelled(); return }
        // The page count is reported as unknown because pagination is only worked out while
        // writing.
        val info = PrintDocumentInfo.Builder("evvetro_report.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build()
        // The layout is reported as changed whenever the attributes differ. On the first layout
        // oldAttributes is null, so it always counts as changed.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(
        pages: Array<PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal,
        callback: WriteResultCallback
    ) {
        // PrintedPdfDocument derives page size and margins from these attributes, and
        // page.info.pageHeight below depends on them.
        val printAttrs = attributes ?: PrintAttributes.Builder().build()
        val pdf = PrintedPdfDocument(context, printAttrs)
        try {
            val lines = printableLines()
            var index = 0
            var pageNumber = 0
            // Pages are started only while lines remain, so an empty line list would produce no
            // pages. Cancellation is checked once per page, not once per line.
            while (index < lines.size && !cancellationSignal.isCanceled) {
                val page = pdf.startPage(pageNumber)
                val canvas = page.canvas
                val body = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f; color = android.graphics.Color.BLACK }
                val bold = Paint(body).apply { isFakeBoldText = true }
                var y = 46f
                val margin = 42f
                // Lines are drawn while the baseline is above this point. On a 792-point page,
                // bottom is 750; body lines at 46, 63, and so on give 42 lines per page, since
                // 46+17·41=743 still fits.
                val bottom = page.info.pageHeight - margin
                while (index < lines.size && y < bottom) {
                    val (line, isBold) = lines[index]
                    // Lines are cut to 112 characters rather than wrapped, so longer product names
                    // lose their tail.
                    canvas.drawText(line.take(112), margin, y, if (isBold) bold else body)
                    y += if (isBold) 21f else 17f; index++
                }
                pdf.finishPage(page); pageNumber++
            }
            // The requested page ranges are not consulted: every page is rendered, and the result
            // reports ALL_PAGES.
            if (cancellationSignal.isCanceled) callback.onWriteCancelled()
            else { FileOutputStream(destination.fileDescriptor).use { pdf.writeTo(it) }; callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES)) }
        } catch (error: Exception) { callback.onWriteFailed(error.message ?: "Report could not be printed.") }
        finally { pdf.close() }
    }

    /**
     * Each pair holds the line text and whether it is drawn bold. Empty strings act as spacer
     * lines that still use one body line height.
     */
    private fun printableLines(): List<Pair<String, Boolean>> = buildList {
        add(businessName to true)
        add("EvveTro POS - Business Report" to true)
        add("Period: ${snapshot.range.label}" to false)
        add("" to false)
        add("Gross Sales: ${Money.formatMinor(snapshot.grossSalesMinor)}" to false)
        add("Discounts: ${Money.formatMinor(snapshot.discountsMinor)}" to false)
        add("Reversals: ${Money.formatMinor(snapshot.refundedNetSalesMinor + snapshot.cancelledNetSalesMinor)}" to false)
        add("Net Sales: ${Money.formatMinor(snapshot.netSalesMinor)}" to true)
        add("COGS: ${Money.formatMinor(snapshot.netCostMinor)}" to false)
        add("Gross Profit: ${Money.formatMinor(snapshot.estimatedGrossProfitMinor)}" to false)
        add("Expenses: ${Money.formatMinor(snapshot.operatingExpensesMinor)}" to false)
        add("Net Profit: ${Money.formatMinor(snapshot.estimatedOperatingProfitMinor)}" to true)
        add("Transactions: ${snapshot.transactionCount}" to false)
        add("" to false)
        // Unlike summaryText, the heading is always added and up to ten products are listed, so an
        // empty list leaves the heading with nothing under it.
        add("Top Products" to true)
        snapshot.topProducts.take(10).forEachIndexed { index, product ->
            add("${index + 1}. ${product.productName}  ${Money.formatMinor(product.netSalesMinor)}" to false)
        }
        add("" to false)
        add("EvveTro POS" to true)
    }
}
