/*
 * Pairs a downloaded backup file with its name, SHA-256 checksum and size.
 */
package com.evvetro.pos.data.cloud

import java.io.File

data class CloudBackupDownload(
    val file: File,
    val fileName: String,
    val checksumSha256: String,
    val sizeBytes: Long,
)
