/*
 * Swaps a SQLite database, its sidecar files and an optional settings file under an on-disk
 * journal, and checks or snapshots database files. install copies the staged files beside their
 * targets, has the caller close the database, and writes a pending journal. It then parks the
 * existing targets under token-based names, moves the replacements in and marks the journal
 * committed. recoverInterrupted reads that journal and either restores the parked originals or
 * deletes them, then removes the journal. snapshot copies a live database with its WAL, then
 * validates and flattens the copy.
 */
package com.evvetro.pos.data.backup

import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Properties
import java.util.UUID

/**
 * Interrupt-safe replacement for one SQLite file plus an optional settings file.
 *
 * The replacement files are staged in the database directory, fsynced, then
 * moved into place. If a previous journal exists, it is always resolved before
 * a new install begins.
 */
object BackupFileSafety {
    private fun sync(file: File) {
        // Append mode keeps the contents; fsync makes the bytes durable before a later move relies
        // on them.
        FileOutputStream(file, true).use { output -> output.fd.sync() }
    }

    private fun move(from: File, to: File) {
        // ATOMIC_MOVE only works within one file system, so every replacement is staged in its
        // target's own directory.
        Files.move(
            from.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING
        )
    }

    private fun journal(db: File): File = File(db.parentFile, "wtpos-restore-journal.properties")

    /**
     * The list order fixes each index used in rollback names and had.N keys: 0 is the database, 1
     * to 3 are its sidecars, and 4 is the settings file only when it is included.
     */
    private fun paths(db: File, settings: File, includeSettings: Boolean): List<File> =
        listOf(db, File("${db.path}-wal"), File("${db.path}-shm"), File("${db.path}-journal")) +
            if (includeSettings) listOf(settings) else emptyList()

    private fun rollback(file: File, token: String, index: Int): File =
        File(file.parentFile, ".wtpos-restore-$token-$index.bak")

    private fun writeJournal(file: File, props: Properties) {
        file.parentFile?.mkdirs()
        // The journal is written in full to a sibling and then moved, so a reader finds either the
        // old journal or the complete new one.
        val replacement = File("${file.path}.new")
        FileOutputStream(replacement).use { output ->
            props.store(output, "EvveTro recoverable restore")
            output.fd.sync()
        }
        move(replacement, file)
    }

    fun recoverInterrupted(db: File, settings: File) {
        val file = journal(db)
        if (!file.exists()) return
        val props = Properties().also { value -> FileInputStream(file).use(value::load) }
        val token = props.getProperty("token").orEmpty()
        // The token becomes part of rollback file names, so only a 36-character lowercase UUID
        // form is accepted.
        require(token.matches(Regex("[a-f0-9-]{36}"))) { "Restore recovery journal is invalid" }
        val state = props.getProperty("state")
        require(state == "pending" || state == "committed")
        paths(db, settings, props.getProperty("settings") == "true").forEachIndexed { index, target ->
            val safety = rollback(target, token, index)
            // A pending journal means the swap may be partway through, so each target is put back
            // the way the journal recorded it.
            if (state == "pending") {
                // Roll back: restore the saved originals, drop files that did not exist before.
                if (safety.exists()) {
                    check(!target.exists() || target.delete())
                    move(safety, target)
                } else if (props.getProperty("had.$index") == "false") {
                    check(!target.exists() || target.delete())
                } else if (!target.exists()) {
                    // The target existed before the restore, was never parked and is now gone, so
                    // there is nothing to restore it from.
                    error("Restore safety file is missing; recovery must be reviewed")
                }
            } else {
                // Committed: the saved originals are no longer needed.
                check(!safety.exists() || safety.delete())
            }
        }
        // The journal is removed last, so a failure in the loop leaves it for the next call to
        // retry.
        check(file.delete())
    }

