package com.evvetro.pos.data.local.constant

object PaymentMethods {
    const val CASH = "CASH"
    const val MOMO = "MOMO"
    const val CARD = "CARD"
    const val BANK_TRANSFER = "BANK_TRANSFER"
    const val STORE_CREDIT = "STORE_CREDIT"
    const val CREDIT = "CREDIT"
    const val SPLIT = "SPLIT"
    const val OTHER = "OTHER"

    /**
     * OTHER appears only in customerPaymentMethods, and CREDIT and SPLIT only in supported; the
     * checkout and initial-credit sets hold the same five codes.
     */
    val supported = listOf(CASH, MOMO, CARD, BANK_TRANSFER, STORE_CREDIT, CREDIT, SPLIT)
    val customerPaymentMethods = listOf(CASH, MOMO, CARD, BANK_TRANSFER, OTHER)
    val checkoutSplitMethods = setOf(CASH, MOMO, CARD, BANK_TRANSFER, STORE_CREDIT)
    val creditInitialMethods = setOf(CASH, MOMO, CARD, BANK_TRANSFER, STORE_CREDIT)
}
