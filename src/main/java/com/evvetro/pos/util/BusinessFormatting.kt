/*
 * Holds currency and date-format settings for the whole process and formats timestamps with them.
 * A call to configure replaces all three settings, and the getters and formatters read whatever
 * values were set last. The fields are volatile, so a write from one thread is visible to the
 * others. Date-format names are user-facing tokens, and datePattern maps each one to a
 * SimpleDateFormat pattern.
 */
package com.evvetro.pos.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BusinessFormatting {
    const val DATE_DD_MM_YYYY: String = "DD/MM/YYYY"
    const val DATE_DD_MMM_YYYY: String = "DD MMM YYYY"
    const val DATE_ISO: String = "YYYY-MM-DD"
    const val DATE_MM_DD_YYYY: String = "MM/DD/YYYY"
    /**
     * This is a LinkedHashSet, so iterating over it keeps the declared order.
     */
    val supportedDateFormats: Set<String> = linkedSetOf(DATE_DD_MM_YYYY, DATE_DD_MMM_YYYY, DATE_ISO, DATE_MM_DD_YYYY)

    @Volatile
    private var activeCurrencyCode: String = "GHS"
    @Volatile
    private var activeCurrencySymbol: String = "GH₵"
    @Volatile
    private var activeDateFormat: String = DATE_DD_MMM_YYYY

    fun configure(currencyCode: String, currencySymbol: String, dateFormat: String) {
        activeCurrencyCode = currencyCode.trim().uppercase().ifBlank { "GHS" }
        // A blank symbol falls back to the code that was already normalized, so code " usd " with
        // a blank symbol gives the symbol "USD".
        activeCurrencySymbol = currencySymbol.trim().ifBlank { activeCurrencyCode }
        activeDateFormat = normalizeDateFormat(dateFormat)
    }

    fun currencyCode(): String = activeCurrencyCode

    fun currencySymbol(): String = activeCurrencySymbol

    fun currencyInputPrefix(): String = "${currencySymbol()} "

    fun dateFormat(): String = activeDateFormat

    /**
     * The match is exact after trimming, so an unknown or differently cased name such as
     * "dd/mm/yyyy" falls back to DD MMM YYYY.
     */
    fun normalizeDateFormat(value: String): String = value.trim().takeIf { it in supportedDateFormats } ?: DATE_DD_MMM_YYYY

    fun datePattern(value: String = activeDateFormat): String = when (normalizeDateFormat(value)) {
        DATE_DD_MM_YYYY -> "dd/MM/yyyy"
        DATE_ISO -> "yyyy-MM-dd"
        DATE_MM_DD_YYYY -> "MM/dd/yyyy"
        else -> "dd MMM yyyy"
    }

    /**
     * For example, DATE_ISO gives "yyyy-MM-dd, HH:mm".
     */
    fun dateTimePattern(value: String = activeDateFormat): String = "${datePattern(value)}, HH:mm"

    fun formatDate(timestamp: Long, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(datePattern(), locale).format(Date(timestamp))

    fun formatDateTime(timestamp: Long, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(dateTimePattern(), locale).format(Date(timestamp))
}
