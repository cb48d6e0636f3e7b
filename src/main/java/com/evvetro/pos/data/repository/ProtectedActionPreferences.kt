package com.evvetro.pos.data.repository

/** Settings for protected actions; every option is on by default. */
data class ProtectedActionPreferences(
    val exportRequiresAdmin: Boolean = true,
    val requireSupervisorCredential: Boolean = true,
    val requireReason: Boolean = true,
)
