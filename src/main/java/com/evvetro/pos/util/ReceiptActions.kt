/*
 * Renders a completed sale as a plain-text or HTML receipt and passes it to Android for sharing,
 * messaging or printing. buildPlainText and buildHtml walk the same SaleDetails in the same order,
 * and ReceiptPreferences flags decide which sections appear. digitalReceiptText puts a templated
 * intro in front of the plain text, and share, shareWhatsApp and shareSms wrap that text in
 * intents, with digitalRecipient supplying a normalized customer phone number. print loads the
 * HTML into an off-screen WebView and starts a print job once the page finishes loading;
 * activePrintViews holds the view until then. statusLabel, paymentLabel and paymentSummaryLines
 * turn stored codes into display text for both formats.
 */
package com.evvetro.pos.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.SaleDetails
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Holds no per-call state. The only mutable field is activePrintViews, which print adds to and
 * removes from.
 */
object ReceiptActions {

    /**
     * Collects receipt lines in order and joins them with "\n". Optional business contact fields
     * appear only when their flag is on and the value is non-null and non-blank, so a missing
     * value leaves no empty line.
     */
    fun buildPlainText(
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ): String {
        val sale = details.sale
        val lines = mutableListOf<String>()
        lines += details.business.name
        if (preferences.showAddress) details.business.address?.takeIf { it.isNotBlank() }?.let { lines += it }
        if (preferences.showPhone) details.business.phone?.takeIf { it.isNotBlank() }?.let { lines += "Tel: $it" }
        if (preferences.showEmail) details.business.email?.takeIf { it.isNotBlank() }?.let { lines += it }
        // The empty string becomes a blank line that separates the business header from the
        // receipt title.
        lines += ""
        lines += preferences.title
        if (isReprint) lines += "*** REPRINT ***"
        lines += "Sale: ${sale.saleNumber}"
        lines += "Date: ${formatDateTime(sale.completedAt)}"
        if (preferences.showCashier) {
            // A missing cashier still prints the line as "Unknown". A missing customer, by
            // contrast, drops the customer line entirely.
            lines += "Cashier: ${details.cashier?.displayName ?: "Unknown"}"
        }
        if (preferences.showCustomer) {
            details.customer?.let { lines += "Customer: ${it.name}" }
        }
        lines += "--------------------------------"
        details.items.forEach { item ->
            val qty = SaleItemPresentation.displayQuantity(item)
            val unit = SaleItemPresentation.displayUnitPriceMinor(item)
            lines += item.productName
            // The right-hand amount is the stored lineTotalMinor, not qty times unit recomputed
            // here, so the printed total matches the sale record even after rounding.
            val formula = if (preferences.showUnitBreakdown)
                "${Numbers.formatQuantity(qty)} ${SaleItemPresentation.saleUnitLabel(item)} x ${Money.formatMinor(unit)} [${SaleItemPresentation.priceTierLabel(item)}]"
            else "${Numbers.formatQuantity(qty)} x ${Money.formatMinor(unit)}"
            lines += "$formula  ${Money.formatMinor(item.lineTotalMinor)}"
            if (preferences.showUnitBreakdown) SaleItemPresentation.conversionText(item)?.let { lines += it }
        }
        lines += "--------------------------------"
        lines += "Subtotal: ${Money.formatMinor(sale.subtotalMinor)}"
        // Discount and tax rows appear only for positive values. Zero or negative amounts are
        // hidden.
        if (sale.discountMinor > 0) lines += "Discount: -${Money.formatMinor(sale.discountMinor)}"
        if (sale.taxMinor > 0) lines += "Tax: ${Money.formatMinor(sale.taxMinor)}"
        lines += "TOTAL: ${Money.formatMinor(sale.totalMinor)}"
        lines += "Payment: ${paymentLabel(sale.paymentMethod)}"
        // Adding a list with += appends each element. An empty list adds nothing.
        lines += paymentSummaryLines(details, preferences.showPaymentReference)
        // Cash received and change come straight from the sale record and are not recomputed from
        // the total.
        if (sale.paymentMethod == "CASH") {
            lines += "Cash received: ${Money.formatMinor(sale.amountPaidMinor)}"
            lines += "Change: ${Money.formatMinor(sale.changeDueMinor)}"
        }
        if (sale.paymentMethod == "CREDIT") {
            if (sale.amountPaidMinor > 0) lines += "Paid at sale: ${Money.formatMinor(sale.amountPaidMinor)}"
            // The balance is the total minus the amount paid at sale, floored at zero. For
            // example, a total of 10000 with 2500 paid gives 7500, and an overpayment gives 0.
            lines += "Balance due at sale: ${Money.formatMinor((sale.totalMinor - sale.amountPaidMinor).coerceAtLeast(0))}"
        }
        if (details.returnedMinor > 0) {
            lines += "Returned/refunded: ${Money.formatMinor(details.returnedMinor)}"
            // The net value is floored at zero, so a total of 5000 with 6000 returned shows 0.
            lines += "Net sale: ${Money.formatMinor((sale.totalMinor - details.returnedMinor).coerceAtLeast(0))}"
        }
        lines += "Status: ${statusLabel(details.effectiveStatus)}"
        // The order of the cases matters. A verified seal with a DATA_MISMATCH failure must be
        // checked first, or it would read VERIFIED. An unverified seal shows its stored status
        // text, or UNSEALED when that text is blank.
        details.receiptSecurity?.let { security ->
            val label = when {
                security.sealVerified && security.failureKind == "DATA_MISMATCH" -> "CHECK"
                security.sealVerified -> "VERIFIED"
                security.status.isNotBlank() -> security.status
                else -> "UNSEALED"
            }
            lines += "Secure: $label"
            security.verificationCode?.takeIf { it.isNotBlank() }?.let { lines += "Verify: $it" }
            if (security.cloudStatus == "ANCHORED") lines += "Cloud: ANCHORED"
        }
        lines += ""
        // The footer message is added only when it is non-blank. The fixed credit line after it is
        // always last.
        preferences.footerMessage.takeIf { it.isNotBlank() }?.let { lines += it }
        lines += "POS by Brightline | 0555000101, 0555000102"
        return lines.joinToString("\n")
    }

