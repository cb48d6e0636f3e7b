package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Most netUnitsSold first; b and a are swapped to reverse the order.
 */
class TopProductNetUnitsDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as TopProductPerformance).netUnitsSold, (a as TopProductPerformance).netUnitsSold)
}
