package com.evvetro.pos.ui.app

/** Returns to the login screen, prefilled with the session's username. */
internal suspend fun requiredPasswordChangeBootstrap(
    services: AppServices,
    state: AppCoordinatorState,
    current: AppDestination.RequiredPasswordChange,
) {
    // Unlike a successful change, the runtime session is not cleared and no message is set.
    val bootstrap = services.auth.bootstrap()
    state.destination = AppDestination.Login(
        businesses = bootstrap.businesses,
        suggestedUsername = current.session.username,
    )
}
