package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.UnifiedStaffAuthResult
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
    private val cloudApiClient: CloudApiClient,
    private val cloudConnectionStore: CloudConnectionStore
) {
	/**
	 * Holds the sign-in password per user id until a required password change is made. Every
	 * access locks the map itself because this singleton can serve concurrent logins.
	 */
	private val pendingUnifiedPasswordSecrets = mutableMapOf<String, String>()

    // Signs a staff member in, verifying through EvveTro Cloud when a connection
    // exists and falling back to the local or offline credentials otherwise.
    suspend fun login(
        businessId: String,
        username: String,
        password: String
    ): LoginResult {
        if (businessId.isBlank() || username.isBlank() || password.isBlank()) {
            return LoginResult.Error("Enter your username and password.")
        }

        val cleanUsername = normalizeUsername(username)
        var foundUser = userDao.getByUsername(businessId, cleanUsername)
        val cloudConnection = cloudConnectionStore.connection(businessId)
        var cloudResult: UnifiedStaffAuthResult? = null

        // A user unknown on this device can be created from a cloud check when a connection
        // exists. The empty record id asks the cloud to match by username. The result is kept so
        // the later cloud branch does not call the cloud a second time.
        if (foundUser == null && cloudConnection != null) {
            val verified = try {
                cloudApiClient.loginUnifiedStaff(cloudConnection, "", cleanUsername, password)
            } catch (error: CloudApiException) {
                return LoginResult.Error(error.message ?: "Invalid username or password.")
            } catch (error: Exception) {
                return LoginResult.Error("Connect to EvveTro Cloud to sign in on this device for the first time.")
            }
            cloudResult = verified
            foundUser = try {
                applyVerifiedCloudStaff(businessId, cleanUsername, verified)
            } catch (error: Exception) {
                return LoginResult.Error(error.message ?: "Unable to reconcile cloud staff access on this device.")
            }
        }

        // Reached when the user is neither stored locally nor created from a cloud check. A blank
        // username is logged as null.
        var user = foundUser ?: run {
            auditRepository.log(
                businessId = businessId,
                actionType = "auth.login_failed",
                description = "Unknown staff sign-in (no verified cloud identity)",
                performedByUsername = cleanUsername.ifBlank { null },
                category = "login_denied",
                targetType = "auth",
                targetId = cleanUsername.ifBlank { null },
                metadataJson = """{"reason":"unknown_staff"}"""
            )
            return LoginResult.Error("Invalid username or password. New staff must first sign in online on a registered device.")
        }
        // Without a connection, an inactive account stops here. With a connection, the cloud
        // result may change the account state, so the check repeats after verification.
        if (!user.isActive && cloudConnection == null) {
            auditLoginBlocked(user, "inactive_account")
            return LoginResult.Error("This account is disabled. Contact an administrator.")
        }

        var passwordVerified = false
        var cloudVerified = false
        var cloudMustChangePassword = false
        var loginMethod = "local_transition"
        if (cloudConnection != null) {
            try {
                // The record id falls back to the local id when cloudRecordId is null or blank.
                val verified = cloudResult ?: cloudApiClient.loginUnifiedStaff(
                    cloudConnection,
                    user.cloudRecordId.orEmpty().ifBlank { user.id },
                    cleanUsername,
                    password
                )
                user = applyVerifiedCloudStaff(businessId, cleanUsername, verified)
                storeUnifiedAuthResult(user, verified)
                // Reloads the row so later checks read the stored state. Keeps the in-memory user
                // if the row cannot be read.
                user = userDao.getById(user.id) ?: user
                passwordVerified = true
                cloudMustChangePassword = verified.mustChangePassword
                loginMethod = "cloud_password"
                cloudVerified = true
            } catch (error: CloudApiException) {
                // A status code means the cloud answered and rejected the sign-in. That rejection
                // is final and records no local failed attempt. A null status means no response,
                // so the offline verifier is tried.
                if (error.errorCode != "STAFF_CREDENTIAL_SETUP_REQUIRED") {
                    if (error.statusCode != null) {
                        return LoginResult.Error(error.message ?: "Invalid username or password.")
                    }
                    // No response from the cloud: fall back to the offline verifier
                    localLockError(user)?.let {
                        auditLoginBlocked(user, "account_locked")
                        return LoginResult.Error(it)
                    }
                    passwordVerified = verifyUnifiedOfflinePassword(user, password)
                    loginMethod = if (passwordVerified) "offline_verifier" else "offline_verifier_failed"
                    // A null cloudVerifierExpiresAt counts as expired. A failed check on an
                    // expired verifier reports expiry instead of a wrong password.
                    if (!passwordVerified &&
                        user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true) &&
                        (user.cloudVerifierExpiresAt ?: 0L) <= System.currentTimeMillis()
                    ) {
                        return LoginResult.Error("Offline staff trust has expired. Connect to the internet and sign in again.")
                    }
                } else {
                    // The local password becomes the unified credential once it checks out
                    val canAdoptLocalPassword = UserSecurityPolicy.hasUsableLocalCredential(user.credentialState) &&
                        verifyLocalPassword(user, password)
                    if (!canAdoptLocalPassword) {
                        return LoginResult.Error("This user needs to establish the unified EvveTro password from a trusted device. Ask the Business Owner or Administrator for a temporary password.")
                    }
                    try {
                        val adopted = cloudApiClient.adoptUnifiedStaffCredential(
                            cloudConnection,
                            user.cloudRecordId.orEmpty().ifBlank { user.id },
                            cleanUsername,
                            password
                        )
                        user = applyVerifiedCloudStaff(businessId, cleanUsername, adopted)
                        storeUnifiedAuthResult(user, adopted)
                        user = userDao.getById(user.id) ?: user
                        cloudMustChangePassword = adopted.mustChangePassword
                        passwordVerified = true
                        loginMethod = "cloud_password_adopted"
                        cloudVerified = true
                    } catch (adoptError: Exception) {
                        return LoginResult.Error(adoptError.message ?: "Unified staff credential could not be established.")
                    }
                }
            } catch (error: IllegalArgumentException) {
                return LoginResult.Error(error.message ?: "Cloud staff access is inconsistent on this device.")
            }
        } else if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) {
            localLockError(user)?.let {
                auditLoginBlocked(user, "account_locked")
                return LoginResult.Error(it)
            }
            passwordVerified = verifyUnifiedOfflinePassword(user, password)
            loginMethod = "offline_verifier"
            // As above, a null verifier expiry counts as expired.
            if (!passwordVerified && (user.cloudVerifierExpiresAt ?: 0L) <= System.currentTimeMillis()) {
                return LoginResult.Error("Offline staff trust has expired. Reconnect this trusted device to EvveTro Cloud.")
            }
        } else {
            if (!UserSecurityPolicy.hasUsableLocalCredential(user.credentialState)) {
                return LoginResult.Error("This user needs a unified EvveTro password. Connect to EvveTro Cloud or ask an administrator to set a temporary password.")
            }
            localLockError(user)?.let {
                auditLoginBlocked(user, "account_locked")
                return LoginResult.Error(it)
            }
            passwordVerified = verifyLocalPassword(user, password)
            loginMethod = "local_transition"
        }

        // Applies to the user as refreshed from the cloud, so a deactivation done in the cloud
        // takes effect even after the password checks out.
        if (!user.isActive) {
            auditLoginBlocked(user, "inactive_account")
            return LoginResult.Error("This account is disabled. Contact an administrator.")
        }
        if (!passwordVerified) {
            // Only a failed password reaches here. Lock errors and cloud rejections returned
            // earlier.
            recordLocalFailedAttempt(user)
            return LoginResult.Error("Invalid username or password.")
        }
        // Temporary expiry applies only to credentials outside unified_identity. A temporary
        // credential with no expiry is treated as expired.
        if (!user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true) &&
            UserSecurityPolicy.isTemporaryCredential(user.credentialState)
        ) {
            val expiresAt = UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState)
            if (expiresAt == null || expiresAt <= System.currentTimeMillis()) {
                return LoginResult.Error("Temporary password has expired. Ask an administrator to reset it again.")
            }
        }

        val business = businessDao.getById(businessId)
            ?: return LoginResult.Error("The selected business is unavailable.")

        val permissions = UserPermissions.resolveForRole(
            roleName = user.role,
            overrides = userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        )
        if (!permissions.contains("auth.login")) {
            return LoginResult.Error("This account is not allowed to log in.")
        }

        val branchAccess = branchAccessRepository.resolve(
            businessId = business.id,
            userId = user.id,
            roleName = user.role
        )
        // ADMIN, matched case-insensitively, may sign in without an operational branch. Every
        // other role needs at least one.
        if (!user.role.equals("ADMIN", ignoreCase = true) &&
            branchAccess.operationalBranchIds.isEmpty()
        ) {
            return LoginResult.Error("This user is not assigned to a branch allowed on this device.")
        }

        val now = System.currentTimeMillis()
        // Recorded only after the credential, permission and branch checks have all passed.
        userDao.markSuccessfulLogin(userId = user.id, now = now)
        val requiresPasswordChange = if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) {
            cloudMustChangePassword || user.cloudMustChangePassword
        } else {
            UserSecurityPolicy.requiresPasswordChange(user.credentialState)
        }
        // Cloud-verified password is held until the required change is made
        if (cloudVerified && requiresPasswordChange) {
            synchronized(pendingUnifiedPasswordSecrets) {
                pendingUnifiedPasswordSecrets[user.id] = password
            }
        } else if (!requiresPasswordChange) {
            synchronized(pendingUnifiedPasswordSecrets) {
                pendingUnifiedPasswordSecrets.remove(user.id)
            }
        }
        auditRepository.log(
            businessId = business.id,
            actionType = "auth.login",
            description = "User signed in",
            performedByUserId = user.id,
            performedByUsername = user.username,
            category = "login",
            targetType = "user",
            targetId = user.id,
            metadataJson = """{"loginMethod":"$loginMethod","credentialAuthority":"${user.cloudCredentialAuthority}"}"""
        )

        // temporaryPasswordExpiresAt is null for unified_identity users. cloudVerifierExpiresAt is
        // set only for a successful offline_verifier login, so the session can show when offline
        // trust runs out.
        return LoginResult.Success(
            session = AuthSession(
                businessId = business.id,
                businessName = business.name,
                userId = user.id,
                username = user.username,
                displayName = user.displayName,
                role = user.role,
                permissions = permissions,
                requiresPasswordChange = requiresPasswordChange,
                temporaryPasswordExpiresAt = if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) null else UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState),
                canManageUsersAcrossBusiness = branchAccess.businessWideVisibility,
                visibleBranchIds = branchAccess.visibleBranchIds,
                operationalBranchIds = branchAccess.operationalBranchIds,
                activeBranchId = branchAccess.activeBranchId,
                viewScope = branchAccess.viewScope,
                viewBranchId = branchAccess.viewBranchId,
                loginMethod = loginMethod,
                cloudVerifierExpiresAt = if (loginMethod == "offline_verifier") user.cloudVerifierExpiresAt else null
            )
        )
    }

}
