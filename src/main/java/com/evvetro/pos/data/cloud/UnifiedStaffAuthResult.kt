/*
 * Builds a staff login result from a server JSON reply by reading the nested objects user,
 * identity, offline_verifier, auth_assertion and trusted_device. Any missing object is replaced by
 * an empty JSONObject, so each field falls back to the org.json defaults (empty string, false, 0)
 * instead of throwing. Branch IDs are normalized so they can be compared with the trusted branch
 * ID, and verifier parsing is handed to UnifiedOfflineVerifier.fromJson.
 */
package com.evvetro.pos.data.cloud

import java.util.Locale
import org.json.JSONObject

data class UnifiedStaffAuthResult(
    val userId: String,
    val username: String,
    val displayName: String,
    val role: String,
    val isActive: Boolean,
    val allowedPermissions: Set<String>,
    val branchIds: Set<String>,
    val trustedBusinessId: String,
    val trustedDeviceId: String,
    val trustedBranchId: String,
    val passwordVersion: Int,
    val mustChangePassword: Boolean,
    val offlineVerifier: UnifiedOfflineVerifier,
    val authAssertion: String,
    val authAssertionExpiresAt: String
) {
    companion object {
        fun fromJson(json: JSONObject): UnifiedStaffAuthResult {
            val user = json.optJSONObject("user") ?: JSONObject()
            val identity = json.optJSONObject("identity") ?: JSONObject()
            val verifier = json.optJSONObject("offline_verifier") ?: JSONObject()
            val assertion = json.optJSONObject("auth_assertion") ?: JSONObject()
            val trustedDevice = json.optJSONObject("trusted_device") ?: JSONObject()
            val allowedPermissionsArray = user.optJSONArray("allowed_permissions")
            // Duplicate permissions collapse in the set, and unlike branch IDs, blank entries are
            // kept, with no trimming or case change.
            val allowedPermissions = if (allowedPermissionsArray != null) {
                (0 until allowedPermissionsArray.length()).map { allowedPermissionsArray.optString(it) }.toSet()
            } else emptySet()

            // Ensure all branch IDs are normalized for consistency
            val branchIdsArray = user.optJSONArray("branch_ids")
            // For example, [" b1 ", "B1", ""] becomes {"B1"}: each entry is trimmed, uppercased
            // with Locale.ROOT, blanks are dropped and duplicates merge.
            val branchIds = if (branchIdsArray != null) {
                (0 until branchIdsArray.length())
                    .map { branchIdsArray.optString(it).trim().uppercase(Locale.ROOT) }
                    .filter { it.isNotBlank() }
                    .toSet()
            } else emptySet()

            // trustedBranchId is uppercased the same way so it can match branchIds, and
            // passwordVersion prefers identity, then the verifier's value, then 0.
            return UnifiedStaffAuthResult(
                userId = user.optString("user_id"),
                username = user.optString("username"),
                displayName = user.optString("display_name"),
                role = user.optString("role"),
                isActive = user.optBoolean("is_active", false),
                allowedPermissions = allowedPermissions,
                branchIds = branchIds,
                trustedBusinessId = trustedDevice.optString("business_id"),
                trustedDeviceId = trustedDevice.optString("device_id"),
                trustedBranchId = trustedDevice.optString("branch_id").uppercase(Locale.ROOT),
                passwordVersion = identity.optInt("password_version", verifier.optInt("password_version", 0)),
                mustChangePassword = identity.optBoolean("must_change_password", false),
                offlineVerifier = UnifiedOfflineVerifier.fromJson(verifier),
                authAssertion = assertion.optString("token"),
                authAssertionExpiresAt = assertion.optString("expires_at")
            )
        }
    }
}
