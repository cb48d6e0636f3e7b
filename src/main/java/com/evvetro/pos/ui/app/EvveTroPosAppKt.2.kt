package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.SaveableStateHolder
import kotlinx.coroutines.CoroutineScope

// Picks which destination screen to show for the current app state.
@Composable
private fun AppRouter(
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
    saveableStateHolder: SaveableStateHolder
) {
    // Any destination not matched below falls to LoggedInDestination, the only branch given
    // saveableStateHolder; binding destination lets each is-branch pass its smart-cast subtype.
    when (val destination = state.destination) {
        // Loading is still handed state.loginError.
        AppDestination.Loading -> LoadingScreen(state.loginError)
        AppDestination.Setup -> SetupDestination(state, services, scope)
        is AppDestination.Login -> LoginDestination(destination, state, services, scope)
        is AppDestination.AdministratorRecovery -> AdministratorRecoveryDestination(destination, state, services, scope)
        is AppDestination.RequiredPasswordChange -> RequiredPasswordChangeDestination(destination, state, services, scope)
        is AppDestination.Locked -> LockedDestination(destination, state, services, scope)
        else -> LoggedInDestination(destination, state, services, scope, saveableStateHolder)
    }
}
