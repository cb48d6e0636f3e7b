package com.evvetro.pos.ui.app

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import com.evvetro.pos.ui.auth.AdministratorRecoveryScreen
import com.evvetro.pos.ui.auth.RequiredPasswordChangeScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Offline sign-in with the business email and the administrator PIN.
private fun loginSubmitAction(
    state: AppCoordinatorState,
    scope: CoroutineScope,
    services: AppServices,
    email: String,
    adminPin: String,
) {
    if (state.loginBusy) return
    when {
        email.isBlank() -> state.loginError = "Enter the business account email used during the last verified online sign-in."
        adminPin.isBlank() -> state.loginError = "Enter the administrator PIN to continue offline."
        else -> {
            // Busy is set before the coroutine starts, so a second tap in the meantime hits the
            // guard above and cannot start a second sign-in.
            state.loginBusy = true
            state.loginError = null
            scope.launch {
                try {
                    loginSignIn(services, email, state, adminPin)
                } catch (e: Exception) {
                    state.loginError = e.message
                } finally {
                    // Runs on success and failure alike, so the form never stays locked after an
                    // exception.
                    state.loginBusy = false
                }
            }
        }
    }
}

private fun loginSendResetAction(
    state: AppCoordinatorState,
    scope: CoroutineScope,
    services: AppServices,
    login: AppDestination.Login,
    email: String,
) {
    if (email.isBlank()) {
        state.loginError = "Enter your business account email first."
    } else {
        scope.launch {
            loginPasswordReset(services, email, state, login)
        }
    }
}

private fun loginRecoveryAction(
    scope: CoroutineScope,
    services: AppServices,
    state: AppCoordinatorState,
    login: AppDestination.Login,
    recoveryChannel: String,
) {
    scope.launch {
        loginRecoveryReset(services, recoveryChannel, state, login)
    }
}

private fun loginSelectAction(
    scope: CoroutineScope,
    services: AppServices,
    state: AppCoordinatorState,
    businessId: String,
    username: String,
) {
    scope.launch {
        // The recovery screen opens only for an eligible last administrator.
        loginRecoveryEligibility(services, businessId, username, state)
    }
}

@Composable
private fun AdministratorRecoveryDestination(
    current: AppDestination.AdministratorRecovery,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    // Reloads the known businesses and goes back to the login screen with an optional message.
    fun returnToLogin(message: String?) {
        scope.launch {
            // Reloaded on every return, so the login list reflects the current businesses.
            val businesses = services.auth.bootstrap().businesses
            state.loginError = null
            state.destination = AppDestination.Login(businesses, current.username, message)
        }
    }
    // System back behaves like returning with no message.
    BackHandler { returnToLogin(null) }
    AdministratorRecoveryScreen(
        current.businessId,
        current.username,
        services.recovery,
        ::returnToLogin,
    )
}

@Composable
private fun RequiredPasswordChangeDestination(
    current: AppDestination.RequiredPasswordChange,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    RequiredPasswordChangeScreen(
        current.session,
        state.passwordChangeBusy,
        state.passwordChangeError,
        { newPassword ->
            if (!state.passwordChangeBusy) {
                // Same busy guard as sign-in: repeated submits while a change is running are
                // ignored.
                state.passwordChangeBusy = true
                state.passwordChangeError = null
                scope.launch {
                    try {
                        requiredPasswordChangeSubmit(services, current, newPassword, state)
                    } catch (e: Exception) {
                        state.passwordChangeError = e.message
                    } finally {
                        state.passwordChangeBusy = false
                    }
                }
            }
        },
        {
            // Leaving the forced change drops the session and returns to login.
            state.passwordChangeBusy = false
            state.passwordChangeError = null
            // The session is cleared and the business id reset before the reload, so nothing
            // signed-in survives while the login list loads.
            services.runtime.clear(current.session)
            state.signedInBusinessId = null
            scope.launch {
                val businesses = services.auth.bootstrap().businesses
                state.loginError = null
                state.destination = AppDestination.Login(businesses, current.session.username, null)
            }
        },
    )
}
