package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Highest revenueMinor first; b and a are swapped to reverse the order.
 */
class ItemPerformanceRevenueDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportItemPerformanceRow).revenueMinor, (a as ReportItemPerformanceRow).revenueMinor)
}
