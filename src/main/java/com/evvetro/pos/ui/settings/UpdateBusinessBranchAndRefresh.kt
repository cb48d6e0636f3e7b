/*
 * Renames an existing branch by its id, shows the repository's result message, then starts the
 * branch management refresh with the same states.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAdministrationActionResult
import com.evvetro.pos.data.repository.BranchAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudManagedBranch
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun updateBusinessBranchAndRefresh(
    repository: CloudSyncRepository,
    session: AuthSession,
    branch: CloudManagedBranch,
    name: String,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    snapshot: MutableState<BranchAdministrationSnapshot?>,
) {
    // Only the id, the new name and the owner flag are given. Passing isBusinessOwner by name lets
    // the parameters left out, such as status, keep their defaults, so a rename leaves the branch
    // status untouched in this request.
    setBusinessBranchManagementMessage(
        message,
        when (
            val result = repository.updateBusinessBranch(
                session.businessId,
                branch.id,
                name,
                isBusinessOwner = session.isBusinessOwner,
            )
        ) {
            is BranchAdministrationActionResult.Success -> result.message
            is BranchAdministrationActionResult.Error -> result.message
        },
    )
    // Runs after success or error alike.
    businessBranchManagementRefresh(
        scope,
        loading,
        repository,
        session,
        snapshot,
        message,
    )
}
