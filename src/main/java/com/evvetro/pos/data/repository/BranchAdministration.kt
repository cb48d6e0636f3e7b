package com.evvetro.pos.data.repository

import org.json.JSONArray
import org.json.JSONObject

suspend fun CloudSyncRepository.branchAdministration(
    businessOwner: Boolean,
    businessId: String
): BranchAdministrationResult {
    if (!businessOwner) return BranchAdministrationResult.Error("Only the Business Owner can manage business branches.")
    val connection = connectionStore.connection(businessId)
        ?: return BranchAdministrationResult.Error("Connect this business to EvveTro Cloud first.")
    // A stored account session is required even on the offline path. Its email is used for the
    // offline trust lookup.
    val trustedSession = connectionStore.accountSession(businessId)
        ?: return BranchAdministrationResult.Error("Sign in with the Business Owner cloud account to manage branches.")
    // Offline still returns Success with the local catalog. "trusted" is true only while offline
    // trust exists for the session's account email.
    if (!isNetworkAvailable()) {
        val localCatalog = branchAccessRepository.allBranches(businessId).map {
            CloudManagedBranch(
                id = it.id,
                name = it.name,
                status = it.status,
                isDefault = it.isDefault
            )
        }
        val offlineTrusted = connectionStore.offlineAccountTrust(
            businessId,
            trustedSession.accountEmail
        ) != null
        return BranchAdministrationResult.Success(
            BranchAdministrationSnapshot(
                branches = localCatalog,
                trusted = offlineTrusted,
                cloudSynchronized = false,
                message = if (offlineTrusted) {
                    "Offline: showing the local branch catalog."
                } else {
                    "Offline Business Owner trust has expired; showing the local branch catalog read-only."
                }
            )
        )
    }
    val session = accountSessionForOnline(businessId, connection)
        ?: return BranchAdministrationResult.Error("Sign in with the Business Owner cloud account to manage branches.")
    return try {
        val payload = api.listAccountBranches(session.accessToken, connection.baseUrl)
        // Missing "branches", "devices" or "users" arrays are treated as empty lists. A missing
        // "rules" object is treated as empty.
        val cloudBranches = parseManagedBranches(payload.optJSONArray("branches") ?: JSONArray())
        val cloudDevices = parseManagedDevices(payload.optJSONArray("devices") ?: JSONArray())
        val cloudUsers = parseManagedUsers(payload.optJSONArray("users") ?: JSONArray())
        val rules = payload.optJSONObject("rules") ?: JSONObject()
        // The local catalog is overwritten only after parsing succeeded. A throw here also lands
        // in the local fallback below.
        branchAccessRepository.applyCloudBranchCatalog(businessId, cloudBranches)
        BranchAdministrationResult.Success(
            BranchAdministrationSnapshot(
                branches = cloudBranches,
                trusted = true,
                cloudSynchronized = true,
                message = "Branch catalog and access roster synchronized with EvveTro Cloud.",
                devices = cloudDevices,
                users = cloudUsers,
                policyMaxBranches = rules.optInt("max_branches", 5).coerceAtLeast(1),
                policyDevicesPerBranch = rules.optInt("default_devices_per_branch", 3).coerceAtLeast(1)
            )
        )
    } catch (error: Exception) {
        // Any failure still returns Success with the local catalog, trusted = true, and no devices
        // or users.
        val localCatalog = branchAccessRepository.allBranches(businessId).map {
            CloudManagedBranch(
                id = it.id,
                name = it.name,
                status = it.status,
                isDefault = it.isDefault
            )
        }
        BranchAdministrationResult.Success(
            BranchAdministrationSnapshot(
                branches = localCatalog,
                trusted = true,
                cloudSynchronized = false,
                message = error.message ?: "Cloud refresh failed; showing the local branch catalog."
            )
        )
    }
}
