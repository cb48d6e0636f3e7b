/*
 * Activates or deactivates a branch through the same updateBusinessBranch call used for renames,
 * shows the result message, then starts the branch management refresh.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAdministrationActionResult
import com.evvetro.pos.data.repository.BranchAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudManagedBranch
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun updateBusinessBranchStatusAndRefresh(
    deactivate: Boolean,
    repository: CloudSyncRepository,
    session: AuthSession,
    branch: CloudManagedBranch,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    snapshot: MutableState<BranchAdministrationSnapshot?>,
) {
    // Only status is sent, by name, so the omitted name keeps its default. For example, deactivate
    // = true sends "inactive" and false sends "active". Either result kind supplies the message.
    setBusinessBranchManagementMessage(
        message,
        when (
            val result = repository.updateBusinessBranch(
                session.businessId,
                branch.id,
                status = if (deactivate) "inactive" else "active",
                isBusinessOwner = session.isBusinessOwner,
            )
        ) {
            is BranchAdministrationActionResult.Success -> result.message
            is BranchAdministrationActionResult.Error -> result.message
        },
    )
    // The refresh follows every attempt, including failed ones.
    businessBranchManagementRefresh(
        scope,
        loading,
        repository,
        session,
        snapshot,
        message,
    )
}
