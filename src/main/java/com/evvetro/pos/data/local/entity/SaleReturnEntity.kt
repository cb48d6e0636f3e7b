/*
 * Holds one return recorded against a sale as an immutable data class, with its refund and amount
 * fields kept as whole-number Long values.
 */
package com.evvetro.pos.data.local.entity

/**
 * Fields with defaults start a return as PENDING and COMPLETED, with zero amounts, no approver or
 * refund reference, and an empty branchId.
 */
data class SaleReturnEntity(
    val id: String,
    val businessId: String,
    val saleId: String,
    val returnNumber: String,
    val returnType: String,
    val refundMethod: String,
    val refundAmountMinor: Long,
    val reason: String,
    val createdByUserId: String,
    val occurredAt: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val subtotalMinor: Long = 0L,
    val discountMinor: Long = 0L,
    val taxMinor: Long = 0L,
    val financialStatus: String = "COMPLETED",
    val approvedByUserId: String? = null,
    val refundReference: String? = null,
    val creditReversalMinor: Long = 0L,
    val settledRefundMinor: Long = 0L,
    val storeCreditMinor: Long = 0L,
    val branchId: String = "",
)
