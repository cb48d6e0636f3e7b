/*
 * Approval outcome: Approved carries the user's id, username, display name and role, while Error
 * carries a message.
 */
package com.evvetro.pos.data.repository

sealed interface SupervisorApprovalResult {
    data class Approved(
        val userId: String,
        val username: String,
        val displayName: String,
        val role: String
    ) : SupervisorApprovalResult

    data class Error(val message: String) : SupervisorApprovalResult
}
