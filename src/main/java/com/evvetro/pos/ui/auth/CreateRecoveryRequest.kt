/*
 * Starts emergency recovery by asking the repository for a new request for the given business and
 * username. On success it stores the returned RecoveryRequestState and a status message pointing
 * the user to online or signed offline authorization. A failure sets only the error message, and
 * busy is cleared in both cases.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.RecoveryRequestState
import com.evvetro.pos.data.repository.RecoveryResult

internal suspend fun createRecoveryRequest(
    repository: EmergencyRecoveryRepository,
    businessId: String,
    username: String,
    request: MutableState<RecoveryRequestState?>,
    status: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    when (val result = repository.createRequest(businessId, username)) {
        is RecoveryResult.Success -> {
            request.value = result.value
            status.value = "Recovery request created. Authorize it online or use the signed offline fallback."
        }
        is RecoveryResult.Error -> error.value = result.message
    }
    busy.value = false
}
