package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.updateAccountBranch
import org.json.JSONObject

suspend fun CloudSyncRepository.updateBusinessBranch(
    businessOwner: Boolean,
    businessId: String,
    branchId: String,
    branchName: String,
    status: String
): BranchAdministrationActionResult {
    if (!businessOwner) {
        return BranchAdministrationActionResult.Error(
            "Only the Business Owner can change branch settings."
        )
    }

    val connection = connectionStore.connection(businessId)
        ?: return BranchAdministrationActionResult.Error(
            "Connect this business to EvveTro Cloud first."
        )

    if (!isNetworkAvailable()) {
        return BranchAdministrationActionResult.Error(
            "Internet is required to update a branch."
        )
    }

    val session = accountSessionForOnline(businessId, connection)
        ?: return BranchAdministrationActionResult.Error(
            "Sign in with the Business Owner cloud account before changing branch lifecycle settings."
        )

    return try {
        val response = api.updateAccountBranch(
            accessToken = session.accessToken,
            branchId = branchId,
            branchName = branchName,
            status = status,
            baseUrlOverride = connection.baseUrl
        )

        val rawBranch = response.optJSONObject("branch")
        // A missing "branch" key is parsed as an empty object, so the parser's null result
        // produces the invalid-branch error.
        val remoteBranch = parseManagedBranch(rawBranch ?: JSONObject())
            ?: return BranchAdministrationActionResult.Error(
                "EvveTro Cloud returned an invalid branch."
            )

        // Local catalog changes only after the cloud call and parse succeed, and only for the
        // returned branch.
        branchAccessRepository.applyCloudBranchCatalog(
            businessId = businessId,
            branches = listOf(remoteBranch)
        )

        BranchAdministrationActionResult.Success(
            branch = remoteBranch,
            message = "Branch updated successfully."
        )
    } catch (error: Exception) {
        BranchAdministrationActionResult.Error(
            error.message ?: "Could not update branch."
        )
    }
}
