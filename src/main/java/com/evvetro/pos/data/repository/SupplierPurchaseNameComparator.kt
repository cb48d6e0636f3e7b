package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Suppliers tied under previous are ordered by supplierName ignoring case, so names differing only
 * in case still tie.
 */
class SupplierPurchaseNameComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstName = (a as SupplierPurchasePerformance).supplierName.lowercase()
        val secondName = (b as SupplierPurchasePerformance).supplierName.lowercase()
        return compareValues(firstName, secondName)
    }
}
