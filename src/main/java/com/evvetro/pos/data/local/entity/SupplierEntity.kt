/*
 * Holds a supplier scoped by businessId, with a required name and optional contact fields; new
 * records default to active, with sync state PENDING.
 */
package com.evvetro.pos.data.local.entity

data class SupplierEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val address: String? = null,
    val contactPerson: String? = null,
    val note: String? = null,
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
    val branchId: String = ""
)
