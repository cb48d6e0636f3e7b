/*
 * Money arithmetic in whole minor units for bill-level amounts such as percentage charges, done in
 * BigDecimal with half-up rounding.
 */
package com.evvetro.pos.util

import java.math.BigDecimal
import java.math.RoundingMode

object SaleMath {
    fun percentOf(subtotalMinor: Long, percent: Double): Long {
        // Empty subtotals, NaN and non-positive percents give 0, and a percent above 100 is capped
        // at 100. For example, 1999 at 12.5 gives 249.875, which rounds to 250.
        if (subtotalMinor <= 0L || !percent.isFinite() || percent <= 0.0) return 0L
        val safePercent = percent.coerceIn(0.0, 100.0)
        return BigDecimal.valueOf(subtotalMinor)
            .multiply(BigDecimal.valueOf(safePercent))
            .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP)
            .longValueExact()
    }

    /**
     * Allocates one bill-level amount to rows in proportion to their
     * pre-allocation line subtotals. The final row receives the exact
     * residual amount.
     */
    fun allocateAcrossLines(lineSubtotals: List<Long>, amountMinor: Long): List<Long> {
        val total = lineSubtotals.sum()
        if (lineSubtotals.isEmpty() || amountMinor <= 0L || total <= 0L) {
            return List(lineSubtotals.size) { 0L }
        }
        var allocated = 0L
        return lineSubtotals.mapIndexed { index, subtotal ->
            val share = if (index == lineSubtotals.lastIndex) {
                amountMinor - allocated
            } else {
                // Each share before the last is capped at the amount still unallocated, so
                // rounding up never over-allocates. For example, subtotals [100, 200, 300] sharing
                // 100 give 17 and 33, and the last row gets 50.
                BigDecimal.valueOf(amountMinor)
                    .multiply(BigDecimal.valueOf(subtotal.coerceAtLeast(0)))
                    .divide(BigDecimal.valueOf(total), 0, RoundingMode.HALF_UP)
                    .longValueExact()
                    .coerceAtMost(amountMinor - allocated)
            }.coerceAtLeast(0)
            allocated += share
            share
        }
    }
}
