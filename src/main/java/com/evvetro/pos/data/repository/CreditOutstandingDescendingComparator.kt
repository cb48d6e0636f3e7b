package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Largest outstandingMinor first; an element that is not a ReportCreditRow throws
 * ClassCastException.
 */
class CreditOutstandingDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportCreditRow).outstandingMinor, (a as ReportCreditRow).outstandingMinor)
}
