/*
 * Runs MainActivity under Robolectric on a 900×1200dp screen and drives whole user flows through
 * the UI: registering a business, a sale reaching history, lock and unlock, back navigation, and
 * changing a temporary password and the user's own password. One CloudStandIn is started for the
 * whole class in the companion object, and setUpAndSignIn reads email codes from it. online() runs
 * before each test and puts the already-launched activity online. Every test starts with
 * setUpAndSignIn, so each one registers a new business on a fresh install. Waits poll for up to 30
 * seconds because screens change asynchronously. A step that needs a record to exist in the cloud
 * first calls waitForCloudSync.
 */
package com.evvetro.pos

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The app from MainActivity, with its Hilt component, on a fresh install and the cloud stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w900dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun online() {
        // ML Kit is set up by hand with its common and vision registrars; initializeIfNeeded
        // returns without doing anything when it has already run in this process.
        MlKitContext.initializeIfNeeded(compose.activity, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        // Registration and later sign-ins go through the cloud, so the app is switched online
        // against CloudStandIn before each test.
        CloudStandIn.goOnline(compose.activity)
    }

    /**
     * Finds the field by its exact label and scrolls it into view. performTextInput appends to
     * existing text, so this helper is used on fields that start empty.
     */
    private fun field(label: String, text: String) =
        compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    /**
     * Requiring the Button role keeps a heading or message with the same text from matching.
     * onNode fails when more than one node matches.
     */
    private fun isButton(text: String) = hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /**
     * Lock, Unlock, Exit and Change password are clicked with scroll = false; every other button
     * is scrolled to first.
     */
    private fun button(text: String, scroll: Boolean = true) =
        compose.onNode(isButton(text)).let { if (scroll) it.performScrollTo() else it }.performClick()

    /**
     * The substring match lets a phrase inside a longer message count. waitUntil throws after 30
     * seconds, which fails the test.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** A route of the shell's sidebar (shown beside the workspace on a tablet). */
    private fun open(route: String) = compose.onAllNodes(hasText(route) and hasClickAction())[0].performClick()

    /** First-run setup of a new business through the stand-in, then the administrator signs in. */
    private fun setUpAndSignIn() {
        // A random suffix keeps each test's account email unique, because the same CloudStandIn
        // serves every test in the class and lastCode looks codes up by email.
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
        // This message appears only once account creation has reached the code step, so the code
        // is read from CloudStandIn after it has been issued.
        waitForText("Enter the 6-digit code sent to $email.")
        field("Verification code", standIn.lastCode(email, "account-verify"))
        button("Verify email")
        waitForText("Finish the local administrator setup")
        field("Password", PASSWORD)
        field("Confirm password", PASSWORD)
        field("Administrator PIN", "2468")
        button("Finish setup")
        // Waits until setup reports the business as connected; signing in before that could find
        // no local administrator.
        waitForText("Premium business connected.")

        // Signs in as admin, the local administrator that setup creates. Its PIN 2468 is later
        // used as the approval credential.
        signIn("admin", PASSWORD)
        waitForText("Quick access")
    }

    private fun signIn(username: String, password: String) {
        // Replacement instead of input, so a second sign-in attempt overwrites whatever the
        // previous attempt left in the fields.
        compose.onNodeWithText("Username").performTextReplacement(username)
        compose.onNodeWithText("Password").performTextReplacement(password)
        button("Sign in")
    }

    /** Until the automatic sync that a change starts has sent every pending change to the stand-in. */
    private fun waitForCloudSync() = compose.waitUntil(30_000) {
        // The !! assumes someone is signed in; this helper would throw if it were called after
        // signOut. The status is read again with runBlocking on every poll.
        val session = compose.activity.appRuntimeStore.activeSession()!!
        runBlocking { compose.activity.cloudSyncRepository.status(session.businessId) }.pendingCount == 0
    }

    private fun signOut() {
        compose.onNodeWithContentDescription("Sign out").performClick()
        waitForSignIn()
    }

    private fun waitForSignIn() =
        compose.waitUntil(30_000) { compose.onAllNodes(isButton("Sign in")).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun freshInstallIsSetUpThroughTheCloudAndSignsInOnHome() {
        setUpAndSignIn()
        // The home header joins the business name and the owner name with a bullet.
        compose.onNodeWithText("Corner Shop • Ama Owner").assertExists()
    }

    @Test
    fun aSaleCompletedInSalesAppearsInSalesHistory() {
        setUpAndSignIn()
        val store = compose.activity.appRuntimeStore
        val session = store.activeSession()!!
        // Prices and stock are strings, as a form would send them; the approval fields reuse the
        // admin username and PIN from setup.
        val form = ProductForm(
            name = "Sugar 1kg", costPrice = "5.00", retailPrice = "8.00", openingStock = "10",
            approvalUsername = "admin", approvalCredential = "2468", approvalReason = "Opening count",
        )
        // The product is created through the repository directly, not through the UI, so only the
        // sale itself goes through screens.
        val created = runBlocking { compose.activity.inventoryRepository.createProduct(session.businessId, session.userId, form) }
        assertTrue(created is InventoryActionResult.Success)
        // The sync the new product starts marks it synced; a cart built before that fails its checkout check.
        waitForCloudSync()

        open("Sales")
        waitForText("Sugar 1kg")
        compose.onNodeWithText("Sugar 1kg").performClick()
        // Tapping the product adds one cart line. Waiting on the state, not the UI, ensures View
        // cart opens a cart that is not empty.
        compose.waitUntil(30_000) { store.salesState(session).quantities.size == 1 }
        compose.onNodeWithText("View cart").performClick()
        compose.onNodeWithText("Checkout").performScrollTo().performClick()
        compose.onNodeWithText("Complete sale").performScrollTo().performClick()
        waitForText("Sale completed")
        // The sale number is read from the receipt state, so the history check does not depend on
        // how the receipt formats it.
        val saleNumber = store.salesState(session).receipt!!.saleNumber

        open("Sales History")
        // Waits for the receipt message to disappear, so the sale number found next comes from the
        // history screen and not from the receipt still on screen.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Sale completed")).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(30_000) {
            // Excluding nodes with a set-text action keeps a search field that holds the same text
            // from satisfying the wait.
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
        // Home must have disappeared first; otherwise the back press below might run while Home is
        // still showing, and the test would prove nothing.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Quick access")).fetchSemanticsNodes().isEmpty() }
        // Calls the back dispatcher directly, the same path a system back gesture takes.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("Quick access")

        // Back on Home asks before leaving; confirming closes the activity.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("Exit the app?")
        button("Exit", scroll = false)
        // Confirming Exit finishes the activity; isFinishing turns true before the activity is
        // destroyed.
        compose.waitUntil(10_000) { compose.activity.isFinishing }
    }

    @Test
    fun aTemporaryPasswordMustBeChangedAndTheNewOneSignsIn() {
        setUpAndSignIn()
        open("Users & Access")
        waitForText("New user")
        compose.onNodeWithText("New user").performClick()
        field("Full name", "Kofi Cashier")
        field("Username", "kofi")
        field("Temporary password", "Temp#4567")
        // Creating a user needs a manager's or admin's approval; the admin's PIN from setup
        // supplies it.
        field("Manager/Admin username", "admin")
        field("Manager/Admin PIN or password", "2468")
        field("Reason", "New staff member")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // The new user's row shows the username and the CASHIER role.
        waitForText("@kofi • CASHIER")
        // The cashier signs in through the cloud once the automatic sync has sent the new account there.
        waitForCloudSync()
        signOut()

        // Signing in with the temporary password leads to the change screen, not to Home.
        signIn("kofi", "Temp#4567")
        waitForText("Change your password")
        compose.onNodeWithText("New password").performTextInput("Kofi#New2026")
        compose.onNodeWithText("Confirm new password").performTextInput("Kofi#New2026")
        button("Change password", scroll = false)
        waitForText("Password changed successfully.")
        // The temporary password is refused once it has been changed.
        signIn("kofi", "Temp#4567")
        waitForText("Invalid username or password.")
        signIn("kofi", "Kofi#New2026")
        waitForText("Quick access")
    }

    @Test
    fun ownPasswordChangedInSettingsSignsInAndTheOldOneIsRefused() {
        setUpAndSignIn()
        open("Settings")
        // Scrolls the settings list (the scrollable node containing Appearance) until Security
        // comes into view, because Security may start off screen.
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Appearance"))).performScrollToNode(hasText("Security"))
        compose.onNodeWithText("Security").performClick()
        field("Current password", PASSWORD)
        field("New password", "Changed#456")
        field("Confirm new password", "Changed#456")
        button("Update login security")
        // Updating login security signs the user out, so the test waits for the sign-in screen
        // before it retries the old password.
        waitForSignIn()
        signIn("admin", PASSWORD)
        waitForText("Invalid username or password.")
        signIn("admin", "Changed#456")
        waitForText("@admin • ADMIN")
    }

    companion object {
        /**
         * Shared by setup, sign-in and the lock screen in every test.
         */
        private const val PASSWORD = "Secret#123"
        private lateinit var standIn: CloudStandIn

        /**
         * Started once per class and shared by all its tests; the lateinit field is set before any
         * test runs.
         */
        @BeforeClass @JvmStatic
        fun startStandIn() {
            standIn = CloudStandIn.start()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()
    }
}
