/*
 * Immutable snapshot of cloud sync state: linked business, branch and device, last sync, attempt
 * and retry times, failure streak, cursor, and pending, deferred and conflict counts.
 */
package com.evvetro.pos.data.repository

/**
 * Only the two deferred fields have defaults; every other field must be passed.
 */
data class CloudSyncStatus(
    val connected: Boolean,
    val cloudBusinessId: String,
    val branchId: String,
    val branchName: String,
    val deviceId: String,
    val deviceName: String,
    val hardwareDeviceName: String,
    val autoSync: Boolean,
    val lastSyncAt: Long,
    val lastAttemptAt: Long,
    val lastError: String,
    val consecutiveFailures: Int,
    val nextRetryAt: Long,
    val cursor: Long,
    val pendingCount: Int,
    val deferredCompatibilityCount: Int = 0,
    val deferredEntityTypes: List<String> = emptyList(),
    val conflictCount: Int,
    val networkAvailable: Boolean,
    val health: CloudSyncHealth,
)
