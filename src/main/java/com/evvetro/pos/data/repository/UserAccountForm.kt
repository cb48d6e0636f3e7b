/*
 * Carries one user account's editable fields as a single immutable value.
 */
package com.evvetro.pos.data.repository

/**
 * Callers must pass the business, name, username, role and active flag; the rest default to null,
 * empty strings, false or empty sets.
 */
data class UserAccountForm(
    val userId: String? = null,
    val businessId: String,
    val displayName: String,
    val username: String,
    val role: String,
    val isActive: Boolean,
    val password: String = "",
    val pin: String = "",
    val clearPin: Boolean = false,
    val unlockAccount: Boolean = false,
    val permissions: Set<String> = emptySet(),
    val branchIds: Set<String> = emptySet(),
    val approvalUsername: String = "",
    val approvalCredential: String = "",
    val approvalReason: String = "",
)
