/*
 * Verifies a signed offline token against the current recovery request through the repository,
 * then writes the outcome into Compose state. On success it stores the granted
 * RecoveryAuthorization and a status message; on failure it sets only the error message.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.RecoveryAuthorization
import com.evvetro.pos.data.repository.RecoveryRequestState
import com.evvetro.pos.data.repository.RecoveryResult

internal suspend fun authorizeRecoveryOffline(
    repository: EmergencyRecoveryRepository,
    current: RecoveryRequestState,
    offlineToken: MutableState<String>,
    authorization: MutableState<RecoveryAuthorization?>,
    status: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // The token is read once, here, so any later edit to offlineToken does not affect this check.
    when (val result = repository.authorizeOffline(current, offlineToken.value)) {
        is RecoveryResult.Success -> {
            authorization.value = result.value
            status.value = "Signed offline authorization verified. The restricted reset scope is now active."
        }
        is RecoveryResult.Error -> error.value = result.message
    }
    // Runs after either branch, so busy ends false whether the token was accepted or rejected.
    busy.value = false
}