    /**
     * Produces a full HTML document with inline CSS and no scripts, carrying the same sections as
     * buildPlainText. Every dynamic value passes through escape before it enters the markup.
     */
    fun buildHtml(
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ): String {
        val sale = details.sale
        val itemsHtml = details.items.joinToString("") { item ->
            val qty = SaleItemPresentation.displayQuantity(item)
            val unit = SaleItemPresentation.displayUnitPriceMinor(item)
            // Inside this lambda, details is the item's quantity-and-price text, not the
            // SaleDetails parameter.
            val details = if (preferences.showUnitBreakdown)
                "${Numbers.formatQuantity(qty)} ${SaleItemPresentation.saleUnitLabel(item)} × ${Money.formatMinor(unit)} • ${SaleItemPresentation.priceTierLabel(item)}"
            else "${Numbers.formatQuantity(qty)} × ${Money.formatMinor(unit)}"
            """
            <tr>
              <td>${escape(item.productName)}<br><span class="muted">${escape(details)}</span>${if (preferences.showUnitBreakdown) SaleItemPresentation.conversionText(item)?.let { "<br><span class=\"muted\">${escape(it)}</span>" }.orEmpty() else ""}</td>
              <td class="right">${escape(Money.formatMinor(item.lineTotalMinor))}</td>
            </tr>
            """.trimIndent()
        }
        val businessDetails = buildString {
            if (preferences.showAddress) details.business.address?.takeIf { it.isNotBlank() }?.let { append("<div>${escape(it)}</div>") }
            if (preferences.showPhone) details.business.phone?.takeIf { it.isNotBlank() }?.let { append("<div>Tel: ${escape(it)}</div>") }
            if (preferences.showEmail) details.business.email?.takeIf { it.isNotBlank() }?.let { append("<div>${escape(it)}</div>") }
        }
        // When a section is hidden it becomes an empty string, so the template line renders as
        // whitespace only.
        val customerHtml = if (preferences.showCustomer) details.customer?.let { "<div><b>Customer:</b> ${escape(it.name)}</div>" }.orEmpty() else ""
        val cashierHtml = if (preferences.showCashier) "<div><b>Cashier:</b> ${escape(details.cashier?.displayName ?: "Unknown")}</div>" else ""
        val paymentHtml = paymentSummaryRowsHtml(details, preferences.showPaymentReference)
        val cashHtml = if (sale.paymentMethod == "CASH") {
            """
            <div class="row"><span>Cash received</span><b>${escape(Money.formatMinor(sale.amountPaidMinor))}</b></div>
            <div class="row"><span>Change</span><b>${escape(Money.formatMinor(sale.changeDueMinor))}</b></div>
            """.trimIndent()
        } else ""
        val creditHtml = if (sale.paymentMethod == "CREDIT") {
            buildString {
                if (sale.amountPaidMinor > 0) append("<div class=\"row\"><span>Paid at sale</span><b>${escape(Money.formatMinor(sale.amountPaidMinor))}</b></div>")
                append("<div class=\"row\"><span>Balance due at sale</span><b>${escape(Money.formatMinor((sale.totalMinor - sale.amountPaidMinor).coerceAtLeast(0)))}</b></div>")
            }
        } else ""
        val returnedHtml = if (details.returnedMinor > 0) {
            "<div class=\"row\"><span>Returned/refunded</span><b>${escape(Money.formatMinor(details.returnedMinor))}</b></div>" +
                "<div class=\"row\"><span>Net sale</span><b>${escape(Money.formatMinor((sale.totalMinor - details.returnedMinor).coerceAtLeast(0)))}</b></div>"
        } else ""
        // Uses the same label rules as the plain-text builder. Any change to one should be made in
        // both so printed and shared receipts agree.
        val twoLevelHtml = details.receiptSecurity?.let { security ->
            val label = when {
                security.sealVerified && security.failureKind == "DATA_MISMATCH" -> "CHECK"
                security.sealVerified -> "VERIFIED"
                security.status.isNotBlank() -> security.status
                else -> "UNSEALED"
            }
            buildString {
                append("<div class=\"row\"><span>Secure</span><b>${escape(label)}</b></div>")
                security.verificationCode?.takeIf { it.isNotBlank() }?.let {
                    append("<div class=\"row\"><span>Verify</span><b>${escape(it)}</b></div>")
                }
                if (security.cloudStatus == "ANCHORED") {
                    append("<div class=\"row\"><span>Cloud</span><b>ANCHORED</b></div>")
                }
            }
        }.orEmpty()
        // trimIndent strips the shared indentation of the template. In the footer, the line break
        // is emitted only when the footer message is non-blank.
        return """
            <!doctype html>
            <html><head><meta charset="utf-8">
            <style>
              body{font-family:Arial,sans-serif;color:#111;margin:18px;font-size:13px}
              h1{font-size:20px;margin:0}.center{text-align:center}.muted{color:#555;font-size:11px}
              table{width:100%;border-collapse:collapse;margin-top:12px}td{padding:7px 0;border-bottom:1px dashed #aaa;vertical-align:top}
              .right{text-align:right}.row{display:flex;justify-content:space-between;padding:4px 0}.total{font-size:17px;margin-top:8px}
              .status{margin-top:12px;padding:8px;border:1px solid #111;text-align:center;font-weight:bold}
            </style></head>
            <body>
              <div class="center"><h1>${escape(details.business.name)}</h1>$businessDetails<div style="margin-top:8px"><b>${escape(preferences.title)}</b></div>${if (isReprint) "<div style=\"margin-top:4px;font-weight:bold\">${escape("*** REPRINT ***")}</div>" else ""}</div>
              <div style="margin-top:12px"><b>Sale:</b> ${escape(sale.saleNumber)}</div>
              <div><b>Date:</b> ${escape(formatDateTime(sale.completedAt))}</div>
              $cashierHtml
              $customerHtml
              <table>$itemsHtml</table>
              <div class="row"><span>Subtotal</span><b>${escape(Money.formatMinor(sale.subtotalMinor))}</b></div>
              ${if (sale.discountMinor > 0) "<div class=\"row\"><span>Discount</span><b>-${escape(Money.formatMinor(sale.discountMinor))}</b></div>" else ""}
              ${if (sale.taxMinor > 0) "<div class=\"row\"><span>Tax</span><b>${escape(Money.formatMinor(sale.taxMinor))}</b></div>" else ""}
              <div class="row total"><span><b>TOTAL</b></span><b>${escape(Money.formatMinor(sale.totalMinor))}</b></div>
              <div class="row"><span>Payment</span><b>${escape(paymentLabel(sale.paymentMethod))}</b></div>
              $paymentHtml
              $cashHtml
              $creditHtml
              $returnedHtml
              $twoLevelHtml
              <div class="status">${escape(statusLabel(details.effectiveStatus))}</div>
              <div class="center muted" style="margin-top:18px">${escape(preferences.footerMessage)}${if (preferences.footerMessage.isNotBlank()) "<br>" else ""}${escape("POS by Brightline | 0555000101, 0555000102")}</div>
            </body></html>
        """.trimIndent()
    }

