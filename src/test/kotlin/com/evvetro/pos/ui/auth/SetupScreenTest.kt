/*
 * The test starts a CloudStandIn once for the whole class and switches the app online. It gives
 * each run its own account email and composes the shell router at the Setup destination. Small
 * helpers scroll to a labelled field or a Button-role node before acting and wait up to 30 seconds
 * for text to appear. The flow has three steps: register the business, enter the verification code
 * the CloudStandIn recorded for that email, and finish the local administrator. It ends by
 * checking the Login destination, the connected message and the stored admin.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.repository.CloudStandIn
import com.evvetro.pos.ui.app.AppDestination
import com.evvetro.pos.ui.app.ShellTestBed
import com.evvetro.pos.ui.app.ShellTestBed.Companion.ADMIN_PASSWORD
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** First-run setup with valid fields, through the screen, the coordinator and the cloud stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class SetupScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * A new ShellTestBed, and so a new database, for each test instance; its db is closed after
     * each test.
     */
    private val bed = ShellTestBed()

    @After
    fun close() = bed.db.close()

    /**
     * Scrolls to the field before typing, because the setup form can extend past the visible area.
     */
    private fun field(label: String, text: String) =
        compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    /**
     * Restricting the match to nodes with the Button role keeps a title or label with the same
     * text from making onNode find two nodes and fail.
     */
    private fun button(text: String) =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performScrollTo().performClick()

    /**
     * A substring match, so text embedded in a longer message, such as the code prompt naming the
     * email, still counts.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun newBusinessIsRegisteredVerifiedAndGetsItsLocalAdministrator() {
        // Puts the app's cloud connection online against the CloudStandIn before the screen is
        // composed.
        CloudStandIn.goOnline(bed.context)
        // Eight characters of a random UUID give each run its own account email, so repeated runs
        // never register the same address.
        val email = "owner-${UUID.randomUUID().toString().take(8)}@shop.test"
        // Setting the destination before setContent makes the router open directly on the Setup
        // screen.
        bed.state.destination = AppDestination.Setup
        compose.setContent { bed.Router() }

        compose.onNodeWithText("Register a new business").performClick()
        field("Business name", "Corner Shop")
        field("Business Owner name", "Ama Owner")
        field("Business account email", email)
        field("Business phone", "0240000000")
        field("Business address", "Accra")
        field("Account password", ADMIN_PASSWORD)
        field("Confirm account password", ADMIN_PASSWORD)
        button("Create business account")
        waitForText("Enter the 6-digit code sent to $email.")

        // Reads the code the CloudStandIn recorded for this email under the purpose
        // "account-verify" and types it in.
        field("Verification code", standIn.lastCode(email, "account-verify"))
        button("Verify email")
        waitForText("Finish the local administrator setup")

        field("Password", ADMIN_PASSWORD)
        field("Confirm password", ADMIN_PASSWORD)
        field("Administrator PIN", "2468")
        button("Finish setup")
        // Waits on coordinator state rather than on screen text, because the router shows only the
        // plain workspace text for each destination.
        compose.waitUntil(30_000) { bed.state.destination is AppDestination.Login }

        val login = bed.state.destination as AppDestination.Login
        assertEquals(listOf("Corner Shop"), login.businesses.map { it.name })
        // "admin" is expected as the suggested username even though this flow never types a
        // username.
        assertEquals("admin", login.suggestedUsername)
        waitForText("Premium business connected.")
        // The !! throws if no active admin exists for the business, which fails the test.
        assertEquals("Ama Owner", runBlocking { bed.db.userDao().getActiveAdmin(login.businesses.single().id)!!.displayName })
    }

    companion object {
        /**
         * Shared by every test in the class; it is set before the first test runs and stopped
         * after the last.
         */
        private lateinit var standIn: CloudStandIn

        @BeforeClass @JvmStatic
        fun startStandIn() {
            standIn = CloudStandIn.start()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()
    }
}
