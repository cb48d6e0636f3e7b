/*
 * Describes one local backup file by name, creation time and byte size.
 */
package com.evvetro.pos.data.repository

data class LocalBackupSnapshot(
    val fileName: String,
    val createdAt: Long,
    val sizeBytes: Long,
)
