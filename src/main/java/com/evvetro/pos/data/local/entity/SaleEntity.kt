/*
 * Holds one sale as an immutable data class with its amounts, payment, status, timestamps and sync
 * state; defaults let callers omit discount, change, tax, cost, profit, customer and note.
 */
package com.evvetro.pos.data.local.entity

/**
 * Every money field is a Long count of minor units, so amounts stay whole numbers.
 */
data class SaleEntity(
    val id: String,
    val businessId: String,
    val saleNumber: String,
    val cashierUserId: String,
    val subtotalMinor: Long,
    val discountMinor: Long = 0,
    val totalMinor: Long,
    val paymentMethod: String,
    val amountPaidMinor: Long,
    /** Cash returned to the customer. */
    val changeDueMinor: Long = 0,
    val status: String,
    val note: String? = null,
    val completedAt: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val customerId: String? = null,
    val taxMinor: Long = 0,
    val totalCostMinor: Long = 0,
    val grossProfitMinor: Long = 0,
    val branchId: String = "",
)
