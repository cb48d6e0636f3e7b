/*
 * Holds one sealed receipt: its JSON payload with hash, a Base64 signature and public key, and a
 * chain hash linked to the previous record's chain hash.
 */
package com.evvetro.pos.data.local.entity

data class ReceiptSecurityRecordEntity(
    val id: Long = 0,
    val businessId: String,
    val receiptType: String,
    val entityRef: String,
    val receiptNumber: String,
    val payloadVersion: Int,
    val payloadHash: String,
    val payloadJson: String,
    val signatureB64: String,
    val publicKeyB64: String,
    val keyId: String,
    val previousChainHash: String,
    val chainHash: String,
    val sealOrigin: String,
    val sealedAt: String
)
