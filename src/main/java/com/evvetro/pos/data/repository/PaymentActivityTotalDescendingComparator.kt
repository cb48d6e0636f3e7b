package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Ties from previous are broken by larger totalMinor first, through the swapped b and a.
 */
class PaymentActivityTotalDescendingComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        return compareValues(
            (b as ReportPaymentActivityRow).totalMinor,
            (a as ReportPaymentActivityRow).totalMinor
        )
    }
}
