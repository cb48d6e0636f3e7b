package com.evvetro.pos.data.local.entity

/** One payment toward a sale; table `sale_payments`. */
data class SalePaymentEntity(
    val id: String,
    val saleId: String,
    val businessId: String,
    val paymentMethod: String,
    val amountMinor: Long,
    val referenceNumber: String? = null,
    val createdAt: Long,
    val syncState: String = "PENDING",
)
