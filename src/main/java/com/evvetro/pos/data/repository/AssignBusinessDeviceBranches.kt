package com.evvetro.pos.data.repository

/**
 * The checks run in a fixed order: owner, cloud connection, network, then online session. Branch
 * input is validated only after all of these pass.
 */
suspend fun CloudSyncRepository.assignBusinessDeviceBranches(
    businessOwner: Boolean,
    businessId: String,
    branchIds: Set<String>,
    primaryBranchId: String,
    deviceId: String
): BranchDeviceAssignmentResult {
    if (!businessOwner) return BranchDeviceAssignmentResult.Error("Only the Business Owner can reassign branch devices.")
    val connection = connectionStore.connection(businessId)
        ?: return BranchDeviceAssignmentResult.Error("Connect this business to EvveTro Cloud first.")
    if (!isNetworkAvailable()) return BranchDeviceAssignmentResult.Error("Internet is required to reassign a device.")
    val session = accountSessionForOnline(businessId, connection)
        ?: return BranchDeviceAssignmentResult.Error("Sign in with the Business Owner cloud account before reassigning devices.")
    // Trims IDs, drops blank ones and de-duplicates, so " A", "A" and "" become {"A"}.
    val selected = branchIds.map { it.trim() }.filter { it.isNotBlank() }.toSet()
    val primary = primaryBranchId.trim()
    if (selected.isEmpty()) return BranchDeviceAssignmentResult.Error("A device must keep at least one active branch.")
    if (primary !in selected) return BranchDeviceAssignmentResult.Error("The primary branch must also be selected for device access.")
    return try {
        api.assignAccountDeviceBranches(
            session.accessToken, deviceId, selected, primary, connection.baseUrl
        )
        // The local assignment is replaced only after the cloud call returns without throwing. A
        // failed call leaves local branch access unchanged.
        branchAccessRepository.replaceDeviceBranches(businessId, deviceId, selected, primary)
        BranchDeviceAssignmentResult.Success("Device branch access updated successfully.")
    } catch (error: Exception) {
        BranchDeviceAssignmentResult.Error(error.message ?: "Could not update device branch access.")
    }
}
