package com.evvetro.pos.data.repository

import kotlin.comparisons.compareValues

/**
 * Only ties from previous reach paymentMethod, which is compared ascending without lowercasing.
 */
class PaymentActivityPaymentMethodComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = previous.compare(a, b)
        if (first != 0) return first
        return compareValues(
            (a as ReportPaymentActivityRow).paymentMethod,
            (b as ReportPaymentActivityRow).paymentMethod
        )
    }
}
