/*
 * Immutable value bundling cloud identifiers and key with branch, business and license details.
 */
package com.evvetro.pos.data.cloud

/**
 * Omitted optional strings become empty, and accountSession defaults to null.
 */
data class CloudClaim(
    val baseUrl: String,
    val cloudBusinessId: String,
    val deviceId: String,
    val apiKey: String,
    val branchId: String = "",
    val branchName: String = "",
    val businessName: String,
    val ownerName: String = "",
    val businessPhone: String = "",
    val businessEmail: String = "",
    val businessAddress: String = "",
    val licenseExpiresAt: String,
    val accountSession: PremiumAccountSession? = null
)
