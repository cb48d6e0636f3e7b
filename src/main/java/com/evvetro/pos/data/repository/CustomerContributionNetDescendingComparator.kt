package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Highest netSalesMinor first, because firstValue is read from b rather than a.
 */
class CustomerContributionNetDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val firstValue = (b as CustomerContributionPerformance).netSalesMinor
        val secondValue = (a as CustomerContributionPerformance).netSalesMinor
        return compareValues(firstValue, secondValue)
    }
}
