/*
 * Runs the audit log screen under Robolectric with an owner session from SalesTestBed and a
 * replaced activity result registry. The registry records each picker launch and answers it at
 * once with a content Uri whose output stream writes to a local file. The test first confirms the
 * export dialog with no reason and expects a toast, no picker launch and the dialog still open. It
 * then enters a reason and waits until the audit log holds the export event. Finally it checks the
 * recorded request, the CSV header in the file and the reason stored in the event's metadata.
 */
package com.evvetro.pos.ui.audit

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import com.evvetro.pos.data.repository.AuditFilter
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.evvetro.pos.util.ReportExportRequest
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class AuditLogsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * JUnit builds a new test class instance for each test method, so the bed and the fields taken
     * from it are fresh for each test.
     */
    private val bed = SalesTestBed()
    private val context = bed.context
    private val db = bed.db
    private val audit = bed.audit
    private val auth = bed.auth
    private val settings = bed.settings

    /**
     * Closes the database after each test.
     */
    @After
    fun close() = db.close()

    @Test
    fun exportIsRefusedWithoutAReasonAndWithOneWritesTheFileAndIsLogged() {
        // Seeds the bed and logs in as owner; if the login is not a Success, the cast fails the
        // test before any UI is composed.
        val session = runBlocking {
            bed.setUp()
            (auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session
        }
        // The document picker answers with a content Uri backed by a file, as the system picker would.
        val file = File(context.filesDir, "audit.csv")
        // registerOutputStreamSupplier makes the shadow content resolver answer openOutputStream
        // for this Uri with a stream into file, so whatever the screen exports can be read back
        // from disk.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Faudit.csv")
        shadowOf(context.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        // Collects the input of every picker launch; the assertions below expect exactly one, an
        // export request whose file name ends in .csv.
        val requests = mutableListOf<Any?>()
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(
                    requestCode: Int,
                    contract: ActivityResultContract<I, O>,
                    input: I,
                    options: ActivityOptionsCompat?,
                ) {
                    // Records the input and then calls dispatchResult with the same request code,
                    // so the launcher's callback receives the Uri at once, as if the user had
                    // picked a location.
                    requests += input
                    dispatchResult(requestCode, uri)
                }
            }
        }
        compose.setContent {
            // Provides the fake owner, so any activity result launcher the screen registers goes
            // through the registry above and not through a real activity.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                EvveTroPOSTheme(darkTheme = false) {
                    AuditLogsScreen(session, audit, settings, AppRuntimeStore(), onBack = {})
                }
            }
        }
        // The page loads off the main thread and its summary lands above Export, moving the button:
        // the click waits until the loading spinner is gone.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }

        // Scrolls first because the button may lie outside the 2400dp window once the summary
        // above it has loaded.
        compose.onNodeWithText("Export").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Audit export reason")).fetchSemanticsNodes().isNotEmpty() }
        // Matches only the Export inside the dialog, so the screen's own Export button underneath
        // does not make the match ambiguous; the matcher is evaluated again on each use, so it can
        // be reused after text is typed.
        val confirm = compose.onNode(hasText("Export") and hasAnyAncestor(isDialog()))
        confirm.performClick()
        compose.waitForIdle()
        // With an empty reason the screen shows a toast, does not launch the picker and keeps the
        // dialog open.
        assertEquals("Enter a reason for this audit export.", ShadowToast.getTextOfLatestToast())
        assertTrue(requests.isEmpty())
        compose.onNodeWithText("Audit export reason").assertExists()

        compose.onNodeWithText("Reason").performTextInput("Quarterly review")
        // Confirms the same dialog again, now with a reason entered.
        confirm.performClick()
        // The export finishes asynchronously, so the test polls the audit log until the export
        // event appears instead of relying on waitForIdle.
        compose.waitUntil(10_000) {
            runBlocking { audit.load(AuditFilter(session.businessId, searchText = "Audit logs exported")) }.rows.isNotEmpty()
        }
        // single() also fails the test if the picker was launched more than once.
        assertTrue((requests.single() as ReportExportRequest).fileName.endsWith(".csv"))
        assertTrue(file.readText().startsWith("Time,Severity,Category,Actor,Event,Message"))
        val logged = runBlocking { audit.load(AuditFilter(session.businessId, searchText = "Audit logs exported")) }.rows.single()
        // metadataJson is passed as the failure message, so a failed check prints the JSON that
        // was actually stored.
        assertTrue(logged.metadataJson, logged.metadataJson.contains("\"reason\":\"Quarterly review\""))
    }
}
