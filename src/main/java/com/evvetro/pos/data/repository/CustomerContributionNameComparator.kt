package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Applies previous first; only its ties are ordered by customerName ascending, so names differing
 * only in case still tie.
 */
class CustomerContributionNameComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstName = (a as CustomerContributionPerformance).customerName.lowercase()
        val secondName = (b as CustomerContributionPerformance).customerName.lowercase()
        return compareValues(firstName, secondName)
    }
}
