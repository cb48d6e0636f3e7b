/*
 * Submits the mandatory new password. On failure it stays on the change screen and shows an error.
 * On success it ends the session and returns to login with a confirmation. Both branches reset
 * passwordChangeBusy.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.RequiredPasswordChangeResult

/** Completes the mandatory password change without clearing the session before success. */
internal suspend fun requiredPasswordChangeSubmit(
    services: AppServices,
    current: AppDestination.RequiredPasswordChange,
    newPassword: String,
    state: AppCoordinatorState,
) {
    when (val result = services.auth.completeRequiredPasswordChange(current.session, newPassword)) {
        is RequiredPasswordChangeResult.Error -> {
            state.passwordChangeError = result.message
            state.passwordChangeBusy = false
        }
        RequiredPasswordChangeResult.Success -> {
            // The session is cleared only after the password change succeeds.
            services.runtime.clear(current.session)
            state.signedInBusinessId = null
            // The business list is loaded after the session is cleared, while the old session
            // object is still used for the suggested username.
            val bootstrap = services.auth.bootstrap()
            state.loginError = null
            state.destination = AppDestination.Login(
                businesses = bootstrap.businesses,
                suggestedUsername = current.session.username,
                infoMessage = "Password changed successfully. Sign in again with your new password.",
            )
            state.passwordChangeBusy = false
        }
    }
}
