/*
 * Holds one expense entry as an immutable value; only reference and description may be null.
 */
package com.evvetro.pos.data.repository

/**
 * As a data class, equality and hashing compare all ten properties, not just id.
 */
data class ReportExpenseRow(
    val id: String,
    val occurredAt: Long,
    val categoryName: String,
    val paymentMethod: String,
    val reference: String?,
    val description: String?,
    val amountMinor: Long,
    val status: String,
    val createdBy: String,
    val note: String,
)
