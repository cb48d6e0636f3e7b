/*
 * Tests the checkout screen end to end in a real ComponentActivity. The SalesUiState is owned by
 * the test, so assertions read the cart, view and receipt directly while the UI is driven by
 * clicks. setUp seeds two products, starts ML Kit, renders SalesScreen and waits until both
 * products are in state, so every test begins on a loaded catalogue. The activity rule lets the
 * WhatsApp test inspect, through Robolectric's shadow, the Intent the screen starts.
 */
package com.evvetro.pos.ui.sales

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.evvetro.pos.util.ReceiptActions
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1200dp")
class SalesScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private lateinit var bed: SalesTestBed
    /**
     * Shared with the screen. The tests read its products, quantities, view, receipt and
     * held-sales count.
     */
    private val state = SalesUiState()

    @Before
    fun setUp() {
        bed = runBlocking { SalesTestBed().setUp() }
        runBlocking {
            // Product a sells at 1_000 with 10 in stock, and b at 250 with 5. The checkout test
            // expects a 1_250 total, with stock falling to 9 and 4.
            bed.product("a", 1_000, 10.0)
            bed.product("b", 250, 5.0)
        }
        // The app's merged manifest starts ML Kit (init provider and registrars); the test manifest has neither.
        MlKitContext.initializeIfNeeded(bed.context, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        val session = AuthSession(bed.businessId, "Corner Shop", bed.userId, "owner", "Owner One", "ADMIN")
        val customers = CustomerRepository(bed.db.customerDao(), bed.db.saleDao(), bed.db.userDao(), bed.audit)
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                SalesScreen(session, state, bed.sales, customers, bed.settings, ThermalPrinterRepository(bed.context), onBack = {})
            }
        }
        // Waiting here keeps clicks on product names from racing the catalogue load.
        compose.waitUntil(10_000) { state.products.size == 2 }
    }

    @After
    fun tearDown() = bed.close()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Each name adds a new cart line, so the awaited count of quantities is one more than the
     * index.
     */
    private fun addToCart(vararg names: String) = names.forEachIndexed { index, name ->
        compose.onNodeWithText(name).performClick()
        compose.waitUntil(10_000) { state.quantities.size == index + 1 }
    }

    private fun checkout() {
        compose.onNodeWithText("View cart").performClick()
        compose.onNodeWithText("Checkout").performScrollTo().performClick()
    }

    @Test
    fun twoProductsPaidInCashCompleteTheSaleAndTakeTheirStock() {
        addToCart("Product a", "Product b")
        checkout()
        // Cash of 20 against a 1_250 total leaves 2_000 - 1_250 = 750 change due.
        compose.onNodeWithText("Cash received").performScrollTo().performTextInput("20")
        compose.onNodeWithText("Complete sale").performScrollTo().performClick()
        waitForText("Sale completed")

        assertEquals(1_250L, state.receipt!!.totalMinor)
        assertEquals(750L, state.receipt!!.changeDueMinor)
        assertEquals(9.0, runBlocking { bed.stock("a") }, 1e-9)
        assertEquals(4.0, runBlocking { bed.stock("b") }, 1e-9)
    }

    @Test
    fun anEmptyCartCannotBeCompleted() {
        // Goes to checkout with nothing added. Completing must fail with the message, leave no
        // receipt and stay on the cart view.
        checkout()
        compose.onNodeWithText("Complete sale").performScrollTo().performClick()
        waitForText("Add at least one product to the cart.")

        assertNull(state.receipt)
        assertEquals(SalesView.CART, state.view)
    }

    @Test
    fun aHeldSaleLeavesTheCartAndComesBackOnResume() {
        addToCart("Product a")
        // Hold opens a confirmation, and "Hold sale" confirms it.
        compose.onNodeWithText("Hold").performClick()
        compose.onNodeWithText("Hold sale").performClick()
        compose.waitUntil(10_000) { state.heldSalesCount == 1 }
        // Holding the sale empties the active cart.
        assertEquals(0, state.quantities.size)

        compose.onNodeWithText("Held sales (1)").performClick()
        waitForText("Resume")
        compose.onNodeWithText("Resume").performClick()
        compose.waitUntil(10_000) { state.quantities.size == 1 }
        // Resuming restores the single line for product a with quantity 1.
        assertEquals(listOf("a" to 1.0), state.cartLines().map { it.row.product.id to it.quantity })
        assertEquals(SalesView.CART, state.view)
    }

    @Test
    fun whatsAppSendsTheReceiptText() {
        addToCart("Product a")
        checkout()
        // No cash amount is typed here, and the sale is still expected to complete.
        compose.onNodeWithText("Complete sale").performScrollTo().performClick()
        waitForText("Sale completed")
        compose.onNodeWithText("WhatsApp").performClick()
        // peek leaves the started Intent in place, so nextStartedActivity can take it below.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }

        val sent = shadowOf(compose.activity).nextStartedActivity
        val details = runBlocking { bed.sales.loadSaleDetails(bed.businessId, state.receipt!!.saleId)!! }
        assertEquals("com.whatsapp", sent.`package`)
        // The text sent must match what ReceiptActions builds from the stored sale details and the
        // business's receipt preferences.
        assertEquals(ReceiptActions.digitalReceiptText(details, bed.settings.receiptPreferences(bed.businessId)), sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
