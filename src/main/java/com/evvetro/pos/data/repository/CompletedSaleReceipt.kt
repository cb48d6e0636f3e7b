/*
 * Record of a finished sale: amounts in minor units, payments, and optional customer and
 * receipt-security details.
 */
package com.evvetro.pos.data.repository

/**
 * The last four fields default to null, zero or empty.
 */
data class CompletedSaleReceipt(
    val saleId: String,
    val saleNumber: String,
    val totalMinor: Long,
    val paymentMethod: String,
    val amountPaidMinor: Long,
    val changeDueMinor: Long,
    val itemCount: Int,
    val completedAt: Long,
    val customerName: String? = null,
    val balanceDueMinor: Long = 0L,
    val payments: List<SalePaymentInput> = emptyList(),
    val receiptSecurity: ReceiptSecurityVerification? = null,
)
