package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.repository.CloudFirstRunClaimResult
import com.evvetro.pos.data.repository.PremiumAccountRegistrationResult
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.ui.auth.SetupScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The setup destination screen wires its callbacks to the premium business registration, verification
// and sign-in flows, plus the helpers those flows use.

@Composable
private fun SetupDestination(
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    SetupScreen(
        setupBusy = state.setupBusy,
        setupError = state.setupError,
        setupInfo = state.setupInfo,
        backup = services.backup,
        cloud = services.cloud,
        pendingCloudClaim = state.pendingSetupClaim,
        pendingVerificationEmail = state.pendingVerificationEmail,
        pendingVerificationPassword = state.pendingVerificationPassword,
        onPremiumRegistration = { form ->
            if (!state.setupBusy) {
                // Clears an earlier claim first, so a new registration attempt never carries a
                // stale claim forward.
                state.pendingSetupClaim = null
                // Holds the first failing rule's message, or null when the form passes; only null
                // starts the network call.
                state.setupError = validatePremiumRegistration(form)
                state.setupInfo = null
                if (state.setupError == null) {
                    // Set before launching, so a second tap while the request runs is ignored by
                    // the setupBusy guard.
                    state.setupBusy = true
                    scope.launch {
                        registerPremiumBusiness(state, services, form)
                        state.setupBusy = false
                    }
                }
            }
        },
        onVerifyPremiumEmail = { email, password, code ->
            if (!state.setupBusy) {
                state.setupError = null
                state.setupInfo = null
                state.setupBusy = true
                scope.launch {
                    when (val result = services.cloud.verifyEmailAndCompleteFirstRunClaim(email, password, code)) {
                        is CloudFirstRunClaimResult.Error -> {
                            state.setupError = result.message
                            state.setupBusy = false
                        }
                        is CloudFirstRunClaimResult.Success -> {
                            // Once a claim is held, the stored email and password are no longer
                            // needed and are dropped.
                            state.pendingSetupClaim = result.claim
                            state.pendingVerificationEmail = null
                            state.pendingVerificationPassword = null
                            state.setupInfo = "Business Owner verified. Finish this device's local administrator setup."
                            state.setupBusy = false
                        }
                    }
                }
            }
        },
        onPremiumSignIn = { accountEmail, accountPassword ->
            if (!state.setupBusy) {
                state.setupError = null
                state.setupInfo = null
                state.pendingSetupClaim = null
                // Blank credentials are rejected locally, before any network request.
                if (accountEmail.isBlank() || accountPassword.isBlank()) {
                    state.setupError = "Enter the EvveTro business account email and password."
                } else {
                    state.setupBusy = true
                    scope.launch {
                        signInPremiumBusiness(state, services, accountEmail, accountPassword)
                        state.setupBusy = false
                    }
                }
            }
        },
        onCompleteSetup = { claim, form ->
            if (!state.setupBusy) {
                // Business details always come from the verified cloud claim, overriding whatever
                // the form holds; a blank claim name falls back to the cloud business id.
                val setupForm = form.copy(
                    businessName = claim.businessName.ifBlank { claim.cloudBusinessId },
                    businessPhone = claim.businessPhone,
                    businessEmail = claim.businessEmail,
                    businessAddress = claim.businessAddress
                )
                state.setupError = services.auth.validateInitialSetup(setupForm)
                state.setupInfo = null
                if (state.setupError == null) {
                    state.setupBusy = true
                    scope.launch {
                        when (services.cloud.completeFirstRunClaim(claim, setupForm)) {
                            is CloudFirstRunClaimResult.Error -> {
                                // Any failure discards the claim and the stored verification
                                // credentials, so the user has to enter the business account again
                                // rather than retry the same claim.
                                state.setupError = "EvveTro Cloud claim no longer matched the account. Enter the business account again."
                                state.pendingSetupClaim = null
                                state.pendingVerificationEmail = null
                                state.pendingVerificationPassword = null
                                state.setupBusy = false
                            }
                            is CloudFirstRunClaimResult.Success -> state.onSetupComplete()
                        }
                    }
                }
            }
        },
        onStartOver = {
            if (!state.setupBusy) {
                // Ignored while busy, so a running request cannot repopulate state after it has
                // been reset.
                state.pendingSetupClaim = null
                state.pendingVerificationEmail = null
                state.pendingVerificationPassword = null
                state.setupError = null
                state.setupInfo = null
            }
        },
        onExit = {
            state.showExitConfirmation = true
        }
    )
}

private fun validatePremiumRegistration(form: SetupForm): String? {
    // Length is measured after trimming, so "A" and " B " both fail and "Al" passes.
    if (form.businessName.trim().length < 2) return "Enter a valid business name."
    if (form.adminName.trim().length < 2) return "Enter the business owner's name."
    // Only checks that an "@" is present; the cloud service decides whether the address is usable.
    if (!form.businessEmail.contains("@")) return "Enter a valid account email address."
    // The password policy message takes priority over the mismatch message.
    UserSecurityPolicy.validatePassword(form.password, "Account password")?.let { return it }
    if (form.password != form.confirmPassword) return "The account passwords do not match."
    return null
}

private suspend fun registerPremiumBusiness(
    state: AppCoordinatorState,
    services: AppServices,
    form: SetupForm
) {
    when (val result = services.cloud.registerPremiumBusinessAccount(
        businessName = form.businessName,
        businessAdminName = form.adminName,
        businessPhone = form.businessPhone,
        businessAddress = form.businessAddress,
        businessEmail = form.businessEmail,
        password = form.password
    )) {
        is PremiumAccountRegistrationResult.Success -> {
            // The email is trimmed but the password is kept exactly as typed, so the later
            // verification step signs in with the same credentials used to register.
            state.pendingVerificationEmail = form.businessEmail.trim()
            state.pendingVerificationPassword = form.password
            state.setupInfo = if (result.verificationSent) {
                "${result.businessName} (${result.businessId}) was created. Enter the 6-digit code sent to the Business Owner email."
            } else {
                "${result.businessName} (${result.businessId}) was created, but verification delivery is not configured yet. Use the verification link/code after email delivery is available."
            }
        }
        is PremiumAccountRegistrationResult.Error -> state.setupError = result.message
    }
}

private suspend fun signInPremiumBusiness(
    state: AppCoordinatorState,
    services: AppServices,
    accountEmail: String,
    accountPassword: String
) {
    when (val result = services.cloud.signInFirstRunPremiumAccount(accountEmail, accountPassword)) {
        is CloudFirstRunClaimResult.Error -> state.setupError = result.message
        is CloudFirstRunClaimResult.Success -> {
            state.pendingSetupClaim = result.claim
            state.setupInfo = "Business owner verified. Finish the local administrator setup for this device."
        }
    }
}
