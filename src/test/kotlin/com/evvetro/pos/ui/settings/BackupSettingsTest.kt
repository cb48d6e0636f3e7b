/*
 * Drives the backup section under Robolectric in the order export, change data, choose file,
 * validate, restore, and then checks that the data on disk is the exported data. A SalesTestBed
 * supplies the database, auth and settings. Robolectric's content resolver maps one content Uri
 * onto a local file for both writing and reading. A custom ActivityResultRegistry answers every
 * picker launch with that Uri, so the section writes and later reads the same file without any
 * document UI. After the restore, a freshly opened database must hold the state from the time of
 * the export.
 */
package com.evvetro.pos.ui.settings

import android.net.Uri
import android.os.Process
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import com.evvetro.pos.data.repository.BackupRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class BackupSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aPortableBackupExportedFromTheSectionIsRestoredThroughItAndTheAppRestarts() {
        val bed = runBlocking { SalesTestBed().setUp() }
        val context = bed.context
        // The cast throws ClassCastException if the owner login fails, so a broken seed fails here
        // rather than inside the UI. BackupSettings needs this session.
        val session = runBlocking { (bed.auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session }
        // The product "soap" and an auto-lock of 5 minutes are the pre-export state that the
        // restore must bring back.
        runBlocking { bed.product("soap", 300, 4.0) }
        bed.settings.saveAutoLockMinutes(bed.businessId, 5)
        // Built on the bed's own database, so the export reads exactly the rows this test seeded.
        val backups = BackupRepository(context, bed.db, bed.db.businessDao(), bed.db.userDao(), CredentialHasher())
        // The system document pickers answer with one content Uri backed by a file.
        val file = File(context.filesDir, "shop.wtbackup")
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ABackups%2Fshop.wtbackup")
        // Each supplier opens a new stream on the same file, so the bytes the export writes are
        // the bytes validate and restore later read.
        shadowOf(context.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        // onLaunch ignores the contract and the input and dispatches the Uri right away, so it
        // serves whichever picker the section launches.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, uri)
                }
            }
        }
        compose.setContent {
            // Providing the registry owner through the composition local lets the section's result
            // launchers use the picker above without an Activity.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                EvveTroPOSTheme(darkTheme = false) {
                    // The scrolling Column lets performScrollTo reach the lower restore controls.
                    Column(Modifier.verticalScroll(rememberScrollState())) { BackupSettings(session, backups) }
                }
            }
        }

        compose.onNodeWithText("Backup password").performTextInput("Backup#2024")
        // Both fields carry the same password so the confirmation check passes.
        compose.onNodeWithText("Confirm backup password").performTextInput("Backup#2024")
        compose.onNodeWithText("Create backup").performClick()
        // The export runs asynchronously, so the test polls for up to 10 seconds until the success
        // toast appears.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Backup saved." }
        // A non-empty file proves the export stream really reached the supplier's file.
        assertTrue(file.length() > 0)

        // Changes made after the export are undone by the restore.
        runBlocking { bed.product("rice", 900, 2.0) }
        // After the restore, both "rice" and the 9-minute auto-lock must be gone.
        bed.settings.saveAutoLockMinutes(bed.businessId, 9)
        compose.onNodeWithText("Choose backup file").performScrollTo().performClick()
        // The file label proves the picker's Uri reached the section.
        compose.onNodeWithText("File: shop.wtbackup", substring = true).assertExists()
        compose.onNodeWithText("Backup file password").performScrollTo().performTextInput("Backup#2024")
        compose.onNodeWithText("Validate backup").performScrollTo().performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Backup validated" }
        // Validation reads the backup and shows the business name it contains.
        compose.onNodeWithText("Corner Shop", substring = true).assertExists()
        // The restore asks for an administrator credential, and the owner's login password serves
        // for it.
        compose.onNodeWithText("Administrator PIN or password").performScrollTo().performTextInput("Secret#123")
        compose.onNodeWithText("Restore").performScrollTo().performClick()
        // The section ends its own process after a restore. ShadowProcess records the kill instead
        // of stopping the test JVM.
        compose.waitUntil(10_000) { ShadowProcess.wasKilled(Process.myPid()) }
        assertEquals("Backup restored. EvveTro POS will restart to load it.", ShadowToast.getTextOfLatestToast())

        // The next start opens the restored files.
        val restored = DatabaseModule.provideAppDatabase(context)
        runBlocking {
            assertNotNull(restored.productDao().getById("soap"))
            assertNull(restored.productDao().getById("rice"))
        }
        // A SettingsRepository built on the restored DAOs must read 5, the exported value, rather
        // than the 9 saved afterwards.
        val settings = SettingsRepository(context, restored.businessDao(), restored.userDao(), CredentialHasher(), AuditRepository(restored.auditDao(), CloudConnectionStore(context)), bed.auth)
        assertEquals(5, settings.autoLockMinutes(bed.businessId))
        restored.close()
    }
}
