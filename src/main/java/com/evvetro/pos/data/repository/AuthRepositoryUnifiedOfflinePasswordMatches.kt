package com.evvetro.pos.data.repository

import java.security.MessageDigest
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

internal fun AuthRepository.unifiedOfflinePasswordMatches(
    password: String,
    saltHex: String,
    iterations: Int,
    expectedHashHex: String
): Boolean {
    val chars = password.toCharArray()
    return try {
        // The 256-bit derived key is compared byte for byte against the expected hash.
        val spec = PBEKeySpec(chars, hexToBytes(saltHex), iterations, 256)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // The comparison does not stop at the first differing byte.
        MessageDigest.isEqual(factory.generateSecret(spec).encoded, hexToBytes(expectedHashHex))
    } catch (e: Exception) {
        // Any exception, from decoding or key derivation, counts as a mismatch.
        false
    } finally {
        // Wipe the password copy whatever the outcome.
        chars.fill('\u0000')
    }
}
