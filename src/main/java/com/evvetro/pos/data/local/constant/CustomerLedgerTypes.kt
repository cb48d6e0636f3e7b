package com.evvetro.pos.data.local.constant

/**
 * String codes for kinds of customer ledger entries.
 */
object CustomerLedgerTypes {
    const val CREDIT_SALE = "CREDIT_SALE"
    const val PAYMENT = "PAYMENT"
    const val ADJUSTMENT = "ADJUSTMENT"
    const val REFUND_CREDIT_REVERSAL = "REFUND_CREDIT_REVERSAL"
}
