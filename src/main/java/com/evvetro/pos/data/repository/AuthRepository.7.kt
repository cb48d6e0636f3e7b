package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.UserDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepository @Inject constructor(
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val auditRepository: AuditRepository,
    private val branchAccessRepository: BranchAccessRepository,
) {
    /**
     * Signs in the business's active administrator, not a user matched by accountEmail. The email
     * is only written to the audit entry.
     */
    suspend fun cloudAdminSession(
        businessId: String,
        accountEmail: String,
        offlineTrusted: Boolean,
        offlineGraceExpiresAt: Long?,
    ): LoginResult {
        val business = businessDao.getById(businessId)
            ?: return LoginResult.Error("The connected business is unavailable on this device.")
        if (!business.isActive) return LoginResult.Error("This business is disabled on this device.")
        val admin = userDao.getActiveAdmin(businessId)
            ?: return LoginResult.Error("No active administrator exists on this POS. Use account recovery or contact EvveTro support.")
        // associate keeps the last row when a permission key repeats.
        val permissions = userDao.getPermissions(admin.id).associate { it.permissionKey to it.allowed }
        val rolePermissions = UserPermissions.resolveForRole(admin.role, permissions)
        // Even the cloud-authenticated admin is refused if "auth.login" is absent after role
        // resolution.
        if (!rolePermissions.contains("auth.login")) {
            return LoginResult.Error("The local administrator is not allowed to log in.")
        }
        // Recorded only after every check has passed, so refused attempts never update the login
        // time.
        userDao.markSuccessfulLogin(admin.id, System.currentTimeMillis())
        val method = if (offlineTrusted) "cloud_account_offline" else "cloud_account"
        auditRepository.log(
            business.id,
            if (offlineTrusted) "auth.cloud_account_offline_login" else "auth.cloud_account_login",
            if (offlineTrusted) "Administrator continued with bounded trusted offline EvveTro account access"
            else "Administrator authenticated with EvveTro business account",
            admin.id,
            admin.username,
            "login",
            "user",
            admin.id,
            """{"loginMethod":"$method","accountEmail":"${accountEmail.replace("\"", "")}"${offlineGraceExpiresAt?.let { ",\"offlineGraceExpiresAt\":$it" }.orEmpty()}}""",
        )
        // The admin is always resolved as business owner here.
        val branchContext = branchAccessRepository.resolve(business.id, admin.id, admin.role, true)
        return LoginResult.Success(
            AuthSession(
                business.id,
                business.name,
                admin.id,
                admin.username,
                admin.displayName,
                admin.role,
                rolePermissions,
                isBusinessOwner = true,
                hasAllBranchAccess = branchContext.businessWideVisibility,
                accessibleBranchIds = branchContext.visibleBranchIds,
                operationalBranchIds = branchContext.operationalBranchIds,
                activeBranchId = branchContext.activeBranchId,
                branchViewScope = branchContext.viewScope,
                branchViewBranchId = branchContext.viewBranchId,
                loginMethod = method,
                offlineTrustExpiresAt = if (offlineTrusted) offlineGraceExpiresAt else null,
            ),
        )
    }

    /**
     * Re-checks the stored session against current data and returns null when it may no longer
     * stand. Login method, owner flag and offline expiry carry over from the previous session.
     */
    suspend fun refreshSession(previous: AuthSession): AuthSession? {
        val business = businessDao.getById(previous.businessId) ?: return null
        if (!business.isActive) return null
        val user = userDao.getById(previous.userId) ?: return null
        if (!user.isActive || user.businessId != business.id) return null
        // "unified_identity" in any letter case means the cloud governs the password. Local
        // credential rules are then skipped and there is no temporary expiry.
        val cloudAuthorityActive = user.cloudCredentialAuthority.equals(
            "unified_identity",
            ignoreCase = true,
        )
        if (!cloudAuthorityActive && !UserSecurityPolicy.hasUsableLocalCredential(user.credentialState)) return null
        val requiresPasswordChange = if (cloudAuthorityActive) {
            user.cloudMustChangePassword
        } else {
            UserSecurityPolicy.requiresPasswordChange(user.credentialState)
        }
        val temporaryCredentialExpiresAt = if (cloudAuthorityActive) {
            null
        } else {
            UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState)
        }
        // A null expiry makes let yield null, and null != false is true. So a temporary credential
        // with no expiry counts as expired, and only a future expiry keeps it.
        val expiredTemporaryCredential = !cloudAuthorityActive &&
            requiresPasswordChange &&
            temporaryCredentialExpiresAt?.let { it <= System.currentTimeMillis() } != false
        if (expiredTemporaryCredential) return null
        val permissions = userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        val rolePermissions = UserPermissions.resolveForRole(user.role, permissions)
        if (!rolePermissions.contains("auth.login")) return null
        val branchContext = branchAccessRepository.resolve(
            businessId = business.id,
            userId = user.id,
            role = user.role,
            isBusinessOwner = previous.isBusinessOwner,
        )
        // Non-admin users need at least one branch they can operate in.
        if (!user.role.equals("ADMIN", ignoreCase = true) && branchContext.operationalBranchIds.isEmpty()) return null
        return AuthSession(
            business.id,
            business.name,
            user.id,
            user.username,
            user.displayName,
            user.role,
            rolePermissions,
            requiresPasswordChange = requiresPasswordChange,
            requiresPasswordChangeExpiresAt = temporaryCredentialExpiresAt,
            isBusinessOwner = previous.isBusinessOwner,
            hasAllBranchAccess = branchContext.businessWideVisibility,
            accessibleBranchIds = branchContext.visibleBranchIds,
            operationalBranchIds = branchContext.operationalBranchIds,
            activeBranchId = branchContext.activeBranchId,
            branchViewScope = branchContext.viewScope,
            branchViewBranchId = branchContext.viewBranchId,
            loginMethod = previous.loginMethod,
            offlineTrustExpiresAt = previous.offlineTrustExpiresAt,
        )
    }

}
