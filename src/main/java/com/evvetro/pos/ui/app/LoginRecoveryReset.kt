package com.evvetro.pos.ui.app

/** Requests a unified staff password reset through the given recovery channel. */
internal suspend fun loginRecoveryReset(
    services: AppServices,
    recoveryChannel: String,
    state: AppCoordinatorState,
    current: AppDestination.Login,
) {
    // No failure branch: the returned message is always shown on the login screen.
    val message = services.auth.requestUnifiedStaffPasswordReset(recoveryChannel)
    state.loginError = null
    state.destination = current.copy(infoMessage = message)
}
