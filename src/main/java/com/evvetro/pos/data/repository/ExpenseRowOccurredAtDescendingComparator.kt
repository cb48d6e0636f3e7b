package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Latest occurredAt first; b and a are swapped to reverse the order.
 */
class ExpenseRowOccurredAtDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportExpenseRow).occurredAt, (a as ReportExpenseRow).occurredAt)
}
