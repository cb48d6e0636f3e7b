package com.evvetro.pos.data.local.constant

/**
 * String codes for a sale's status.
 */
object SaleStatuses {
    const val COMPLETED = "COMPLETED"
    const val CANCELLED = "CANCELLED"
    const val REFUNDED = "REFUNDED"
    const val PARTIALLY_RETURNED = "PARTIALLY_RETURNED"

    /** Legacy spelling, read as the same fact as [PARTIALLY_RETURNED]. */
    const val LEGACY_PARTIALLY_REFUNDED = "PARTIALLY_REFUNDED"

    /**
     * Exact, case-sensitive match with no trimming, so "partially_returned" returns false.
     */
    fun isPartiallyReturned(value: String?): Boolean =
        value == PARTIALLY_RETURNED || value == LEGACY_PARTIALLY_REFUNDED
}
