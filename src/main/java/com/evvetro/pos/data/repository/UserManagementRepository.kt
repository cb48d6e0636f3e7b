/*
 * Manages staff accounts for one business: it lists them with their effective permissions and
 * branch access, and it creates or updates them after several authorization checks. Every write
 * runs these gates first: authorizeManager, validate, the role and permission limits for
 * non-administrators, and authorizeProtectedChange. Only after that does it hash credentials off
 * the caller's dispatcher, write the user row, rewrite permission rows through savePermissions,
 * replace branch assignments, log an audit entry and request a cloud sync. Write failures come
 * back as UserSaveResult.Error messages, while loadUsers throws SecurityException when the viewer
 * check fails. Plaintext passwords and PINs are copied into char arrays, which are zeroed in
 * finally blocks.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import com.evvetro.pos.security.CredentialHasher
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * One shared instance, so the repository must hold no per-call state; everything it needs comes
 * from the session, the form and the injected repositories.
 */
@Singleton
class UserManagementRepository @Inject constructor(
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher,
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository,
    private val auditRepository: AuditRepository,
    private val branchAccessRepository: BranchAccessRepository
) {
    /**
     * Returns the same preferences that authorizeProtectedChange reads to decide whether a reason
     * and a supervisor credential are required.
     */
    fun protectedActionPreferences(businessId: String): ProtectedActionPreferences =
        settingsRepository.protectedActionPreferences(businessId)

    /**
     * authorizeViewer throws rather than returning an empty list, so callers must handle
     * SecurityException. An ADMIN user is reported with every active branch of the business,
     * whatever is stored for them. Any other user gets only their stored branch assignments.
     */
    suspend fun loadUsers(session: AuthSession): List<UserAccountSnapshot> {
        authorizeViewer(session)
        return userDao.getUsers(session.businessId).map { user ->
            UserAccountSnapshot(
                user = user,
                permissions = effectivePermissions(user),
                branchIds = if (user.role.equals("ADMIN", ignoreCase = true)) {
                    branchAccessRepository.activeBranches(session.businessId).map(BranchEntity::id).toSet()
                } else {
                    branchAccessRepository.userBranchIds(user.id)
                }
            )
        }
    }

    suspend fun activeBranches(businessId: String): List<BranchEntity> =
        branchAccessRepository.activeBranches(businessId)

    /**
     * Stored rows are collapsed into a key-to-allowed map before role resolution, and if a key
     * appears twice, associate keeps the later row.
     */
    suspend fun effectivePermissions(user: UserEntity): Set<String> =
        UserPermissions.resolveForRole(
            role = user.role,
            stored = userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        )

    suspend fun createUser(
        session: AuthSession,
        form: UserAccountForm
    ): UserSaveResult {
        // A null actor means the session user is missing, inactive, in another business or lacks
        // users.manage.
        val actor = authorizeManager(session) ?: return UserSaveResult.Error(
            "You are not permitted to manage users for this business."
        )
        if (form.businessId != session.businessId) return UserSaveResult.Error("User belongs to another business.")
        validate(form, creating = true)?.let { return UserSaveResult.Error(it) }
        val actorIsAdministrator = actor.role.equals("ADMIN", ignoreCase = true)
        // A non-administrator manager can only create non-ADMIN accounts.
        if (!actorIsAdministrator && form.role.equals("ADMIN", ignoreCase = true)) {
            return UserSaveResult.Error("Only an Administrator can create another Administrator account.")
        }
        // This is a set equality check, so a manager creating a CASHIER must submit exactly
        // defaultsForRole("CASHIER"), no more and no less.
        if (!actorIsAdministrator && form.permissions != UserPermissions.defaultsForRole(form.role)) {
            return UserSaveResult.Error("Only an Administrator can customize user permissions.")
        }
        // The approval check runs only after the form itself has passed, so a supervisor
        // credential is never verified for a request that would be rejected anyway.
        authorizeProtectedChange(session, form)?.let { return UserSaveResult.Error(it) }
        // The lookup uses the trimmed, lowercased username, so " Anna" and "anna" count as the
        // same name.
        if (userDao.getByUsername(form.businessId, form.username.normalized()) != null) {
            return UserSaveResult.Error("That username is already in use.")
        }

        val now = System.currentTimeMillis()
        // The password is kept exactly as typed, while the PIN is trimmed and a blank PIN becomes
        // null, which stores no PIN hash.
        val password = form.password.toCharArray()
        val pin = form.pin.trim().takeIf(String::isNotBlank)?.toCharArray()
        return try {
            // Hashing runs on Dispatchers.Default so the CPU-heavy work stays off the calling
            // dispatcher. The new account starts in the temporary credential state.
            val entity = UserEntity(
                id = UUID.randomUUID().toString(),
                businessId = form.businessId,
                username = form.username.normalized(),
                displayName = form.displayName.trim(),
                passwordHash = withContext(Dispatchers.Default) { credentialHasher.hash(password) },
                pinHash = pin?.let { withContext(Dispatchers.Default) { credentialHasher.hash(it) } },
                role = form.role.uppercase(),
                isActive = form.isActive,
                credentialState = UserSecurityPolicy.temporaryCredentialState(now),
                createdAt = now,
                updatedAt = now
            )
            // An administrator's chosen branches are filtered to active ones. A
            // non-administrator's new user simply receives the actor's operational branches from
            // the session, and form.branchIds is ignored.
            val branchIds = if (actorIsAdministrator) {
                normalizedBranches(form, entity.role)
            } else {
                session.operationalBranchIds
            }
            // Returning from inside try still runs the finally block, so the credential arrays are
            // wiped on this path too.
            if (!entity.role.equals("ADMIN", ignoreCase = true) && branchIds.isEmpty()) {
                return UserSaveResult.Error("No operational branch is available for this user.")
            }
            // The user row is inserted before its permission and branch rows, which refer to
            // entity.id.
            userDao.insert(entity)
            savePermissions(entity, form.permissions)
            branchAccessRepository.replaceUserBranches(entity.id, branchIds, actor.id)
            auditRepository.log(
                businessId = session.businessId,
                eventType = "user.created",
                eventMessage = "Staff account created with temporary password",
                actorUserId = actor.id,
                actorUsername = actor.username,
                actionCode = "user_management",
                entityType = "user",
                entityId = entity.id,
                metadataJson = auditMetadata(form, existing = null, branchIds)
            )
            CloudSyncKickBus.request(session.businessId)
            UserSaveResult.Success(entity.id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UserSaveResult.Error("User could not be saved.")
        } finally {
            // Wipe plaintext credentials from memory.
            password.fill('\u0000')
            pin?.fill('\u0000')
        }
    }

    suspend fun updateUser(
        session: AuthSession,
        form: UserAccountForm
    ): UserSaveResult {
        val actor = authorizeManager(session) ?: return UserSaveResult.Error(
            "You are not permitted to manage users for this business."
        )
        // A form without userId cannot describe an existing account.
        val userId = form.userId ?: return UserSaveResult.Error("User is unavailable.")
        if (form.businessId != session.businessId) return UserSaveResult.Error("User belongs to another business.")
        validate(form, creating = false)?.let { return UserSaveResult.Error(it) }

        val existing = userDao.getById(userId)
            ?: return UserSaveResult.Error("User is unavailable.")
        // The form's businessId was checked against the session, but the stored row must be
        // checked too, because a foreign userId could be submitted with a matching businessId.
        if (existing.businessId != session.businessId) {
            return UserSaveResult.Error("User belongs to another business.")
        }
        // Both sides are normalized, so changing only case or surrounding spaces is accepted and
        // saved in the same stored form.
        if (form.username.normalized() != existing.username) {
            return UserSaveResult.Error(
                "Username is permanent after creation so cloud identity and audit history remain stable."
            )
        }
        val actorIsAdministrator = actor.role.equals("ADMIN", ignoreCase = true)
        if (!actorIsAdministrator && existing.role.equals("ADMIN", ignoreCase = true)) {
            return UserSaveResult.Error("Only an Administrator can modify an Administrator account.")
        }
        if (!actorIsAdministrator && form.role.equals("ADMIN", ignoreCase = true)) {
            return UserSaveResult.Error("Only an Administrator can assign the Administrator role.")
        }
        // For non-administrators the permission set must stay at its baseline. If the role is
        // unchanged, the baseline is the user's current effective permissions. If the role
        // changes, it is the new role's defaults, so turning a CASHIER into a MANAGER requires
        // exactly defaultsForRole("MANAGER").
        if (!actorIsAdministrator) {
            val currentPermissions = if (existing.role.equals(form.role, ignoreCase = true)) {
                effectivePermissions(existing)
            } else {
                UserPermissions.defaultsForRole(form.role)
            }
            if (form.permissions != currentPermissions) {
                return UserSaveResult.Error("Only an Administrator can customize user permissions.")
            }
        }
        authorizeProtectedChange(session, form)?.let { return UserSaveResult.Error(it) }

        // While editing their own account, the actor cannot deactivate it, change its role or set
        // its password from here.
        val modifyingCurrentSession = existing.id == actor.id
        if (modifyingCurrentSession) {
            if (!form.isActive) {
                return UserSaveResult.Error("You cannot disable the account you are currently using.")
            }
            if (!existing.role.equals(form.role, ignoreCase = true)) {
                return UserSaveResult.Error(
                    "Your own role is protected while you are signed in. Another administrator can change it."
                )
            }
            if (form.password.isNotBlank()) {
                return UserSaveResult.Error(
                    "Use Settings > Security > My login security to change your own password."
                )
            }
        }

        // This covers both deactivating an active ADMIN and demoting one. Because that row is
        // itself counted as an active admin, a count of 1 means it is the last one, and the change
        // is refused. With 2 active admins it goes through.
        val removingActiveAdministrator = existing.isActive &&
            existing.role.equals("ADMIN", ignoreCase = true) &&
            (!form.isActive || !form.role.equals("ADMIN", ignoreCase = true))
        if (removingActiveAdministrator && userDao.countActiveAdmins(form.businessId) <= 1) {
            return UserSaveResult.Error("Keep at least one active administrator for this business.")
        }
        // The user's own row is excluded, so keeping the same username never counts as a clash.
        if (userDao.getByUsername(form.businessId, form.username.normalized())
                ?.takeIf { it.id != userId } != null
        ) {
            return UserSaveResult.Error("That username is already in use.")
        }

        val now = System.currentTimeMillis()
        // A blank password means the current hash is kept. The PIN is trimmed first, as in
        // createUser.
        val passwordChars = form.password.takeIf(String::isNotBlank)?.toCharArray()
        val pinChars = form.pin.trim().takeIf(String::isNotBlank)?.toCharArray()
        return try {
            // The credential state is reset to temporary only when a new password is supplied, so
            // the user must change it again.
            var credentialState = existing.credentialState
            val newPasswordHash = if (passwordChars == null) {
                existing.passwordHash
            } else {
                credentialState = UserSecurityPolicy.temporaryCredentialState(now)
                withContext(Dispatchers.Default) { credentialHasher.hash(passwordChars) }
            }
            // clearPin wins over a newly typed PIN, and when neither is given the current PIN hash
            // is kept.
            val newPinHash = when {
                form.clearPin -> null
                pinChars != null -> withContext(Dispatchers.Default) { credentialHasher.hash(pinChars) }
                else -> existing.pinHash
            }
            // unlockAccount resets all three lockout fields together. syncState is set to PENDING
            // so the change is picked up by the next cloud sync.
            val updated = existing.copy(
                username = form.username.normalized(),
                displayName = form.displayName.trim(),
                passwordHash = newPasswordHash,
                pinHash = newPinHash,
                role = form.role.uppercase(),
                isActive = form.isActive,
                failedLoginAttempts = if (form.unlockAccount) 0 else existing.failedLoginAttempts,
                lastFailedLoginAt = if (form.unlockAccount) null else existing.lastFailedLoginAt,
                lockedUntil = if (form.unlockAccount) null else existing.lockedUntil,
                credentialState = credentialState,
                updatedAt = now,
                syncState = "PENDING"
            )
            // A non-administrator cannot move a user between branches, so the user's stored
            // assignments are kept and written back unchanged.
            val branchIds = if (actorIsAdministrator) {
                normalizedBranches(form, updated.role)
            } else {
                branchAccessRepository.userBranchIds(updated.id)
            }
            if (!updated.role.equals("ADMIN", ignoreCase = true) && branchIds.isEmpty()) {
                return UserSaveResult.Error("Keep this user assigned to at least one active branch.")
            }
            userDao.update(updated)
            // Non-administrators had their permissions checked against the baseline above, so rows
            // are rewritten only when the role changed, and then to that role's defaults.
            // Administrators always write the form's set, which savePermissions drops for ADMIN.
            if (!actorIsAdministrator) {
                if (!existing.role.equals(updated.role, ignoreCase = true)) {
                    savePermissions(updated, UserPermissions.defaultsForRole(updated.role))
                }
            } else {
                savePermissions(updated, form.permissions)
            }
            branchAccessRepository.replaceUserBranches(updated.id, branchIds, actor.id)
            val action = if (form.unlockAccount) "user.unlocked" else "user.updated"
            val summary = if (form.unlockAccount) "Staff account updated and unlocked" else "Staff account updated"
            auditRepository.log(
                businessId = session.businessId,
                eventType = action,
                eventMessage = summary,
                actorUserId = actor.id,
                actorUsername = actor.username,
                actionCode = "user_management",
                entityType = "user",
                entityId = updated.id,
                metadataJson = auditMetadata(form, existing, branchIds)
            )
            CloudSyncKickBus.request(session.businessId)
            UserSaveResult.Success(updated.id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UserSaveResult.Error("User changes could not be saved.")
        } finally {
            passwordChars?.fill('\u0000')
            pinChars?.fill('\u0000')
        }
    }

    /**
     * Unlike authorizeManager, this throws. Either users.view or users.manage is enough for
     * reading.
     */
    private suspend fun authorizeViewer(session: AuthSession) {
        val actor = userDao.getById(session.userId)
        if (actor == null || !actor.isActive || actor.businessId != session.businessId) {
            throw SecurityException("You are not permitted to manage users for this business.")
        }
        val permissions = effectivePermissions(actor)
        if ("users.view" !in permissions && "users.manage" !in permissions) {
            throw SecurityException("You are not permitted to manage users for this business.")
        }
    }

    /**
     * Returns the acting user only if they are active, belong to the session's business and hold
     * users.manage; otherwise it returns null.
     */
    private suspend fun authorizeManager(session: AuthSession): UserEntity? =
        userDao.getById(session.userId)?.takeIf {
            it.isActive &&
                it.businessId == session.businessId &&
                "users.manage" in effectivePermissions(it)
        }

    /**
     * Returns an error message or null. The reason is checked before any credential is verified.
     * Supervisor approval must carry users.manage and also come from an ADMIN role.
     */
    private suspend fun authorizeProtectedChange(
        session: AuthSession,
        form: UserAccountForm
    ): String? {
        val preferences = settingsRepository.protectedActionPreferences(session.businessId)
        if (preferences.requireReason && form.approvalReason.trim().isBlank()) {
            return "Reason is required for this protected user-management action."
        }
        if (!preferences.requireSupervisorCredential) return null
        return when (
            val approval = authRepository.verifySupervisorApproval(
                businessId = session.businessId,
                username = form.approvalUsername,
                credential = form.approvalCredential,
                requiredPermission = "users.manage"
            )
        ) {
            is SupervisorApprovalResult.Error -> approval.message
            is SupervisorApprovalResult.Approved -> {
                if (approval.role.equals("ADMIN", ignoreCase = true)) {
                    null
                } else {
                    "User-management approval requires an Administrator account."
                }
            }
        }
    }

    /**
     * All existing rows are removed first. An ADMIN keeps no rows, so its permissions come from
     * role resolution alone. Other users get one row for every key in UserPermissions.all, marked
     * allowed only if selected; selected keys outside that list are dropped.
     */
    private suspend fun savePermissions(user: UserEntity, selected: Set<String>) {
        userDao.clearPermissions(user.id)
        if (user.role.equals("ADMIN", ignoreCase = true)) return
        val normalized = selected.intersect(UserPermissions.all)
        userDao.upsertPermissions(
            UserPermissions.all.map { permission ->
                UserPermissionEntity(user.id, permission, permission in normalized)
            }
        )
    }

    /**
     * ADMIN always gets every active branch. Other roles keep only the chosen ids that are active,
     * so a choice of {A, B} with active {B, C} gives {B}, and a choice containing only inactive
     * branches gives an empty set that the callers reject.
     */
    private suspend fun normalizedBranches(
        form: UserAccountForm,
        role: String
    ): Set<String> {
        val allowed = branchAccessRepository.activeBranches(form.businessId).map(BranchEntity::id).toSet()
        if (role.equals("ADMIN", ignoreCase = true)) return allowed
        return form.branchIds.intersect(allowed)
    }

    /**
     * Returns the message of the first rule that fails, or null when all pass. The username is
     * checked after trimming and may contain only ASCII letters, digits, dots, underscores and
     * hyphens. The password is checked on create or whenever a new one is typed. The PIN is always
     * passed to the policy.
     */
    private fun validate(form: UserAccountForm, creating: Boolean): String? {
        if (form.displayName.trim().length < 2) return "Enter the user's name."
        if (form.username.trim().length < 3) return "Username must contain at least 3 characters."
        if (!Regex("^[A-Za-z0-9._-]+$").matches(form.username.trim())) {
            return "Username contains unsupported characters."
        }
        if (form.role.uppercase() !in setOf("ADMIN", "MANAGER", "CASHIER")) return "Choose a valid role."
        if (
            !form.role.equals("ADMIN", ignoreCase = true) &&
            form.branchIds.isEmpty()
        ) {
            return "Select at least one branch for this user."
        }
        if (creating || form.password.isNotBlank()) {
            UserSecurityPolicy.validatePassword(form.password)?.let { return it }
        }
        UserSecurityPolicy.validatePin(form.pin)?.let { return it }
        return null
    }

    /**
     * Only booleans record credential changes, so no password or PIN text reaches the audit log.
     * An ADMIN's permissionCount is the full list size, because no rows are stored for that role.
     * mustChangePassword is true on create or on any password change, matching where the temporary
     * credential state is set.
     */
    private fun auditMetadata(form: UserAccountForm, existing: UserEntity?, branchIds: Set<String>): String = JSONObject()
        .put("role", form.role.uppercase())
        .put("active", form.isActive)
        .put(
            "permissionCount",
            if (form.role.equals("ADMIN", ignoreCase = true)) UserPermissions.all.size else form.permissions.size
        )
        .put("branchIds", JSONArray(branchIds.sorted()))
        .put("passwordChanged", form.password.isNotBlank())
        .put("mustChangePassword", form.password.isNotBlank() || existing == null)
        .put("pinChanged", form.pin.isNotBlank() || form.clearPin)
        .put("unlocked", form.unlockAccount)
        .put("previousRole", existing?.role)
        .put(
            "before",
            existing?.let {
                // before stays null on creation, because there is no prior row.
                JSONObject()
                    .put("displayName", it.displayName)
                    .put("username", it.username)
                    .put("role", it.role)
                    .put("active", it.isActive)
            }
        )
        .put(
            "after",
            JSONObject()
                .put("displayName", form.displayName.trim())
                .put("username", form.username.normalized())
                .put("role", form.role.uppercase())
                .put("active", form.isActive)
        )
        .put("reason", form.approvalReason.trim())
        .toString()

    /**
     * Trims and lowercases, and is used for every username comparison and every stored username.
     */
    private fun String.normalized(): String = trim().lowercase()

    companion object {
        private const val PERMISSION_ERROR = "You are not permitted to manage users for this business."
    }
}
