/*
 * Immutable snapshot of a signed-in user: business, identity, role, permission set, password and
 * offline-trust expiries, and branch access and viewing scope; the only behaviour is the
 * permission check below.
 */
package com.evvetro.pos.data.repository

data class AuthSession(
    val businessId: String,
    val businessName: String,
    val userId: String,
    val username: String,
    val displayName: String,
    val role: String,
    val permissions: Set<String> = emptySet(),
    val mustChangePassword: Boolean = false,
    val temporaryPasswordExpiresAt: Long? = null,
    val isBusinessOwner: Boolean = false,
    val businessWideBranchAccess: Boolean = false,
    val visibleBranchIds: Set<String> = emptySet(),
    val operationalBranchIds: Set<String> = emptySet(),
    val activeBranchId: String = "",
    val branchViewScope: String = "branch",
    val viewBranchId: String = "",
    val loginMethod: String = "password",
    val offlineTrustExpiresAt: Long? = null
) {
    /**
     * The ADMIN role matches case-insensitively and bypasses the set, so "admin" passes any check;
     * role "Cashier" with permissions {"sales"} gives can("sales") true, can("refund") false.
     */
    fun can(permission: String): Boolean = role.equals("ADMIN", true) || permissions.contains(permission)
}
