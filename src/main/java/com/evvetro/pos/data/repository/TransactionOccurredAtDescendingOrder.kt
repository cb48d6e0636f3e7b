package com.evvetro.pos.data.repository

/** Orders transaction rows newest first. */
internal class TransactionOccurredAtDescendingOrder<T> : Comparator<T> {
    /**
     * Comparing o2 to o1 puts newest first; rows must be ReportTransactionRow.
     */
    override fun compare(o1: T, o2: T): Int =
        (o2 as ReportTransactionRow).occurredAt.compareTo((o1 as ReportTransactionRow).occurredAt)
}
