package com.evvetro.pos.data.repository

/**
 * Private to this file; name is never null, the other fields may be.
 */
private data class NormalizedCustomerFields(
    val name: String,
    val phone: String?,
    val email: String?,
    val address: String?,
    val note: String?,
)
