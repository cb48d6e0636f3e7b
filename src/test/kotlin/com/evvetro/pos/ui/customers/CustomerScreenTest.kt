/*
 * Runs the customer screen under Robolectric against a SalesTestBed database, with a
 * CustomerRepository and a hand-built admin session created in @Before. Each test composes the
 * screen through show(), with or without a customer to open first. One test checks that saving
 * with a blank name is refused, then adds a customer and sees its detail. The other seeds a 5,000
 * minor-unit credit sale in the ledger and records a payment from the detail. Checks wait on exact
 * screen text and then read back through the repository.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerActionResult
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.evvetro.pos.util.Money
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2000dp")
class CustomerScreenTest {
    // The v2 rule queues coroutine resumptions for the test (main) thread, as the app's main
    // dispatcher does, so the handlers' toasts find a Looper.
    @get:Rule
    val compose = createComposeRule()

    private lateinit var bed: SalesTestBed
    private lateinit var customers: CustomerRepository
    private lateinit var session: AuthSession

    @Before
    fun setUp() = runBlocking {
        bed = SalesTestBed().setUp()
        // Built over the bed's DAOs, so the screen and the assertions read the same data.
        customers = CustomerRepository(bed.db.customerDao(), bed.db.saleDao(), bed.db.userDao(), bed.audit)
        session = AuthSession(bed.businessId, "Corner Shop", bed.userId, "owner", "Owner One", "ADMIN")
    }

    @After
    fun tearDown() = bed.db.close()

    private fun show(focusCustomerId: String? = null) = compose.setContent {
        EvveTroPOSTheme(darkTheme = false) {
            CustomerScreen(session, customers, bed.settings, AppRuntimeStore(), focusCustomerId) {}
        }
    }

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aBlankNameIsRefusedThenTheCustomerIsAddedAndOpened() {
        show()
        // The empty-list message confirms the screen loaded with no customers.
        waitForText("No customers yet.")
        compose.onNodeWithText("Add").performClick()
        // Saving with the name still blank should only produce the validation message.
        compose.onNodeWithText("Save customer").performClick()
        waitForText("Enter the customer's name.")

        compose.onNodeWithText("Name").performTextInput("Kofi Boateng")
        compose.onNodeWithText("Phone").performTextInput("0241234567")
        compose.onNodeWithText("Save customer").performClick()
        // "Make inactive" shows the detail of the customer just saved is open.
        waitForText("Make inactive")
        compose.onNodeWithText("Kofi Boateng").assertIsDisplayed()
        // Exactly one customer is stored, which shows the refused blank save created nothing.
        assertEquals(listOf("Kofi Boateng"), runBlocking { customers.loadCustomers(bed.businessId) }.map { it.customer.name })
    }

    @Test
    fun aPaymentFromTheDetailLowersTheBalance() {
        val customerId = runBlocking {
            val created = customers.addCustomer(bed.businessId, "Esi Mensah", "", "", "", "", bed.userId)
            val id = (created as CustomerActionResult.CustomerCreated).customer.id
            val now = System.currentTimeMillis()
            // Writing the ledger entry directly gives a 5,000 opening balance without running a
            // sale.
            bed.db.customerDao().insertLedgerEntry(
                CustomerLedgerEntryEntity(
                    id = "credit-1", businessId = bed.businessId, customerId = id, entryType = "CREDIT_SALE",
                    amountMinor = 5_000, createdByUserId = bed.userId, occurredAt = now, createdAt = now,
                    saleId = "sale-1", balanceAfterMinor = 5_000, branchId = bed.branchId
                )
            )
            id
        }
        show(focusCustomerId = customerId)
        waitForText(Money.formatMinor(5_000))
        // The first click opens payment entry and the second, once an amount is typed, submits it;
        // onNodeWithText needs exactly one match at each click.
        compose.onNodeWithText("Record payment").performClick()
        compose.onNodeWithText("Amount paid").performTextInput("20.00")
        compose.onNodeWithText("Record payment").performClick()

        // "20.00" is 2,000 minor units, and 5,000 minus 2,000 gives 3,000.
        waitForText(Money.formatMinor(3_000))
        // The original credit sale entry still shows after the payment.
        compose.onNodeWithText("Credit sale").assertIsDisplayed()
        assertEquals(3_000L, runBlocking { customers.getCustomer(bed.businessId, customerId)!!.balanceMinor })
    }
}
