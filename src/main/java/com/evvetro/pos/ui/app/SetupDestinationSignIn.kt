package com.evvetro.pos.ui.app

internal class SetupDestinationSignIn(
    private val state: AppCoordinatorState,
    private val services: AppServices,
    private val email: String,
    private val password: String,
) {
    suspend operator fun invoke() {
        signInPremiumBusiness(state, services, email, password)
        // Cleared once sign-in returns, whatever its outcome.
        state.setupBusy = false
    }
}
