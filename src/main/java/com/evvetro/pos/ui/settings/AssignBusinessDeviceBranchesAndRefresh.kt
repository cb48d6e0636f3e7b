/*
 * Assigns a device to a set of branches with one of them marked primary, shows the repository's
 * reply as the branch management message, then starts a branch management refresh with the same
 * states. The message is written before the refresh call. The refresh runs whether the assignment
 * returned Success or Error.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAdministrationSnapshot
import com.evvetro.pos.data.repository.BranchDeviceAssignmentResult
import com.evvetro.pos.data.repository.BranchManagedDevice
import com.evvetro.pos.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun assignBusinessDeviceBranchesAndRefresh(
    repository: CloudSyncRepository,
    session: AuthSession,
    device: BranchManagedDevice,
    branchIds: Set<String>,
    primaryBranchId: String,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    snapshot: MutableState<BranchAdministrationSnapshot?>,
) {
    // Both result kinds carry a message, so the user sees the outcome either way.
    setBusinessBranchManagementMessage(
        message,
        when (
            val result = repository.assignBusinessDeviceBranches(
                session.businessId,
                device.deviceId,
                branchIds,
                primaryBranchId,
                session.isBusinessOwner,
            )
        ) {
            is BranchDeviceAssignmentResult.Success -> result.message
            is BranchDeviceAssignmentResult.Error -> result.message
        },
    )
    // Runs after a failed assignment as well as a successful one.
    businessBranchManagementRefresh(
        scope,
        loading,
        repository,
        session,
        snapshot,
        message,
    )
}
