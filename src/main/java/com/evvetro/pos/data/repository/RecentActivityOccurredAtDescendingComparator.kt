package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Newest occurredAt first, by comparing the occurredAt of b against that of a.
 */
class RecentActivityOccurredAtDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportActivity).occurredAt, (a as ReportActivity).occurredAt)
}
