package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.repository.CloudSyncResult
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.data.repository.SetupResult
import com.evvetro.pos.data.repository.TenantReplacementResult
import com.evvetro.pos.ui.auth.LoginScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Ends one of two ways. A blocked tenant or a failed setup sets setupError. Otherwise the user
 * lands on Login and pendingSetupClaim is cleared. A cloud sync failure never stops the user
 * reaching login.
 */
internal suspend fun applyFirstRunClaim(
    state: AppCoordinatorState,
    services: AppServices,
    claim: CloudClaim,
    cloudForm: SetupForm,
) {
    // Checked before any local write, so a blocked tenant leaves local data untouched and
    // pendingSetupClaim kept for another try.
    val tenant = services.cloud.prepareTenantReplacement(claim.cloudBusinessId)
    if (tenant is TenantReplacementResult.Blocked) {
        state.setupError = tenant.message
        return
    }
    // The claim's business already exists locally, so no business is created and the claim
    // attaches to the existing id.
    if (tenant is TenantReplacementResult.SameTenant) {
        val sync = services.cloud.attachFirstRunClaim(tenant.localBusinessId, claim)
        val bootstrap = services.auth.bootstrap()
        // A sync failure is shown as info only; login proceeds either way.
        val message = if (sync is CloudSyncResult.Success) sync.message else "Cloud sync will retry from Settings."
        state.pendingSetupClaim = null
        state.destination = AppDestination.Login(bootstrap.businesses, infoMessage = message)
        return
    }

    when (val result = services.auth.createInitialSetup(cloudForm)) {
        is SetupResult.Success -> {
            val sync = services.cloud.attachFirstRunClaim(result.business.id, claim)
            state.pendingSetupClaim = null
            val message = when (sync) {
                is CloudSyncResult.Success -> "Premium business connected. ${sync.message}"
                is CloudSyncResult.Error -> "Business connected. Cloud sync will retry from Settings: ${sync.message}"
            }
            // Read after the claim is attached, so the list is loaded after both writes.
            val bootstrap = services.auth.bootstrap()
            state.destination = AppDestination.Login(bootstrap.businesses, result.username, message)
        }

        is SetupResult.Error -> state.setupError = result.message
    }
}

@Composable
private fun LoginDestination(
    login: AppDestination.Login,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    LoginScreen(
        businesses = login.businesses,
        suggestedUsername = login.suggestedUsername,
        loading = state.loginBusy,
        error = state.loginError,
        infoMessage = login.infoMessage,
        onLogin = { businessId, username, password ->
            if (!state.loginBusy) {
                // Set before launching so further taps fail the guard above while the attempt
                // runs.
                state.loginBusy = true
                state.loginError = null
                scope.launch { attemptLogin(services, businessId, username, password, state) }
            }
        },
        onAdminLogin = { email, password, adminPin ->
            if (!state.loginBusy) {
                state.loginBusy = true
                state.loginError = null
                scope.launch { attemptAdminLogin(services, email, password, state, adminPin) }
            }
        },
        onRecoverWithAdminPin = { email, adminPin ->
            recoverWithAdminPin(state, scope, services, email, adminPin)
        },
        onRequestRecovery = { email ->
            startRecovery(state, scope, services, login, email)
        },
        onChooseRecoveryChannel = { recoveryChannel ->
            chooseRecoveryChannel(scope, services, state, login, recoveryChannel)
        },
        onContinueWithUsername = { businessId, username ->
            continueWithUsername(scope, services, state, businessId, username)
        },
    )
}
