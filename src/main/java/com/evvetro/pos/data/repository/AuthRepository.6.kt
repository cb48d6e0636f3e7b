package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.security.CredentialHasher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    internal val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository
) {
    // Owner/admin PIN check: loads the business and its active administrator, checks the stored
    // PIN and any lock, records the attempt, and then starts the cloud admin session.
    suspend fun verifyCloudAdminPin(
        businessId: String,
        pin: String,
        accountEmail: String,
        offlineTrusted: Boolean,
        offlineGraceExpiresAt: Long?
    ): LoginResult {
        val business = businessDao.getById(businessId)
            ?: return LoginResult.Error("The connected business is unavailable on this device.")
        val activeAdmin = userDao.getActiveAdmin(businessId)
            ?: return LoginResult.Error("No active administrator exists on this POS.")
        val storedHash = activeAdmin.pinHash?.trim().orEmpty()
        // A whitespace-only hash counts as no PIN. Sign-in is refused rather than checked against
        // an empty hash.
        if (storedHash.isBlank()) {
            return LoginResult.Error("Administrator PIN is required for owner/admin sign-in. Set an admin PIN in Users & Access, then sign in again.")
        }
        val now = System.currentTimeMillis()
        // Checked before hashing, so a locked account neither verifies nor adds attempts. A null
        // lock means unlocked.
        if ((activeAdmin.lockedUntil ?: 0L) > now) {
            // Rounds up to whole minutes, so 61,000 ms left gives (61,000 + 59,999) / 60,000 = 2
            // minutes rather than 1.
            val remainingMinutes = ((activeAdmin.lockedUntil ?: now) - now + 59_999L) / 60_000L
            return LoginResult.Error("Too many failed PIN attempts. Administrator account locked for about ${remainingMinutes.coerceAtLeast(1)} more minute(s).")
        }
        val pinChars = pin.trim().toCharArray()
        val verified = try {
            // Hashing is CPU-heavy, so it runs on the Default dispatcher.
            withContext(Dispatchers.Default) {
                credentialHasher.verify(pinChars, storedHash)
            }
        } finally {
            // Wipes the PIN copy even when verification throws, so the plain digits do not stay in
            // memory.
            pinChars.fill('\u0000')
        }
        if (verified) {
            userDao.markSuccessfulLogin(activeAdmin.id, now)
            auditRepository.log(business.id, "auth.pin_verified", "Owner/admin second-factor PIN verified", activeAdmin.id, activeAdmin.username, "login_pin_verified", "user", activeAdmin.id)
        } else {
            val attempts = activeAdmin.failedLoginAttempts + 1
            // Five failed attempts lock the administrator for 15 minutes.
            val lockedUntil = if (attempts >= 5) now + 15 * 60 * 1000L else null
            userDao.recordFailedLogin(activeAdmin.id, attempts, now, lockedUntil)
            auditRepository.log(
                businessId = business.id,
                eventType = "auth.pin_failed",
                description = "Owner/admin second-factor PIN verification failed",
                cashierId = activeAdmin.id,
                cashierName = activeAdmin.username,
                severity = "login_denied",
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
        // Only reached after a verified PIN, because every failure returns earlier.
        return cloudAdminSession(businessId, accountEmail, offlineTrusted, offlineGraceExpiresAt)
    }
}
