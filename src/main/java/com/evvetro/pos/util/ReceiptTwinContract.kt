/*
 * Groups fixed heading texts as const values that hold no instance state and can be used in
 * annotations and when branches.
 */
package com.evvetro.pos.util

/**
 * Receipt titles and the reprint marker.
 */
object ReceiptTwinContract {
    const val REPRINT_MARKER = "*** REPRINT ***"
    const val DEFAULT_TITLE = "SALES RECEIPT"
    const val RETURN_TITLE = "RETURN / REFUND RECEIPT"
    const val CREDIT_PAYMENT_TITLE = "CREDIT PAYMENT"
    const val PURCHASE_TITLE = "STOCK RECEIVING"
}
