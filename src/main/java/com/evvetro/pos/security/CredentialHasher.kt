package com.evvetro.pos.security

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hashes passwords and PINs with salted PBKDF2-HMAC-SHA256. A stored hash reads
 * `pbkdf2_sha256$<iterations>$<salt base64>$<hash base64>`, so verify needs nothing else.
 */
@Singleton
class CredentialHasher @Inject constructor() {
    fun hash(secret: CharArray): String {
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val derived = derive(secret, salt, ITERATIONS)
        val encoder = Base64.getEncoder()
        return "$ALGORITHM\$$ITERATIONS\$${encoder.encodeToString(salt)}\$${encoder.encodeToString(derived)}"
    }

    /**
     * A stored value that is not in this format, such as a placeholder, never matches.
     */
    fun verify(secret: CharArray, storedHash: String): Boolean {
        val parts = storedHash.trim().split('$')
        if (parts.size != 4 || parts[0] != ALGORITHM) return false
        val iterations = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return false
        val decoder = Base64.getDecoder()
        val salt = runCatching { decoder.decode(parts[2]) }.getOrNull() ?: return false
        val expected = runCatching { decoder.decode(parts[3]) }.getOrNull() ?: return false
        if (salt.isEmpty() || expected.isEmpty()) return false
        return MessageDigest.isEqual(derive(secret, salt, iterations, expected.size * 8), expected)
    }

    private fun derive(secret: CharArray, salt: ByteArray, iterations: Int, keyBits: Int = KEY_BITS): ByteArray {
        val spec = PBEKeySpec(secret, salt, iterations, keyBits)
        return try {
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            spec.clearPassword()
        }
    }

    private companion object {
        const val ALGORITHM = "pbkdf2_sha256"
        const val ITERATIONS = 120_000
        const val SALT_BYTES = 16
        const val KEY_BITS = 256
    }
}
