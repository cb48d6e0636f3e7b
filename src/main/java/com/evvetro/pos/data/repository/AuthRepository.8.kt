package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.util.ReturnApprovalGrants
import com.evvetro.pos.util.ReturnApprovalRule
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val userDao: UserDao
) {
    /**
     * Returns false for a blank credential, an unknown user or an inactive user.
     */
    suspend fun verifySensitiveAction(userId: String, credential: String): Boolean {
        if (credential.isBlank()) return false
        val user = userDao.getById(userId) ?: return false
        if (!user.isActive) return false
        val credentialChars = credential.toCharArray()
        val pinMatches = try {
            withContext(Dispatchers.Default) { user.pinMatches(credentialChars) }
        } finally {
            // The copied characters are cleared in `finally`, so they are wiped even if the PIN
            // comparison throws.
            credentialChars.fill('\u0000')
        }
        if (pinMatches) return true
        // Unified-identity accounts use the offline password and skip the local credential-state
        // check.
        if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) {
            return verifyUnifiedOfflinePassword(user, credential)
        }
        if (!UserSecurityPolicy.hasUsableLocalCredential(user.credentialState)) return false
        return verifyLocalPassword(user, credential)
    }

    suspend fun verifySupervisorApproval(
        businessId: String,
        username: String,
        credential: String,
        requiredPermission: String? = null,
        returnRule: ReturnApprovalRule? = null,
        returnAction: String? = null,
        returnSaleId: String? = null
    ): SupervisorApprovalResult {
        // A rule that already carries an error rejects the approval before any user lookup or
        // credential check.
        returnRule?.error?.let { return SupervisorApprovalResult.Error(it) }
        val normalizedUsername = normalizeUsername(username)
        if (normalizedUsername.isBlank() || ((returnRule == null || returnRule.credentialRequired) && credential.isBlank())) {
            return SupervisorApprovalResult.Error("Enter the manager/admin username and PIN or password.")
        }
        val user = userDao.getByUsername(businessId, normalizedUsername)
            ?: return SupervisorApprovalResult.Error("The approver account could not be found.")
        if (!user.isActive) {
            return SupervisorApprovalResult.Error("The approver account is disabled.")
        }
        if ((returnRule == null || returnRule.credentialRequired) &&
            !user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true) &&
            !UserSecurityPolicy.hasUsableLocalCredential(user.credentialState)) {
            return SupervisorApprovalResult.Error("The approver needs a unified EvveTro password or an active transition credential.")
        }
        // Without a return rule, only ADMIN or MANAGER roles, in any letter case, may approve.
        val roleAllowed = returnRule?.acceptsRole(user.role)
            ?: (
                user.role.equals("ADMIN", ignoreCase = true) ||
                    user.role.equals("MANAGER", ignoreCase = true)
                )
        if (!roleAllowed) {
            return SupervisorApprovalResult.Error("The approver does not meet the configured role requirement.")
        }
        val authority = UserPermissions.resolveForRole(
            user.role,
            userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        )
        // The explicit permission check applies only without a rule or with a legacy rule. Other
        // rules rely on their own role check.
        if ((returnRule == null || returnRule.legacy) &&
            requiredPermission != null &&
            requiredPermission !in authority
        ) {
            return SupervisorApprovalResult.Error("This approver is not permitted to authorize this action.")
        }

        // When the return rule does not require a credential, approval rests on the active
        // account, its role and the checks above alone.
        if (returnRule == null || returnRule.credentialRequired) {
            val credentialChars = credential.toCharArray()
            val pinMatches = try {
                withContext(Dispatchers.Default) { user.pinMatches(credentialChars) }
            } finally {
                credentialChars.fill('\u0000')
            }
            val accepted = pinMatches ||
                if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) {
                    verifyUnifiedOfflinePassword(user, credential)
                } else {
                    verifyLocalPassword(user, credential)
                }
            if (!accepted) {
                return SupervisorApprovalResult.Error("Incorrect manager/admin PIN or password.")
            }
        }
        // A return grant is issued only after every check above has passed, and only when a rule,
        // an action and a non-blank sale id are all given.
        if (returnRule != null && returnAction != null && !returnSaleId.isNullOrBlank()) {
            ReturnApprovalGrants.issue(
                businessId,
                returnAction,
                user.id,
                returnRule,
                returnSaleId
            )
        }
        return SupervisorApprovalResult.Approved(
            user.id,
            user.username,
            user.displayName,
            user.role
        )
    }
}
