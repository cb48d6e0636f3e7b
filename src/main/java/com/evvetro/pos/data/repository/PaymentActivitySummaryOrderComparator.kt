package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * The lowest rank found in order sorts first.
 */
class PaymentActivitySummaryOrderComparator<T>(
    private val order: Map<String, Int>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Summary types missing from the order map sort with rank 9
        val aOrder = (a as ReportPaymentActivityRow).summaryType
            .let { key -> order[key] ?: 9 }
        val bOrder = (b as ReportPaymentActivityRow).summaryType
            .let { key -> order[key] ?: 9 }
        // Every unknown type ties at 9, so mapped ranks above 9 sort after them.
        return compareValues(aOrder, bOrder)
    }
}
