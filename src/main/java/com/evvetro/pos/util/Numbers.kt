/*
 * Formats quantities with US grouping: values within 0.000001 of a whole print as integers
 * (1234.0000004 gives "1,234"), others keep up to maxFractionDigits decimals, and non-finite
 * values print "0".
 */
package com.evvetro.pos.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

object Numbers {
    private const val EPSILON = 0.000001

    fun formatQuantity(value: Double, maxFractionDigits: Int = 3): String {
        if (!value.isFinite()) return "0"
        if (abs(value - value.roundToLong()) < EPSILON) return String.format(Locale.US, "%,d", value.roundToLong())
        val decimals = "#".repeat(maxFractionDigits.coerceAtLeast(0))
        // A negative maxFractionDigits is coerced to 0, so there is no fraction part.
        val formatter = DecimalFormat(if (decimals.isEmpty()) "#,##0" else "#,##0.$decimals", DecimalFormatSymbols(Locale.US))
        return formatter.format(value)
    }
}
