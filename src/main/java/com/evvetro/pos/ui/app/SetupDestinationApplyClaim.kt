/*
 * Applies a first-run cloud claim together with the setup form through applyFirstRunClaim, then
 * clears the shared setup-busy flag.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.repository.SetupForm

internal class SetupDestinationApplyClaim(
    private val state: AppCoordinatorState,
    private val services: AppServices,
    private val claim: CloudClaim,
    private val form: SetupForm,
) {
    suspend operator fun invoke() {
        applyFirstRunClaim(
            state = state,
            services = services,
            claim = claim,
            cloudForm = form,
        )
        // This runs only after applyFirstRunClaim returns normally, so an exception leaves
        // setupBusy true.
        state.setupBusy = false
    }
}
