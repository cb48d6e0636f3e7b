/*
 * Holds one paused sale's header as an immutable value record: cashier, optional customer, payment
 * and discount settings, totals and status timestamps.
 */
package com.evvetro.pos.data.local.entity

/**
 * Amounts are Long values; taxMinor and branchId take defaults when omitted, and customerId, note
 * and resumedAt may be null.
 */
data class HeldSaleEntity(
    val id: String,
    val businessId: String,
    val holdNumber: String,
    val cashierUserId: String,
    val customerId: String?,
    val paymentMethod: String,
    val discountMode: String,
    val discountValueText: String,
    val subtotalMinor: Long,
    val discountMinor: Long,
    val taxMinor: Long = 0,
    val totalMinor: Long,
    val note: String?,
    val status: String,
    val heldAt: Long,
    val expiresAt: Long,
    val resumedAt: Long?,
    val branchId: String = ""
)
