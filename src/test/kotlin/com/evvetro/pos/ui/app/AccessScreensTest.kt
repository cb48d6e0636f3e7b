/*
 * Drives the app shell's router in Compose on Robolectric, on real repositories from a
 * ShellTestBed. Each test sets the bed's state.destination before setContent and reads it back
 * after clicks. Work behind a click runs asynchronously, so results are awaited with waitForText
 * rather than asserted at once. signedIn creates the business, logs the administrator in,
 * activates the runtime and puts the session on the home destination. Most tests start from there.
 */
package com.evvetro.pos.ui.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.ui.app.ShellTestBed.Companion.ADMIN_PASSWORD
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The access jobs (setup, sign-in, locking, menu and search) through the coordinator's router, its
 * screens and the shell, on the real repositories.
 */
@RunWith(RobolectricTestRunner::class)
class AccessScreensTest {
    @get:Rule
    val compose = createComposeRule()
    private val bed = ShellTestBed()

    /**
     * JUnit makes a new instance, and with it a new bed, for each test. Only the database needs
     * closing.
     */
    @After
    fun close() = bed.db.close()

    /**
     * Matching on the Button role as well as the text keeps a title with the same words from being
     * picked.
     */
    private fun button(text: String) =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    /**
     * Polls for up to ten seconds until any node shows the text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun signedIn(): AuthSession = runBlocking {
        val businessId = bed.business()
        // The cast fails the test if the administrator's login is refused.
        val session = (bed.auth.login(businessId, "owner", ADMIN_PASSWORD) as LoginResult.Success).session
        bed.services.runtime.activate(session)
        bed.state.destination = AppDestination.Home(session)
        session
    }

    @Test
    fun setupWithBlankFieldsStopsAtTheFirstRule() {
        bed.state.destination = AppDestination.Setup
        compose.setContent { bed.Router() }
        compose.onNodeWithText("Register a new business").performClick()
        // Scrolled into view first, since the form can be taller than the test screen.
        button("Create business account").performScrollTo().performClick()
        // With every field blank, only the business-name rule shows, and the router stays on
        // Setup.
        compose.onNodeWithText("Enter a valid business name.").assertIsDisplayed()
        assertEquals(AppDestination.Setup, bed.state.destination)
    }

    @Test
    fun signInWrongThenRight() {
        runBlocking { bed.business() }
        // The login screen gets the business list that bootstrap reports, which now holds the
        // business created above.
        bed.state.destination = AppDestination.Login(runBlocking { bed.auth.bootstrap().businesses })
        compose.setContent { bed.Router() }
        compose.onNodeWithText("Username").performTextInput("owner")
        compose.onNodeWithText("Password").performTextInput("Wrong#123")
        button("Sign in").performScrollTo().performClick()
        waitForText("Invalid username or password.")

        // Cleared before retyping, otherwise the correct password would be appended to the wrong
        // one.
        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput(ADMIN_PASSWORD)
        button("Sign in").performScrollTo().performClick()
        waitForText("Workspace Home")
        compose.onNodeWithText("Corner Shop").assertIsDisplayed()
    }

    @Test
    fun lockThenUnlock() {
        signedIn()
        compose.setContent { bed.Router() }
        button("Lock").performClick()
        compose.onNodeWithText("EvveTro POS locked").assertIsDisplayed()
        compose.onNodeWithText("Enter password").performTextInput("Wrong#123")
        button("Unlock").performClick()
        waitForText("Incorrect password or PIN.")

        compose.onNodeWithText("Enter password").performTextClearance()
        compose.onNodeWithText("Enter password").performTextInput(ADMIN_PASSWORD)
        button("Unlock").performClick()
        waitForText("Workspace Home")
    }

    @Test
    fun idleSessionLocksItselfAfterTheAutoLockMinutes() {
        val session = signedIn()
        compose.setContent { bed.Router() }
        // Moves the system clock one minute past the business's auto-lock setting. It then
        // advances the Compose clock by 20 seconds so time-driven UI work gets its turn.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(bed.settings.autoLockMinutes(session.businessId) + 1L))
        compose.mainClock.advanceTimeBy(20_000)
        waitForText("EvveTro POS locked")
        // The lock must also be audited: the single entry matching "auto-locked" carries the
        // session-locked event type.
        val entry = runBlocking { bed.audit.searchAllTime(session.businessId, "auto-locked") }.single()
        assertEquals("auth.session_locked", entry.eventType)
    }

    @Test
    fun menuShowsOnlyPermittedRoutes() {
        val owner = signedIn()
        // A copy of the owner's session with a cashier role and only the two sales permissions.
        // Nothing is written to the database for this user.
        val cashier = owner.copy(userId = "cashier-1", username = "kofi", displayName = "Kofi", role = "CASHIER", permissions = setOf("sales.view", "sales.create"))
        bed.state.destination = AppDestination.Home(cashier)
        compose.setContent { bed.Router() }
        compose.onNodeWithContentDescription("Menu").performClick()
        listOf("Dashboard", "Sales", "Sales History").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        // Routes outside those permissions must be absent from the tree, not merely hidden.
        listOf("Inventory", "Customers", "Reports", "Settings", "Users & Access", "Audit Logs").forEach {
            compose.onNode(hasText(it)).assertDoesNotExist()
        }
        compose.onNodeWithText("Sales History").performClick()
        waitForText("Workspace SalesHistory")
    }

    @Test
    fun searchResultOpensItsRoute() {
        val session = signedIn()
        val now = System.currentTimeMillis()
        runBlocking {
            // A product and a customer whose names both contain "sugar", seeded for the search.
            bed.db.productDao().insert(
                ProductEntity(
                    id = "p-sugar", businessId = session.businessId, sku = "SUG-1", name = "Sugar 1kg",
                    costPriceMinor = 800, retailPriceMinor = 1000, createdAt = now, updatedAt = now,
                )
            )
        }
        runBlocking {
            bed.services.customers.addCustomer(session.businessId, "Sugar Ray Stores", "0241112222", "", "", "", session.userId)
            // The service search, run with lower-case text, must return both titles before the UI
            // path is tried.
            val found = bed.services.search.search(session, bed.settings.modulePreferences(session.businessId), "sugar")
            assertTrue(found.map { it.title }.containsAll(listOf("Sugar 1kg", "Sugar Ray Stores")))
        }
        compose.setContent { bed.Router() }
        // Types into the first node that accepts text, the shell's search field on the home
        // screen.
        compose.onNode(hasSetTextAction()).performTextInput("Sugar")
        waitForText("Sugar 1kg")
        compose.onNodeWithText("Sugar 1kg").performClick()
        waitForText("Workspace Inventory")
        // Opening the product result leads to Inventory with that product's id selected.
        assertEquals(AppDestination.Inventory(session, productId = "p-sugar"), bed.state.destination)
    }
}
