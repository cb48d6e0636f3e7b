/*
 * Converts between decimal text and whole minor units, assuming two decimal places, and formats
 * minor units with US separators and a business currency symbol.
 */
package com.evvetro.pos.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object Money {
    fun parseMinor(text: String): Long? {
        // Commas are dropped and extra decimals are rounded half-up, so "1,234.567" gives 123457.
        // Bad text or a value beyond the Long range returns null.
        val normalized = text.trim().replace(",", "")
        if (normalized.isEmpty()) return null
        return try {
            BigDecimal(normalized)
                .setScale(2, RoundingMode.HALF_UP)
                .movePointRight(2)
                .longValueExact()
        } catch (_: Exception) {
            null
        }
    }

    fun formatMinor(minor: Long, symbol: String = BusinessFormatting.currencySymbol()): String =
        "$symbol ${formatMinorPlain(minor)}"

    fun formatMinorPlain(minor: Long): String {
        val formatter = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US)).apply {
            roundingMode = RoundingMode.HALF_UP
            isParseBigDecimal = true
        }
        // valueOf with scale 2 is exact, so 123457 prints as "1,234.57".
        return formatter.format(BigDecimal.valueOf(minor, 2))
    }

    fun currencyCode(): String = BusinessFormatting.currencyCode()

    fun currencySymbol(): String = BusinessFormatting.currencySymbol()

    fun inputPrefix(): String = BusinessFormatting.currencyInputPrefix()
}
