/*
 * Makes and restores backups of the app's database and its settings file. createPortableBackup
 * builds a zip holding a manifest, a database snapshot and the settings file, encrypts it, and
 * returns the bytes; writePortableBackup then saves them to a document the caller chose. The
 * inspect methods decrypt a backup and read its manifest without installing anything. The restore
 * methods decrypt, check the version, stage the files in the cache directory and hand them to
 * BackupFileSafety.install. Local snapshots are unencrypted zips in filesDir/local_backups, listed
 * newest first and pruned after each save; passwords and credentials are copied into char arrays
 * that are zeroed in finally blocks.
 */
package com.evvetro.pos.data.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.evvetro.pos.data.backup.BackupFileSafety
import com.evvetro.pos.data.contract.BackupTwinContract
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.database.DatabaseVersion
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.security.CredentialHasher
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.comparisons.compareValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Signals a wrong password or damaged file; callers report both with one message.
 */
internal class BackupPasswordException : Exception()

/**
 * Thrown for a file that is not a backup of this app, or one in a format this build cannot read.
 */
internal class UnsupportedBackupException(message: String) : Exception(message)

/**
 * Backups are zip archives holding a manifest, the database file and the settings file. A
 * portable backup is that archive encrypted with AES-256-GCM under a PBKDF2-HMAC-SHA256 key from
 * the backup password, behind a header of magic, format version, salt and IV (the header is also
 * authenticated). Local snapshots are the plain archive, kept in app-private storage.
 * Every restore goes through BackupFileSafety's journaled install, so a failed restore leaves the
 * current files in place. The receipt signing keys stay in the device keystore and are never part
 * of a backup.
 */
