/*
 * Handles first-run setup: needsSetup reports whether any user is stored, and createInitialAdmin
 * validates a setup form, inserts one super-admin user built from trimmed and case-normalized
 * fields, then writes an audit entry. Validation runs before any write, so a rejected form stores
 * nothing.
 */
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
    /**
     * Emits true while getAnyUser yields null, meaning no user row exists, and re-emits whenever
     * that flow changes.
     */
    fun needsSetup(): Flow<Boolean> = userDao.getAnyUser().map { it == null }

    /**
     * Returns null on success, or the first validation message when the form is rejected.
     */
    suspend fun createInitialAdmin(form: SetupForm): String? {
        validateSetup(form)?.let { return it }
        // Business ID is uppercased and email and username lowercased, and the audit entry below
        // receives the same normalized business ID and username. The salt stays null, so only the
        // hasher's output is kept.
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
        // Logged only after the insert returns, so a failed insert leaves no audit entry.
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

    /**
     * Checks run top to bottom and the first failing one gives the message.
     */
    private fun validateSetup(form: SetupForm): String? = when {
        form.firstName.isBlank() || form.lastName.isBlank() -> "Enter the admin full name."
        form.email.isBlank() || !form.email.contains("@") -> "Enter a valid email address."
        // Only digits count, so "0300-1234567" has 11 and passes.
        form.mobileNumber.filter(Char::isDigit).length < 10 -> "Enter a valid mobile number."
        // Blank passes with 0 digits, and "12345-1234567-1" passes with exactly 13.
        form.cnic.filter(Char::isDigit).length !in listOf(0, 13) -> "CNIC must contain 13 digits or be blank."
        form.businessId.isBlank() || form.assignedOutletId.isBlank() -> "Enter the business ID and outlet ID."
        form.username.isBlank() || form.username.any(Char::isWhitespace) -> "Username must be non-empty and contain no spaces."
        else -> UserSecurityPolicy.validatePassword(form.password, "Admin password")
    }
}
