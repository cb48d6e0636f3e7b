/*
 * Holds one supplier ledger entry as an immutable value, so changes go through copy and equality
 * compares all seventeen fields.
 */
package com.evvetro.pos.data.local.entity

/**
 * Callers must pass only the eight fields without defaults; syncState starts as PENDING and
 * balanceAfterMinor as zero.
 */
data class SupplierLedgerEntryEntity(
    val id: String,
    val businessId: String,
    val supplierId: String,
    val entryType: String,
    val amountMinor: Long,
    val paymentMethod: String? = null,
    val referenceType: String? = null,
    val referenceId: String? = null,
    val note: String? = null,
    val createdByUserId: String,
    val occurredAt: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val purchaseId: String? = null,
    val referenceNumber: String? = null,
    val balanceAfterMinor: Long = 0,
    val branchId: String = ""
)
