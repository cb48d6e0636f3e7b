/*
 * Authenticates staff and administrators for one business on the device, combining locally stored
 * credential hashes with a cloud staff service whenever the business has a stored cloud
 * connection. createInitialSetup creates the first business and administrator, and login then
 * finds the user locally or through the cloud. A cloud-verified identity is written into the local
 * user, permission and branch rows by applyVerifiedCloudStaff. Login checks the password by cloud
 * call, by the stored offline verifier or by the local hash, then enforces active state, expiry,
 * the auth.login permission and branch assignment before it builds an AuthSession. refreshSession
 * later rebuilds that session from current rows. For unified accounts that must change their
 * password, completeRequiredPasswordChange reads the password that login kept in memory, so it
 * must follow a cloud-verified login in the same process.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.UnifiedStaffAuthResult
import com.evvetro.pos.data.cloud.requestUnifiedStaffPasswordReset
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.SetupDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.util.ReturnApprovalGrants
import com.evvetro.pos.util.ReturnApprovalRule
import java.security.MessageDigest
import java.time.Instant
import java.util.Locale
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
/**
 * One shared instance holds the in-memory pending-password map, so every caller sees the same
 * entries. The Dispatchers.Default switches keep hashing off the caller's dispatcher.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val setupDao: SetupDao,
    internal val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
    private val branchAccessRepository: BranchAccessRepository,
    private val cloudApiClient: CloudApiClient,
    private val cloudConnectionStore: CloudConnectionStore,
) {
    /**
     * Maps a local user id to the plain password of a cloud-verified sign-in that still needs a
     * password change. Every read and write locks on this map, it is only held in memory, and it
     * is emptied per user once no change is required or the change succeeds.
     */
    private val pendingUnifiedPasswordSecrets = mutableMapOf<String, String>()

    companion object {
        const val ROLE_ADMIN = "ADMIN"
        private const val INVALID_CREDENTIALS = "Invalid username or password."
        // Matches only ASCII letters, digits, dot, underscore and hyphen, with at least one
        // character, so "shop.admin_1" passes and "shop admin" fails.
        private val USERNAME_PATTERN = Regex("^[A-Za-z0-9._-]+$")
        // Local sign-in locks when the stored failure count plus the current failure reaches this
        // value. LOCK_DURATION_MS below is 900,000 ms, or 15 minutes.
        private const val MAX_FAILED_ATTEMPTS = 5
        private const val LOCK_DURATION_MS = 15 * 60 * 1000L
        private const val MIN_USERNAME_LENGTH = 3
    }

    // Loads the active businesses and reports a first launch when no business exists at all.
    suspend fun bootstrap(): BootstrapResult {
        val businesses = businessDao.getActiveBusinesses()
        // With only inactive businesses, the list comes back empty but needsSetup stays false,
        // so an empty list alone does not mean first launch.
        return BootstrapResult(
            needsSetup = businessDao.countBusinesses() == 0,
            businesses = businesses,
        )
    }

    // Validates the submitted form, creates the first business and its administrator account,
    // hashes the secrets off the main dispatcher, writes an audit entry, and wipes the plain
    // secret buffers.
    suspend fun createInitialSetup(form: SetupForm): SetupResult {
        // Validation runs before any database read, so a malformed form never reaches the business
        // count or the hasher.
        validateSetup(form)?.let { return SetupResult.Error(it) }

        // Setup is refused once any business row exists, active or not, which matches the
        // needsSetup rule in bootstrap.
        if (businessDao.countBusinesses() > 0) {
            return SetupResult.Error("This device has already been set up.")
        }

        val now = System.currentTimeMillis()
        val businessId = UUID.randomUUID().toString()
        val userId = UUID.randomUUID().toString()
        // The username is stored trimmed and lowercased, the same form login looks up, so "  Admin
        // " is saved as "admin".
        val adminUsername = normalizeUsername(form.username)
        // The secrets are copied into char arrays so the finally block can overwrite them. The
        // early returns above run before these arrays exist.
        val businessPassword = form.password.toCharArray()
        // A blank PIN means the administrator has no PIN.
        val pinChars = form.pin.trim().takeIf { it.isNotEmpty() }?.toCharArray()
        val adminName = form.adminName.trim()
        try {
            // Each hash runs on Dispatchers.Default, and the PIN hash runs only when a PIN was
            // entered.
            val passwordHash = withContext(Dispatchers.Default) {
                credentialHasher.hash(businessPassword)
            }
            val pinHash = pinChars?.let { pin ->
                withContext(Dispatchers.Default) {
                    credentialHasher.hash(pin)
                }
            }
            val business = BusinessEntity(
                id = businessId,
                name = form.businessName.trim(),
                phone = form.businessPhone.trim().ifBlank { null },
                email = form.businessEmail.trim().ifBlank { null },
                address = form.businessAddress.trim().ifBlank { null },
                currencyCode = "GHS",
                createdAt = now,
                updatedAt = now,
            )
            val user = UserEntity(
                id = userId,
                businessId = businessId,
                username = adminUsername,
                displayName = adminName,
                passwordHash = passwordHash,
                pinHash = pinHash,
                role = "ADMIN",
                createdAt = now,
                updatedAt = now,
            )
            // The business and its administrator go to the DAO in one call, so the audit entry
            // below is written only after both were accepted.
            setupDao.createInitialBusiness(business, user)
            auditRepository.log(
                businessId = business.id,
                eventType = "business.setup",
                eventMessage = "Initial business and administrator account created",
                actorUserId = user.id,
                actorUsername = user.username,
                actionCode = "initial_setup",
                entityType = "business",
                entityId = business.id,
            )
            return SetupResult.Success(business, adminUsername)
        } catch (e: Exception) {
            // Any failure during hashing, saving or audit logging becomes one generic message, and
            // the finally block still wipes both buffers.
            return SetupResult.Error("Setup could not be saved. Please try again.")
        } finally {
            businessPassword.fill('\u0000')
            pinChars?.fill('\u0000')
        }
    }

    // Signs a staff member in, verifying through EvveTro Cloud when a connection
    // exists and falling back to the local or offline credentials otherwise.
    suspend fun login(
        businessId: String,
        username: String,
        password: String
    ): LoginResult {
        // Blank input is rejected before any lookup, so no failed attempt is counted and no audit
        // row is written.
        if (businessId.isBlank() || username.isBlank() || password.isBlank()) {
            return LoginResult.Error("Enter your username and password.")
        }

        // The lookup uses the normalized form, so "Cashier1" and "cashier1" find the same row.
        val cleanUsername = normalizeUsername(username)
        var foundUser = userDao.getByUsername(businessId, cleanUsername)
        val cloudConnection = cloudConnectionStore.connection(businessId)
        var cloudResult: UnifiedStaffAuthResult? = null

        // A username with no local row can only get in through the cloud, and only when this
        // business has a stored connection. Without one it falls through to the unknown-staff
        // audit below.
        if (foundUser == null && cloudConnection != null) {
            val verified = try {
                // The record id is passed empty because no local row exists to supply a cloud
                // record id yet.
                cloudApiClient.loginUnifiedStaff(cloudConnection, "", cleanUsername, password)
            } catch (error: CloudApiException) {
                // A CloudApiException carries the server's message. Any other exception is treated
                // as no reachable cloud, and a first sign-in cannot happen without it.
                return LoginResult.Error(error.message ?: "Invalid username or password.")
            } catch (error: Exception) {
                return LoginResult.Error("Connect to EvveTro Cloud to sign in on this device for the first time.")
            }
            // The result is kept so the connected branch below reuses it instead of calling the
            // cloud a second time.
            cloudResult = verified
            foundUser = try {
                applyVerifiedCloudStaff(businessId, cleanUsername, verified)
            } catch (error: Exception) {
                return LoginResult.Error(error.message ?: "Unable to reconcile cloud staff access on this device.")
            }
        }

        // Reaching here with no user means the username is unknown locally and either no cloud
        // connection exists or the cloud path returned early.
        var user = foundUser ?: run {
            auditRepository.log(
                businessId = businessId,
                eventType = "auth.login_failed",
                eventMessage = "Unknown staff sign-in (no verified cloud identity)",
                actorUsername = cleanUsername.ifBlank { null },
                actionCode = "login_denied",
                entityType = "auth",
                entityId = cleanUsername.ifBlank { null },
                metadataJson = """{"reason":"unknown_staff"}"""
            )
            return LoginResult.Error("Invalid username or password. New staff must first sign in online on a registered device.")
        }
        if (!user.isActive && cloudConnection == null) {
            auditLoginBlocked(user, "inactive_account")
            return LoginResult.Error("This account is disabled. Contact an administrator.")
        }

        // These four values record how the password was checked. The later expiry, password-change
        // and session fields depend on them.
        var passwordVerified = false
        var cloudVerified = false
        var cloudMustChangePassword = false
        var loginMethod = "local_transition"
        if (cloudConnection != null) {
            try {
                // For an existing user, the cloud record id is used when present, otherwise the
                // local id, because users created from the cloud use the cloud id as their local
                // id.
                val verified = cloudResult ?: cloudApiClient.loginUnifiedStaff(
                    cloudConnection,
                    user.cloudRecordId.orEmpty().ifBlank { user.id },
                    cleanUsername,
                    password
                )
                // Applying the verified identity can rename, reactivate or re-role the user and
                // rewrite its permissions and branches before the checks below read them.
                user = applyVerifiedCloudStaff(businessId, cleanUsername, verified)
                storeUnifiedAuthResult(user, verified)
                // The user is re-read so the row includes the verifier fields just stored by
                // storeUnifiedAuthResult. The in-memory copy is kept if the row is missing.
                user = userDao.getById(user.id) ?: user
                passwordVerified = true
                cloudMustChangePassword = verified.mustChangePassword
                loginMethod = "cloud_password"
                cloudVerified = true
            } catch (error: CloudApiException) {
                // A STAFF_CREDENTIAL_SETUP_REQUIRED code leads to adopting the local password.
                // Other codes go to the status check below.
                if (error.errorCode != "STAFF_CREDENTIAL_SETUP_REQUIRED") {
                    // A non-null status code means the server answered and refused, so its message
                    // is final and no local failure is counted.
                    if (error.statusCode != null) {
                        return LoginResult.Error(error.message ?: "Invalid username or password.")
                    }
                    // No response from the cloud: fall back to the offline verifier
                    localLockError(user)?.let {
                        auditLoginBlocked(user, "account_locked")
                        return LoginResult.Error(it)
                    }
                    // Only the unified offline verifier is tried here. For a user without
                    // unified_identity authority it returns false, so the attempt is counted as a
                    // failure.
                    passwordVerified = verifyUnifiedOfflinePassword(user, password)
                    loginMethod = if (passwordVerified) "offline_verifier" else "offline_verifier_failed"
                    // For example, a verifier whose expiry is zero, or has passed, gets the
                    // expired-trust message instead of a counted failed attempt.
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
                    // Adoption needs a usable local credential state and a matching local hash.
                    // Otherwise the user is stopped before any adoption call.
                    if (!canAdoptLocalPassword) {
                        return LoginResult.Error("This user needs to establish the unified EvveTro password from a trusted device. Ask the Business Owner or Administrator for a temporary password.")
                    }
                    // A temporary password adopted as the unified credential still has to be changed.
                    val adoptsTemporaryPassword = UserSecurityPolicy.isTemporaryCredential(user.credentialState)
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
                        // The change requirement is kept if either the cloud asks for it or the
                        // adopted password was a temporary one.
                        cloudMustChangePassword = adopted.mustChangePassword || adoptsTemporaryPassword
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
            // The lock check comes before hashing, so a locked account skips the PBKDF2 work and
            // counts no new failure.
            passwordVerified = verifyUnifiedOfflinePassword(user, password)
            loginMethod = "offline_verifier"
            if (!passwordVerified && (user.cloudVerifierExpiresAt ?: 0L) <= System.currentTimeMillis()) {
                return LoginResult.Error("Offline staff trust has expired. Reconnect this trusted device to EvveTro Cloud.")
            }
        } else {
            // Accounts without unified authority use the local hash. Their credential state must
            // still allow a local credential, which UserSecurityPolicy decides.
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

        // This runs after any cloud reconciliation, so it sees the active flag as the cloud left
        // it. A user the cloud marks inactive never reaches here, because applyVerifiedCloudStaff
        // rejects inactive staff.
        if (!user.isActive) {
            auditLoginBlocked(user, "inactive_account")
            return LoginResult.Error("This account is disabled. Contact an administrator.")
        }
        // Failures from the local-hash and offline-verifier paths are counted here.
        // recordLocalFailedAttempt builds on the failure count of the user row loaded for this
        // sign-in.
        if (!passwordVerified) {
            recordLocalFailedAttempt(user)
            return LoginResult.Error("Invalid username or password.")
        }
        // Temporary local passwords carry their own expiry in the credential state. A missing
        // expiry is treated as expired.
        if (!user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true) &&
            UserSecurityPolicy.isTemporaryCredential(user.credentialState)
        ) {
            val expiresAt = UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState)
            if (expiresAt == null || expiresAt <= System.currentTimeMillis()) {
                return LoginResult.Error("Temporary password has expired. Ask an administrator to reset it again.")
            }
        }

        // The business row is read only after the password is accepted, so an unknown business id
        // also shows up as a failed attempt when the password is wrong.
        val business = businessDao.getById(businessId)
            ?: return LoginResult.Error("The selected business is unavailable.")

        // Stored permission rows become a key-to-allowed map, and resolveForRole combines them
        // with the role's defaults to produce the effective set.
        val permissions = UserPermissions.resolveForRole(
            role = user.role,
            stored = userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        )
        if (!permissions.contains("auth.login")) {
            return LoginResult.Error("This account is not allowed to log in.")
        }

        val branchAccess = branchAccessRepository.resolve(
            businessId = business.id,
            userId = user.id,
            role = user.role
        )
        // Only ADMIN may sign in with no operational branch. Every other role needs at least one
        // branch that branchAccessRepository allows on this device.
        if (!user.role.equals("ADMIN", ignoreCase = true) &&
            branchAccess.operationalBranchIds.isEmpty()
        ) {
            return LoginResult.Error("This user is not assigned to a branch allowed on this device.")
        }

        val now = System.currentTimeMillis()
        // The successful login is recorded before the password-change decision, so a user who must
        // change the password still counts as signed in.
        userDao.markSuccessfulLogin(userId = user.id, loggedInAt = now)
        // Unified accounts take the requirement from the cloud, either in this response or as
        // already stored. Local accounts take it from the credential state.
        val requiresPasswordChange = if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) {
            cloudMustChangePassword || user.cloudMustChangePassword
        } else {
            UserSecurityPolicy.requiresPasswordChange(user.credentialState)
        }
        // Cloud-verified password is held until the required change is made
        if (cloudVerified && requiresPasswordChange) {
            // The password is kept for completeRequiredPasswordChange, which sends it to the cloud
            // as the current password.
            synchronized(pendingUnifiedPasswordSecrets) {
                pendingUnifiedPasswordSecrets[user.id] = password
            }
        } else if (!requiresPasswordChange) {
            synchronized(pendingUnifiedPasswordSecrets) {
                pendingUnifiedPasswordSecrets.remove(user.id)
            }
        }
        // loginMethod is always one of the fixed strings set above. The authority value comes from
        // the stored user row.
        auditRepository.log(
            businessId = business.id,
            eventType = "auth.login",
            eventMessage = "User signed in",
            actorUserId = user.id,
            actorUsername = user.username,
            actionCode = "login",
            entityType = "user",
            entityId = user.id,
            metadataJson = """{"loginMethod":"$loginMethod","credentialAuthority":"${user.cloudCredentialAuthority}"}"""
        )

        // The offline trust expiry is reported only for an offline-verifier sign-in, and the
        // temporary-password expiry only for non-unified accounts.
        return LoginResult.Success(
            session = AuthSession(
                businessId = business.id,
                businessName = business.name,
                userId = user.id,
                username = user.username,
                displayName = user.displayName,
                role = user.role,
                permissions = permissions,
                mustChangePassword = requiresPasswordChange,
                temporaryPasswordExpiresAt = if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) null else UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState),
                businessWideBranchAccess = branchAccess.businessWideVisibility,
                visibleBranchIds = branchAccess.visibleBranchIds,
                operationalBranchIds = branchAccess.operationalBranchIds,
                activeBranchId = branchAccess.activeBranchId,
                branchViewScope = branchAccess.viewScope,
                viewBranchId = branchAccess.viewBranchId,
                loginMethod = loginMethod,
                offlineTrustExpiresAt = if (loginMethod == "offline_verifier") user.cloudVerifierExpiresAt else null
            )
        )
    }

    /**
     * Applies a staff member's verified cloud sign-in to the local user record, branch access and
     * permissions.
     */
    private suspend fun applyVerifiedCloudStaff(
        businessId: String,
        enteredUsername: String,
        verified: UnifiedStaffAuthResult,
    ): UserEntity {
        // The cloud response is normalized the same way as local input: usernames trimmed and
        // lowercased, roles trimmed and uppercased, so " manager " becomes "MANAGER".
        val cloudId = verified.userId.trim()
        val cloudUsername = normalizeUsername(verified.username)
        val role = verified.role.trim().uppercase()
        val trustedConnection = cloudConnectionStore.connection(businessId)
            ?: throw IllegalArgumentException("First-time staff login requires an enrolled cloud device.")
        // The binding check applies only when the cloud names a trusted business or device. For
        // example, if only trustedDeviceId is set, the business id, device id and trusted branch
        // must all match, and that branch must be in branchIds.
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
        // Only permission keys known to UserPermissions are kept, so unknown keys from the cloud
        // are dropped.
        val cloudPermissions = verified.allowedPermissions.intersect(UserPermissions.all)
        // The identity must match the username that was entered. A cloud answer for "cashier2"
        // cannot sign in someone who typed "cashier1".
        require(
            cloudId.isNotBlank() &&
                cloudUsername == enteredUsername &&
                role in setOf("ADMIN", "MANAGER", "CASHIER") &&
                verified.isActive &&
                "auth.login" in cloudPermissions &&
                verified.branchIds.isNotEmpty(),
        ) { "The cloud could not verify this staff member's identity, permissions and branch." }
        // The user is looked up both by cloud id and by username, so a renamed or newly mapped
        // account can be found either way.
        val byCloudId = userDao.getByCloudRecordId(cloudId)
        val byUsername = userDao.getByUsername(businessId, cloudUsername)
        if (byCloudId != null) {
            // This require has no custom message. A cloud id mapped to another business's user
            // fails with the library's default text.
            require(byCloudId.businessId == businessId)
            require(byUsername == null || byCloudId.id == byUsername.id) {
                "Cloud staff ID and local username refer to different accounts. Contact the Business Owner."
            }
        }
        // A match on the cloud id takes priority over a match on the username.
        val existing = byCloudId ?: byUsername
        // An existing row that already holds a different cloud id is refused rather than remapped.
        existing?.cloudRecordId?.takeIf(String::isNotBlank)?.let { mapped ->
            require(mapped == cloudId) { "Local and cloud staff identity mappings disagree. Contact the Business Owner." }
        }
        // The current cloud branch is adopted first, so the active-branch list read next includes
        // it.
        branchAccessRepository.adoptCurrentCloudBranch(businessId)
        val activeBranchIds = branchAccessRepository.activeBranches(businessId)
            .map { it.id.uppercase() }.toSet()
        // The intersection is exact string matching against uppercased local ids, so a cloud
        // branch id only matches in the same uppercase form.
        val matchingBranchIds = verified.branchIds.intersect(activeBranchIds)
        require(matchingBranchIds.isNotEmpty()) {
            "The cloud-assigned staff branch is not available locally. Refresh branch access before sign-in."
        }
        val now = System.currentTimeMillis()
        val displayName = verified.displayName.trim().ifBlank { cloudUsername }
        // A new user gets the cloud id as its local id and no usable local password. An existing
        // user keeps its local id and its updatedAt value.
        val user = if (existing == null) UserEntity(
            id = cloudId,
            businessId = businessId,
            username = cloudUsername,
            displayName = displayName,
            passwordHash = "!REMOTE-CREDENTIAL-REQUIRED!",
            role = role,
            credentialState = "NEEDS_SETUP",
            cloudRecordId = cloudId,
            syncState = "SYNCED",
            createdAt = now,
            updatedAt = now,
        ).also { userDao.insert(it) } else existing.copy(
            username = cloudUsername,
            displayName = displayName,
            role = role,
            isActive = true,
            cloudRecordId = cloudId,
            syncState = "SYNCED",
            updatedAt = existing.updatedAt,
        ).also { userDao.update(it) }
        // Non-admin staff get one row per permission, granted only where the cloud allows it.
        userDao.clearPermissions(user.id)
        // Admins keep no stored permission rows, so their effective permissions come from
        // resolveForRole with an empty stored map.
        if (user.role != "ADMIN") {
            userDao.upsertPermissions(
                UserPermissions.all.map { permission ->
                    UserPermissionEntity(user.id, permission, permission in cloudPermissions)
                },
            )
        }
        // The user's branch assignments are replaced with only the branches that exist locally,
        // dropping any earlier ones.
        branchAccessRepository.replaceUserBranches(
            userId = user.id,
            branchIds = matchingBranchIds,
            assignedByUserId = null,
        )
        return user
    }

    /**
     * The password is copied to a char array for the hasher, and the copy is wiped whether verify
     * returns or throws.
     */
    private suspend fun verifyLocalPassword(user: UserEntity, password: String): Boolean {
        val passwordChars = password.toCharArray()
        return try {
            withContext(Dispatchers.Default) {
                credentialHasher.verify(passwordChars, user.passwordHash)
            }
        } finally {
            passwordChars.fill('\u0000')
        }
    }

    private suspend fun verifyUnifiedOfflinePassword(user: UserEntity, password: String): Boolean {
        // Only unified accounts have an offline verifier. The early false also makes the later
        // hashing path unreachable for local accounts.
        if (!user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) return false
        val salt = user.cloudVerifierSaltHex.orEmpty()
        val expectedHash = user.cloudVerifierHashHex.orEmpty()
        val iterations = user.cloudVerifierIterations
        val expiresAt = user.cloudVerifierExpiresAt ?: 0L
        // A missing salt or hash, zero or negative iterations, or an expired verifier each fail
        // without hashing. For example, an expiry of 0 from an unparsable date always fails here.
        if (salt.isBlank() || expectedHash.isBlank() || iterations <= 0 || expiresAt <= System.currentTimeMillis()) return false
        return withContext(Dispatchers.Default) {
            val passwordChars = password.toCharArray()
            try {
                val saltBytes = hexToBytes(salt)
                // PBKDF2 with HMAC-SHA256 and a 256-bit output, using the stored salt and
                // iteration count, so it must match the parameters the cloud used to build the
                // verifier.
                val spec = PBEKeySpec(passwordChars, saltBytes, iterations, 256)
                try {
                    val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    val actual = factory.generateSecret(spec).encoded.toHex()
                    // Both sides are lowercased hex, and MessageDigest.isEqual compares the whole
                    // byte arrays rather than stopping at the first difference.
                    MessageDigest.isEqual(actual.lowercase().toByteArray(), expectedHash.lowercase().toByteArray())
                } finally {
                    spec.clearPassword()
                    saltBytes.fill(0)
                }
            } finally {
                passwordChars.fill('\u0000')
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, so the byte -1 becomes "ff" and 10 becomes "0a".
     */
    private fun ByteArray.toHex(): String = joinToString(separator = "") { byte -> "%02x".format(byte) }

    /**
     * Surrounding whitespace is trimmed. "0aff" becomes the bytes 0x0a and 0xff, and a non-hex
     * pair throws NumberFormatException.
     */
    private fun hexToBytes(value: String): ByteArray {
        val cleaned = value.trim()
        // An odd-length string returns an empty array instead of a partial result.
        if (cleaned.length % 2 != 0) return ByteArray(0)
        return ByteArray(cleaned.length / 2) { index ->
            cleaned.substring(index * 2, index * 2 + 2).toInt(16).toByte()
        }
    }

    /**
     * Changes a unified_identity user's password in EvveTro Cloud, which checks the current one,
     * and stores the new offline verifier. False, with nothing sent, for a local-only credential or
     * a business that is not connected.
     */
    suspend fun changeUnifiedPassword(user: UserEntity, currentPassword: String, newPassword: String): Boolean {
        if (!user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) return false
        val connection = cloudConnectionStore.connection(user.businessId) ?: return false
        // The current password is checked by the cloud, not locally. A CloudApiException from this
        // call reaches the caller.
        val result = cloudApiClient.changeUnifiedStaffPassword(
            connection, user.cloudRecordId.orEmpty().ifBlank { user.id }, user.username, currentPassword, newPassword,
        )
        storeUnifiedAuthResult(user, result)
        return true
    }

    private suspend fun storeUnifiedAuthResult(user: UserEntity, result: UnifiedStaffAuthResult) {
        val verifier = result.offlineVerifier
        // The verifier expiry is parsed as an ISO-8601 instant. Any parse failure stores 0, which
        // verifyUnifiedOfflinePassword treats as already expired.
        val expiresAt = runCatching { Instant.parse(verifier.expiresAt).toEpochMilli() }.getOrDefault(0L)
        userDao.storeUnifiedOfflineVerifier(
            userId = user.id,
            authority = "unified_identity",
            passwordVersion = result.passwordVersion,
            mustChangePassword = result.mustChangePassword,
            saltHex = verifier.saltHex,
            hashHex = verifier.hashHex,
            iterations = verifier.iterations,
            expiresAt = expiresAt,
            verifiedAt = System.currentTimeMillis(),
        )
    }

    /**
     * The reason is placed into the JSON as given. Callers pass only the fixed values
     * account_locked and inactive_account.
     */
    private suspend fun auditLoginBlocked(user: UserEntity, reason: String) {
        auditRepository.log(
            businessId = user.businessId,
            eventType = "auth.login_blocked",
            eventMessage = "User sign-in was blocked",
            actorUserId = user.id,
            actorUsername = user.username,
            actionCode = "login_denied",
            entityType = "auth",
            entityId = user.id,
            metadataJson = "{\"reason\":\"$reason\"}",
        )
    }

    private fun localLockError(user: UserEntity): String? {
        // No lock time, or a lock time in the past, means the account is not locked. A later
        // failure can set a new lock through recordLocalFailedAttempt.
        val lockedUntil = user.lockedUntil ?: return null
        val now = System.currentTimeMillis()
        if (lockedUntil <= now) return null
        // Round the remaining time up to whole minutes, at least one.
        val minutes = ((lockedUntil - now + 59_999L) / 60_000L).coerceAtLeast(1L)
        return "Too many failed attempts. Account locked for about $minutes more minute(s)."
    }

    /**
     * For example, with four stored failures this attempt makes five, and the account is locked
     * for 900,000 ms from now. Below five, lockedUntil is stored as null.
     */
    private suspend fun recordLocalFailedAttempt(user: UserEntity) {
        val now = System.currentTimeMillis()
        val attempts = user.failedLoginAttempts + 1
        val lockedUntil = if (attempts >= MAX_FAILED_ATTEMPTS) now + LOCK_DURATION_MS else null
        userDao.recordFailedLogin(user.id, attempts, now, lockedUntil)
    }

    suspend fun requestUnifiedStaffPasswordReset(recoveryChannel: String): String {
        val genericMessage = "If an eligible Brightpath staff account exists for this recovery channel, recovery instructions have been sent."
        // The channel is trimmed, and a blank one is rejected before any cloud call.
        val channel = recoveryChannel.trim()
        if (channel.isBlank()) return "Enter your verified staff email or phone number."
        return try {
            // Any value with an @ is sent as an email, and anything else as a phone number.
            if (channel.contains('@')) {
                cloudApiClient.requestUnifiedStaffPasswordReset(email = channel)
            } else {
                cloudApiClient.requestUnifiedStaffPasswordReset(phone = channel)
            }
            genericMessage
        } catch (cloudError: CloudApiException) {
            // Other cloud errors return the same generic message as success, so the reply does not
            // show whether an account exists. Exceptions other than CloudApiException are not
            // caught here.
            if (cloudError.errorCode == "ACCOUNT_SMS_NOT_CONFIGURED") {
                "SMS recovery is not configured yet. Use a verified staff email or ask an administrator for a temporary password."
            } else {
                genericMessage
            }
        }
    }

    // Owner/admin PIN check: loads the business and its active administrator, checks the stored
    // PIN and any lock, records the attempt, and then starts the cloud admin session.
    suspend fun verifyCloudAdminPin(
        businessId: String,
        pin: String,
        accountEmail: String,
        offlineTrusted: Boolean,
        offlineGraceExpiresAt: Long?
    ): LoginResult {
        // The PIN is checked against the business's single active administrator, whoever the cloud
        // account email belongs to.
        val business = businessDao.getById(businessId)
            ?: return LoginResult.Error("The connected business is unavailable on this device.")
        val activeAdmin = userDao.getActiveAdmin(businessId)
            ?: return LoginResult.Error("No active administrator exists on this POS.")
        // A missing or blank PIN hash stops the check before any lock or attempt is recorded.
        val storedHash = activeAdmin.pinHash?.trim().orEmpty()
        if (storedHash.isBlank()) {
            return LoginResult.Error("Administrator PIN is required for owner/admin sign-in. Set an admin PIN in Users & Access, then sign in again.")
        }
        val now = System.currentTimeMillis()
        if ((activeAdmin.lockedUntil ?: 0L) > now) {
            // For example, 61,000 ms remaining gives (61,000 + 59,999) / 60,000 = 2 minutes. The
            // lock is checked before the PIN, so a locked admin gets no new failure.
            val remainingMinutes = ((activeAdmin.lockedUntil ?: now) - now + 59_999L) / 60_000L
            return LoginResult.Error("Too many failed PIN attempts. Administrator account locked for about ${remainingMinutes.coerceAtLeast(1)} more minute(s).")
        }
        // The entered PIN is trimmed before it is checked, matching setup, which hashes the
        // trimmed PIN.
        val pinChars = pin.trim().toCharArray()
        val verified = try {
            withContext(Dispatchers.Default) {
                credentialHasher.verify(pinChars, storedHash)
            }
        } finally {
            pinChars.fill('\u0000')
        }
        if (verified) {
            userDao.markSuccessfulLogin(activeAdmin.id, now)
            auditRepository.log(business.id, "auth.pin_verified", "Owner/admin second-factor PIN verified", activeAdmin.id, activeAdmin.username, "login_pin_verified", "user", activeAdmin.id)
        } else {
            // The count builds on the stored failures, like recordLocalFailedAttempt, with the
            // same limit of 5 and 15-minute lock written as literals.
            val attempts = activeAdmin.failedLoginAttempts + 1
            // Five failed attempts lock the administrator for 15 minutes.
            val lockedUntil = if (attempts >= 5) now + 15 * 60 * 1000L else null
            userDao.recordFailedLogin(activeAdmin.id, attempts, now, lockedUntil)
            auditRepository.log(
                businessId = business.id,
                eventType = "auth.pin_failed",
                eventMessage = "Owner/admin second-factor PIN verification failed",
                actorUserId = activeAdmin.id,
                actorUsername = activeAdmin.username,
                actionCode = "login_denied",
                entityType = "user",
                entityId = activeAdmin.id,
                metadataJson = """{"failedAttempts":$attempts,"maxAttempts":5}"""
            )
            return LoginResult.Error(
                if (lockedUntil != null) {
                    "Too many failed PIN attempts. Administrator account locked for 15 minutes."
                } else {
                    "Incorrect administrator PIN."
                }
            )
        }
        // After a correct PIN, cloudAdminSession reloads the business and administrator and builds
        // the session.
        return cloudAdminSession(businessId, accountEmail, offlineTrusted, offlineGraceExpiresAt)
    }

    suspend fun cloudAdminSession(
        businessId: String,
        accountEmail: String,
        offlineTrusted: Boolean,
        offlineGraceExpiresAt: Long?,
    ): LoginResult {
        val business = businessDao.getById(businessId)
            ?: return LoginResult.Error("The connected business is unavailable on this device.")
        // Unlike login, this path rejects a business that is marked inactive.
        if (!business.isActive) return LoginResult.Error("This business is disabled on this device.")
        val admin = userDao.getActiveAdmin(businessId)
            ?: return LoginResult.Error("No active administrator exists on this POS. Use account recovery or contact EvveTro support.")
        // The administrator's stored permission rows are resolved the same way as in login, and
        // auth.login is still required.
        val permissions = userDao.getPermissions(admin.id).associate { it.permissionKey to it.allowed }
        val rolePermissions = UserPermissions.resolveForRole(admin.role, permissions)
        if (!rolePermissions.contains("auth.login")) {
            return LoginResult.Error("The local administrator is not allowed to log in.")
        }
        userDao.markSuccessfulLogin(admin.id, System.currentTimeMillis())
        // The method string is used in the audit entry and in the session's loginMethod.
        val method = if (offlineTrusted) "cloud_account_offline" else "cloud_account"
        // Double quotes are removed from the email before it goes into the JSON, and the grace
        // expiry field is added only when it is not null.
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
        // The fourth argument marks the resolution as made for the business owner, matching
        // isBusinessOwner in the session below.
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
                businessWideBranchAccess = branchContext.businessWideVisibility,
                visibleBranchIds = branchContext.visibleBranchIds,
                operationalBranchIds = branchContext.operationalBranchIds,
                activeBranchId = branchContext.activeBranchId,
                branchViewScope = branchContext.viewScope,
                viewBranchId = branchContext.viewBranchId,
                loginMethod = method,
                offlineTrustExpiresAt = if (offlineTrusted) offlineGraceExpiresAt else null,
            ),
        )
    }

    /**
     * Rebuilds a session from the current rows. Null means the session is no longer valid: a
     * missing or inactive business or user, a user moved to another business, an expired temporary
     * password, lost login permission, or no operational branch.
     */
    suspend fun refreshSession(previous: AuthSession): AuthSession? {
        val business = businessDao.getById(previous.businessId) ?: return null
        if (!business.isActive) return null
        val user = userDao.getById(previous.userId) ?: return null
        if (!user.isActive || user.businessId != business.id) return null
        val cloudAuthorityActive = user.cloudCredentialAuthority.equals(
            "unified_identity",
            ignoreCase = true,
        )
        // Local accounts lose the session when their credential state no longer allows a local
        // credential.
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
        // For example, if a local account must change its password and has no stored expiry, the
        // null check counts as expired and the session ends.
        val expiredTemporaryCredential = !cloudAuthorityActive &&
            requiresPasswordChange &&
            temporaryCredentialExpiresAt?.let { it <= System.currentTimeMillis() } != false
        if (expiredTemporaryCredential) return null
        // Permissions are resolved again, so a permission revoked since sign-in takes effect here.
        val permissions = userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        val rolePermissions = UserPermissions.resolveForRole(user.role, permissions)
        if (!rolePermissions.contains("auth.login")) return null
        val branchContext = branchAccessRepository.resolve(
            businessId = business.id,
            userId = user.id,
            role = user.role,
            businessOwner = previous.isBusinessOwner,
        )
        // Non-admin users need at least one branch they can operate in.
        if (!user.role.equals("ADMIN", ignoreCase = true) && branchContext.operationalBranchIds.isEmpty()) return null
        // The login method, offline trust expiry and owner flag are copied from the previous
        // session, not worked out again.
        return AuthSession(
            business.id,
            business.name,
            user.id,
            user.username,
            user.displayName,
            user.role,
            rolePermissions,
            mustChangePassword = requiresPasswordChange,
            temporaryPasswordExpiresAt = temporaryCredentialExpiresAt,
            isBusinessOwner = previous.isBusinessOwner,
            businessWideBranchAccess = branchContext.businessWideVisibility,
            visibleBranchIds = branchContext.visibleBranchIds,
            operationalBranchIds = branchContext.operationalBranchIds,
            activeBranchId = branchContext.activeBranchId,
            branchViewScope = branchContext.viewScope,
            viewBranchId = branchContext.viewBranchId,
            loginMethod = previous.loginMethod,
            offlineTrustExpiresAt = previous.offlineTrustExpiresAt,
        )
    }

    suspend fun verifySensitiveAction(userId: String, credential: String): Boolean {
        // A blank credential, an unknown user or an inactive user fails without any hashing.
        if (credential.isBlank()) return false
        val user = userDao.getById(userId) ?: return false
        if (!user.isActive) return false
        val credentialChars = credential.toCharArray()
        // The PIN is tried first. A user with no PIN hash skips straight to the password checks.
        val pinMatches = try {
            withContext(Dispatchers.Default) {
                val pinHash = user.pinHash ?: return@withContext false
                credentialHasher.verify(credentialChars, pinHash)
            }
        } finally {
            credentialChars.fill('\u0000')
        }
        if (pinMatches) return true
        // Unified accounts fall back to the offline verifier only. Their local hash is never
        // checked here.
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
        // An error already on the return rule ends the approval before any lookup.
        returnRule?.error?.let { return SupervisorApprovalResult.Error(it) }
        val normalizedUsername = normalizeUsername(username)
        // A credential is needed unless a return rule says otherwise. The username is always
        // needed.
        if (normalizedUsername.isBlank() || ((returnRule == null || returnRule.credentialRequired) && credential.isBlank())) {
            return SupervisorApprovalResult.Error("Enter the manager/admin username and PIN or password.")
        }
        val user = userDao.getByUsername(businessId, normalizedUsername)
            ?: return SupervisorApprovalResult.Error("The approver account could not be found.")
        if (!user.isActive) {
            return SupervisorApprovalResult.Error("The approver account is disabled.")
        }
        // This credential-source check is skipped for rules that do not require a credential.
        if ((returnRule == null || returnRule.credentialRequired) &&
            !user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true) &&
            !UserSecurityPolicy.hasUsableLocalCredential(user.credentialState)) {
            return SupervisorApprovalResult.Error("The approver needs a unified EvveTro password or an active transition credential.")
        }
        // A return rule decides which roles qualify. Without a rule, only ADMIN and MANAGER
        // qualify, ignoring case.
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
        // The required permission is checked only when there is no rule or the rule is legacy.
        // Other rules rely on their role check.
        if ((returnRule == null || returnRule.legacy) &&
            requiredPermission != null &&
            requiredPermission !in authority
        ) {
            return SupervisorApprovalResult.Error("This approver is not permitted to authorize this action.")
        }

        // With a rule that does not require a credential, the approver is accepted without a PIN
        // or password check.
        if (returnRule == null || returnRule.credentialRequired) {
            val credentialChars = credential.toCharArray()
            val pinMatches = try {
                withContext(Dispatchers.Default) {
                    val pinHash = user.pinHash ?: return@withContext false
                    credentialHasher.verify(credentialChars, pinHash)
                }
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
        // A return grant is issued only when a rule, an action and a non-blank sale id are all
        // present. Approval is returned either way.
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

    suspend fun completeRequiredPasswordChange(
        session: AuthSession,
        newPassword: String
    ): RequiredPasswordChangeResult {
        // The new password must pass the password policy before the account is loaded.
        UserSecurityPolicy.validatePassword(newPassword, "New password")?.let {
            return RequiredPasswordChangeResult.Error(it)
        }
        val user = userDao.getById(session.userId)
            ?: return RequiredPasswordChangeResult.Error("User account was not found.")
        if (!user.isActive || user.businessId != session.businessId) {
            return RequiredPasswordChangeResult.Error("This account is no longer allowed to sign in.")
        }

        // Unified identity accounts change their password through Cloud, using the temporary secret.
        if (user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) {
            // The change goes ahead if either the stored user row or the session still says a
            // change is required.
            if (!user.cloudMustChangePassword && !session.mustChangePassword) {
                return RequiredPasswordChangeResult.Error("A required password change is no longer pending. Sign in again.")
            }
            // The current password must come from the map that login filled. Without a
            // cloud-verified sign-in in this process, the user is asked to sign in again.
            val temporarySecret = synchronized(pendingUnifiedPasswordSecrets) {
                pendingUnifiedPasswordSecrets[user.id]
            } ?: return RequiredPasswordChangeResult.Error(
                "Reconnect and sign in with the temporary password before changing it."
            )
            // The connection is checked here so that changeUnifiedPassword is called only with a
            // connection present.
            if (cloudConnectionStore.connection(user.businessId) == null) {
                return RequiredPasswordChangeResult.Error(
                    "Internet and a trusted Cloud connection are required to change the unified password."
                )
            }
            return try {
                // The pending secret is removed only after the cloud call returns. On a
                // CloudApiException it stays, so the user can retry.
                changeUnifiedPassword(user, temporarySecret, newPassword)
                synchronized(pendingUnifiedPasswordSecrets) {
                    pendingUnifiedPasswordSecrets.remove(user.id)
                }
                auditRepository.log(
                    user.businessId,
                    "auth.password_changed_required",
                    "User changed unified EvveTro password after administrator reset",
                    user.id,
                    user.username,
                    "password_change",
                    "user",
                    user.id,
                    "{\"credentialAuthority\":\"unified_identity\"}"
                )
                RequiredPasswordChangeResult.Success
            } catch (e: CloudApiException) {
                RequiredPasswordChangeResult.Error(
                    e.message ?: "Unified password could not be changed. Please try again online."
                )
            }
        }

        // The local path applies only while the credential is still temporary and not expired.
        if (!UserSecurityPolicy.isTemporaryCredential(user.credentialState)) {
            return RequiredPasswordChangeResult.Error("A required password change is no longer pending. Sign in again.")
        }
        val expiresAt = UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState)
        if (expiresAt == null || expiresAt <= System.currentTimeMillis()) {
            return RequiredPasswordChangeResult.Error(
                "Temporary password has expired. Ask an administrator to reset it again."
            )
        }
        // The new password is checked against the temporary password's hash before it is hashed,
        // and the char copy is wiped in finally.
        val chars = newPassword.toCharArray()
        return try {
            // If the new password matches the temporary password's hash, it is refused.
            val sameAsTemporary = withContext(Dispatchers.Default) {
                credentialHasher.verify(chars, user.passwordHash)
            }
            if (sameAsTemporary) {
                RequiredPasswordChangeResult.Error("Choose a password different from the temporary password.")
            } else {
                val newHash = withContext(Dispatchers.Default) { credentialHasher.hash(chars) }
                val now = System.currentTimeMillis()
                // The new hash replaces the temporary one, the failure count and lock are cleared,
                // and the credential state becomes LOCAL, which ends the required change.
                userDao.update(
                    user.copy(
                        passwordHash = newHash,
                        failedLoginAttempts = 0,
                        lockedUntil = null,
                        lastFailedLoginAt = null,
                        credentialState = "LOCAL",
                        updatedAt = now,
                        syncState = user.syncState
                    )
                )
                RequiredPasswordChangeResult.Success
            }
        } catch (e: Exception) {
            RequiredPasswordChangeResult.Error("Password could not be changed. Please try again.")
        } finally {
            // Wipe the plaintext copy of the new password.
            chars.fill('\u0000')
        }
    }

    /**
     * Public entry to the same checks createInitialSetup runs, so a form can be checked before it
     * is submitted.
     */
    fun validateInitialSetup(form: SetupForm): String? = validateSetup(form)

    private fun validateSetup(form: SetupForm): String? {
        val businessName = form.businessName.trim()
        val adminName = form.adminName.trim()
        val username = form.username.trim()
        val password = form.password
        val pin = form.pin.trim()
        // The checks run in order and the first failure is returned, so a short business name is
        // reported before a bad username.
        if (businessName.length < 2) return "Enter a valid business name."
        if (adminName.length < 2) return "Enter the administrator's name."
        // The pattern is applied to the trimmed username before lowercasing, so mixed case passes
        // here and is lowercased later when saved.
        if (username.length < MIN_USERNAME_LENGTH) return "Username must contain at least 3 characters."
        if (!USERNAME_PATTERN.matches(username)) {
            return "Username can use letters, numbers, dot, underscore and hyphen only."
        }
        // The password is checked untrimmed, and the confirmation must match it exactly, spaces
        // included.
        UserSecurityPolicy.validatePassword(password)?.let { return it }
        if (password != form.confirmPassword) return "The passwords do not match."
        // A PIN error gets a suffix saying the PIN can be left blank.
        UserSecurityPolicy.validatePin(pin)?.let { return "$it Or leave it blank for now." }
        return null
    }

    /**
     * Locale.ROOT keeps lowercasing the same on every device locale, so "ADMIN" always becomes
     * "admin".
     */
    private fun normalizeUsername(username: String) = username.trim().lowercase(Locale.ROOT)
}
