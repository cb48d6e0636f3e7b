package com.evvetro.pos

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evvetro.pos.data.repository.CloudStandIn
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.ProductForm
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app from MainActivity, with its Hilt component, on a fresh install and the cloud stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w900dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun online() {
        MlKitContext.initializeIfNeeded(compose.activity, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        val manager = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
    }

    private fun field(label: String, text: String) =
        compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    private fun button(text: String, scroll: Boolean = true) =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            .let { if (scroll) it.performScrollTo() else it }.performClick()

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** A route of the shell's sidebar (shown beside the workspace on a tablet). */
    private fun open(route: String) = compose.onAllNodes(hasText(route) and hasClickAction())[0].performClick()

    /** First-run setup of a new business through the stand-in, then the administrator signs in. */
    private fun setUpAndSignIn() {
        val email = "owner-${UUID.randomUUID().toString().take(8)}@shop.test"
        waitForText("Register a new business")
        compose.onNodeWithText("Register a new business").performClick()
        field("Business name", "Corner Shop")
        field("Business Owner name", "Ama Owner")
        field("Business account email", email)
        field("Business phone", "0240000000")
        field("Business address", "Accra")
        field("Account password", PASSWORD)
        field("Confirm account password", PASSWORD)
        button("Create business account")
        waitForText("Enter the 6-digit code sent to $email.")
        field("Verification code", standIn.lastCode(email, "account-verify"))
        button("Verify email")
        waitForText("Finish the local administrator setup")
        field("Password", PASSWORD)
        field("Confirm password", PASSWORD)
        field("Administrator PIN", "2468")
        button("Finish setup")
        waitForText("Premium business connected.")

        compose.onNodeWithText("Username").performTextReplacement("admin")
        field("Password", PASSWORD)
        button("Sign in")
        waitForText("Quick access")
    }

    @Test
    fun freshInstallIsSetUpThroughTheCloudAndSignsInOnHome() {
        setUpAndSignIn()
        compose.onNodeWithText("Corner Shop • Ama Owner").assertExists()
    }

    @Test
    fun aSaleCompletedInSalesAppearsInSalesHistory() {
        setUpAndSignIn()
        val store = compose.activity.appRuntimeStore
        val session = store.activeSession()!!
        val form = ProductForm(
            name = "Sugar 1kg", costPrice = "5.00", retailPrice = "8.00", openingStock = "10",
            approvalUsername = "admin", approvalCredential = "2468", approvalReason = "Opening count",
        )
        val created = runBlocking { compose.activity.inventoryRepository.createProduct(session.businessId, session.userId, form) }
        assertTrue(created is InventoryActionResult.Success)

        open("Sales")
        waitForText("Sugar 1kg")
        compose.onNodeWithText("Sugar 1kg").performClick()
        compose.waitUntil(30_000) { store.salesState(session).quantities.size == 1 }
        compose.onNodeWithText("View cart").performClick()
        compose.onNodeWithText("Checkout").performScrollTo().performClick()
        compose.onNodeWithText("Complete sale").performScrollTo().performClick()
        waitForText("Sale completed")
        val saleNumber = store.salesState(session).receipt!!.saleNumber

        open("Sales History")
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Sale completed")).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(30_000) {
            compose.onAllNodes(hasText(saleNumber) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun lockThenUnlockReturnsHome() {
        setUpAndSignIn()
        button("Lock", scroll = false)
        waitForText("EvveTro POS locked")
        compose.onNodeWithText("Enter password").performTextInput(PASSWORD)
        button("Unlock", scroll = false)
        waitForText("Quick access")
    }

    @Test
    fun backFromAWorkspaceReturnsHomeAndBackOnHomeAsksToExit() {
        setUpAndSignIn()
        open("Customers")
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Quick access")).fetchSemanticsNodes().isEmpty() }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("Quick access")

        // Back on Home asks before leaving; confirming closes the activity.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("Exit the app?")
        button("Exit", scroll = false)
        compose.waitUntil(10_000) { compose.activity.isFinishing }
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
