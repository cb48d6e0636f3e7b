package com.evvetro.pos.data.local.entity

/** A customer; table `customers`. Money fields are Long minor-unit amounts. */
data class CustomerEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val address: String? = null,
    val note: String? = null,
    val creditLimitMinor: Long = 0,
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
    val branchId: String = "",
)
