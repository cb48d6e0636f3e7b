/*
 * Immutable value pairing cloud identifiers and key with an auto-sync flag, a cursor, and sync,
 * retry and error bookkeeping.
 */
package com.evvetro.pos.data.cloud

/**
 * The connectedAt default reads the clock at construction, while copy() keeps the existing value.
 */
data class CloudConnection(
    val baseUrl: String,
    val cloudBusinessId: String,
    val deviceId: String,
    val apiKey: String,
    val branchId: String = "",
    val branchName: String = "",
    val autoSync: Boolean = true,
    val cursor: Long = 0,
    val lastSyncAt: Long = 0,
    val connectedAt: Long = System.currentTimeMillis(),
    val lastAttemptAt: Long = 0,
    val lastError: String = "",
    val consecutiveFailures: Int = 0,
    val nextRetryAt: Long = 0,
    val nextAutoSyncAt: Long = 0,
    val lastSuccessMessage: String = ""
)
