package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Falls back to supplierName, ignoring case, only when previous returns 0.
 */
class SupplierRowNameComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstName = (a as ReportSupplierRow).supplierName.lowercase()
        val secondName = (b as ReportSupplierRow).supplierName.lowercase()
        return compareValues(firstName, secondName)
    }
}