    fun install(
        db: File,
        settings: File,
        stagedDb: File,
        stagedSettings: File?,
        closeDatabase: () -> Unit,
        checkpoint: (String) -> Unit = {}
    ) {
        // A leftover journal is resolved first, because writing a new one would overwrite it.
        recoverInterrupted(db, settings)
        db.parentFile?.mkdirs()
        stagedSettings?.let { settings.parentFile?.mkdirs() }
        val token = UUID.randomUUID().toString()
        val replacementDb = File(db.parentFile, ".wtpos-restore-$token.db")
        val replacementSettings = stagedSettings?.let { File(settings.parentFile, ".wtpos-restore-$token.xml") }
        try {
            stagedDb.copyTo(replacementDb)
            sync(replacementDb)
            replacementSettings?.let {
                stagedSettings.copyTo(it)
                sync(it)
            }
            // The caller closes the database only after both copies succeed and before any live
            // file is moved.
            closeDatabase()
            val targets = paths(db, settings, stagedSettings != null)
            val props = Properties().apply {
                setProperty("token", token)
                setProperty("state", "pending")
                setProperty("settings", (stagedSettings != null).toString())
                // Existence is recorded before anything moves, so rollback knows which targets to
                // delete rather than restore.
                targets.forEachIndexed { index, target -> setProperty("had.$index", target.exists().toString()) }
            }
            writeJournal(journal(db), props)
            // An exception thrown from checkpoint at any stage goes down the failure path below.
            checkpoint("journal")
            // Stale WAL, shm and journal files are parked too, so the new database never pairs
            // with old sidecars.
            targets.forEachIndexed { index, target -> if (target.exists()) move(target, rollback(target, token, index)) }
            move(replacementDb, db)
            checkpoint("database")
            replacementSettings?.let { move(it, settings) }
            checkpoint("settings")
            // Once committed is durable, recovery deletes the parked originals instead of
            // restoring them.
            props.setProperty("state", "committed")
            writeJournal(journal(db), props)
            checkpoint("committed")
            recoverInterrupted(db, settings)
        } catch (error: Exception) {
            try {
                // Recovery rolls back a pending journal or finishes a committed one; a recovery
                // failure is attached to the original error.
                recoverInterrupted(db, settings)
            } catch (recoveryError: Exception) {
                error.addSuppressed(recoveryError)
            }
            throw error
        } finally {
            // After a successful move these names no longer exist, so the delete only cleans up
            // unmoved copies.
            replacementDb.delete()
            replacementSettings?.delete()
        }
    }

    fun validateDatabase(file: File, currentVersion: Int, flatten: Boolean = false) {
        val flags = if (flatten) SQLiteDatabase.OPEN_READWRITE else SQLiteDatabase.OPEN_READONLY
        SQLiteDatabase.openDatabase(file.path, null, flags).use { candidate ->
            candidate.rawQuery("PRAGMA quick_check(25)", null).use { result ->
                check(result.moveToFirst() && result.getString(0) == "ok" && !result.moveToNext()) {
                    "Backup database integrity check failed"
                }
            }
            candidate.rawQuery("PRAGMA foreign_key_check", null).use { result ->
                check(!result.moveToFirst()) { "Backup references missing business records" }
            }
            val version = candidate.rawQuery("PRAGMA user_version", null).use {
                it.moveToFirst()
                it.getInt(0)
            }
            // A user_version of 0 and any version newer than the app are both rejected.
            require(version in 1..currentVersion) { "Backup database version is not supported" }
            val tables = candidate.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table'", null
            ).use { cursor -> buildSet { while (cursor.moveToNext()) add(cursor.getString(0)) } }
            require(tables.containsAll(setOf(
                "businesses", "users", "products", "sales", "sale_items",
                "sale_payments", "inventory_movements", "room_master_table"
            ))) { "Backup is not a EvveTro POS database" }
            if (flatten) {
                candidate.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null).use {
                    // The first column is the busy flag, so a nonzero value means the checkpoint
                    // did not finish.
                    check(!it.moveToFirst() || it.getInt(0) == 0) { "Backup checkpoint is busy" }
                }
                candidate.rawQuery("PRAGMA journal_mode=DELETE", null).use {
                    check(it.moveToFirst() && it.getString(0).equals("delete", true))
                }
            }
        }
    }

    fun snapshot(source: File, dir: File, currentVersion: Int): File {
        dir.mkdirs()
        val snapshot = File(dir, "evvetro_pos.db")
        SQLiteDatabase.openDatabase(source.path, null, SQLiteDatabase.OPEN_READWRITE).use { database ->
            database.beginTransactionNonExclusive()
            try {
                source.copyTo(snapshot, true)
                File("${source.path}-wal").takeIf(File::exists)?.copyTo(File("${snapshot.path}-wal"), true)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
        // Flattening folds the copied WAL into the snapshot, so the returned file stands alone.
        validateDatabase(snapshot, currentVersion, flatten = true)
        return snapshot
    }
}
