package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Largest outstandingMinor first, by comparing b against a.
 */
class SupplierRowOutstandingDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportSupplierRow).outstandingMinor, (a as ReportSupplierRow).outstandingMinor)
}
