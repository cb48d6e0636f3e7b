package com.evvetro.pos.data.repository

/** User-configurable receipt template settings. */
data class ReceiptPreferences(
    val title: String = "SALES RECEIPT",
    val footerMessage: String = "Thank you for your business.",
    val showAddress: Boolean = true,
    val showPhone: Boolean = true,
    val showEmail: Boolean = false,
    val showCashier: Boolean = true,
    val showCustomer: Boolean = true,
    val showPaymentReference: Boolean = true,
    val showUnitBreakdown: Boolean = true,
    /** Intro text for digital receipts; may contain the {business} placeholder. */
    val digitalReceiptIntro: String = "Thank you for shopping with {business}. Here is your receipt.",
    val digitalUseCustomerPhone: Boolean = true,
    /** Default country calling code for phone numbers. */
    val defaultCountryCode: String = "+233",
    /** WhatsApp target selection; defaults to "auto". */
    val whatsAppTarget: String = "auto",
)
