package com.evvetro.pos.data.repository

/**
 * Role and subscription status cached on this device; the subscription is "inactive" unless a
 * status was stored.
 */
data class CachedSession(
    val role: String,
    val subscription: String = "inactive",
)
