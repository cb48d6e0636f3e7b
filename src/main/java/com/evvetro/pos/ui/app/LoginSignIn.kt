/*
 * Signs in to a business through a cloud account: it finds the trusted offline business for the
 * email, verifies the admin PIN against it, then activates the session and restores the last
 * route. Each failure sets loginError, clears loginBusy and returns early, so the later steps run
 * only when both lookups succeed.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.TrustedOfflineAccountResult

/** Resolves the trusted offline business for the account, then verifies the administrator PIN against it. */
internal suspend fun loginSignIn(
    services: AppServices,
    email: String,
    state: AppCoordinatorState,
    adminPin: String,
) {
    val recovered = when (val resolved = services.cloud.resolveTrustedOfflineBusinessForAccount(email)) {
        is TrustedOfflineAccountResult.Error -> {
            state.loginError = resolved.message
            state.loginBusy = false
            return
        }
        is TrustedOfflineAccountResult.Success -> resolved
    }
    val result = when (val verified = services.auth.verifyCloudAdminPin(
        recovered.localBusinessId,
        adminPin,
        recovered.accountEmail,
        true,
        recovered.offlineGraceExpiresAt,
    )) {
        is LoginResult.Error -> {
            state.loginError = verified.message
            state.loginBusy = false
            return
        }
        is LoginResult.Success -> verified
    }
    // Business preferences are applied before the session is activated and before module
    // preferences are read to build the destination.
    services.settings.applyRuntimeBusinessPreferences(result.session.businessId)
    services.runtime.activate(result.session)
    val target = AppRestoreTarget(services.settings.lastNavigationRoute(result.session.businessId, result.session.userId))
    services.runtime.rememberTarget(target)
    // Sign-in starts from a clean navigation history while still restoring the last route.
    services.runtime.clearNavigationHistory()
    state.signedInBusinessId = result.session.businessId
    state.destination = restoreDestination(
        result.session,
        target,
        services.settings.modulePreferences(result.session.businessId),
    )
    // loginBusy is also reset on success, after the destination has been set.
    state.loginBusy = false
}
