package com.evvetro.pos.data.repository

import java.io.File

internal suspend fun BackupRepository.inspectPortableBackupFile(
    password: String,
    backupFile: File,
    displayName: String,
): BackupActionResult {
    if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
    // Checked before copying the password, so a missing or non-regular file leaves no char array
    // behind.
    if (!backupFile.isFile) return BackupActionResult.Error("The downloaded backup file is unavailable.")
    val passwordChars = password.toCharArray()
    return try {
        // The whole file is read into memory before decrypting.
        val archive = decryptWithPassword(backupFile.readBytes(), passwordChars)
        val inspection = inspectArchive(archive)
        // Backups from a newer schema than this build supports cannot be restored.
        if (inspection.databaseVersion > 27) {
            return BackupActionResult.Error(
                "This backup was created by a newer database version (${inspection.databaseVersion}). Update EvveTro POS before restoring it.",
            )
        }
        // The caller's displayName is used instead of backupFile.name.
        BackupActionResult.Inspected(inspection.copy(fileName = displayName))
    } catch (e: BackupPasswordException) {
        BackupActionResult.Error("Incorrect backup password or damaged backup file.")
    } catch (error: UnsupportedBackupException) {
        BackupActionResult.Error(error.message ?: "This backup format is not supported.")
    } catch (e: Exception) {
        // Must come last so password and format errors keep their own messages.
        BackupActionResult.Error("The backup could not be validated.")
    } finally {
        // Runs on every exit, including the early return for a newer version.
        passwordChars.fill('\u0000')
    }
}
