/*
 * Models a premium account registration outcome: a detailed success or an error message.
 */
package com.evvetro.pos.data.repository

sealed interface PremiumAccountRegistrationResult {
    /**
     * Whether verification is required and whether it was sent are reported as separate flags.
     */
    data class Success(
        val businessId: String,
        val businessName: String,
        val accountEmail: String,
        val verificationRequired: Boolean,
        val verificationSent: Boolean,
        val message: String
    ) : PremiumAccountRegistrationResult

    data class Error(val message: String) : PremiumAccountRegistrationResult
}
