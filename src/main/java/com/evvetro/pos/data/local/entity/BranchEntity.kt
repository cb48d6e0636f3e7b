package com.evvetro.pos.data.local.entity

/** A branch of a business; table `branches`. */
data class BranchEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val status: String,
    val isDefault: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
)
