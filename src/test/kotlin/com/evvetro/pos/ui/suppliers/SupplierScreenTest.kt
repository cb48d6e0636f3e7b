/*
 * Tests SupplierScreen's receiving and payment flows against a Room database from SalesTestBed.
 * setUp builds SupplierRepository and InventoryRepository on the same database, with an admin
 * session made by hand. It also seeds two products and one supplier, whose id the tests use. The
 * helpers drive the receiving form through its visible texts and read stock back through
 * InventoryRepository. Each test checks both what the screen shows and what the repositories
 * stored.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.PurchaseLineInput
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SupplierActionResult
import com.evvetro.pos.data.repository.SupplierRepository
import com.evvetro.pos.data.repository.ThermalPrinterRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.evvetro.pos.util.Money
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class SupplierScreenTest {
    // The v2 rule resumes coroutines on the test (main) thread, as the app's main dispatcher does,
    // so the handlers' toasts find a Looper.
    @get:Rule
    val compose = createComposeRule()

    private lateinit var db: AppDatabase
    private lateinit var suppliers: SupplierRepository
    private lateinit var inventory: InventoryRepository
    private lateinit var settings: SettingsRepository
    private lateinit var session: AuthSession
    private lateinit var supplierId: String

    @Before
    fun setUp() = runBlocking {
        val bed = SalesTestBed().setUp()
        db = bed.db
        settings = bed.settings
        val adminId = bed.userId
        // Built directly with the "ADMIN" role rather than through a login, using the bed's
        // business and user ids.
        session = AuthSession(bed.businessId, "Corner Shop", adminId, "owner", "Owner One", "ADMIN")
        suppliers = SupplierRepository(
            db.supplierDao(), db.productDao(), db.purchaseWriteDao(), db.userDao(), bed.audit, settings, bed.auth
        )
        inventory = InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(),
            db.stockTransferDao(), db.userDao(), bed.audit, settings, bed.auth
        )
        product("Soap", 400)
        product("Rice", 500)
        // Optional fields are left empty. The cast throws if the supplier is not saved.
        val saved = suppliers.addSupplier(session.businessId, adminId, "Mega Distributors", "024 555 1234", "", "", "Kofi", "")
        supplierId = (saved as SupplierActionResult.SupplierSaved).supplier.id
    }

    @After
    fun tearDown() = db.close()

    /**
     * Ids are "p-" plus the name, and retail is twice the cost. For example, Soap costs 400 minor
     * and retails at 800.
     */
    private suspend fun product(name: String, costMinor: Long) {
        val now = System.currentTimeMillis()
        db.productDao().insert(
            ProductEntity(
                id = "p-$name", businessId = session.businessId, sku = "SKU-$name", name = name, costPriceMinor = costMinor,
                retailPriceMinor = costMinor * 2, createdAt = now, updatedAt = now
            )
        )
    }

    /**
     * single throws if the product is missing or appears more than once.
     */
    private fun stock(productId: String): Double = runBlocking {
        inventory.loadOverview(session.businessId).products.single { it.product.id == productId }.quantityOnHand
    }

    /**
     * With no supplier id the screen opens normally. Passing an id opens that supplier directly.
     */
    private fun show(focusSupplierId: String? = null) = compose.setContent {
        EvveTroPOSTheme(darkTheme = false) {
            SupplierScreen(session, suppliers, settings, ThermalPrinterRepository(RuntimeEnvironment.getApplication()), AppRuntimeStore(), focusSupplierId, onBack = {})
        }
    }

    /**
     * substring defaults to false, so the text must match exactly.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun openReceivingForm() {
        compose.onNodeWithText("Receive Stock").performClick()
        waitForText("Start receiving")
        compose.onNodeWithText("Start receiving").performClick()
    }

    /**
     * Types the name into the product field, then presses the button described as "Add <name>". A
     * "Remove <name>" control confirms the line was added.
     */
    private fun addProduct(name: String) {
        compose.onNodeWithText("Add product").performTextInput(name)
        compose.onNodeWithContentDescription("Add $name").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Remove $name").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aPurchaseOfTwoLinesRaisesBothProductsStock() {
        show()
        openReceivingForm()
        addProduct("Soap")
        addProduct("Rice")
        // The second "Quantity" field belongs to Rice and is set to 3. Soap keeps its starting
        // quantity of 1.
        compose.onAllNodesWithText("Quantity")[1].performTextReplacement("3")
        compose.onNodeWithText("Receive stock").performClick()
        compose.waitUntil(10_000) { stock("p-Rice") == 3.0 }

        val purchase = runBlocking { suppliers.getPurchases(session.businessId, supplierId) }.single()
        // The supplier's detail opens again with the new receipt once everything has reloaded.
        waitForText(purchase.purchaseNumber)
        assertEquals(1.0, stock("p-Soap"), 0.0)
        // 1 Soap at its cost of 400 plus 3 Rice at 500 makes 400 + 1500 = 1900. The whole total is
        // left owing on the supplier's balance.
        assertEquals(1_900L, purchase.totalMinor)
        assertEquals(1_900L, runBlocking { suppliers.getSupplier(session.businessId, supplierId)!!.balanceMinor })
    }

    @Test
    fun aPurchaseWithNoLinesIsRefused() {
        show()
        openReceivingForm()
        compose.onNodeWithText("Receive stock").performClick()
        // Saving with no lines shows the message, and no purchase is recorded.
        waitForText("Add at least one product to receive.")

        assertTrue(runBlocking { suppliers.getPurchases(session.businessId, supplierId) }.isEmpty())
    }

    @Test
    fun aPaymentLowersTheBalanceAndShowsOnTheStatement() {
        runBlocking {
            // 2 units at 5.00 on "CREDIT" leave a balance of 1000 minor. Paying 4.00 (400 minor)
            // should bring it to 600.
            suppliers.receivePurchase(
                session.businessId, supplierId, session.userId, listOf(PurchaseLineInput("p-Soap", "2", "5.00")),
                invoiceNumber = "INV-1", dateText = "", paymentMethod = "CREDIT", amountPaidText = "", note = ""
            )
        }
        show(supplierId)
        waitForText("Amount paid")
        compose.onNodeWithText("Amount paid").performTextInput("4.00")
        compose.onNodeWithText("Record payment").performClick()
        // Polls the repository, because the payment is saved asynchronously.
        compose.waitUntil(10_000) {
            runBlocking { suppliers.getSupplier(session.businessId, supplierId)!!.balanceMinor } == 600L
        }

        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Supplier Statement").performScrollTo().performClick()
        waitForText("Supplier payment", substring = true)
        // The statement shows the payment as "- 400" and the purchase as "+ 1000", in Money's
        // minor-unit format.
        compose.onNodeWithText("- " + Money.formatMinor(400L)).assertExists()
        compose.onNodeWithText("+ " + Money.formatMinor(1_000L)).assertExists()
    }
}
