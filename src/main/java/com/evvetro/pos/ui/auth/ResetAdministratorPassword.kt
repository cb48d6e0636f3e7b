/*
 * Performs the password reset step: the repository resets the administrator using the current
 * request, its approved authorization and the entered temporary password.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.RecoveryAuthorization
import com.evvetro.pos.data.repository.RecoveryRequestState
import com.evvetro.pos.data.repository.RecoveryResult

internal suspend fun resetAdministratorPassword(
    repository: EmergencyRecoveryRepository,
    current: RecoveryRequestState,
    approved: RecoveryAuthorization,
    onBackToLogin: (String) -> Unit,
    temporaryPassword: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // On success the returned string goes to onBackToLogin rather than into state, so navigation
    // is left to the caller. On failure only the error is set.
    when (val result = repository.resetAdministrator(current, approved, temporaryPassword.value)) {
        is RecoveryResult.Success -> onBackToLogin(result.value)
        is RecoveryResult.Error -> error.value = result.message
    }
    busy.value = false
}
