package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Ascending stockStatus order; InventoryProductNameComparator can wrap this to break ties.
 */
class InventoryStockStatusComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ReportInventoryRow).stockStatus, (b as ReportInventoryRow).stockStatus)
}
