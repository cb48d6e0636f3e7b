package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Newest occurredAt first; an element that is not a ReportReturnRow throws ClassCastException.
 */
class ReturnRowOccurredAtDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportReturnRow).occurredAt, (a as ReportReturnRow).occurredAt)
}
