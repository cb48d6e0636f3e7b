/*
 * Exercises the inventory screen with a real InventoryRepository over the SalesTestBed database.
 * The tests cover product creation, blank-name validation, CSV bulk import and a branch-to-branch
 * stock transfer. Each test drives the UI by label and then reads stock back through loadOverview,
 * so the assertion checks what was stored rather than only what was shown. Actions that need
 * approval get the owner as approver through the form fields.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryActionResult
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.ProductForm
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.google.mlkit.common.sdkinternal.MlKitContext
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

/**
 * The narrow, tall screen set below puts the forms in one column, and the node helper scrolls each
 * field into view before it is used.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class InventoryViewsTest {
    @get:Rule
    val compose = createComposeRule()

    private lateinit var db: AppDatabase
    private lateinit var repository: InventoryRepository
    private lateinit var settings: SettingsRepository
    private lateinit var session: AuthSession

    @Before
    fun setUp() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Robolectric starts no content provider, so ML Kit's init provider is run by hand.
        MlKitContext.initializeIfNeeded(context)
        // The bed itself stays local to setUp. Only its database and settings are kept, which is
        // why tearDown closes just the database.
        val bed = SalesTestBed().setUp()
        db = bed.db
        settings = bed.settings
        val adminId = bed.userId
        repository = InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(),
            db.stockTransferDao(), db.userDao(), bed.audit, settings, bed.auth
        )
        // A hand-built ADMIN session using the bed's business and user ids.
        session = AuthSession(bed.businessId, "Corner Shop", adminId, "owner", "Owner One", "ADMIN")
    }

    private fun show() = compose.setContent {
        EvveTroPOSTheme(darkTheme = false) {
            InventoryScreen(session = session, repo = repository, settingsRepo = settings, runtimeStore = AppRuntimeStore(), onBack = {})
        }
    }

    @After
    fun tearDown() = db.close()

    /**
     * Matches exact text unless substring is set. Messages that embed names, such as the transfer
     * results, pass true.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls the node with this text into view before returning it, so callers can act on fields
     * lower in the form. onNodeWithText fails if more than one node matches.
     */
    private fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onNodeWithText(text, substring).performScrollTo()

    /**
     * Reads products straight from the repository, blocking the test thread. It is used both in
     * assertions and inside waitUntil polling.
     */
    private fun products() = runBlocking { repository.loadOverview(session.businessId).products }

    @Test
    fun addsAProductThenAdjustsItsStockWithApproval() {
        show()
        waitFor("No products yet.")
        node("Add product").performClick()
        node("Product name").performTextInput("Rice 5kg")
        node("Cost price").performTextInput("5.00")
        node("Retail price").performTextInput("8.00")
        node("Save product").performClick()
        waitFor("Product added")
        // Saved with no opening stock, the new product starts at 0 on hand.
        assertEquals(0.0, products().single().quantityOnHand, 0.0)

        compose.onNodeWithText("Rice 5kg").performClick()
        waitFor("Adjust stock")
        compose.onNodeWithText("Adjust stock").performClick()
        compose.onNodeWithText("Counted quantity").performTextInput("12")
        compose.onNodeWithText("Reason code", substring = true).performTextInput("COUNT")
        compose.onNodeWithText("Approver username").performTextInput("owner")
        compose.onNodeWithText("Approver password / PIN").performTextInput("2468")
        compose.onNodeWithText("Save adjustment").performClick()
        // Waits for the stored quantity to reach the counted 12, not just for the message, because
        // the adjustment is saved asynchronously.
        compose.waitUntil(10_000) { products().single().quantityOnHand == 12.0 }
        waitFor("Stock adjusted")
    }

    @Test
    fun aProductWithABlankNameIsRefused() {
        show()
        waitFor("No products yet.")
        node("Add product").performClick()
        // The name is left empty, so the product must be refused with the length message and
        // nothing stored.
        node("Cost price").performTextInput("5.00")
        node("Retail price").performTextInput("8.00")
        node("Save product").performClick()
        waitFor("Enter a product name with at least 2 characters.")
        assertTrue(products().isEmpty())
    }

    @Test
    fun bulkImportsATwoRowCsv() {
        show()
        waitFor("No products yet.")
        node("Bulk").performClick()
        // The header names the columns; Sugar opens with 30 units and Salt with 0.
        node("CSV data").performTextInput(
            "name,sku,cost_price,unit_price,opening_stock\nSugar 1kg,SUG-1,10.00,12.50,30\nSalt 500g,SAL-1,2.00,3.00,0\n"
        )
        node("Validate CSV").performClick()
        // Validation must accept both rows before the button reads "Import 2 products".
        waitFor("2 of 2 rows ready")
        node("Reason for opening stock").performTextInput("Stock take")
        node("Approver username (when required)").performTextInput("owner")
        node("Approver password / PIN (when required)").performTextInput("2468")
        node("Import 2 products").performClick()
        waitFor("Imported 2 products.")
        // Keyed by SKU so the check does not depend on the order of the product list.
        assertEquals(mapOf("SAL-1" to 0.0, "SUG-1" to 30.0), products().associate { it.product.sku to it.quantityOnHand })
    }

    @Test
    fun dispatchesAndReceivesATransfer() {
        val now = System.currentTimeMillis()
        val productId = runBlocking {
            // A second branch must exist for the "To Airport" transfer target to appear.
            db.branchDao().upsert(BranchEntity("AIRPORT", session.businessId, "Airport", "active", createdAt = now, updatedAt = now))
            // Created through the repository with an opening stock of 10 and approval, so the
            // transfer starts from a known 10.
            val result = repository.createProduct(
                session.businessId, session.userId,
                ProductForm(
                    name = "Cooking Oil", costPrice = "5.00", retailPrice = "8.00", openingStock = "10",
                    approvalUsername = "owner", approvalCredential = "2468", approvalReason = "Opening count"
                )
            )
            (result as InventoryActionResult.Success).productId
        }
        show()
        waitFor("Cooking Oil", substring = true)
        compose.onNodeWithText("Transfers").performClick()
        waitFor("To Airport")
        compose.onNodeWithText("To Airport").performClick()
        compose.onNodeWithText("Product").performTextInput("Cooking")
        // The picker row shows the name with its 10 pieces on hand, which confirms the stock
        // created above.
        compose.onNodeWithText("Cooking Oil • 10 pcs").performClick()
        compose.onNodeWithText("Qty (base)").performTextInput("4")
        compose.onNodeWithText("Add").performClick()
        // Dispatching moves 4 out of the current branch: 10 - 4 leaves 6 on hand while the 4 are
        // in transit.
        compose.onNodeWithText("Dispatch transfer").performClick()
        waitFor("dispatched. Stock is now in transit.", substring = true)
        assertEquals(6.0, products().single { it.product.id == productId }.quantityOnHand, 0.0)

        // Records AIRPORT as the business's branch context. After a refresh the screen offers
        // Receive, and the overview reports the receiving side.
        runBlocking { db.branchDao().upsertContext(BranchContextEntity(session.businessId, "AIRPORT", now, "branch", "AIRPORT")) }
        compose.onNodeWithText("Refresh").performClick()
        waitFor("Receive")
        compose.onNodeWithText("Receive").performClick()
        waitFor("received into Airport.", substring = true)
        // The airport branch now holds the 4 received units.
        assertEquals(4.0, products().single { it.product.id == productId }.quantityOnHand, 0.0)
        // single() also proves that the register holds exactly one transfer for these arguments.
        assertEquals("RECEIVED", runBlocking { repository.stockTransferRegister(session.businessId, "", "ALL") }.single().status)
    }
}
