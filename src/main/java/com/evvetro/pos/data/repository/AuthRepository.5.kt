package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.UnifiedStaffAuthResult
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.security.CredentialHasher
import java.security.MessageDigest
import java.time.Instant
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository(
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
    private val cloudApiClient: CloudApiClient,
) {
    private suspend fun verifyLocalPassword(user: UserEntity, password: String): Boolean {
        val passwordChars = password.toCharArray()
        return try {
            withContext(Dispatchers.Default) {
                credentialHasher.verify(passwordChars, user.passwordHash)
            }
        } finally {
            // Only the char copy can be wiped, because the String itself is immutable.
            passwordChars.fill('\u0000')
        }
    }

    private suspend fun verifyUnifiedOfflinePassword(user: UserEntity, password: String): Boolean {
        if (!user.cloudCredentialAuthority.equals("unified_identity", ignoreCase = true)) return false
        val salt = user.cloudVerifierSaltHex.orEmpty()
        val expectedHash = user.cloudVerifierHashHex.orEmpty()
        val iterations = user.cloudVerifierIterations
        val expiresAt = user.cloudVerifierExpiresAt ?: 0L
        // The cached verifier is used only when salt, hash and a positive iteration count are
        // present and it has not expired. A missing expiry counts as 0, so it is treated as
        // expired.
        if (salt.isBlank() || expectedHash.isBlank() || iterations <= 0 || expiresAt <= System.currentTimeMillis()) return false
        return withContext(Dispatchers.Default) {
            val passwordChars = password.toCharArray()
            try {
                val saltBytes = hexToBytes(salt)
                // A 256-bit key gives 32 bytes, which toHex turns into 64 hex characters.
                val spec = PBEKeySpec(passwordChars, saltBytes, iterations, 256)
                try {
                    val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    val actual = factory.generateSecret(spec).encoded.toHex()
                    // Both sides are lowercased before a constant-time compare, so stored hex in
                    // either case matches the lowercase output of toHex.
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
     * Each byte becomes two lowercase digits, for example 0x0A becomes "0a".
     */
    private fun ByteArray.toHex(): String = joinToString(separator = "") { byte -> "%02x".format(byte) }

    private fun hexToBytes(value: String): ByteArray {
        val cleaned = value.trim()
        // Odd-length input gives an empty array rather than a partial salt.
        if (cleaned.length % 2 != 0) return ByteArray(0)
        return ByteArray(cleaned.length / 2) { index ->
            cleaned.substring(index * 2, index * 2 + 2).toInt(16).toByte()
        }
    }

    private suspend fun storeUnifiedAuthResult(user: UserEntity, result: UnifiedStaffAuthResult) {
        val verifier = result.offlineVerifier
        // An unparseable expiry is stored as 0, which makes verifyUnifiedOfflinePassword reject
        // the verifier from then on.
        val expiresAt = runCatching { Instant.parse(verifier.expiresAt).toEpochMilli() }.getOrDefault(0L)
        userDao.storeUnifiedOfflineVerifier(
            userId = user.id,
            authority = "unified_identity",
            version = result.passwordVersion,
            mustChange = result.mustChangePassword,
            saltHex = verifier.saltHex,
            verifierHashHex = verifier.hashHex,
            iterations = verifier.iterations,
            expiresAt = expiresAt,
            cachedAt = System.currentTimeMillis(),
        )
    }

    private suspend fun auditLoginBlocked(user: UserEntity, reason: String) {
        auditRepository.log(
            businessId = user.businessId,
            action = "auth.login_blocked",
            description = "User sign-in was blocked",
            userId = user.id,
            username = user.username,
            actionKey = "login_denied",
            objectType = "auth",
            objectId = user.id,
            detailsJson = "{\"reason\":\"$reason\"}",
        )
    }

    private fun localLockError(user: UserEntity): String? {
        val lockedUntil = user.lockedUntil ?: return null
        val now = System.currentTimeMillis()
        if (lockedUntil <= now) return null
        // Round the remaining time up to whole minutes, at least one.
        val minutes = ((lockedUntil - now + 59_999L) / 60_000L).coerceAtLeast(1L)
        return "Too many failed attempts. Account locked for about $minutes more minute(s)."
    }

    private suspend fun recordLocalFailedAttempt(user: UserEntity) {
        val now = System.currentTimeMillis()
        val attempts = user.failedLoginAttempts + 1
        // The count builds on the stored total, so the fifth failure sets a lock until now plus 15
        // minutes.
        val lockedUntil = if (attempts >= MAX_FAILED_ATTEMPTS) now + LOCK_DURATION_MS else null
        userDao.recordFailedLogin(user.id, attempts, now, lockedUntil)
    }

    suspend fun requestUnifiedStaffPasswordReset(recoveryChannel: String): String {
        val genericMessage = "If an eligible Brightpath staff account exists for this recovery channel, recovery instructions have been sent."
        val channel = recoveryChannel.trim()
        if (channel.isBlank()) return "Enter your verified staff email or phone number."
        return try {
            // Any '@' sends the channel as an email; everything else is sent as a phone number.
            if (channel.contains('@')) {
                cloudApiClient.requestUnifiedStaffPasswordReset(email = channel)
            } else {
                cloudApiClient.requestUnifiedStaffPasswordReset(phone = channel)
            }
            // Success and most cloud errors return the same text, so the reply does not show
            // whether an account exists.
            genericMessage
        } catch (cloudError: CloudApiException) {
            if (cloudError.errorCode == "ACCOUNT_SMS_NOT_CONFIGURED") {
                "SMS recovery is not configured yet. Use a verified staff email or ask an administrator for a temporary password."
            } else {
                genericMessage
            }
        }
    }

    companion object {
        private const val MAX_FAILED_ATTEMPTS = 5
        /**
         * 15 × 60 × 1000 = 900,000 ms.
         */
        private const val LOCK_DURATION_MS = 15 * 60 * 1000L
    }
}
