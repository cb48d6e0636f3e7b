/*
 * Closed set of tenant replacement outcomes; Blocked carries a message, SameTenant carries a local
 * business id.
 */
package com.evvetro.pos.data.repository

sealed interface TenantReplacementResult {
    data object Ready : TenantReplacementResult
    data class Blocked(val message: String) : TenantReplacementResult
    data class SameTenant(val localBusinessId: String) : TenantReplacementResult
    data object Replaced : TenantReplacementResult
}
