package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.UnifiedStaffAuthResult
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepository @Inject constructor(
    private val userDao: UserDao,
    private val branchAccessRepository: BranchAccessRepository,
    private val cloudConnectionStore: CloudConnectionStore,
) {
    /**
     * Applies a staff member's verified cloud sign-in to the local user record, branch access and
     * permissions.
     */
    private suspend fun applyVerifiedCloudStaff(
        businessId: String,
        enteredUsername: String,
        verified: UnifiedStaffAuthResult,
    ): UserEntity {
        val cloudId = verified.userId.trim()
        // Must equal enteredUsername exactly, so callers pass the normalized form.
        val cloudUsername = normalizeUsername(verified.username)
        val role = verified.role.trim().uppercase()
        val trustedConnection = cloudConnectionStore.connection(businessId)
            ?: throw IllegalArgumentException("First-time staff login requires an enrolled cloud device.")
        // Scope is checked only when the cloud result names a trusted business or device. Then
        // both must match the enrolled connection, ignoring case, and the trusted branch must be
        // one of the staff member's branches.
        val hasTrustedScope =
            verified.trustedBusinessId.isNotBlank() || verified.trustedDeviceId.isNotBlank()
        require(
            !hasTrustedScope ||
                (
                    verified.trustedBusinessId.equals(trustedConnection.cloudBusinessId, true) &&
                        verified.trustedDeviceId.equals(trustedConnection.deviceId, true) &&
                        verified.trustedBranchId.isNotBlank() &&
                        verified.branchIds.contains(verified.trustedBranchId)
                ),
        ) { "Cloud login is bound to a different business, device or branch. Reconnect the device before signing in." }
        // Unknown permissions are dropped, so "auth.login" must also be a known permission.
        val cloudPermissions = verified.allowedPermissions.intersect(UserPermissions.all)
        require(
            cloudId.isNotBlank() &&
                cloudUsername == enteredUsername &&
                role in setOf("ADMIN", "MANAGER", "CASHIER") &&
                verified.isActive &&
                "auth.login" in cloudPermissions &&
                verified.branchIds.isNotEmpty(),
        ) { "The cloud could not verify this staff member's identity, permissions and branch." }
        val byCloudId = userDao.getByCloudRecordId(cloudId)
        val byUsername = userDao.getByUsername(businessId, cloudUsername)
        // A cloud ID match must belong to this business and be the same row as any username match,
        // so two local accounts are never merged into one.
        if (byCloudId != null) {
            require(byCloudId.businessId == businessId)
            require(byUsername == null || byCloudId.id == byUsername.id) {
                "Cloud staff ID and local username refer to different accounts. Contact the Business Owner."
            }
        }
        val existing = byCloudId ?: byUsername
        // A record already mapped to another cloud ID is refused rather than remapped.
        existing?.cloudRecordId?.takeIf(String::isNotBlank)?.let { mapped ->
            require(mapped == cloudId) { "Local and cloud staff identity mappings disagree. Contact the Business Owner." }
        }
        // Adopt the cloud branch before reading active branches so that it counts in the
        // intersection below.
        branchAccessRepository.adoptCurrentCloudBranch(businessId)
        val activeBranchIds = branchAccessRepository.activeBranches(businessId)
            .map { it.id.uppercase() }.toSet()
        val matchingBranchIds = verified.branchIds.intersect(activeBranchIds)
        require(matchingBranchIds.isNotEmpty()) {
            "The cloud-assigned staff branch is not available locally. Refresh branch access before sign-in."
        }
        val now = System.currentTimeMillis()
        val displayName = verified.displayName.trim().ifBlank { cloudUsername }
        val user = if (existing == null) UserEntity(
            id = cloudId,
            businessId = businessId,
            username = cloudUsername,
            displayName = displayName,
            passwordHash = "!REMOTE-CREDENTIAL-REQUIRED!",
            role = role,
            credentialStatus = "NEEDS_SETUP",
            cloudRecordId = cloudId,
            cloudSyncStatus = "SYNCED",
            createdAt = now,
            updatedAt = now,
        ).also { userDao.insert(it) } else existing.copy(
            username = cloudUsername,
            displayName = displayName,
            role = role,
            isActive = true,
            cloudRecordId = cloudId,
            cloudSyncStatus = "SYNCED",
            updatedAt = existing.updatedAt,
        ).also { userDao.update(it) }
        // Non-admin staff get one row per permission, granted only where the cloud allows it.
        userDao.clearPermissions(user.id)
        // The clear above runs for every role, so ADMIN ends up with no permission rows.
        if (user.role != "ADMIN") {
            userDao.upsertPermissions(
                UserPermissions.all.map { permission ->
                    UserPermissionEntity(user.id, permission, permission in cloudPermissions)
                },
            )
        }
        // Replaces earlier assignments with only the branches that are both cloud-assigned and
        // active locally.
        branchAccessRepository.replaceUserBranches(
            userId = user.id,
            branchIds = matchingBranchIds,
            assignedBy = null,
        )
        return user
    }

}
