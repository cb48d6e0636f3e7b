/*
 * First-run backup download outcome: a file with its name, or an error message.
 */
package com.evvetro.pos.data.repository

import java.io.File

sealed interface FirstRunCloudBackupDownloadResult {
    data class Success(val file: File, val fileName: String) : FirstRunCloudBackupDownloadResult
    data class Error(val message: String) : FirstRunCloudBackupDownloadResult
}
