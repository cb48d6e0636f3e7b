/*
 * Asks the repository whether the current recovery request has been approved online, then writes
 * the result into Compose state. On success it stores the authorization and a status message; on
 * failure it sets only the error message.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.RecoveryAuthorization
import com.evvetro.pos.data.repository.RecoveryRequestState
import com.evvetro.pos.data.repository.RecoveryResult

internal suspend fun checkRecoveryAuthorizationOnline(
    repository: EmergencyRecoveryRepository,
    current: RecoveryRequestState,
    authorization: MutableState<RecoveryAuthorization?>,
    status: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    when (val result = repository.checkOnline(current)) {
        is RecoveryResult.Success -> {
            authorization.value = result.value
            status.value = "Online authorization approved. The restricted reset scope is now active."
        }
        is RecoveryResult.Error -> error.value = result.message
    }
    // Placed after the when, so busy ends false on either result once the check returns.
    busy.value = false
}
