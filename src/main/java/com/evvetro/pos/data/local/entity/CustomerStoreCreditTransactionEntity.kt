/*
 * Holds one store-credit change for a customer, optionally tied to a return or a sale.
 */
package com.evvetro.pos.data.local.entity

/**
 * Unless given, syncState starts as PENDING and branchId as an empty string.
 */
data class CustomerStoreCreditTransactionEntity(
    val id: String,
    val businessId: String,
    val customerId: String,
    val returnId: String? = null,
    val saleId: String? = null,
    val transactionType: String,
    val amountDeltaMinor: Long,
    val balanceAfterMinor: Long,
    val referenceNumber: String? = null,
    val note: String? = null,
    val createdByUserId: String? = null,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val branchId: String = ""
)
