/*
 * Holds one purchase from a supplier, with money kept as Long minor units and a sync state that
 * starts as PENDING unless another is given.
 */
package com.evvetro.pos.data.local.entity

data class PurchaseEntity(
    val id: String,
    val businessId: String,
    val supplierId: String,
    val supplierName: String,
    val purchaseNumber: String,
    val invoiceNumber: String? = null,
    val totalMinor: Long,
    val amountPaidMinor: Long,
    val paymentMethod: String,
    val note: String? = null,
    val receivedAt: Long,
    val createdByUserId: String,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val branchId: String = ""
)
