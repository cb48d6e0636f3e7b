package com.evvetro.pos.data.repository

import android.net.Uri

internal suspend fun BackupRepository.inspectPortableBackup(
    password: String,
    uri: Uri,
): BackupActionResult {
    if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
    // A char array can be wiped in finally, which a String cannot.
    val passwordChars = password.toCharArray()
    return try {
        val encrypted = readUriBytes(uri)
        val archive = decryptWithPassword(encrypted, passwordChars)
        val inspection = inspectArchive(archive)
        // Backups from a newer schema than this build supports cannot be restored.
        if (inspection.databaseVersion > 27) {
            return BackupActionResult.Error(
                "This backup was created by a newer database version (${inspection.databaseVersion}). Update EvveTro POS before restoring it.",
            )
        }
        // The display name is looked up only once the backup has decrypted and passed the version
        // check.
        BackupActionResult.Inspected(inspection.copy(fileName = queryDisplayName(uri)))
    } catch (e: BackupPasswordException) {
        BackupActionResult.Error("Incorrect backup password or damaged backup file.")
    } catch (error: UnsupportedBackupException) {
        BackupActionResult.Error(error.message ?: "This backup format is not supported.")
    } catch (e: Exception) {
        BackupActionResult.Error("The backup could not be validated.")
    } finally {
        // Runs on every exit, including the early return for a newer version.
        passwordChars.fill('\u0000')
    }
}
