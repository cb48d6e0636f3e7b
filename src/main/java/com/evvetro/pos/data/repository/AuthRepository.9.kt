package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.constant.UserRole
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.security.CredentialHasher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
    private val cloudApiClient: CloudApiClient,
    private val cloudConnectionStore: CloudConnectionStore
) {
    // Temporary unified-identity passwords kept per user id until the required change is completed.
    private val pendingUnifiedPasswordSecrets: MutableMap<String, String> = mutableMapOf()

    /**
     * Setup is needed only while no user row exists.
     */
    fun needsSetup(): Flow<Boolean> = userDao.getAnyUser().map { it == null }

    suspend fun createInitialAdmin(form: SetupForm): String? {
        // The return value is null on success, otherwise the first validation message, and nothing
        // is inserted then.
        validateSetup(form)?.let { return it }
        userDao.insert(
            UserEntity(
                businessId = form.businessId.trim().uppercase(),
                firstName = form.firstName.trim(),
                lastName = form.lastName.trim(),
                fullName = "${form.firstName.trim()} ${form.lastName.trim()}",
                email = form.email.trim().lowercase(),
                mobileNumber = form.mobileNumber.trim(),
                cnicEncryptedOrMasked = form.cnic.trim(),
                username = form.username.trim().lowercase(),
                passwordHash = credentialHasher.hash(form.password),
                passwordSalt = null,
                role = UserRole.SUPER_ADMIN.name,
                assignedOutletIds = form.assignedOutletId.trim(),
                assignedTeamIds = form.assignedTeamId?.trim().orEmpty(),
                isOnline = true,
                syncStatus = "LOCAL"
            )
        )
        auditRepository.log(
            businessId = form.businessId.trim().uppercase(),
            action = "auth.setup",
            details = "First super admin account created locally",
            actorUserName = form.username.trim().lowercase(),
            actionType = "setup",
            targetEntity = "user"
        )
        return null
    }

    suspend fun completeRequiredPasswordChange(
        session: AuthSession,
        newPassword: String
    ): RequiredPasswordChangeResult {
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
            // The change counts as pending if either the stored account flag or the session flag
            // is still set.
            if (!user.cloudMustChangePassword && !session.mustChangePassword) {
                return RequiredPasswordChangeResult.Error("A required password change is no longer pending. Sign in again.")
            }
            // The map is read and written under its own lock because concurrent calls may reach
            // it.
            val temporarySecret = synchronized(pendingUnifiedPasswordSecrets) {
                pendingUnifiedPasswordSecrets[user.id]
            } ?: return RequiredPasswordChangeResult.Error(
                "Reconnect and sign in with the temporary password before changing it."
            )
            val connection = cloudConnectionStore.connection(user.businessId)
                ?: return RequiredPasswordChangeResult.Error(
                    "Internet and a trusted Cloud connection are required to change the unified password."
                )
            return try {
                // A blank Cloud record id falls back to the local user id.
                val result = cloudApiClient.changeUnifiedStaffPassword(
                    connection,
                    user.cloudRecordId.orEmpty().ifBlank { user.id },
                    user.username,
                    temporarySecret,
                    newPassword
                )
                // The temporary secret is removed only after Cloud accepts the change and the
                // result is stored, so a failed attempt can be retried with the same secret.
                storeUnifiedAuthResult(user, result)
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

        // Only non-unified accounts reach this point, since the unified branch always returns.
        if (!UserSecurityPolicy.isTemporaryCredential(user.credentialState)) {
            return RequiredPasswordChangeResult.Error("A required password change is no longer pending. Sign in again.")
        }
        val expiresAt = UserSecurityPolicy.temporaryCredentialExpiresAt(user.credentialState)
        // A temporary credential with no readable expiry is treated as expired.
        if (expiresAt == null || expiresAt <= System.currentTimeMillis()) {
            return RequiredPasswordChangeResult.Error(
                "Temporary password has expired. Ask an administrator to reset it again."
            )
        }
        // The same char array serves both verify and hash, and the finally block wipes it on
        // success and on failure.
        val chars = newPassword.toCharArray()
        return try {
            // Hashing runs on Dispatchers.Default so the calling thread is not held by the slow
            // work.
            val sameAsTemporary = withContext(Dispatchers.Default) {
                credentialHasher.verify(chars, user.passwordHash)
            }
            // The current hash is still the temporary password's hash, so a match means the user
            // reused it.
            if (sameAsTemporary) {
                RequiredPasswordChangeResult.Error("Choose a password different from the temporary password.")
            } else {
                val newHash = withContext(Dispatchers.Default) { credentialHasher.hash(chars) }
                val now = System.currentTimeMillis()
                // Setting credentialState to LOCAL ends the temporary state, so a second call
                // fails the check above. Failed-attempt counters and the lock are cleared together
                // with it.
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

    fun validateInitialSetup(form: SetupForm): String? = validateSetup(form)

    /**
     * Rules are checked in order, and only the first failing rule's message is returned.
     */
    private fun validateSetup(form: SetupForm): String? = when {
        form.firstName.isBlank() || form.lastName.isBlank() -> "Enter the admin full name."
        form.email.isBlank() || !form.email.contains("@") -> "Enter a valid email address."
        // Only digits count, so "+92 300 1234567" gives 12 and passes.
        form.mobileNumber.filter(Char::isDigit).length < 10 -> "Enter a valid mobile number."
        // Only digits are counted, so a dashed 13-digit CNIC passes and a blank one passes as zero
        // digits; 12 or 14 digits fail.
        form.cnic.filter(Char::isDigit).length !in listOf(0, 13) -> "CNIC must contain 13 digits or be blank."
        form.businessId.isBlank() || form.assignedOutletId.isBlank() -> "Enter the business ID and outlet ID."
        form.username.isBlank() || form.username.any(Char::isWhitespace) -> "Username must be non-empty and contain no spaces."
        else -> UserSecurityPolicy.validatePassword(form.password, "Admin password")
    }
}
