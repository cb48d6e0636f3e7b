/*
 * Models a profile-apply outcome as either Success, with the preset and the applied and preserved
 * counts, or Error with a message.
 */
package com.evvetro.pos.data.repository

sealed interface BusinessProfileApplyResult {
    data class Success(
        val profile: BusinessProfilePreset,
        val appliedCount: Int,
        val preservedCount: Int
    ) : BusinessProfileApplyResult

    data class Error(val message: String) : BusinessProfileApplyResult
}
