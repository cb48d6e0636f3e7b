/*
 * Creates a branch under the session's business, shows the repository's result message, then
 * starts the branch management refresh.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAdministrationActionResult
import com.evvetro.pos.data.repository.BranchAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun createBusinessBranchAndRefresh(
    repository: CloudSyncRepository,
    session: AuthSession,
    name: String,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    snapshot: MutableState<BranchAdministrationSnapshot?>,
) {
    // Success and Error both supply the message, so the outcome is shown before the refresh is
    // called.
    setBusinessBranchManagementMessage(
        message,
        when (
            val result = repository.createBusinessBranch(
                session.businessId,
                name,
                session.isBusinessOwner,
            )
        ) {
            is BranchAdministrationActionResult.Success -> result.message
            is BranchAdministrationActionResult.Error -> result.message
        },
    )
    // Called after every attempt, whether or not the branch was created.
    businessBranchManagementRefresh(
        scope,
        loading,
        repository,
        session,
        snapshot,
        message,
    )
}
