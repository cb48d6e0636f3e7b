package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Largest totalMinor first, by comparing b against a.
 */
class ExpenseCategoryTotalDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ExpenseCategoryPerformance).totalMinor, (a as ExpenseCategoryPerformance).totalMinor)
}
