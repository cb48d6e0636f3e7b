package com.evvetro.pos.data.local.constant

/** Closed set of return settlement types. */
object ReturnSettlementTypes {
    const val REFUND = "REFUND"
    const val CREDIT_REVERSAL = "CREDIT_REVERSAL"
    const val STORE_CREDIT = "STORE_CREDIT"

    /**
     * Set lookups are exact and case-sensitive. No normalization happens here.
     */
    val supported = setOf(REFUND, CREDIT_REVERSAL, STORE_CREDIT)
}
