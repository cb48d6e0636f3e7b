package com.evvetro.pos.data.local.constant

/**
 * String codes for the kinds of sale return.
 */
object SaleReturnTypes {
    const val CANCEL = "CANCEL"
    const val REFUND = "REFUND"
    const val EXCHANGE = "EXCHANGE"
}
