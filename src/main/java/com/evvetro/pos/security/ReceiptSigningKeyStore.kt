package com.evvetro.pos.security

import android.content.Context
import com.evvetro.pos.util.ReceiptEd25519
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps one 32-byte Ed25519 receipt signing seed per business in the app's no-backup directory,
 * so the key stays on this device and never travels with a backup.
 */
@Singleton
class ReceiptSigningKeyStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun hasKey(businessId: String): Boolean = keyFile(businessId).isFile

    /**
     * Returns the stored seed, creating one when none exists and createIfMissing is true. Without a
     * stored key and with createIfMissing false, or for a damaged key file, it throws.
     */
    @Synchronized
    fun privateKey(businessId: String, createIfMissing: Boolean = true): ByteArray {
        val file = keyFile(businessId)
        if (file.isFile) {
            val seed = file.readBytes()
            check(seed.size == ReceiptEd25519.PRIVATE_KEY_BYTES) { "Stored receipt signing key is damaged." }
            return seed
        }
        check(createIfMissing) { "No receipt signing key is stored for this business." }
        val seed = ReceiptEd25519.generatePrivateKey()
        file.parentFile?.mkdirs()
        file.writeBytes(seed)
        return seed
    }

    /**
     * The file is named by the SHA-256 of the business id, so any id gives a safe file name.
     */
    private fun keyFile(businessId: String): File {
        val name = MessageDigest.getInstance("SHA-256")
            .digest(businessId.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return File(File(context.noBackupFilesDir, KEY_DIRECTORY), "$name.key")
    }

    private companion object {
        const val KEY_DIRECTORY = "receipt_signing_keys"
    }
}
