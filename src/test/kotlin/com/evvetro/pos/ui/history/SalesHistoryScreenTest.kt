/*
 * Drives the sales history screen under Robolectric against a SalesTestBed. Each test first
 * records real sales through bed.sales.completeSale, then renders the screen with show and acts on
 * it through Compose semantics. Assertions check both the screen text and the repository
 * afterwards, so a refund, refusal or cancellation is proven by stored returns, status and stock,
 * not only by messages. Every test waits with waitForText before acting, because the screen loads
 * its data off the test thread.
 */
package com.evvetro.pos.ui.history

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.SaleActionResult
import com.evvetro.pos.data.repository.SaleCartLine
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesHistoryScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Rebuilt in setUp for each test and closed in tearDown, so no sale or stock change carries
     * over between tests.
     */
    private lateinit var bed: SalesTestBed

    @Before
    fun setUp() = runBlocking {
        bed = SalesTestBed().setUp()
        // The later assertions fit product "a" having a unit price of 1_000 minor units and 5 in
        // stock. Returning one item refunds 1_000, and selling 3 then returning 1 leaves 5 - 3 + 1
        // = 3.
        bed.product("a", 1_000, 5.0)
        Unit
    }

    @After
    fun tearDown() = bed.close()

    /**
     * Sells product "a" for cash and casts the result to Success, so a refused sale fails the test
     * here with a ClassCastException instead of later.
     */
    private fun sell(quantity: Double): CompletedSaleReceipt = runBlocking {
        val result = bed.sales.completeSale(bed.businessId, bed.userId, listOf(SaleCartLine("a", "Product a", quantity)), "CASH")
        (result as SaleActionResult.Success).receipt
    }

    /**
     * With a sale id the screen opens on that sale's details. That is why the return and cancel
     * tests find "Return items" or "Cancel sale" without searching.
     */
    private fun show(focusSaleId: String? = null) {
        val session = AuthSession(bed.businessId, "Corner Shop", bed.userId, "owner", "Owner One", "ADMIN")
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                SalesHistoryScreen(
                    session = session,
                    repo = bed.sales,
                    authRepo = bed.auth,
                    settingsRepo = bed.settings,
                    printerRepo = ThermalPrinterRepository(bed.context),
                    runtimeStore = AppRuntimeStore(),
                    focusSaleId = focusSaleId,
                    onBack = {}
                )
            }
        }
    }

    /**
     * Matches on substring, so a label such as "• CANCELLED" is found inside a longer line of
     * text.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Types a reason and the owner's approver credentials into the approval fields. The cancel
     * test passes false because its fields sit in a dialog, where they are typed into without
     * performScrollTo.
     */
    private fun fillApproval(scroll: Boolean = true) {
        listOf("Reason" to "Damaged", "Approver username" to "owner", "Approver PIN or password (when required)" to "2468").forEach { (label, text) ->
            val field = compose.onNodeWithText(label)
            (if (scroll) field.performScrollTo() else field).performTextInput(text)
        }
    }

    @Test
    fun searchFindsASaleByItsReceiptNumberAndOpensIt() {
        val first = sell(1.0)
        val second = sell(2.0)
        show()
        waitForText(first.saleNumber)

        // The first node that accepts text input is used as the search field. Typing the second
        // receipt number must filter the list until the first number disappears.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(second.saleNumber)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(first.saleNumber).fetchSemanticsNodes().isEmpty() }
        // The search field also shows the second number, so the node without a text action is the
        // list row to open.
        compose.onNode(hasText(second.saleNumber) and !hasSetTextAction()).performScrollTo().performClick()

        waitForText("Customer: Walk-in customer")
        compose.onNodeWithText("Receipt preview").performScrollTo().performClick()
        waitForText("*** REPRINT ***")
    }

    @Test
    fun returnOfOneItemRefundsCashAndShowsTheReturnReceipt() {
        val sale = sell(3.0)
        show(sale.saleId)
        waitForText("Return items")

        compose.onNodeWithText("Return items").performScrollTo().performClick()
        // Raises the return quantity once, so 1 of the 3 sold items comes back. The refund is then
        // 1_000 and the sale is only partly returned.
        compose.onNodeWithText("+").performScrollTo().performClick()
        fillApproval()
        compose.onNodeWithText("Process return").performScrollTo().performClick()

        waitForText("RETURN / REFUND RECEIPT")
        compose.onNodeWithText("REFUND PAID", substring = true).assertExists()
        val details = runBlocking { bed.sales.loadSaleDetails(bed.businessId, sale.saleId)!! }
        assertEquals(1_000L, details.returnedMinor)
        assertEquals("PARTIALLY_RETURNED", details.effectiveStatus)
        assertEquals(3.0, runBlocking { bed.stock("a") }, 1e-9)
    }

    @Test
    fun returnOfMoreThanWasSoldIsRefused() {
        val sale = sell(2.0)
        show(sale.saleId)
        waitForText("Return items")

        compose.onNodeWithText("Return items").performScrollTo().performClick()
        // Asks to return 5 when only 2 were sold. The screen must answer with the quantity still
        // returnable, record no return, and leave stock at 5 - 2 = 3.
        compose.onNodeWithText("Quantity").performScrollTo().performTextReplacement("5")
        fillApproval()
        compose.onNodeWithText("Process return").performScrollTo().performClick()

        waitForText("can still be returned.")
        assertTrue(runBlocking { bed.sales.loadSaleDetails(bed.businessId, sale.saleId)!!.returns.isEmpty() })
        assertEquals(3.0, runBlocking { bed.stock("a") }, 1e-9)
    }

    @Test
    fun cancellationWithAnApproverCancelsTheWholeSale() {
        val sale = sell(2.0)
        show(sale.saleId)
        waitForText("Cancel sale")

        compose.onNodeWithText("Cancel sale").performScrollTo().performClick()
        compose.onNodeWithText("Cancel entire sale").assertExists()
        fillApproval(scroll = false)
        // The history screen's own "Cancel sale" button has the same text, so the match is
        // narrowed to the button inside the dialog.
        compose.onNode(hasText("Cancel sale") and hasAnyAncestor(isDialog())).performClick()

        waitForText("• CANCELLED")
        assertEquals("CANCELLED", runBlocking { bed.sales.loadSaleDetails(bed.businessId, sale.saleId)!!.effectiveStatus })
        // Cancelling puts both sold units back, which restores stock to the 5 it started with.
        assertEquals(5.0, runBlocking { bed.stock("a") }, 1e-9)
    }
}
