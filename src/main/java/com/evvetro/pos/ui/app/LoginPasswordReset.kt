/*
 * Sends a cloud password-reset request for the email and shows the result on the login screen,
 * either as an error or as an info message.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.CloudSyncResult

/**
 * Requests a password reset for the premium cloud account.
 */
internal suspend fun loginPasswordReset(
    services: AppServices,
    email: String,
    state: AppCoordinatorState,
    current: AppDestination.Login,
) {
    when (val result = services.cloud.requestPremiumAccountPasswordReset(email)) {
        is CloudSyncResult.Error -> state.loginError = result.message
        is CloudSyncResult.Success -> {
            state.loginError = null
            // Copying the current destination keeps the rest of the login screen's data and
            // changes only the info message.
            state.destination = current.copy(infoMessage = result.message)
        }
    }
}
