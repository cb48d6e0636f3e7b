/*
 * Holds a named expense category per business; new entries default to active and PENDING sync.
 */
package com.evvetro.pos.data.local.entity

data class ExpenseCategoryEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING"
)
