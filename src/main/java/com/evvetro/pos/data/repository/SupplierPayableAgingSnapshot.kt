package com.evvetro.pos.data.repository

/**
 * Payable aging buckets in which payments are applied to the oldest unpaid
 * purchase lots first.
 */

data class SupplierPayableAgingSnapshot(
    val currentMinor: Long,
    val days31To60Minor: Long,
    val days61To90Minor: Long,
    val days90PlusMinor: Long,
    val oldestOutstandingAt: Long?,
    val oldestOutstandingDays: Int,
) {
    /**
     * This is the sum of the four buckets, so it is 0 when no lot remains unpaid.
     */
    val outstandingMinor: Long
        get() = currentMinor + days31To60Minor + days61To90Minor + days90PlusMinor
}
