package com.evvetro.pos.data.repository

import org.json.JSONObject

internal class CreateBusinessBranchAction(
    private val businessOwner: Boolean,
    private val repository: CloudSyncRepository,
    private val businessId: String,
    private val branchName: String
) {
    /**
     * Checks run in this order, so a signed-out owner is told to sign in before an empty name is
     * reported.
     */
    suspend operator fun invoke(): BranchAdministrationActionResult {
            if (!businessOwner) {
                return BranchAdministrationActionResult.Error("Only the Business Owner can create branches.")
            }
            val connection = repository.connectionStore.connection(businessId)
                ?: return BranchAdministrationActionResult.Error("Connect this business to Northwind Cloud first.")
            if (!repository.isNetworkAvailable()) {
                return BranchAdministrationActionResult.Error("Internet is required to create a branch.")
            }
            val accountSession = repository.accountSessionForOnline(businessId, connection)
                ?: return BranchAdministrationActionResult.Error("Sign in with the Business Owner cloud account before creating a branch.")
            val name = branchName.trim()
            // Length is counted after trimming, so " a " is rejected.
            if (name.length < 2) {
                return BranchAdministrationActionResult.Error("Branch name must contain at least 2 characters.")
            }
            return try {
                val created = repository.api.createAccountBranch(
                    accountSession.accessToken,
                    name,
                    connection.baseUrl
                )
                // A missing "branch" object becomes an empty one, so parseManagedBranch decides
                // validity and a null result yields an error.
                val branchPayload = created.optJSONObject("branch") ?: JSONObject()
                val managed = repository.parseManagedBranch(branchPayload)
                    ?: return BranchAdministrationActionResult.Error("Northwind Cloud returned an invalid branch.")
                // Only the newly created branch is passed here.
                repository.branchAccessRepository.applyCloudBranchCatalog(businessId, listOf(managed))
                BranchAdministrationActionResult.Success(managed, "Branch created successfully.")
            } catch (error: Exception) {
                BranchAdministrationActionResult.Error(error.message ?: "Could not create branch.")
            }
    }
}
