/*
 * Describes one cloud backup, with its business and device ids, checksum, size, timestamps as
 * strings, and the app version.
 */
package com.evvetro.pos.data.cloud

data class CloudBackupInfo(
    val backupId: String,
    val businessId: String,
    val deviceId: String,
    val fileName: String,
    val checksumSha256: String,
    val sizeBytes: Long,
    val createdAt: String,
    val uploadedAt: String,
    val appVersion: String,
)
