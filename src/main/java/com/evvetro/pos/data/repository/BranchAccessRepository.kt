/*
 * Keeps a business's branch catalog, its per-device branch access, its per-user branch assignments
 * and the stored branch context consistent with each other, and works out which branches a user
 * can see and operate. Cloud data arrives through applyCloudBranchCatalog and
 * adoptCurrentCloudBranch. resolve is the central step: it creates a pending local main branch,
 * device access or a user assignment when these are missing, then intersects them and saves the
 * resulting context. switchView checks a request against resolve's result, writes a new context
 * and resolves again. The two replace methods clear the stored access rows and then insert new
 * ones.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.dao.BranchAccessDao
import com.evvetro.pos.data.local.dao.BranchDao
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.DeviceBranchAccessEntity
import com.evvetro.pos.data.local.entity.UserBranchAssignmentEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The class holds no mutable state of its own; everything it reads or writes lives in the two DAOs
 * and the connection store.
 */
@Singleton
class BranchAccessRepository @Inject constructor(
    private val branchDao: BranchDao,
    private val accessDao: BranchAccessDao,
    private val connectionStore: CloudConnectionStore,
) {
    suspend fun activeBranches(businessId: String): List<BranchEntity> =
        branchDao.activeForBusiness(businessId)

    suspend fun allBranches(businessId: String): List<BranchEntity> =
        branchDao.allForBusiness(businessId)

    /**
     * Upserts each cloud branch as SYNCED and keeps createdAt from any existing row. A blank cloud
     * name falls back to the local name and then to the id, and a blank status falls back to the
     * local status and then to "active". Local branches missing from the list are left untouched,
     * and an empty list writes nothing.
     */
    suspend fun applyCloudBranchCatalog(
        businessId: String,
        branches: List<CloudManagedBranch>,
    ) {
        val now = System.currentTimeMillis()
        branches.forEach { branch ->
            val existing = branchDao.get(businessId, branch.id)
            branchDao.upsert(
                BranchEntity(
                    id = branch.id,
                    businessId = businessId,
                    name = branch.name.ifBlank { existing?.name ?: branch.id },
                    status = branch.status.ifBlank { existing?.status ?: "active" },
                    isDefault = branch.isDefault,
                    createdAt = existing?.createdAt ?: now,
                    updatedAt = now,
                    syncState = "SYNCED",
                )
            )
        }
    }

    suspend fun userBranchIds(userId: String): Set<String> =
        accessDao.userBranchIds(userId).toSet()

    /**
     * Makes the connection's branch this device's only branch. It returns without changes when
     * there is no connection or the branch id is blank after trimming.
     */
    suspend fun adoptCurrentCloudBranch(businessId: String) {
        val connection = connectionStore.connection(businessId) ?: return
        val cloudBranchId = connection.branchId.trim()
        if (cloudBranchId.isBlank()) return
        val now = System.currentTimeMillis()
        val currentDefault = branchDao.defaultBranch(businessId)
        // A locally generated (not yet synced) default branch is replaced by the cloud branch.
        val shouldMigrateLocalProfile = currentDefault != null &&
            currentDefault.id != cloudBranchId &&
            currentDefault.syncState.equals("PENDING", ignoreCase = true)
        // Default flags are cleared first so that only the adopted branch is left as default. For
        // example, a PENDING default WTBR-ABC123-MAIN with cloud branch BR-9 takes this path.
        if (shouldMigrateLocalProfile) {
            branchDao.clearDefaultFlags(businessId, now)
        }

        val existing = branchDao.get(businessId, cloudBranchId)
        // copy also overrides fields on an existing row, but its createdAt is kept. isDefault
        // becomes true when migrating or when no default exists; otherwise an existing row keeps
        // its flag and a new row stays false.
        val adoptedBranch = (existing ?: BranchEntity(
            id = cloudBranchId,
            businessId = businessId,
            name = connection.branchName.ifBlank { "Connected Branch" },
            status = "active",
            isDefault = shouldMigrateLocalProfile || currentDefault == null,
            createdAt = now,
            updatedAt = now,
            syncState = "SYNCED",
        )).copy(
            name = connection.branchName.ifBlank { existing?.name ?: "Connected Branch" },
            status = "active",
            isDefault = if (shouldMigrateLocalProfile || currentDefault == null) true else existing?.isDefault ?: false,
            updatedAt = now,
            syncState = "SYNCED",
        )
        branchDao.upsert(adoptedBranch)

        // Assignments are copied before the old branch's assignments are cleared, because the
        // reverse order would lose them. The replaced pending branch is deactivated, not deleted.
        if (shouldMigrateLocalProfile && currentDefault != null) {
            accessDao.copyUserAssignments(currentDefault.id, cloudBranchId, now)
            accessDao.clearBranchUserAssignments(currentDefault.id)
            branchDao.deactivate(businessId, currentDefault.id, now)
        }

        // Any earlier device access for this business is dropped, leaving a single primary row for
        // the cloud branch.
        accessDao.clearDeviceBranches(businessId, connection.deviceId)
        accessDao.upsertDeviceAccess(
            listOf(
                DeviceBranchAccessEntity(
                    deviceId = connection.deviceId,
                    businessId = businessId,
                    branchId = cloudBranchId,
                    isPrimary = true,
                    assignedAt = now,
                    updatedAt = now,
                )
            )
        )
        val existingContext = branchDao.context(businessId)
        // The context moves only when none exists or it still points at the replaced default, so a
        // branch chosen earlier is kept.
        if (existingContext == null || existingContext.activeBranchId == currentDefault?.id) {
            branchDao.upsertContext(
                BranchContextEntity(
                    businessId = businessId,
                    activeBranchId = cloudBranchId,
                    updatedAt = now,
                    viewScope = "branch",
                    viewBranchId = cloudBranchId,
                )
            )
        }
    }

    /**
     * Returns the branches this user may see and operate on this device, plus the active and
     * viewed branch. Along the way it can write a default branch, a cloud branch row, device
     * access, a user assignment and the context.
     */
    suspend fun resolve(
        businessId: String,
        userId: String,
        role: String,
        businessOwner: Boolean = false,
    ): BranchAccessContext {
        val now = System.currentTimeMillis()
        var branches = branchDao.activeForBusiness(businessId)
        // Without a default branch a local main branch is created from the business id.
        val defaultBranch = branchDao.defaultBranch(businessId) ?: BranchEntity(
            id = "WTBR-${businessId.replace("-", "").take(6).uppercase().ifBlank { "LOCAL" }}-MAIN",
            businessId = businessId,
            name = "Main Branch",
            status = "active",
            isDefault = true,
            createdAt = now,
            updatedAt = now,
            syncState = "PENDING",
        ).also {
            branchDao.upsert(it)
            // The branch list is reloaded so the new branch counts as active below.
            branches = branchDao.activeForBusiness(businessId)
        }

        val connection = connectionStore.connection(businessId)
        // Without a connection, or with a blank device id, access rows are keyed to LOCAL-DEVICE.
        val localDeviceId = connection?.deviceId?.takeIf { it.isNotBlank() } ?: "LOCAL-DEVICE"
        if (connection != null && connection.branchId.isNotBlank()) {
            val cloudBranch = branchDao.get(businessId, connection.branchId)
            // A missing connected branch is added as a non-default branch; an existing row is not
            // modified.
            if (cloudBranch == null) {
                branchDao.upsert(
                    BranchEntity(
                        id = connection.branchId,
                        businessId = businessId,
                        name = connection.branchName.ifBlank { "Connected Branch" },
                        status = "active",
                        isDefault = false,
                        createdAt = now,
                        updatedAt = now,
                        syncState = "SYNCED",
                    )
                )
                branches = branchDao.activeForBusiness(businessId)
            }
        }

        var deviceBranchIds = accessDao.deviceBranchIds(businessId, localDeviceId).toSet()
        // On first use the device gets primary access to the connected branch, or to the default
        // branch when offline.
        if (deviceBranchIds.isEmpty()) {
            val branchId = connection?.branchId?.takeIf { it.isNotBlank() } ?: defaultBranch.id
            accessDao.upsertDeviceAccess(
                listOf(
                    DeviceBranchAccessEntity(
                        deviceId = localDeviceId,
                        businessId = businessId,
                        branchId = branchId,
                        isPrimary = true,
                        assignedAt = now,
                        updatedAt = now,
                    )
                )
            )
            deviceBranchIds = setOf(branchId)
        }

        var assignedIds = accessDao.userBranchIds(userId).toSet()
        val isAdmin = role.equals("ADMIN", ignoreCase = true)
        // Only an offline user who is neither owner nor admin and has no assignments is given the
        // default branch automatically.
        if (connection == null && !businessOwner && !isAdmin && assignedIds.isEmpty()) {
            accessDao.upsertUserAssignments(
                listOf(
                    UserBranchAssignmentEntity(
                        userId = userId,
                        branchId = defaultBranch.id,
                        assignedByUserId = null,
                        assignedAt = now,
                        updatedAt = now,
                    )
                )
            )
            assignedIds = setOf(defaultBranch.id)
        }
        val activeBranchIds = branches.map { it.id }.toSet()
        // Example: device {A,B}, active {A,B,C} and assigned {B,C} give operational {B} for a
        // cashier, and {A,B} for an admin or owner.
        val deviceOperationalIds = deviceBranchIds.intersect(activeBranchIds)
        val operationalIds = if (businessOwner || isAdmin) {
            deviceOperationalIds
        } else {
            deviceOperationalIds.intersect(assignedIds)
        }
        // Owners see every active branch; admins and everyone else see only their operational
        // branches.
        val visibleIds = if (businessOwner) activeBranchIds else operationalIds
        // The device's primary branch wins if it is operational. Otherwise the first operational
        // id is used, and the result is blank when there are none.
        val deviceDefault = accessDao.primaryDeviceBranchId(businessId, localDeviceId)
            ?.takeIf { it in operationalIds }
            ?: operationalIds.firstOrNull().orEmpty()
        val existingContext = branchDao.context(businessId)
        var activeBranchId = existingContext?.activeBranchId?.takeIf { it in operationalIds }
            ?: deviceDefault
        // Any stored scope other than "branch" or "all", in any letter case, is reset to "branch".
        var viewScope = existingContext?.viewScope
            ?.lowercase()
            ?.takeIf { it == "branch" || it == "all" }
            ?: "branch"
        var viewBranchId = existingContext?.viewBranchId?.takeIf { viewScope != "all" && it in visibleIds }
        // A branch view with no usable stored branch falls back to the active branch when that
        // branch is visible.
        if (viewScope != "all" && viewBranchId == null && activeBranchId in visibleIds) {
            viewBranchId = activeBranchId
        }
        // Non-owners are always limited to branch scope, viewing their active branch or, failing
        // that, the first operational one.
        if (!businessOwner) {
            activeBranchId = activeBranchId.takeIf { it in operationalIds }
                ?: deviceDefault
            viewScope = "branch"
            viewBranchId = activeBranchId.takeIf { it in operationalIds } ?: operationalIds.firstOrNull()
        }

        // When no branch is operational, activeBranchId is blank and the stored context is left as
        // it is.
        if (activeBranchId.isNotBlank()) {
            val resolvedContext = BranchContextEntity(
                businessId = businessId,
                activeBranchId = activeBranchId,
                updatedAt = now,
                viewScope = viewScope,
                viewBranchId = if (viewScope == "all") null else viewBranchId,
            )
            // The comparison takes updatedAt from the existing row, so a context that has not
            // changed is not rewritten just to refresh its timestamp.
            if (existingContext != resolvedContext.copy(updatedAt = existingContext?.updatedAt ?: now)) {
                branchDao.upsertContext(resolvedContext)
            }
        }

        // branches is filtered to the visible set, and a null view branch is returned as blank.
        return BranchAccessContext(
            businessWideVisibility = businessOwner,
            visibleBranchIds = visibleIds,
            operationalBranchIds = operationalIds,
            activeBranchId = activeBranchId,
            viewScope = viewScope,
            viewBranchId = viewBranchId.orEmpty(),
            branches = branches.filter { it.id in visibleIds },
        )
    }

    /**
     * Permissions come from a fresh resolve. businessWideVisibility equals businessOwner, so any
     * other caller gets an IllegalArgumentException from require.
     */
    suspend fun switchView(
        businessId: String,
        userId: String,
        role: String,
        viewScope: String,
        branchId: String? = null,
        businessOwner: Boolean = false,
    ): BranchAccessContext {
        val current = resolve(businessId, userId, role, businessOwner)
        require(current.businessWideVisibility) {
            "Only the Business Owner can select branches."
        }
        val scope = viewScope.trim().lowercase()
        val requestedBranchId = branchId.orEmpty().trim()
        val now = System.currentTimeMillis()
        // The "all" scope keeps the current active branch for operations and clears the view
        // branch.
        if (scope == "all") {
            require(current.businessWideVisibility) {
                "All Branches is available to the Business Owner only."
            }
            require(current.activeBranchId.isNotBlank()) {
                "This device has no operational branch."
            }
            branchDao.upsertContext(
                BranchContextEntity(
                    businessId = businessId,
                    activeBranchId = current.activeBranchId,
                    updatedAt = now,
                    viewScope = "all",
                    viewBranchId = null,
                )
            )
        } else {
            require(requestedBranchId.isNotBlank() && requestedBranchId in current.visibleBranchIds) {
                "That branch is not available to this user."
            }
            // An owner may view a branch this device cannot operate. For example, viewing C while
            // the device operates only A keeps A as active and C as the view branch.
            val operableBranchId = if (requestedBranchId in current.operationalBranchIds) {
                requestedBranchId
            } else {
                require(current.businessWideVisibility) {
                    "This device is not allowed to operate in that branch."
                }
                current.activeBranchId
            }
            require(operableBranchId.isNotBlank()) {
                "This device has no operational branch."
            }
            branchDao.upsertContext(
                BranchContextEntity(
                    businessId = businessId,
                    activeBranchId = operableBranchId,
                    updatedAt = now,
                    viewScope = "branch",
                    viewBranchId = requestedBranchId,
                )
            )
        }
        // A second resolve makes the returned value reflect the saved context after normalization.
        return resolve(businessId, userId, role, businessOwner)
    }

    suspend fun replaceDeviceBranches(
        businessId: String,
        deviceId: String,
        branchIds: Set<String>,
        primaryBranchId: String,
    ) {
        // Example: {" A ", "A", ""} becomes {A}. Both require checks run before any write, so
        // input that fails them changes nothing.
        val cleaned = branchIds.mapNotNull { it.trim().takeIf(String::isNotBlank) }.toSet()
        val primary = primaryBranchId.trim()
        require(cleaned.isNotEmpty()) { "A device must have at least one active branch." }
        require(primary in cleaned) { "Primary branch must be included in device access." }
        val now = System.currentTimeMillis()
        // Existing rows for the device are cleared before inserting, and exactly one inserted row
        // is marked primary.
        accessDao.clearDeviceBranches(businessId, deviceId)
        accessDao.upsertDeviceAccess(
            cleaned.map { branchId ->
                DeviceBranchAccessEntity(
                    deviceId = deviceId,
                    businessId = businessId,
                    branchId = branchId,
                    isPrimary = branchId == primary,
                    assignedAt = now,
                    updatedAt = now,
                )
            }
        )
        val connection = connectionStore.connection(businessId)
        // A null connection device id never equals the given non-null deviceId, so offline calls
        // skip this block. The match ignores letter case.
        if (connection?.deviceId.equals(deviceId, ignoreCase = true)) {
            val branch = branchDao.get(businessId, primary)
            connectionStore.setBranchMetadata(
                businessId = businessId,
                branchId = primary,
                branchName = branch?.name.orEmpty().ifBlank { primary },
            )
            val context = branchDao.context(businessId)
            // The context is moved to the primary branch only when its active branch has lost
            // access, and the "all" scope is kept.
            if (context != null && context.activeBranchId !in cleaned) {
                branchDao.upsertContext(
                    BranchContextEntity(
                        businessId = businessId,
                        activeBranchId = primary,
                        updatedAt = now,
                        viewScope = if (context.viewScope == "all") "all" else "branch",
                        viewBranchId = if (context.viewScope == "all") null else primary,
                    )
                )
            }
        }
    }

    /**
     * All of the user's assignments are cleared and the given set is inserted with one shared
     * timestamp. An empty set leaves the user with none, which resolve refills with the default
     * branch only when offline for users who are neither owners nor admins.
     */
    suspend fun replaceUserBranches(
        userId: String,
        branchIds: Set<String>,
        assignedByUserId: String?,
    ) {
        val now = System.currentTimeMillis()
        accessDao.clearUserBranches(userId)
        accessDao.upsertUserAssignments(
            branchIds.map { branchId ->
                UserBranchAssignmentEntity(
                    userId = userId,
                    branchId = branchId,
                    assignedByUserId = assignedByUserId,
                    assignedAt = now,
                    updatedAt = now,
                )
            }
        )
    }
}
