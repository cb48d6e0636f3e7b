/*
 * Carries a business's id, name, phone, email and address as plain strings.
 */
package com.evvetro.pos.data.repository

data class BusinessProfileForm(
    val businessId: String,
    val name: String,
    val phone: String,
    val email: String,
    val address: String
)
