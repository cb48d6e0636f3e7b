/*
 * Describes one payment as a method string, an amountMinor value and an optional reference number.
 */
package com.evvetro.pos.data.repository

data class SalePaymentInput(
    val paymentMethod: String,
    val amountMinor: Long,
    val referenceNumber: String? = null,
)
