/*
 * Tracks cloud anchoring for one receipt security record, keyed by its record id; unset anchor,
 * time and error fields default to empty strings.
 */
package com.evvetro.pos.data.local.entity

data class ReceiptCloudAnchorEntity(
    val receiptSecurityRecordId: Long,
    val keyId: String,
    val chainHash: String,
    val cloudAnchorId: String = "",
    val anchoredAt: String = "",
    val lastAttemptAt: String = "",
    val lastError: String = ""
)
