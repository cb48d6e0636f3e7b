package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.security.CredentialHasher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SettingsRepository @Inject constructor(
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository
) {
    suspend fun changeOwnSecurity(form: SecurityChangeForm): SettingsSaveResult {
        if (form.currentCredential.isBlank()) return SettingsSaveResult.Error("Enter your current password.")
        // Remove PIN alone is a valid change.
        if (form.newPassword.isBlank() && form.newPin.isBlank() && !form.removePin) {
            return SettingsSaveResult.Error("Enter a new password/PIN or choose Remove PIN.")
        }
        if (form.newPassword.isNotBlank()) {
            UserSecurityPolicy.validatePassword(form.newPassword, "New password")?.let { return SettingsSaveResult.Error(it) }
            if (form.newPassword != form.confirmPassword) return SettingsSaveResult.Error("The new passwords do not match.")
        }
        val newPin = form.newPin.trim()
        // The trimmed PIN is what gets validated and hashed.
        UserSecurityPolicy.validatePin(newPin)?.let { return SettingsSaveResult.Error(it) }
        val user = userDao.getById(form.userId) ?: return SettingsSaveResult.Error("Your account is unavailable.")
        if (!user.isActive) return SettingsSaveResult.Error("This account is disabled.")
        // The char copy is wiped in finally, even if verify throws.
        val currentAuthorized = withContext(Dispatchers.Default) {
            val chars = form.currentCredential.toCharArray()
            try { credentialHasher.verify(chars, user.passwordHash) } finally { chars.fill('\u0000') }
        }
        if (!currentAuthorized) return SettingsSaveResult.Error("Current password is incorrect.")
        // The stored hash can only be checked through verify, so reuse of the current password is
        // caught by verifying the new one against it.
        if (form.newPassword.isNotBlank()) {
            val uses = withContext(Dispatchers.Default) {
                val chars = form.newPassword.toCharArray()
                try { credentialHasher.verify(chars, user.passwordHash) } finally { chars.fill('\u0000') }
            }
            if (uses) return SettingsSaveResult.Error("New password must be different from the current password.")
        }
        // Copies are made before the try so the finally block can wipe them even when hashing or
        // saving fails.
        val passwordToHash = form.newPassword.takeIf { it.isNotBlank() }?.toCharArray()
        val pinToHash = newPin.takeIf { it.isNotBlank() }?.toCharArray()
        return try {
            var passwordHash = user.passwordHash
            var pinHash = user.pinHash
            passwordToHash?.let { passwordHash = withContext(Dispatchers.Default) { credentialHasher.hash(it) } }
            // Remove PIN wins over a newly entered PIN, which is then ignored.
            if (form.removePin) pinHash = null else pinToHash?.let { pinHash = withContext(Dispatchers.Default) { credentialHasher.hash(it) } }
            // A successful change clears the failed-login count and lockout, and marks the
            // credentials LOCAL. The existing sync state is kept.
            userDao.update(
                user.copy(
                    passwordHash = passwordHash,
                    pinHash = pinHash,
                    failedLoginAttempts = 0,
                    lockedUntil = null,
                    lastFailedLoginAt = null,
                    credentialSource = "LOCAL",
                    updatedAt = System.currentTimeMillis(),
                    syncState = user.syncState
                )
            )
            // The audit payload holds only booleans, never the credentials. Removing the PIN
            // counts as a PIN change.
            val changed = buildString {
                append("{\"passwordChanged\":")
                append(form.newPassword.isNotBlank())
                append(",\"pinChanged\":")
                append(newPin.isNotBlank() || form.removePin)
                append('}')
            }
            auditRepository.log(user.businessId, "user.security_changed", "User updated own login security", user.id, user.username, "self_security_change", "user", user.id, changed)
            SettingsSaveResult.Success
        } catch (_: Exception) {
            SettingsSaveResult.Error("Security changes could not be saved.")
        } finally {
            // Wipe the plaintext credentials from memory
            passwordToHash?.fill('\u0000')
            pinToHash?.fill('\u0000')
        }
    }
}
