/*
 * Outcome of loading branch administration data: either a full snapshot or an error message.
 */
package com.evvetro.pos.data.repository

sealed interface BranchAdministrationResult {
    data class Success(val snapshot: BranchAdministrationSnapshot) : BranchAdministrationResult
    data class Error(val message: String) : BranchAdministrationResult
}
