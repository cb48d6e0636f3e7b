package com.evvetro.pos.ui.settings

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.CloudFirstRunClaimResult
import com.evvetro.pos.data.repository.CloudStandIn
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.ReceiptSecurityRepository
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.data.repository.SetupResult
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.security.ReceiptSigningKeyStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Conscrypt is off: the JDK's TLS client talks to the stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class CloudSyncSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = RuntimeEnvironment.getApplication()
    private val db = DatabaseModule.provideAppDatabase(context)
    private val store = CloudConnectionStore(context)
    private val api = CloudApiClient()
    private val hasher = CredentialHasher()
    private val audit = AuditRepository(db.auditDao(), store)
    private val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), store)
    private val auth = AuthRepository(db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, api, store)
    private val settings = SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
    private val receipts = ReceiptSecurityRepository(db.receiptSecurityDao(), db.saleDao(), ReceiptSigningKeyStore(context), api, store)
    private val cloud = CloudSyncRepository(
        db.businessDao(), db.cloudSyncDao(), db.tenantResetDao(), store, api, receipts, settings, branches, context
    )

    @After
    fun close() = db.close()

    @Test
    fun aLocalBusinessConnectsByLinkCodeAndSyncsFromTheSection() {
        goOnline()
        val email = "owner-${System.nanoTime()}@shop.test"
        val session = runBlocking {
            cloud.registerPremiumBusinessAccount("Corner Shop", "Ama Owner", "0240000000", "Accra", email, PASSWORD)
            val claim = cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, standIn.lastCode(email, "account-verify"))
            cloudBusinessId = (claim as CloudFirstRunClaimResult.Success).claim.cloudBusinessId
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
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Sync now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(cloudBusinessId, store.connection(session.businessId)!!.cloudBusinessId)
        compose.onNodeWithText("Connected to EvveTro Cloud.", substring = true).assertExists()
        compose.onNodeWithText("Sync now").performScrollTo().performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Connected to EvveTro Cloud.", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Cloud sync complete", substring = true).assertExists()
        // The controls unlock once the state has been read again.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Sync now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Status: up to date").assertExists()
    }

    private lateinit var cloudBusinessId: String

    @Test
    fun theOwnerSeesTheLicenceAsTheCloudReportsItAndCreatesABranch() {
        goOnline()
        val email = "owner-${System.nanoTime()}@shop.test"
        var subscriptionChanges = 0
        val session = runBlocking {
            cloud.registerPremiumBusinessAccount("Corner Shop", "Ama Owner", "0240000000", "Accra", email, PASSWORD)
            val claim = (cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, standIn.lastCode(email, "account-verify")) as CloudFirstRunClaimResult.Success).claim
            cloud.prepareTenantReplacement(claim.cloudBusinessId)
            val form = SetupForm(
                businessName = claim.businessName, businessEmail = claim.businessEmail, adminName = "Ama Owner",
                username = "owner", password = PASSWORD, confirmPassword = PASSWORD, pin = "2468",
            )
            cloud.completeFirstRunClaim(claim, form)
            val businessId = (auth.createInitialSetup(form) as SetupResult.Success).business.id
            cloud.attachFirstRunClaim(businessId, claim)
            (auth.verifyCloudAdminPin(businessId, "2468", email, false, null) as LoginResult.Success).session
        }
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    BusinessAdministrationSettings(session, cloud, openTrialPlansOnOpen = false, onSubscriptionStateChange = { subscriptionChanges++ })
                }
            }
        }

        // The stand-in never reports a licence as active, and the section shows what it says.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("License: inactive")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        assertEquals(1, subscriptionChanges)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Main Branch", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Branch name").performScrollTo().performTextInput("Airport")
        compose.onNodeWithText("Create branch").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Branch created successfully.")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Airport")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Main Branch", "Airport"), runBlocking { branches.allBranches(session.businessId) }.map { it.name })
    }

    private fun goOnline() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
    }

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
