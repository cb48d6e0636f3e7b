/*
 * Sealed outcome of resolving a trusted offline account: Success holds its business, email and
 * timestamps, Error only a message.
 */
package com.evvetro.pos.data.repository

sealed interface TrustedOfflineAccountResult {
    data class Success(
        val localBusinessId: String,
        val accountEmail: String,
        val offlineGraceExpiresAt: Long,
        val lastOnlineVerifiedAt: Long,
    ) : TrustedOfflineAccountResult
    data class Error(val message: String) : TrustedOfflineAccountResult
}
