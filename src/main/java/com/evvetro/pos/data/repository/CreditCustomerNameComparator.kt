package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * previous decides first; only rows it rates equal fall through to customerName order, ignoring
 * case.
 */
class CreditCustomerNameComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        val firstName = (a as ReportCreditRow).customerName.lowercase()
        val secondName = (b as ReportCreditRow).customerName.lowercase()
        return compareValues(firstName, secondName)
    }
}
