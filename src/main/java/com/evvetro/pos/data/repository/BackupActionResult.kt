/*
 * Closed set of backup-action outcomes, so a `when` over the result needs no else branch.
 */
package com.evvetro.pos.data.repository

sealed interface BackupActionResult {
    data class Success(val message: String) : BackupActionResult
    data class Error(val message: String) : BackupActionResult
    data class RestoreReady(val message: String) : BackupActionResult
    /**
     * Carries the exported backup bytes plus a file name and timestamp for the caller to save.
     */
    data class PortableBackup(val bytes: ByteArray, val suggestedFileName: String, val createdAt: Long) : BackupActionResult
    data class Inspected(val inspection: BackupInspection) : BackupActionResult
}
