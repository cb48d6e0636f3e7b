package com.evvetro.pos.data.local.entity

/** The business this install serves; table `businesses`. New rows start with syncState PENDING. */
data class BusinessEntity(
    val id: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val address: String? = null,
    val currencyCode: String,
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
)
