package com.evvetro.pos.util

import java.util.Locale

/**
 * Role gate for approving a return; acceptsRole passes everyone when enforceRole is false or role
 * is blank.
 */
data class ReturnApprovalRule(
    val required: Boolean = true,
    val credentialRequired: Boolean = true,
    val enforceRole: Boolean = true,
    /** Minimum role, rank-compared; ADMIN satisfies a MANAGER gate. */
    val role: String = "MANAGER",
    val legacy: Boolean = true,
    val error: String? = null,
) {
    fun acceptsRole(actual: String): Boolean {
        if (!enforceRole || role.isBlank()) return true
        // An unknown actual role ranks 0, so it fails any enforced gate; ADMIN (30) >= MANAGER
        // (20) passes.
        val rank = mapOf("CASHIER" to 10, "MANAGER" to 20, "ADMIN" to 30)
        // An unknown required role ranks above every known role.
        return (rank[actual.uppercase(Locale.ROOT)] ?: 0) >= (rank[role.uppercase(Locale.ROOT)] ?: 10000)
    }

    /**
     * For a return outside the return window, a rule that does not require
     * approval is turned into one that does (without credential or role
     * checks), unless the requester is an ADMIN.
     */
    fun forWindowOverride(outside: Boolean, requesterRole: String = ""): ReturnApprovalRule =
        if (outside && !required && !requesterRole.equals("ADMIN", ignoreCase = true)) {
            // copy keeps role and error unchanged.
            copy(required = true, credentialRequired = false, enforceRole = false, legacy = false)
        } else this
}
