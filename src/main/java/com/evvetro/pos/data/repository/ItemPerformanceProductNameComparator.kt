package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * The result of previous stands unless it is 0; then productName ascending, ignoring case.
 */
class ItemPerformanceProductNameComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstName = (a as ReportItemPerformanceRow).productName.lowercase()
        val secondName = (b as ReportItemPerformanceRow).productName.lowercase()
        return compareValues(firstName, secondName)
    }
}
