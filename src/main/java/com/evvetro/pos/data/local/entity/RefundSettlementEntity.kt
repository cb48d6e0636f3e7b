/*
 * Records one refund settlement against a return, with the amount as a Long; sync state starts as
 * PENDING and branch id as empty.
 */
package com.evvetro.pos.data.local.entity

data class RefundSettlementEntity(
    val id: String,
    val businessId: String,
    val returnId: String,
    val settlementType: String,
    val paymentMethod: String? = null,
    val amountMinor: Long,
    val referenceNumber: String? = null,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val branchId: String = ""
)
