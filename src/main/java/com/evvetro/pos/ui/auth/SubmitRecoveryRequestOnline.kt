/*
 * Submits the current recovery request online through the repository. On success the repository's
 * returned text is shown directly as the status message; on failure its error message is set. Busy
 * is cleared once the call returns.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.RecoveryRequestState
import com.evvetro.pos.data.repository.RecoveryResult

internal suspend fun submitRecoveryRequestOnline(
    repository: EmergencyRecoveryRepository,
    current: RecoveryRequestState,
    status: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    when (val result = repository.submitOnline(current)) {
        is RecoveryResult.Success -> {
            status.value = result.value
        }
        is RecoveryResult.Error -> error.value = result.message
    }
    busy.value = false
}
