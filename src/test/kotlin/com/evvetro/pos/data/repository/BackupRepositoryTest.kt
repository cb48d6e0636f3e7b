/*
 * Tests BackupRepository against a real database opened on Robolectric's application context. It
 * covers two kinds of backup: password-protected portable backups written to and read from
 * document Uris, and local snapshots kept by the app. seeded() gives each test one business, one
 * administrator and one completed sale. A restore only reports RestoreReady, so each test calls
 * open() again and checks the new database instance. Settings are read back through settings(),
 * which builds the audit, branch-access and auth repositories that SettingsRepository needs.
 */
package com.evvetro.pos.data.repository

import android.net.Uri
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The administrator's stored hash in seeded() and the BackupRepository built by backup() both
     * use this one hasher instance.
     */
    private val hasher = CredentialHasher()
    /**
     * Portable backup password; export() passes it twice, as the password and its confirmation.
     */
    private val password = "Backup#2024"
    /**
     * The seeded administrator's login password, which the restore and snapshot-delete calls take
     * as their last argument.
     */
    private val admin = "Admin#2024"

    /**
     * Each call returns a database from DatabaseModule, so after a restore a test reopens it here
     * rather than reusing the closed or replaced instance.
     */
    private fun open(): AppDatabase = DatabaseModule.provideAppDatabase(context)

    private fun backup(db: AppDatabase) = BackupRepository(context, db, db.businessDao(), db.userDao(), hasher)

    /**
     * Builds the whole chain because SettingsRepository needs an AuthRepository, which in turn
     * needs audit, branch access, the cloud client and the connection store.
     */
    private fun settings(db: AppDatabase): SettingsRepository {
        val connections = CloudConnectionStore(context)
        val audit = AuditRepository(db.auditDao(), connections)
        val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connections)
        val auth = AuthRepository(db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, CloudApiClient(), connections)
        return SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
    }

    /**
     * Every field is fixed, so a restored row can be compared whole with assertEquals against a
     * second call. Amounts are minor units: 2_000 paid against a total of 1_500 leaves 500 change.
     */
    private fun sale(id: String) = SaleEntity(
        id = id, businessId = "b1", saleNumber = "S-$id", cashierUserId = "u1", subtotalMinor = 1_500,
        totalMinor = 1_500, paymentMethod = "CASH", amountPaidMinor = 2_000, changeDueMinor = 500,
        status = "COMPLETED", completedAt = 1_700_000_000_000, createdAt = 1_700_000_000_000,
    )

    private suspend fun seeded(): AppDatabase = open().also { db ->
        db.businessDao().insert(BusinessEntity(id = "b1", name = "Corner Shop", currencyCode = "GHS", createdAt = 1L, updatedAt = 1L))
        db.userDao().insert(
            UserEntity(
                id = "u1", businessId = "b1", username = "owner", displayName = "Owner",
                passwordHash = hasher.hash(admin.toCharArray()), role = "ADMIN", createdAt = 1L, updatedAt = 1L,
            )
        )
        // Sale s1 is the record each restore is expected to bring back.
        db.salesWriteDao().insertSale(sale("s1"))
    }

    /** A document Uri as the system picker returns it, backed by a file through Robolectric's resolver. */
    private fun document(name: String): Uri {
        // The file under filesDir is where the shadow resolver writes and reads. Each supplier
        // opens a new stream per call, so later reads see whatever the file holds at that time.
        val file = File(context.filesDir, name)
        // The test expects inspection to report this same name as the backup's fileName.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ABackups%2F$name")
        shadowOf(context.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        return uri
    }

    private suspend fun export(repository: BackupRepository, name: String): Uri {
        // The cast fails the test on any result other than a PortableBackup, which carries the
        // bytes and a suggested file name.
        val created = repository.createPortableBackup("b1", "Corner Shop", password, password) as BackupActionResult.PortableBackup
        assertTrue(created.suggestedFileName.endsWith(".wtbackup"))
        val uri = document(name)
        // Writing goes through the content resolver to the Uri registered by document().
        assertTrue(repository.writePortableBackup(uri, created.bytes) is BackupActionResult.Success)
        return uri
    }

    @Test
    fun portableBackupRestoresSalesAndSettingsIntoAFreshInstall() = runBlocking {
        val db = seeded()
        // Five minutes is saved before the export, so reading 5 after the restore shows that
        // settings travel inside the backup.
        assertTrue(settings(db).saveAutoLockMinutes("b1", 5) is SettingsSaveResult.Success)
        val uri = export(backup(db), "shop.wtbackup")

        // A fresh install: no database, no settings.
        db.close()
        // The database must be closed before its file is deleted. Removing it and the settings
        // preferences leaves the app as on a new install.
        context.deleteDatabase("evvetro_pos.db")
        context.deleteSharedPreferences("evvetro_pos_settings")
        val fresh = open()
        val repository = backup(fresh)

        val inspected = repository.inspectPortableBackup(uri, password) as BackupActionResult.Inspected
        assertEquals("b1", inspected.inspection.businessId)
        assertEquals("Corner Shop", inspected.inspection.businessName)
        // The backup is expected to record database version 27.
        assertEquals(27, inspected.inspection.databaseVersion)
        assertEquals("shop.wtbackup", inspected.inspection.fileName)
        // The first-run restore takes no business id or administrator password, because the fresh
        // install has neither.
        assertTrue(repository.restorePortableBackupForFirstRun(uri, password) is BackupActionResult.RestoreReady)

        val restored = open()
        assertEquals(sale("s1"), restored.saleDao().getById("s1"))
        assertEquals(5, settings(restored).autoLockMinutes("b1"))
        restored.close()
    }

    @Test
    fun wrongPasswordDamagedOrForeignFileAndWrongAdminAreRefusedWithoutTouchingData() = runBlocking {
        val db = seeded()
        val repository = backup(db)
        val uri = export(repository, "shop.wtbackup")
        // s2 exists only in the live database, so finding it at the end shows that none of the
        // refused restores replaced the data.
        db.salesWriteDao().insertSale(sale("s2"))

        // A wrong password and a damaged file are expected to produce exactly this same message.
        val refused = "Incorrect backup password or damaged backup file."
        assertEquals(
            BackupActionResult.Error(refused),
            repository.restorePortableBackup("b1", uri, "Wrong#20245", admin)
        )
        val bytes = File(context.filesDir, "shop.wtbackup").readBytes()
        // XOR with 0x55 flips four bits of the middle byte. For a 1000-byte file, byte 500 changes
        // and every other byte stays the same.
        bytes[bytes.size / 2] = (bytes[bytes.size / 2].toInt() xor 0x55).toByte()
        File(context.filesDir, "damaged.wtbackup").writeBytes(bytes)
        val damaged = document("damaged.wtbackup")
        assertEquals(BackupActionResult.Error(refused), repository.restorePortableBackup("b1", damaged, password, admin))
        assertEquals(BackupActionResult.Error(refused), repository.inspectPortableBackup(damaged, password))
        // Plain text is expected to give a different message from a damaged backup: the file is
        // rejected as not being a backup at all.
        File(context.filesDir, "notes.wtbackup").writeText("not a backup at all, just text")
        val foreign = document("notes.wtbackup")
        assertEquals(
            BackupActionResult.Error("This file is not a EvveTro POS backup."),
            repository.restorePortableBackup("b1", foreign, password, admin)
        )
        // A correct backup password with the wrong administrator password is still refused.
        assertTrue(repository.restorePortableBackup("b1", uri, password, "Nope#20245") is BackupActionResult.Error)

        // The database stayed open and holds the sale made after the export.
        assertNotNull(db.saleDao().getById("s2"))
        db.close()
    }

    @Test
    fun snapshotsAreCreatedListedPrunedToRetentionAndRestored() = runBlocking {
        val db = seeded()
        val repository = backup(db)
        assertTrue(repository.createLocalSnapshotNow() is BackupActionResult.Success)
        // The first snapshot is remembered so the test can check that pruning removes it.
        val oldest = repository.listLocalSnapshots().single()
        repeat(5) {
            // A few milliseconds between snapshots keeps their createdAt values apart.
            Thread.sleep(5)
            assertTrue(repository.createLocalSnapshotNow() is BackupActionResult.Success)
        }
        val snapshots = repository.listLocalSnapshots()
        // Six snapshots were made and five remain, with the first one gone; with no retention
        // saved, the oldest snapshot is pruned.
        assertEquals(5, snapshots.size)
        assertFalse(snapshots.any { it.fileName == oldest.fileName })
        // The list is expected newest first.
        assertEquals(snapshots.sortedByDescending { it.createdAt }, snapshots)
        // The newest snapshot is fresh, so no automatic one is due.
        assertEquals(BackupActionResult.Success("No local backup is due yet."), repository.createAutomaticSnapshotIfDue())
        assertEquals(5, repository.listLocalSnapshots().size)

        // s2 is written after every snapshot, so a restore should drop it.
        db.salesWriteDao().insertSale(sale("s2"))
        assertTrue(
            repository.restoreLocalSnapshot("b1", snapshots.first().fileName, "Nope#20245") is BackupActionResult.Error
        )
        // snapshots.first() is the newest snapshot, taken before s2 existed.
        assertTrue(repository.restoreLocalSnapshot("b1", snapshots.first().fileName, admin) is BackupActionResult.RestoreReady)
        val restored = open()
        assertNotNull(restored.saleDao().getById("s1"))
        assertNull(restored.saleDao().getById("s2"))

        // snapshots.last() is the oldest snapshot; deleting it leaves four.
        assertTrue(backup(restored).deleteLocalSnapshot("b1", snapshots.last().fileName, admin) is BackupActionResult.Success)
        assertEquals(4, backup(restored).listLocalSnapshots().size)
        // A smaller retention count, saved in the settings, takes effect at the next snapshot.
        backup(restored).saveAutomaticLocalBackup(enabled = true, intervalMinutes = 1_440, retentionCount = 3)
        assertTrue(backup(restored).createLocalSnapshotNow() is BackupActionResult.Success)
        assertEquals(3, backup(restored).listLocalSnapshots().size)
        restored.close()
    }
}
