/*
 * Reports whether recovery may proceed, with a message and optional user identity that defaults to
 * empty.
 */
package com.evvetro.pos.data.repository

data class RecoveryEligibility(
    val allowed: Boolean,
    val message: String,
    val userId: String = "",
    val username: String = ""
)
