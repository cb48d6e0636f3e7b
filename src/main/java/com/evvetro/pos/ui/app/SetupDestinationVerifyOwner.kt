/*
 * Verifies the Business Owner email with the given password and code through the cloud service,
 * then writes the outcome into the shared coordinator state. An error result stores its message as
 * setupError. A success clears the pending credentials, keeps the returned claim as
 * pendingSetupClaim and sets an info message.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.CloudFirstRunClaimResult

internal class SetupDestinationVerifyOwner(
    private val services: AppServices,
    private val email: String,
    private val password: String,
    private val code: String,
    private val state: AppCoordinatorState,
) {
    suspend operator fun invoke() {
        val result = services.cloud.verifyPremiumOwnerEmailAndConnect(email, password, code)
        when (result) {
            is CloudFirstRunClaimResult.Error -> {
                state.setupError = result.message
            }

            is CloudFirstRunClaimResult.Success -> {
                // The pending email and password are cleared only on success, so an error leaves
                // them in state.
                state.pendingVerificationEmail = null
                state.pendingVerificationPassword = null
                state.pendingSetupClaim = result.claim
                state.setupInfo = "Business Owner email verified. Finish the local administrator setup for this device."
            }
        }
        // setupBusy is reset after either result, but not if the verify call throws.
        state.setupBusy = false
    }
}
