package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Breaks the ties left by previous with larger grossProfitMinor first, because b is read before a.
 */
class CustomerContributionGrossProfitDescendingComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstValue = (b as CustomerContributionPerformance).grossProfitMinor
        val secondValue = (a as CustomerContributionPerformance).grossProfitMinor
        return compareValues(firstValue, secondValue)
    }
}
