/*
 * Signs a user into one business with username and password, then moves the coordinator state to
 * the next screen. A login error is copied into state. A success applies that business's runtime
 * preferences, activates the session and records a restore target. It then routes either to the
 * required password change or to the destination rebuilt from the user's last saved route.
 * loginBusy is cleared on both the error and success paths.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.LoginResult

@Suppress("LongParameterList")
internal suspend fun signInToBusiness(
    services: AppServices,
    businessId: String,
    username: String,
    password: String,
    state: AppCoordinatorState,
) {
    val result = services.auth.login(
        businessId = businessId,
        username = username,
        password = password,
    )
    if (result is LoginResult.Error) {
        state.loginError = result.message
        state.loginBusy = false
        return
    }
    val success = result as LoginResult.Success
    services.settings.applyRuntimeBusinessPreferences(success.session.businessId)
    // In this case the session is activated, but signedInBusinessId stays null. The remembered
    // target is the fixed password-change step instead of a saved route.
    if (success.session.mustChangePassword) {
        services.runtime.activate(success.session)
        services.runtime.rememberTarget(AppRestoreTarget("password_change"))
        state.signedInBusinessId = null
        state.passwordChangeError = null
        state.destination = AppDestination.RequiredPasswordChange(success.session)
    } else {
        services.runtime.activate(success.session)
        val target = AppRestoreTarget(
            services.settings.lastNavigationRoute(
                businessId = success.session.businessId,
                userId = success.session.userId,
            ),
        )
        services.runtime.rememberTarget(target)
        // Navigation history is emptied after the new target is remembered, so the signed-in user
        // starts with no back stack.
        services.runtime.clearNavigationHistory()
        state.signedInBusinessId = success.session.businessId
        state.destination = restoreDestination(
            session = success.session,
            target = target,
            modules = services.settings.modulePreferences(success.session.businessId),
        )
    }
    state.loginBusy = false
}
