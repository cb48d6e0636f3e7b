/*
 * Checks whether the user may recover administrator access, then either opens the recovery screen
 * or shows the refusal message.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.RecoveryEligibility

internal suspend fun loginRecoveryEligibility(
    services: AppServices,
    businessId: String,
    username: String,
    state: AppCoordinatorState,
) {
    val eligibility = services.recovery.eligibility(businessId, username)
    if (eligibility.allowed) {
        state.loginError = null
        // Uses the username returned by the eligibility check, not the one that was typed.
        state.destination = AppDestination.AdministratorRecovery(businessId, eligibility.username)
    } else {
        state.loginError = eligibility.message
    }
}
