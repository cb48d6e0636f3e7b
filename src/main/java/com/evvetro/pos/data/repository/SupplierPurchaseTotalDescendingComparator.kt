package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Largest totalMinor first; b and a are swapped to reverse the order.
 */
class SupplierPurchaseTotalDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as SupplierPurchasePerformance).totalMinor, (a as SupplierPurchasePerformance).totalMinor)
}
