package com.evvetro.pos.data.repository

/**
 * Sealed, so a when over Success and Error needs no else branch.
 */
private sealed interface PaymentResolution {
    data class Success(val payments: List<SalePaymentInput>) : PaymentResolution
    data class Error(val message: String) : PaymentResolution
}
