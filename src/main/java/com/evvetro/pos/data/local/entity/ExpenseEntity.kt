package com.evvetro.pos.data.local.entity

/**
 * ExpenseEntity — expense record.
 *
 * `amountMinor` is the amount in minor currency units.
 */
data class ExpenseEntity(
    val id: String,
    val businessId: String,

    // Category
    val categoryId: String,
    val categoryName: String,

    // Money
    val amountMinor: Long,
    val paymentMethod: String,

    // Description & reference for audit trail
    val description: String? = null,
    val reference: String? = null,
    val note: String? = null,

    // Timestamps
    val spentAt: Long,
    val createdByUserId: String,
    val createdAt: Long,
    val updatedAt: Long,

    // Sync metadata
    val syncState: String = "PENDING",

    // Status/reversal support
    val status: String = "ACTIVE",
    val reversalOfExpenseId: String? = null,
    val reversedByUserId: String? = null,
    val reversedAt: Long? = null,
    val reversalReason: String? = null,
    val branchId: String = ""
)
