/*
 * Wraps the BouncyCastle RFC 8032 Ed25519 routines so receipts can be signed and checked with raw
 * 32-byte keys and 64-byte signatures, with no key objects or encodings involved.
 */
package com.evvetro.pos.util

import java.security.SecureRandom

import org.bouncycastle.math.ec.rfc8032.Ed25519

object ReceiptEd25519 {
    const val PRIVATE_KEY_BYTES = 32
    const val PUBLIC_KEY_BYTES = 32
    const val SIGNATURE_BYTES = 64

    fun generatePrivateKey(random: SecureRandom = SecureRandom()): ByteArray =
        ByteArray(PRIVATE_KEY_BYTES).also { Ed25519.generatePrivateKey(random, it) }

    fun publicKey(privateKey: ByteArray): ByteArray {
        // A wrong-size key throws IllegalArgumentException here and in sign, whereas verify just
        // returns false.
        require(privateKey.size == PRIVATE_KEY_BYTES) { "Receipt private key must be 32 bytes." }
        return ByteArray(PUBLIC_KEY_BYTES).also { Ed25519.generatePublicKey(privateKey, 0, it, 0) }
    }

    fun sign(privateKey: ByteArray, message: ByteArray): ByteArray {
        require(privateKey.size == PRIVATE_KEY_BYTES) { "Receipt private key must be 32 bytes." }
        return ByteArray(SIGNATURE_BYTES).also {
            Ed25519.sign(privateKey, 0, message, 0, message.size, it, 0)
        }
    }

    /**
     * The size checks short-circuit before the library call, so malformed keys or signatures give
     * false instead of an exception.
     */
    fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean =
        publicKey.size == PUBLIC_KEY_BYTES &&
            signature.size == SIGNATURE_BYTES &&
            Ed25519.verify(signature, 0, publicKey, 0, message, 0, message.size)
}
