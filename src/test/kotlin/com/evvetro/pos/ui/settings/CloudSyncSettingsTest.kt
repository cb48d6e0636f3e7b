/*
 * Tests the cloud sections against CloudStandIn, which is started once for the class and shared by
 * both tests. The first test registers and verifies a premium account, sets up an unrelated local
 * business, connects it with a link code from standIn and runs a sync from CloudSyncSettings. The
 * second test claims the cloud business during first-run setup, so the local business is attached
 * from the start. It then shows BusinessAdministrationSettings inside PosApplicationShell, checks
 * the reported licence, creates a branch, assigns it to this device and picks it in the header's
 * switcher. Each test registers a nanoTime-based email, so the two tests never reuse an address on
 * the shared server.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchDeviceAssignmentResult
import com.evvetro.pos.data.repository.CloudFirstRunClaimResult
import com.evvetro.pos.data.repository.CloudStandIn
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.data.repository.SetupResult
import com.evvetro.pos.ui.app.PosApplicationShell
import com.evvetro.pos.ui.app.ShellTestBed
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** Conscrypt is off: the JDK's TLS client talks to the stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class CloudSyncSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * JUnit builds a new instance for each test, so every test gets its own ShellTestBed and
     * database. close() shuts that database afterwards.
     */
    private val bed = ShellTestBed()
    private val context = bed.context
    private val db = bed.db
    /**
     * Built on the same context as the bed's services, so the test can read the connection that
     * the section saved.
     */
    private val store = CloudConnectionStore(context)
    private val audit = bed.audit
    private val branches = bed.branches
    private val auth = bed.auth
    private val receipts = bed.services.receiptSecurity
    private val cloud = bed.services.cloud

    @After
    fun close() = db.close()

    @Test
    fun aLocalBusinessConnectsByLinkCodeAndSyncsFromTheSection() {
        // Put online before any cloud call in the test.
        CloudStandIn.goOnline(context)
        val email = "owner-${System.nanoTime()}@shop.test"
        val session = runBlocking {
            cloud.registerPremiumBusinessAccount("Corner Shop", "Ama Owner", "0240000000", "Accra", email, PASSWORD)
            // The verification code is read back from standIn by email and purpose.
            val claim = cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, standIn.lastCode(email, "account-verify"))
            // Kept in a field because it is used outside this block, both to make the link code
            // and to compare with the stored connection.
            cloudBusinessId = (claim as CloudFirstRunClaimResult.Success).claim.cloudBusinessId
            // This local business is created without any link to the cloud business. Connecting
            // them is left to the section.
            val setup = auth.createInitialSetup(
                SetupForm(businessName = "Corner Shop", adminName = "Kofi", username = "kofi", password = PASSWORD, confirmPassword = PASSWORD)
            ) as SetupResult.Success
            (auth.login(setup.business.id, "kofi", PASSWORD) as LoginResult.Success).session
        }
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                Column(Modifier.verticalScroll(rememberScrollState())) { CloudSyncSettings(session, cloud, receipts, audit) }
            }
        }

        compose.onNodeWithText("Cloud setup / device link code").performTextInput(standIn.makeLinkCode(cloudBusinessId))
        compose.onNodeWithText("Connect").performClick()
        // "Sync now" becomes enabled only once connecting has finished, so its enabled state marks
        // the end of the connect step.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Sync now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(cloudBusinessId, store.connection(session.businessId)!!.cloudBusinessId)
        compose.onNodeWithText("Connected to EvveTro Cloud.", substring = true).assertExists()
        compose.onNodeWithText("Sync now").performScrollTo().performClick()
        // The sync result replaces the "connected" message, so the test waits until that message
        // is gone.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Connected to EvveTro Cloud.", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Cloud sync complete", substring = true).assertExists()
        // The controls unlock once the state has been read again.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Sync now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Status: up to date").assertExists()
    }

    /**
     * lateinit throws if it is read before the first test assigns it.
     */
    private lateinit var cloudBusinessId: String

    @Test
    fun theOwnerSeesTheLicenceAsTheCloudReportsItAndCreatesABranchTheSwitcherOffers() {
        CloudStandIn.goOnline(context)
        val email = "owner-${System.nanoTime()}@shop.test"
        var subscriptionChanges = 0
        val session = runBlocking {
            cloud.registerPremiumBusinessAccount("Corner Shop", "Ama Owner", "0240000000", "Accra", email, PASSWORD)
            // The cast throws if email verification or the claim fails.
            val claim = (cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, standIn.lastCode(email, "account-verify")) as CloudFirstRunClaimResult.Success).claim
            cloud.prepareTenantReplacement(claim.cloudBusinessId)
            val form = SetupForm(
                businessName = claim.businessName, businessEmail = claim.businessEmail, adminName = "Ama Owner",
                username = "owner", password = PASSWORD, confirmPassword = PASSWORD, pin = "2468",
            )
            // The claim is completed before the local setup, and it is attached only after
            // createInitialSetup, because the local business id exists only from that point.
            cloud.completeFirstRunClaim(claim, form)
            val businessId = (auth.createInitialSetup(form) as SetupResult.Success).business.id
            cloud.attachFirstRunClaim(businessId, claim)
            (auth.verifyCloudAdminPin(businessId, "2468", email, false, null) as LoginResult.Success).session
        }
        var switched: AuthSession? = null
        // The section inside the signed-in shell, whose header carries the owner's branch switcher.
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                // The shell gets the branch repository and a callback that records the session
                // produced by a branch switch. The other callbacks do nothing.
                PosApplicationShell(session, "settings", bed.settings, bed.services.search, branches, { switched = it }, {}, {}, {}, {}) {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        BusinessAdministrationSettings(session, cloud, openTrialPlansOnOpen = false, onSubscriptionStateChange = { subscriptionChanges++ })
                    }
                }
            }
        }

        // The stand-in never reports a licence as active, and the section shows what it says.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("License: inactive")).fetchSemanticsNodes().isNotEmpty() }
        // Waiting for idle lets every pending callback run before the count is checked. Exactly
        // one subscription state change must have been reported.
        compose.waitForIdle()
        assertEquals(1, subscriptionChanges)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Main Branch", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Branch name").performScrollTo().performTextInput("Airport")
        compose.onNodeWithText("Create branch").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Branch created successfully.")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Airport")).fetchSemanticsNodes().isNotEmpty() }
        // The destructuring needs at least two branches and expects "Main Branch" first and
        // "Airport" second.
        val (main, airport) = runBlocking { branches.allBranches(session.businessId) }
        assertEquals(listOf("Main Branch", "Airport"), listOf(main.name, airport.name))

        // This device is given the new branch too (Reassign -> Save access), then the header's switcher offers it.
        val access = runBlocking {
            // Uses the device id from the stored connection, so the assignment targets this
            // device. Both branch ids are passed in.
            cloud.assignBusinessDeviceBranches(session.businessId, store.connection(session.businessId)!!.deviceId, setOf(main.id, airport.id), main.id, true)
        }
        // The result's text becomes the failure message if the assignment did not succeed.
        assertTrue("$access", access is BranchDeviceAssignmentResult.Success)
        // The switcher is the clickable "Main Branch" node outside any scrollable container, which
        // excludes the section's own branch list.
        compose.onNode(hasText("Main Branch") and hasClickAction() and !hasAnyAncestor(hasScrollAction())).performClick()
        // The switcher opens its options in a popup, so "Airport" is matched only inside one.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Airport") and hasAnyAncestor(isPopup())).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Airport") and hasAnyAncestor(isPopup())).performClick()
        // The shell reports the switch through the callback. The new session must view the Airport
        // branch.
        compose.waitUntil(10_000) { switched?.viewBranchId == airport.id }
    }

    /**
     * Started before any test and stopped after all of them, so both tests share one running
     * standIn.
     */
    companion object {
        private const val PASSWORD = "Secret#123"
        private lateinit var standIn: CloudStandIn

        @BeforeClass @JvmStatic
        fun startStandIn() {
            standIn = CloudStandIn.start()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()
    }
}
