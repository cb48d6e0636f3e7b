/*
 * Holds one signed-in account's tokens, IDs and expiry times; the online-verification and
 * offline-grace times are Longs, the other expiries are strings.
 */
package com.evvetro.pos.data.cloud

data class StoredAccountSession(
    val accessToken: String,
    val refreshToken: String,
    val accountId: String,
    val accountEmail: String,
    val businessId: String,
    val expiresAt: String,
    val refreshExpiresAt: String,
    val subscriptionExpiresAt: String,
    val lastOnlineVerifiedAt: Long,
    val offlineGraceExpiresAt: Long,
)
