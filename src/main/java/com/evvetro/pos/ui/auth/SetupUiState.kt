package com.evvetro.pos.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.repository.SetupForm

private class SetupUiState {
    var mode by mutableStateOf(InitialSetupMode.CHOOSE)

    var form by mutableStateOf(SetupForm())

    var showPassword by mutableStateOf(false)
    var showConfirmPassword by mutableStateOf(false)
    var showPin by mutableStateOf(false)
    var accountEmail by mutableStateOf("")
    var accountPassword by mutableStateOf("")
    var showAccountPassword by mutableStateOf(false)
    var verificationCode by mutableStateOf("")

    /**
     * Switching to either of these modes clears the typed password, confirmation and PIN. Other
     * modes keep them.
     */
    fun choose(mode: InitialSetupMode) {
        if (mode == InitialSetupMode.NEW_BUSINESS || mode == InitialSetupMode.CONNECT_CLOUD) {
            form = form.copy(
                password = "",
                confirmPassword = "",
                pin = "",
            )
        }
        this.mode = mode
    }

    /**
     * Prefills the business fields from the claim but keeps an admin name or username already
     * typed. A blank business name falls back to cloudBusinessId, and a blank username becomes
     * "admin".
     */
    fun applyExistingClaim(claim: CloudClaim) {
        accountPassword = ""
        form =
            form.copy(
                businessName = claim.businessName.ifBlank { claim.cloudBusinessId },
                businessPhone = claim.businessPhone,
                businessEmail = claim.businessEmail,
                businessAddress = claim.businessAddress,
                adminName = form.adminName.ifBlank { claim.ownerName },
                username = form.username.ifBlank { "admin" },
                password = "",
                confirmPassword = "",
                pin = "",
            )
        mode = InitialSetupMode.CONNECT_LOCAL_ADMIN
    }

    /**
     * Clears both passwords and the PIN, so they are not shown again after another choice is made.
     */
    fun backToChoices() {
        accountPassword = ""
        form =
            form.copy(
                password = "",
                confirmPassword = "",
                pin = "",
            )
        mode = InitialSetupMode.CHOOSE
    }
}
