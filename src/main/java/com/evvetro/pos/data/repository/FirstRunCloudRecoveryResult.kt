/*
 * First-run cloud recovery outcome: an authorization with claim, connection and backups, or an
 * error message.
 */
package com.evvetro.pos.data.repository

sealed interface FirstRunCloudRecoveryResult {
    data class Success(val authorization: FirstRunCloudRecoveryAuthorization) : FirstRunCloudRecoveryResult
    data class Error(val message: String) : FirstRunCloudRecoveryResult
}