    /**
     * Opens the system chooser with the digital receipt text and a subject built from the sale
     * number. Unlike shareWhatsApp and shareSms, it does not catch exceptions from startActivity
     * and returns nothing.
     */
    fun share(
        context: Context,
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ) {
        val body = digitalReceiptText(details, preferences, isReprint)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Receipt ${details.sale.saleNumber}")
            putExtra(Intent.EXTRA_TEXT, body)
        }
        context.startActivity(Intent.createChooser(send, "Share receipt"))
    }

    /**
     * Returns true as soon as one WhatsApp variant starts, and false if every attempt throws. A
     * whatsAppTarget of "personal" or "business" limits the attempt to that package; any other
     * value tries personal first, then business.
     */
    fun shareWhatsApp(
        context: Context,
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ): Boolean {
        val body = digitalReceiptText(details, preferences, isReprint)
        val recipient = digitalRecipient(details, preferences)
        val packageNames = when (preferences.whatsAppTarget) {
            "personal" -> listOf(WHATSAPP_PERSONAL_PACKAGE)
            "business" -> listOf(WHATSAPP_BUSINESS_PACKAGE)
            else -> listOf(WHATSAPP_PERSONAL_PACKAGE, WHATSAPP_BUSINESS_PACKAGE)
        }
        // forEach is inline, so the return inside the lambda leaves shareWhatsApp itself. Later
        // packages are not tried once one succeeds.
        packageNames.forEach { packageName ->
            val intent = whatsappIntent(body, recipient, packageName)
            // Any exception from startActivity, such as the package not being installed, moves on
            // to the next package.
            try {
                context.startActivity(intent)
                return true
            } catch (_: Exception) {
                // try the next selected WhatsApp variant
            }
        }
        return false
    }

    /**
     * A null recipient becomes an empty string, so the URI is a bare "smsto:" with no number and
     * the user picks the recipient in the SMS app. The text travels in the "sms_body" extra.
     */
    fun shareSms(
        context: Context,
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ): Boolean {
        val body = digitalReceiptText(details, preferences, isReprint)
        val recipient = digitalRecipient(details, preferences).orEmpty()
        val sms = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("smsto:$recipient")
            putExtra("sms_body", body)
        }
        return try {
            context.startActivity(sms)
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns null when the preference is off or the customer or phone is missing or blank.
     * Otherwise it returns the phone in normalizePhone's form.
     */
    fun digitalRecipient(
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
    ): String? {
        if (!preferences.digitalUseCustomerPhone) return null
        val raw = details.customer?.phone?.trim().orEmpty()
        if (raw.isBlank()) return null
        return normalizePhone(raw, preferences.defaultCountryCode)
    }

    /**
     * Placeholders are matched case-insensitively, and a missing customer name becomes an empty
     * string. After trimming, a blank intro yields the receipt alone; otherwise a blank line
     * separates intro and receipt.
     */
    fun digitalReceiptText(
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ): String {
        val intro = preferences.digitalReceiptIntro
            .replace("{business}", details.business.name, ignoreCase = true)
            .replace("{receipt}", details.sale.saleNumber, ignoreCase = true)
            .replace("{customer}", details.customer?.name.orEmpty(), ignoreCase = true)
            .trim()
        val receiptBody = buildPlainText(details, preferences, isReprint)
        return if (intro.isBlank()) receiptBody else "$intro\n\n$receiptBody"
    }

    /**
     * With no recipient, sends the text to the given package through ACTION_SEND. With a
     * recipient, it opens a wa.me link restricted to that package, carrying the recipient number
     * and the URL-encoded body.
     */
    private fun whatsappIntent(body: String, recipient: String?, packageName: String): Intent {
        return if (recipient.isNullOrBlank()) {
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, body)
                setPackage(packageName)
            }
        } else {
            Intent(Intent.ACTION_VIEW).apply {
                // Keeps digits only, so a leading plus is removed. For example, "+12 345" becomes
                // "12345".
                val digits = recipient.filter(Char::isDigit)
                data = Uri.parse("https://wa.me/$digits?text=${Uri.encode(body)}")
                setPackage(packageName)
            }
        }
    }

    // Turns a local number into international form using the default country code.
    private fun normalizePhone(raw: String, defaultCountryCode: String): String {
        // Spaces, dashes and brackets are dropped; only digits and '+' survive.
        val clean = raw.filter { it.isDigit() || it == '+' }
        if (clean.startsWith("+")) return clean
        // A leading "00" is read as an international prefix, so "0044123" becomes "+44123".
        if (clean.startsWith("00")) return "+${clean.drop(2)}"
        // Non-digits are stripped from the country code, so "+44" and "44" behave the same.
        val code = defaultCountryCode.trim().filter(Char::isDigit)
        val digits = clean.filter(Char::isDigit)
        // With a blank code the bare digits are returned without a plus. With code "44": "44123"
        // gives "+44123", "0123" gives "+44123", and "123" gives "+44123". The starts-with-code
        // check runs before the leading-zero rule.
        return when {
            code.isBlank() -> digits
            digits.startsWith(code) -> "+$digits"
            digits.startsWith("0") -> "+$code${digits.drop(1)}"
            else -> "+$code$digits"
        }
    }

    /**
     * The WebView client must be set before loading begins, so the finish callback is not missed.
     * JavaScript is disabled, which the script-free HTML does not need.
     */
    fun print(
        context: Context,
        details: SaleDetails,
        preferences: ReceiptPreferences = ReceiptPreferences(),
        isReprint: Boolean = false,
    ) {
        val webView = WebView(context)
        // Keeps a strong reference to the WebView, which is not attached to any layout, until
        // onPageFinished runs.
        activePrintViews += webView
        webView.settings.javaScriptEnabled = false
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                // The job name embeds the sale number, so each receipt gets its own print job
                // name.
                val jobName = "Brightline-${details.sale.saleNumber}"
                val adapter = view.createPrintDocumentAdapter(jobName)
                // An empty PrintAttributes.Builder leaves paper size and other settings to the
                // print dialog.
                printManager.print(jobName, adapter, PrintAttributes.Builder().build())
                // Drops the reference once the print job has been handed to PrintManager.
                activePrintViews -= view
            }
        }
        // The null base URL is fine because the document uses only inline styles and no external
        // resources.
        webView.loadDataWithBaseURL(null, buildHtml(details, preferences, isReprint), "text/html", "UTF-8", null)
    }

    /**
     * Any unknown or empty status, including plain completed sales, displays as COMPLETED.
     */
    fun statusLabel(status: String): String = when (status) {
        "REFUNDED" -> "REFUNDED"
        "PARTIALLY_RETURNED" -> "PARTIALLY RETURNED"
        "CANCELLED" -> "CANCELLED"
        else -> "COMPLETED"
    }

    /**
     * Unknown method codes are shown exactly as stored.
     */
    fun paymentLabel(method: String): String = when (method) {
        "CASH" -> "Cash"
        "MOMO" -> "MoMo"
        "CARD" -> "Card"
        "BANK_TRANSFER" -> "Bank Transfer"
        "CREDIT" -> "Credit"
        "OTHER" -> "Other"
        "SPLIT" -> "Split payment"
        else -> method
    }

    /**
     * Payments with zero or negative amounts are skipped. Each line shows method and amount when
     * the sale is SPLIT or CREDIT or has more than one payment; otherwise a payment yields only a
     * reference line, or nothing. For example, a single cash payment with no reference gives an
     * empty list, while two payments give "Cash: …" and "MoMo: … • Ref: R1".
     */
    fun paymentSummaryLines(details: SaleDetails, includeReference: Boolean = true): List<String> =
        details.payments
            .filter { it.amountMinor > 0 }
            .let { payments ->
                if (payments.isEmpty()) return emptyList()
                val showMethod = details.sale.paymentMethod == "SPLIT" ||
                    details.sale.paymentMethod == "CREDIT" ||
                    payments.size > 1
                payments.mapNotNull { payment ->
                    val reference = if (includeReference) payment.referenceNumber?.trim().orEmpty() else ""
                    when {
                        showMethod -> "${paymentLabel(payment.paymentMethod)}: ${Money.formatMinor(payment.amountMinor)}" +
                            if (reference.isNotBlank()) " • Ref: $reference" else ""
                        reference.isNotBlank() -> "Reference: $reference"
                        else -> null
                    }
                }
            }

    /**
     * Wraps each summary line in an escaped "Payment detail" row. With no lines, it returns an
     * empty string.
     */
    private fun paymentSummaryRowsHtml(details: SaleDetails, includeReference: Boolean): String =
        paymentSummaryLines(details, includeReference).joinToString("") { line ->
            "<div class=\"row\"><span>Payment detail</span><b>${escape(line)}</b></div>"
        }

    private fun formatDateTime(timestamp: Long): String =
        BusinessFormatting.formatDateTime(timestamp)

    /**
     * Values within 0.000001 of a whole number print as integers. Others are formatted with two
     * decimals in Locale.US, then trailing zeros and the dot are trimmed, so 2.50 becomes "2.5"
     * and 3.0 becomes "3".
     */
    private fun formatQuantity(value: Double): String =
        if (abs(value - value.roundToLong()) < 0.000_001) value.roundToLong().toString()
        else "%.2f".format(Locale.US, value).trimEnd('0').trimEnd('.')

    /**
     * The ampersand is replaced first so the entities added by later replacements are not escaped
     * again. For example, "<b>" becomes "&lt;b&gt;".
     */
    private fun escape(value: String): String = value
        .replace("&", "&amp;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
        .replace("\"", "&quot;")
        .replace("'", "&#39;")

    // Keeps each detached receipt WebView reachable until its page has loaded and the print job has started.
    private val activePrintViews = mutableSetOf<WebView>()

    /**
     * These package names are what shareWhatsApp passes to setPackage, in the order its
     * whatsAppTarget setting picks.
     */
    private const val WHATSAPP_PERSONAL_PACKAGE = "com.whatsapp"
    private const val WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b"
}
