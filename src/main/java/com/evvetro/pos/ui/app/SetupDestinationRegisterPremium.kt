package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.SetupForm

internal class SetupDestinationRegisterPremium(
    private val state: AppCoordinatorState,
    private val services: AppServices,
    private val form: SetupForm,
) {
    suspend operator fun invoke() {
        registerPremiumBusiness(state, services, form)
        // Cleared once registration returns, whatever result it recorded in state.
        state.setupBusy = false
    }
}