@Singleton
class BackupRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: AppDatabase,
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher
) {
    /**
     * Android stores SharedPreferences named PREFS_NAME in shared_prefs/PREFS_NAME.xml, which is
     * the same file settingsFile() points at. The backup settings read and written here therefore
     * travel inside every archive and come back with a restore.
     */
    private val preferences by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    /**
     * The path Android gives for the database named DATABASE_NAME; buildArchive snapshots it and
     * install replaces it.
     */
    private fun databaseFile(): File = context.getDatabasePath(DATABASE_NAME)

    /**
     * The file behind preferences, built by hand because SharedPreferences offers no file
     * accessor.
     */
    private fun settingsFile(): File = File(context.applicationInfo.dataDir, "shared_prefs/$SETTINGS_ENTRY")

    /**
     * Snapshots live in app-private storage and are never encrypted.
     */
    private fun snapshotDir(): File = File(context.filesDir, "local_backups")

    /**
     * Automatic snapshots are on until a value is saved.
     */
    fun automaticLocalBackupEnabled(): Boolean = preferences.getBoolean(KEY_AUTOMATIC_LOCAL, true)

    /**
     * Stored values go through normalizeIntervalMinutes on read as well as on write, so a value
     * stored any other way is still cleaned.
     */
    fun automaticLocalBackupIntervalMinutes(): Int = BackupTwinContract.normalizeIntervalMinutes(
        preferences.getInt(KEY_INTERVAL_MINUTES, BackupTwinContract.DEFAULT_INTERVAL_MINUTES)
    )

    /**
     * A missing count, or one not among RETENTION_OPTIONS, reads as DEFAULT_RETENTION_COUNT.
     */
    fun localBackupRetentionCount(): Int = preferences.getInt(KEY_RETENTION_COUNT, BackupTwinContract.DEFAULT_RETENTION_COUNT)
        .takeIf { it in BackupTwinContract.RETENTION_OPTIONS } ?: BackupTwinContract.DEFAULT_RETENTION_COUNT

    /** Saves the automatic snapshot settings, each cleaned up the way its reader cleans it. */
    fun saveAutomaticLocalBackup(enabled: Boolean, intervalMinutes: Int, retentionCount: Int) {
        // The retention count is stored as passed, and localBackupRetentionCount applies the
        // RETENTION_OPTIONS check when it reads it. apply() writes asynchronously.
        preferences.edit()
            .putBoolean(KEY_AUTOMATIC_LOCAL, enabled)
            .putInt(KEY_INTERVAL_MINUTES, BackupTwinContract.normalizeIntervalMinutes(intervalMinutes))
            .putInt(KEY_RETENTION_COUNT, retentionCount)
            .apply()
    }

    /**
     * Returns the encrypted bytes rather than writing them; the caller passes them to
     * writePortableBackup once a target uri is picked. The password is checked against the shared
     * user password policy and its confirmation before any work starts. Build and encryption run
     * on the IO dispatcher, and any failure in either becomes one generic error.
     */
    suspend fun createPortableBackup(
        businessId: String,
        businessName: String,
        password: String,
        confirmPassword: String
    ): BackupActionResult {
        // validatePassword returns a message for a refused password, or null when it passes.
        UserSecurityPolicy.validatePassword(password, "Backup password")?.let { return BackupActionResult.Error(it) }
        if (password != confirmPassword) return BackupActionResult.Error("Backup passwords do not match.")
        // Copied so it can be zeroed in finally.
        val passwordChars = password.toCharArray()
        return try {
            withContext(Dispatchers.IO) {
                // One timestamp goes into the manifest, the suggested file name and the result, so
                // all three agree.
                val createdAt = System.currentTimeMillis()
                val archive = buildArchive(businessId, businessName, createdAt)
                // The file name is EvveTroPOS_ plus the stamp in yyyyMMdd_HHmmss_SSS form,
                // followed by .wtbackup.
                BackupActionResult.PortableBackup(
                    bytes = encryptWithPassword(archive, passwordChars),
                    suggestedFileName = "EvveTroPOS_${fileStamp(createdAt)}$PORTABLE_EXTENSION",
                    createdAt = createdAt
                )
            }
        } catch (e: Exception) {
            // The exception is dropped, and every failure shows this one message.
            BackupActionResult.Error("The backup could not be created.")
        } finally {
            passwordChars.fill('\u0000')
        }
    }

    /**
     * Mode "wt" opens the document for writing and truncates it, so a shorter backup written over
     * an old one leaves no stale bytes at its end. A null stream from the resolver is turned into
     * FileNotFoundException so that it reaches the same error result.
     */
    suspend fun writePortableBackup(uri: Uri, bytes: ByteArray): BackupActionResult = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(bytes) }
                ?: throw FileNotFoundException(uri.toString())
            BackupActionResult.Success("Backup saved.")
        } catch (e: Exception) {
            BackupActionResult.Error("The backup file could not be written.")
        }
    }

    /**
     * Decrypts the backup and reads its manifest only; nothing is staged or installed.
     */
    suspend fun inspectPortableBackup(
        uri: Uri,
        password: String,
    ): BackupActionResult {
        // A blank password is refused before the uri is read.
        if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
        // A char array can be wiped in finally, which a String cannot.
        val passwordChars = password.toCharArray()
        return try {
            // readUriBytes reads on IO; decryptWithPassword then moves to the Default dispatcher
            // for key derivation.
            val encrypted = readUriBytes(uri)
            val archive = decryptWithPassword(encrypted, passwordChars)
            // inspectArchive throws UnsupportedBackupException when the manifest or database entry
            // is missing or the format number differs.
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
            // The exception's own message tells apart a file that is not a backup from a format
            // this build does not support.
            BackupActionResult.Error(error.message ?: "This backup format is not supported.")
        } catch (e: Exception) {
            // Covers unreadable uris and broken zip or JSON content; for example, a manifest
            // without createdAt makes getLong throw.
            BackupActionResult.Error("The backup could not be validated.")
        } finally {
            // Runs on every exit, including the early return for a newer version.
            passwordChars.fill('\u0000')
        }
    }

    /**
     * The same steps as inspectPortableBackup for a backup already saved as a file; the name shown
     * comes from the caller.
     */
    suspend fun inspectPortableBackupFile(
        file: File,
        password: String,
        sourceFileName: String,
    ): BackupActionResult {
        if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
        // Checked before copying the password, so a missing or non-regular file leaves no char array
        // behind.
        if (!file.isFile) return BackupActionResult.Error("The downloaded backup file is unavailable.")
        // This copy is made only after both early returns, so every path that creates it reaches
        // the finally block.
        val passwordChars = password.toCharArray()
        return try {
            // The whole file is read into memory before decrypting.
            val archive = decryptWithPassword(file.readBytes(), passwordChars)
            // Throws for a missing manifest or database entry, or for a different format number.
            val inspection = inspectArchive(archive)
            // Backups from a newer schema than this build supports cannot be restored.
            if (inspection.databaseVersion > 27) {
                return BackupActionResult.Error(
                    "This backup was created by a newer database version (${inspection.databaseVersion}). Update EvveTro POS before restoring it.",
                )
            }
            // The caller's sourceFileName is used instead of file.name.
            BackupActionResult.Inspected(inspection.copy(fileName = sourceFileName))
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

    /**
     * The checks run in order: blank password, then administrator credential, then decryption. A
     * wrong administrator credential therefore never reads the uri.
     */
    suspend fun restorePortableBackup(
        businessId: String,
        uri: Uri,
        password: String,
        adminCredential: String
    ): BackupActionResult {
        if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
        // Null means an active administrator matched the credential.
        adminCredentialError(businessId, adminCredential)?.let { return it }
        return restoreEncrypted(password) { readUriBytes(uri) }
    }

    /**
     * Without an administrator to check, these are only allowed while no business exists yet.
     */
    suspend fun restorePortableBackupForFirstRun(uri: Uri, password: String): BackupActionResult {
        if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
        return restoreEncrypted(password) { readUriBytes(uri) }
    }

    /**
     * The read runs inside restoreEncrypted's try, so a file that vanishes after the isFile check
     * is reported as a restore failure.
     */
    suspend fun restorePortableBackupFileForFirstRun(file: File, password: String): BackupActionResult {
        if (password.isBlank()) return BackupActionResult.Error("Enter the backup password.")
        if (!file.isFile) return BackupActionResult.Error("The downloaded backup file is unavailable.")
        // The file is read on IO even though restoreEncrypted itself does not switch dispatcher.
        return restoreEncrypted(password) { withContext(Dispatchers.IO) { file.readBytes() } }
    }

    /**
     * createdAt is the file's modification time, not the manifest's createdAt. The order comes
     * from snapshotFiles, newest first.
     */
    fun listLocalSnapshots(): List<LocalBackupSnapshot> = snapshotFiles().map { file ->
        LocalBackupSnapshot(fileName = file.name, createdAt = file.lastModified(), sizeBytes = file.length())
    }

    /**
     * Ignores the automatic setting and the interval. Saving the new file also prunes older
     * snapshots down to the retention count.
     */
    suspend fun createLocalSnapshotNow(): BackupActionResult = withContext(Dispatchers.IO) {
        try {
            saveLocalSnapshot(localArchive())
            BackupActionResult.Success("Local backup created.")
        } catch (e: Exception) {
            BackupActionResult.Error("The local backup could not be created.")
        }
    }

    /**
     * Due when automatic backups are on and the newest snapshot is older than the interval. A
     * snapshot whose content matches the newest one is not kept.
     */
    suspend fun createAutomaticSnapshotIfDue(): BackupActionResult = withContext(Dispatchers.IO) {
        // The newest snapshot by modification time, because snapshotFiles sorts in descending
        // order.
        val newest = snapshotFiles().firstOrNull()
        // For example, 60 minutes gives 3,600,000 ms. The Long literal keeps the product in Long.
        val intervalMillis = automaticLocalBackupIntervalMinutes() * 60_000L
        when {
            // The enabled check comes first, so when backups are off nothing is read or built.
            !automaticLocalBackupEnabled() -> BackupActionResult.Success("Automatic local backups are off.")
            // When no snapshot exists, a snapshot is always due once automatic backups are on.
            newest != null && System.currentTimeMillis() - newest.lastModified() < intervalMillis ->
                BackupActionResult.Success("No local backup is due yet.")
            else -> try {
                // The archive is built before the comparison so that its contentSha256 can be
                // compared with the newest snapshot's.
                val archive = localArchive()
                // Each manifest holds a different createdAt, so the SHA-256 of the database and
                // settings bytes is compared instead of the whole archives. An unreadable newest
                // snapshot throws here and ends as the error below.
                if (BackupTwinContract.CHANGE_AWARE && newest != null &&
                    contentHash(newest.readBytes()) == contentHash(archive)
                ) {
                    BackupActionResult.Success("Nothing changed since the last local backup.")
                } else {
                    saveLocalSnapshot(archive)
                    BackupActionResult.Success("Local backup created.")
                }
            } catch (e: Exception) {
                BackupActionResult.Error("The local backup could not be created.")
            }
        }
    }

    /**
     * The file is found by matching the name against the listed snapshot files, not by building a
     * path from it. Only a .wtsnapshot file in the snapshot directory can be matched.
     */
    suspend fun deleteLocalSnapshot(businessId: String, fileName: String, adminCredential: String): BackupActionResult {
        adminCredentialError(businessId, adminCredential)?.let { return it }
        val file = snapshotFiles().firstOrNull { it.name == fileName }
            ?: return BackupActionResult.Error("That local backup no longer exists.")
        // File.delete reports failure as false, not as an exception.
        return if (file.delete()) {
            BackupActionResult.Success("Local backup deleted.")
        } else {
            BackupActionResult.Error("The local backup could not be deleted.")
        }
    }

    /**
     * Local snapshots are plain zips, so they go to restoreArchive without decryption and need no
     * password.
     */
    suspend fun restoreLocalSnapshot(businessId: String, fileName: String, adminCredential: String): BackupActionResult {
        adminCredentialError(businessId, adminCredential)?.let { return it }
        val file = snapshotFiles().firstOrNull { it.name == fileName }
            ?: return BackupActionResult.Error("That local backup no longer exists.")
        return try {
            // The file is read on IO, then restoreArchive switches to IO again for parsing and
            // staging.
            restoreArchive(withContext(Dispatchers.IO) { file.readBytes() })
        } catch (error: UnsupportedBackupException) {
            BackupActionResult.Error(error.message ?: "This backup format is not supported.")
        } catch (e: Exception) {
            BackupActionResult.Error(restoreFailure(e))
        }
    }

    /**
     * Shared by the three portable restore entry points. read runs inside the try, so a missing
     * uri or file reports through restoreFailure rather than escaping.
     */
    private suspend fun restoreEncrypted(password: String, read: suspend () -> ByteArray): BackupActionResult {
        val passwordChars = password.toCharArray()
        return try {
            // Decryption must succeed before any zip parsing, so a wrong password never touches
            // the installed files.
            restoreArchive(decryptWithPassword(read(), passwordChars))
        } catch (e: BackupPasswordException) {
            BackupActionResult.Error("Incorrect backup password or damaged backup file.")
        } catch (error: UnsupportedBackupException) {
            BackupActionResult.Error(error.message ?: "This backup format is not supported.")
        } catch (e: Exception) {
            // The exception's message is appended to the shown text, for example a validation
            // failure thrown by BackupFileSafety.
            BackupActionResult.Error(restoreFailure(e))
        } finally {
            // Zeroed on success and on every failure.
            passwordChars.fill('\u0000')
        }
    }

    /**
     * trim removes the trailing space when the message is null or empty, leaving just the first
     * sentence.
     */
    private fun restoreFailure(error: Exception): String =
        "The backup could not be restored. ${error.message.orEmpty()}".trim()

    /**
     * The staged database is checked before the install closes the open database, so a refused
     * backup leaves everything as it was.
     */
    private suspend fun restoreArchive(archive: ByteArray): BackupActionResult = withContext(Dispatchers.IO) {
        // The manifest is read first; a newer databaseVersion returns before anything is written
        // to disk.
        val inspection = inspectArchive(archive)
        if (inspection.databaseVersion > DatabaseVersion.CURRENT) {
            return@withContext BackupActionResult.Error(
                "This backup was created by a newer database version (${inspection.databaseVersion}). Update EvveTro POS before restoring it.",
            )
        }
        // Parses the same zip a second time, this time keeping the bytes of the three known
        // entries.
        val entries = readArchive(archive)
        // nanoTime in the name gives each restore its own staging folder.
        val staging = File(context.cacheDir, "backup_restore_${System.nanoTime()}").apply { mkdirs() }
        try {
            // getValue throws when the database entry is missing, but inspectArchive has already
            // refused such archives.
            val stagedDb = File(staging, DATABASE_NAME).apply { writeBytes(entries.getValue(DATABASE_NAME)) }
            // The settings entry is optional; without it, install receives null for the staged
            // settings.
            val stagedSettings = entries[SETTINGS_ENTRY]?.let { bytes ->
                File(staging, SETTINGS_ENTRY).apply { writeBytes(bytes) }
            }
            // A throw here reaches restoreEncrypted or restoreLocalSnapshot, which turn it into an
            // error result.
            BackupFileSafety.validateDatabase(stagedDb, DatabaseVersion.CURRENT)
            // The open database is closed only through this callback, so install decides when that
            // happens. After it returns the app must restart, as the RestoreReady message says.
            BackupFileSafety.install(
                databaseFile(),
                settingsFile(),
                stagedDb,
                stagedSettings,
                closeDatabase = { database.close() }
            )
            BackupActionResult.RestoreReady("Backup restored. EvveTro POS will restart to load it.")
        } finally {
            // Staged copies are removed on success and on failure alike.
            staging.deleteRecursively()
        }
    }

    /**
     * Only active users whose role is ADMIN, ignoring case, are checked. When there are none, no
     * credential can match and the incorrect-credential error is returned.
     */
    private suspend fun adminCredentialError(businessId: String, adminCredential: String): BackupActionResult.Error? {
        if (adminCredential.isBlank()) return BackupActionResult.Error("Enter an administrator PIN or password.")
        val admins = userDao.getUsers(businessId).filter { it.isActive && it.role.equals("ADMIN", ignoreCase = true) }
        // A char copy goes to the hasher so it can be zeroed afterwards.
        val credential = adminCredential.toCharArray()
        return try {
            if (verifyAdminCredential(admins, credential)) null
            else BackupActionResult.Error("The administrator PIN or password is incorrect.")
        } finally {
            credential.fill('\u0000')
        }
    }

    /**
     * True if any admin matches by PIN, when one is set, or else by password.
     */
    private suspend fun verifyAdminCredential(
        admins: List<UserEntity>,
        credential: CharArray,
    ): Boolean = admins.any { admin ->
        val pinHash = admin.pinHash
        (pinHash != null && credentialHasher.verify(credential, pinHash)) ||
            credentialHasher.verify(credential, admin.passwordHash)
    }

    /**
     * Arguments are swapped, so the newest lastModified sorts first.
     */
    private fun snapshotFiles(): List<File> =
        snapshotDir().listFiles { file -> file.isFile && file.name.endsWith(SNAPSHOT_EXTENSION) }.orEmpty()
            .sortedWith { a, b -> compareValues(b.lastModified(), a.lastModified()) }

    /**
     * Uses the first active business. With none, the manifest gets an empty business id and name,
     * but the snapshot is still made.
     */
    private suspend fun localArchive(): ByteArray {
        val business = businessDao.getActiveBusinesses().firstOrNull()
        return buildArchive(business?.id.orEmpty(), business?.name.orEmpty(), System.currentTimeMillis())
    }

    /**
     * The caller builds the archive; this method only stores it and prunes.
     */
    private fun saveLocalSnapshot(archive: ByteArray) {
        val dir = snapshotDir().apply { mkdirs() }
        val target = File(dir, "snapshot_${fileStamp(System.currentTimeMillis())}$SNAPSHOT_EXTENSION")
        // Written under another name first, so a half-written file is never listed.
        val partial = File(dir, "${target.name}.partial")
        partial.writeBytes(archive)
        // A failed rename throws IllegalStateException, which both snapshot creators turn into an
        // error result.
        check(partial.renameTo(target)) { "Local backup could not be saved" }
        // Pruning runs after the new file is in place, so the count kept includes it. For example,
        // a retention of 5 keeps the new snapshot and the four newest before it.
        pruneLocalSnapshots()
    }

    private fun pruneLocalSnapshots() {
        // Drops the first N files of the newest-first list and deletes the rest; a failed delete
        // is ignored.
        snapshotFiles().drop(localBackupRetentionCount()).forEach { it.delete() }
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits ASCII.
     */
    private fun fileStamp(millis: Long): String = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date(millis))

    /**
     * staging is handed to BackupFileSafety.snapshot, and only the bytes of the file it returns go
     * into the zip; the folder is deleted once the archive is built.
     */
    private fun buildArchive(businessId: String, businessName: String, createdAt: Long): ByteArray {
        val staging = File(context.cacheDir, "backup_export_${System.nanoTime()}")
        try {
            // The schema version is passed so that the snapshot matches the version written into
            // the manifest.
            val databaseBytes = BackupFileSafety.snapshot(databaseFile(), staging, DatabaseVersion.CURRENT).readBytes()
            // The settings file may not exist yet; then the archive gets no settings entry.
            val settingsBytes = settingsFile().takeIf(File::isFile)?.readBytes()
            // The digest covers the database bytes, then the settings bytes. contentHash compares
            // this value between snapshots, so the order must stay the same across builds.
            val digest = MessageDigest.getInstance("SHA-256").apply {
                update(databaseBytes)
                settingsBytes?.let(::update)
            }
            // The business id and name are for display only; restore does not compare them with
            // the current business.
            val manifest = JSONObject()
                .put("format", FORMAT_VERSION)
                .put("businessId", businessId)
                .put("businessName", businessName)
                .put("createdAt", createdAt)
                .put("databaseVersion", DatabaseVersion.CURRENT)
                .put("receiptKeyPolicy", BackupTwinContract.RECEIPT_KEY_POLICY)
                .put("contentSha256", digest.digest().joinToString("") { "%02x".format(it) })
            // The whole archive is held in memory.
            val output = ByteArrayOutputStream()
            // Closing the zip in use writes its central directory, so output is read only after
            // this block ends.
            ZipOutputStream(output).use { zip ->
                fun entry(name: String, bytes: ByteArray) {
                    zip.putNextEntry(ZipEntry(name))
                    zip.write(bytes)
                    zip.closeEntry()
                }
                entry(MANIFEST_ENTRY, manifest.toString().toByteArray(Charsets.UTF_8))
                entry(DATABASE_NAME, databaseBytes)
                settingsBytes?.let { entry(SETTINGS_ENTRY, it) }
            }
            return output.toByteArray()
        } finally {
            staging.deleteRecursively()
        }
    }

    /**
     * Entries with other names are skipped, and a repeated name keeps the last copy read.
     * generateSequence stops when nextEntry returns null.
     */
    private fun readArchive(archive: ByteArray): Map<String, ByteArray> = buildMap {
        ZipInputStream(archive.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                if (entry.name in ARCHIVE_ENTRIES) put(entry.name, zip.readBytes())
            }
        }
    }

    private fun manifestOf(entries: Map<String, ByteArray>): JSONObject {
        val manifest = entries[MANIFEST_ENTRY]
        // A zip without both the manifest and the database entry is treated as some other file.
        if (manifest == null || DATABASE_NAME !in entries) {
            throw UnsupportedBackupException("This file is not a EvveTro POS backup.")
        }
        // A malformed manifest throws JSONException, which callers report through their generic
        // branch.
        return JSONObject(String(manifest, Charsets.UTF_8))
    }

    private fun inspectArchive(archive: ByteArray): BackupInspection {
        val manifest = manifestOf(readArchive(archive))
        // optInt gives 0 when format is absent, so such a manifest fails this check.
        if (manifest.optInt("format") != FORMAT_VERSION) throw UnsupportedBackupException("This backup format is not supported.")
        // getLong and getInt throw when createdAt or databaseVersion is missing, while the
        // business fields fall back to empty strings.
        return BackupInspection(
            createdAt = manifest.getLong("createdAt"),
            databaseVersion = manifest.getInt("databaseVersion"),
            businessId = manifest.optString("businessId"),
            businessName = manifest.optString("businessName"),
            fileName = null,
        )
    }

    /**
     * Only the manifest's recorded hash is read; the entry bytes are not hashed again here.
     */
    private fun contentHash(archive: ByteArray): String = manifestOf(readArchive(archive)).optString("contentSha256")

    /**
     * A null stream from the resolver becomes FileNotFoundException.
     */
    private suspend fun readUriBytes(uri: Uri): ByteArray = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw FileNotFoundException(uri.toString())
    }

    /**
     * Asks the provider for DISPLAY_NAME. A query failure or an empty cursor falls back to the
     * uri's last path segment, cut after its last slash.
     */
    private fun queryDisplayName(uri: Uri): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/')

    /**
     * A fresh random salt and IV are made for each call, so the same archive and password give
     * different output. The header is authenticated as AAD, and the output is the header followed
     * by the ciphertext, with GCM appending a 16-byte tag.
     */
    private fun encryptWithPassword(archive: ByteArray, password: CharArray): ByteArray {
        val random = SecureRandom()
        val salt = ByteArray(SALT_BYTES).also(random::nextBytes)
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)
        // Header layout: magic, one format byte, 16 salt bytes, then 12 IV bytes.
        val header = MAGIC + byteArrayOf(FORMAT_VERSION.toByte()) + salt + iv
        val cipher = Cipher.getInstance(CIPHER)
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(TAG_BITS, iv))
        cipher.updateAAD(header)
        return header + cipher.doFinal(archive)
    }

    /**
     * Runs on the Default dispatcher, because PBKDF2 key derivation is CPU work.
     */
    private suspend fun decryptWithPassword(bytes: ByteArray, password: CharArray): ByteArray = withContext(Dispatchers.Default) {
        // Files shorter than the header, or without the magic, are reported as not being backups
        // before any key is derived.
        if (bytes.size < HEADER_BYTES || !bytes.copyOfRange(0, MAGIC.size).contentEquals(MAGIC)) {
            throw UnsupportedBackupException("This file is not a EvveTro POS backup.")
        }
        // The version byte sits right after the magic.
        if (bytes[MAGIC.size].toInt() != FORMAT_VERSION) throw UnsupportedBackupException("This backup format is not supported.")
        // With the 4-byte magic, the salt is bytes 5 to 20 and the IV bytes 21 to 32, ending at
        // HEADER_BYTES, which is 33.
        val salt = bytes.copyOfRange(MAGIC.size + 1, MAGIC.size + 1 + SALT_BYTES)
        val iv = bytes.copyOfRange(MAGIC.size + 1 + SALT_BYTES, HEADER_BYTES)
        try {
            val cipher = Cipher.getInstance(CIPHER)
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(TAG_BITS, iv))
            // The same header bytes are fed as AAD as at encryption, so a changed version, salt or
            // IV byte fails the tag check.
            cipher.updateAAD(bytes, 0, HEADER_BYTES)
            // The ciphertext and tag are everything after the header.
            cipher.doFinal(bytes, HEADER_BYTES, bytes.size - HEADER_BYTES)
        } catch (e: GeneralSecurityException) {
            // A wrong key and altered bytes both fail the GCM tag check.
            throw BackupPasswordException()
        }
    }

    /**
     * PBKDF2WithHmacSHA256 with KEY_ITERATIONS rounds gives KEY_BITS bits, used as the AES key.
     * clearPassword wipes the spec's own copy of the password, while the caller zeroes its array.
     */
    private fun deriveKey(password: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(password, salt, KEY_ITERATIONS, KEY_BITS)
        return try {
            SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded, "AES")
        } finally {
            spec.clearPassword()
        }
    }

    private companion object {
        const val DATABASE_NAME = "evvetro_pos.db"
        const val PREFS_NAME = "evvetro_pos_settings"
        const val SETTINGS_ENTRY = "$PREFS_NAME.xml"
        const val MANIFEST_ENTRY = "manifest.json"
        val ARCHIVE_ENTRIES = setOf(MANIFEST_ENTRY, DATABASE_NAME, SETTINGS_ENTRY)
        /**
         * Portable backups are encrypted.
         */
        const val PORTABLE_EXTENSION = ".wtbackup"
        /**
         * Local snapshots are plain zip files.
         */
        const val SNAPSHOT_EXTENSION = ".wtsnapshot"
        const val KEY_AUTOMATIC_LOCAL = "backup_automatic_local"
        const val KEY_INTERVAL_MINUTES = "backup_interval_minutes"
        const val KEY_RETENTION_COUNT = "backup_retention_count"

        /**
         * Written both as the header byte and in the manifest, and both are checked on read.
         */
        const val FORMAT_VERSION = 1
        val MAGIC = "WTPB".toByteArray(Charsets.US_ASCII)
        /**
         * The salt and IV sizes and the iteration count are not stored in the header, so changing
         * any of them makes existing backups unreadable.
         */
        const val SALT_BYTES = 16
        const val IV_BYTES = 12
        /**
         * 4 + 1 + 16 + 12 = 33 bytes.
         */
        val HEADER_BYTES = MAGIC.size + 1 + SALT_BYTES + IV_BYTES
        const val CIPHER = "AES/GCM/NoPadding"
        const val TAG_BITS = 128
        const val KEY_BITS = 256
        const val KEY_ITERATIONS = 210_000
    }
}
