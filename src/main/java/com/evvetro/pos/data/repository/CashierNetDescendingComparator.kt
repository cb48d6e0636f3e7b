package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Highest netMinor first: swapping b and a reverses the natural order.
 */
class CashierNetDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as CashierPerformance).netMinor, (a as CashierPerformance).netMinor)
}
