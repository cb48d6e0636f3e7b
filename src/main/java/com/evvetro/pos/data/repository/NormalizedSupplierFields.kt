package com.evvetro.pos.data.repository

/**
 * Only name is non-null; every other supplier field may be absent.
 */
private data class NormalizedSupplierFields(
    val name: String,
    val phone: String?,
    val email: String?,
    val address: String?,
    val contactPerson: String?,
    val note: String?,
)
