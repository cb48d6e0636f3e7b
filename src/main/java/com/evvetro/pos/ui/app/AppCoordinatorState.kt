package com.evvetro.pos.ui.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.repository.AuthSession

/**
 * Compose-observable state for the app coordinator. Every field is backed by mutableStateOf, so
 * any write recomposes the composables that read it. The services carry the back history that
 * goBack and navigate work through.
 */
internal class AppCoordinatorState(private val services: AppServices) {
    var destination: AppDestination by mutableStateOf<AppDestination>(AppDestination.Loading)

    var setupBusy by mutableStateOf(false)
    var setupError by mutableStateOf<String?>(null)
    var setupInfo by mutableStateOf<String?>(null)
    var pendingSetupClaim by mutableStateOf<CloudClaim?>(null)
    var pendingVerificationEmail by mutableStateOf<String?>(null)
    var pendingVerificationPassword by mutableStateOf<String?>(null)

    var loginBusy by mutableStateOf(false)
    var loginError by mutableStateOf<String?>(null)
    var signedInBusinessId by mutableStateOf<String?>(null)

    var showExitConfirmation by mutableStateOf(false)
    var lockBusy by mutableStateOf(false)
    var lockError by mutableStateOf<String?>(null)
    var passwordChangeBusy by mutableStateOf(false)
    var passwordChangeError by mutableStateOf<String?>(null)

    /**
     * Replaces the whole destination, so whatever screen was showing gives way to Home for this
     * session.
     */
    fun home(session: AuthSession) {
        destination = AppDestination.Home(session)
    }

    // Back from a workspace: the previous screen in the history, or Home when there is none.
    fun goBack() {
        destinationSession(destination)?.let { session -> navigateBackOrHome(this, services, session) }
    }

    fun navigate(destination: AppDestination) = navigateWithHistory(this, services, destination)

    // Replaces the signed-in session in the runtime store and in the current destination.
    fun updateSession(change: (AuthSession) -> AuthSession) {
        val session = destinationSessionIncludingHome(destination) ?: return
        val updated = change(session)
        services.runtime.activate(updated, restoringActivity = true)
        destination = destination.withSession(updated)
    }
}
