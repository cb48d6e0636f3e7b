package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Rows equal under previous are ordered by productName ascending, ignoring case.
 */
class InventoryProductNameComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstProduct = (a as ReportInventoryRow).productName.lowercase()
        val secondProduct = (b as ReportInventoryRow).productName.lowercase()
        return compareValues(firstProduct, secondProduct)
    }
}
