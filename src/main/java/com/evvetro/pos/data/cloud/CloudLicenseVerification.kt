/*
 * Groups six strings from a license check: plan, status, expiry, verification time, and business
 * and device status.
 */
package com.evvetro.pos.data.cloud

data class CloudLicenseVerification(
    val plan: String,
    val status: String,
    val expiresAt: String,
    val verifiedAt: String,
    val businessStatus: String,
    val deviceStatus: String,
)
