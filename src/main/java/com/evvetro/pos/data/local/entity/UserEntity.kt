/*
 * Holds one user account as immutable values: password and optional PIN hashes, failed-login and
 * lockout fields, cloud verifier salt, hash and iteration count, and creation, update and sync
 * markers.
 */
package com.evvetro.pos.data.local.entity

/**
 * Omitted arguments give an active account with zero failed attempts, credentialState LOCAL and
 * syncState PENDING.
 */
data class UserEntity(
    val id: String,
    val businessId: String,
    val username: String,
    val displayName: String,
    val passwordHash: String,
    val pinHash: String? = null,
    val role: String,
    val isActive: Boolean = true,
    val lastLoginAt: Long? = null,
    val failedLoginAttempts: Int = 0,
    val lastFailedLoginAt: Long? = null,
    val lockedUntil: Long? = null,
    val credentialState: String = "LOCAL",
    val cloudRecordId: String? = null,
    val cloudCredentialAuthority: String = "local_transition",
    val cloudPasswordVersion: Int = 0,
    val cloudMustChangePassword: Boolean = false,
    val cloudVerifierSaltHex: String? = null,
    val cloudVerifierHashHex: String? = null,
    val cloudVerifierIterations: Int = 0,
    val cloudVerifierExpiresAt: Long? = null,
    val cloudVerifiedAt: Long? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
)
