/*
 * Signs an owner or administrator in through a cloud account, then requires the local
 * administrator PIN before opening the business. The steps are cloud login, mapping the account to
 * a local business, and checking the PIN. Only after these does it apply preferences, activate the
 * session and restore the last saved route. Each failure writes loginError, clears loginBusy and
 * returns; once a local business is known, a failure also discards the cloud account session.
 */
package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.CloudAccountLoginResult
import com.evvetro.pos.data.repository.LoginResult

internal suspend fun signInWithCloudAccount(
    services: AppServices,
    email: String,
    password: String,
    adminPin: String,
    state: AppCoordinatorState,
) {
    val accountResult = services.cloud.loginPremiumAccount(email, password)
    if (accountResult is CloudAccountLoginResult.Error) {
        state.loginError = accountResult.message
        state.loginBusy = false
        return
    }
    val accountSession = (accountResult as CloudAccountLoginResult.Success).session
    // A null result means no local business on this installation is linked to the cloud account.
    // Sign-in stops here, before any PIN check.
    val localBusinessId = services.cloud.resolveLocalBusinessForAccount(accountSession)
    if (localBusinessId == null) {
        state.loginError = "This business account is not connected to this POS installation."
        state.loginBusy = false
        return
    }
    // A blank PIN is rejected without calling verification. The cloud session already opened for
    // this business is discarded first.
    if (adminPin.isBlank()) {
        services.cloud.discardPremiumAccountSession(localBusinessId)
        state.loginError = "Enter the administrator PIN to complete owner/admin sign-in."
        state.loginBusy = false
        return
    }
    // The PIN is checked against the resolved local business together with the cloud account's
    // email. An Error here also discards the cloud session.
    val adminResult = services.auth.verifyCloudAdminPin(localBusinessId, adminPin, accountSession.accountEmail, false, null)
    if (adminResult is LoginResult.Error) {
        services.cloud.discardPremiumAccountSession(localBusinessId)
        state.loginError = adminResult.message
        state.loginBusy = false
        return
    }
    val success = adminResult as LoginResult.Success
    services.settings.applyRuntimeBusinessPreferences(success.session.businessId)
    services.runtime.activate(success.session)
    // There is no required-password-change branch in this flow, so a successful PIN check always
    // goes to the restored destination.
    val target = AppRestoreTarget(
        services.settings.lastNavigationRoute(success.session.businessId, success.session.userId),
    )
    services.runtime.rememberTarget(target)
    services.runtime.clearNavigationHistory()
    state.signedInBusinessId = success.session.businessId
    state.destination = restoreDestination(
        session = success.session,
        target = target,
        modules = services.settings.modulePreferences(success.session.businessId),
    )
    state.loginBusy = false
}
