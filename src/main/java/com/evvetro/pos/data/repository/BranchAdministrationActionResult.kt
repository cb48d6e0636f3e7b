/*
 * Outcome of one branch action: a branch with a message, or an error message.
 */
package com.evvetro.pos.data.repository

sealed interface BranchAdministrationActionResult {
    data class Success(val branch: CloudManagedBranch, val message: String) : BranchAdministrationActionResult
    data class Error(val message: String) : BranchAdministrationActionResult
}
