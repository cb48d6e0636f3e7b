package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.model.CustomerBalanceRow

/**
 * Amounts are in minor units. Because the values are Long, isReconciled's difference below 1 means
 * exact equality. The aging fields default to zero and null, so a snapshot needs no aging data.
 */
data class CreditAccountSnapshot(
    val customer: CustomerBalanceRow,
    val creditSalesMinor: Long,
    val paymentsMinor: Long,
    val reversalsMinor: Long,
    val adjustmentsMinor: Long,
    val ledgerOutstandingMinor: Long,
    val lastCreditAt: Long?,
    val lastPaymentAt: Long?,
    // Aging buckets. `ageCurrent` is 0–30 days old.
    val ageCurrentMinor: Long = 0L,
    val age31To60Minor: Long = 0L,
    val age61To90Minor: Long = 0L,
    val age90PlusMinor: Long = 0L,
    val oldestOutstandingAt: Long? = null,
    val oldestOutstandingDays: Int = 0,
) {
    /** True when the customer's displayed balance agrees with the ledger sum. */
    val isReconciled: Boolean
        get() = kotlin.math.abs(customer.balanceMinor - ledgerOutstandingMinor) < 1L
}
