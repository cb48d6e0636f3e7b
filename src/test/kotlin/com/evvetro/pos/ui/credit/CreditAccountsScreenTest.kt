/*
 * Each test starts from a bed set up in @Before and a customer added through CustomerRepository.
 * That customer gets a 5,000 minor-unit credit sale ledger entry written straight to the DAO, and
 * the credit accounts screen is composed for that customer with a hand-built admin session. One
 * test records a payment and checks the receipt and the new balance. The other saves and then
 * removes a credit limit. Each test waits on exact on-screen text before checking the stored value
 * through the repository.
 */
package com.evvetro.pos.ui.credit

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerActionResult
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.ThermalPrinterRepository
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
class CreditAccountsScreenTest {
    // The v2 rule queues coroutine resumptions for the test (main) thread, as the app's main
    // dispatcher does, so the handlers' toasts find a Looper.
    @get:Rule
    val compose = createComposeRule()

    private lateinit var bed: SalesTestBed
    private lateinit var customers: CustomerRepository
    private lateinit var customerId: String

    @Before
    fun setUp() = runBlocking {
        bed = SalesTestBed().setUp()
        // Built directly from the bed's DAOs and audit repository, so the screen and the
        // assertions share one repository over the same database.
        customers = CustomerRepository(bed.db.customerDao(), bed.db.saleDao(), bed.db.userDao(), bed.audit)
        // The four blank strings leave the customer's optional fields empty; the cast fails setup
        // if the add is refused.
        val created = customers.addCustomer(bed.businessId, "Esi Mensah", "", "", "", "", bed.userId)
        customerId = (created as CustomerActionResult.CustomerCreated).customer.id
        val now = System.currentTimeMillis()
        // Writing the ledger entry directly gives the customer an opening balance of 5,000 minor
        // units without running a sale; balanceAfterMinor repeats that amount because this is the
        // first entry.
        bed.db.customerDao().insertLedgerEntry(
            CustomerLedgerEntryEntity(
                id = "credit-1", businessId = bed.businessId, customerId = customerId, entryType = "CREDIT_SALE",
                amountMinor = 5_000, createdByUserId = bed.userId, occurredAt = now, createdAt = now,
                saleId = "sale-1", balanceAfterMinor = 5_000, branchId = bed.branchId
            )
        )
        // A session built by hand with the ADMIN role, so no login step is needed.
        val session = AuthSession(bed.businessId, "Corner Shop", bed.userId, "owner", "Owner One", "ADMIN")
        // Composing in @Before means each test starts on this customer's credit account.
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                CreditAccountsScreen(session, customers, bed.settings, ThermalPrinterRepository(bed.context), AppRuntimeStore(), customerId) {}
            }
        }
    }

    @After
    fun tearDown() = bed.db.close()

    /**
     * Exact text match, so a label that only contains the text does not satisfy the wait.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aPaymentLowersTheBalanceAndOpensItsReceipt() {
        // The text is built with Money.formatMinor, so it matches whatever format the app uses for
        // 5,000 minor units.
        waitForText("Balance ${Money.formatMinor(5_000)}")
        // "20.00" is 2,000 minor units, so 5,000 minus 2,000 leaves the 3,000 balance checked
        // below.
        compose.onNodeWithText("Amount paid").performTextInput("20.00")
        compose.onNodeWithText("Record payment").performClick()

        waitForText("Payment receipt")
        compose.onNodeWithText("AMOUNT PAID: ${Money.formatMinor(2_000)}", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Close").performClick()
        // The balance is checked again after the receipt closes, then confirmed in storage.
        waitForText("Balance ${Money.formatMinor(3_000)}")
        assertEquals(3_000L, runBlocking { customers.getCustomer(bed.businessId, customerId)!!.balanceMinor })
    }

    @Test
    fun aCreditLimitIsSetThenRemoved() {
        waitForText("No credit limit")
        // The field is cleared first because it already holds a value, so typing would otherwise
        // append to it.
        compose.onNodeWithText("Credit limit (0 = no limit)").performTextClearance()
        // "150.00" is stored as 15,000 minor units.
        compose.onNodeWithText("Credit limit (0 = no limit)").performTextInput("150.00")
        compose.onNodeWithText("Save limit").performClick()
        // "Remove limit" appearing signals that the limit was saved.
        waitForText("Remove limit")
        assertEquals(15_000L, runBlocking { customers.getCustomer(bed.businessId, customerId)!!.customer.creditLimitMinor })

        // Removing the limit stores 0, which the screen presents as "No credit limit".
        compose.onNodeWithText("Remove limit").performClick()
        waitForText("No credit limit")
        assertEquals(0L, runBlocking { customers.getCustomer(bed.businessId, customerId)!!.customer.creditLimitMinor })
    }
}
