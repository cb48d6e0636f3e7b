/*
 * Tests the reports screen on one day of seeded sales. setUp writes two completed sales, with
 * their items and payments, straight through salesWriteDao, skipping checkout so that totals,
 * discounts and times are exact. openDay selects that day as a custom range. One test then checks
 * the totals and row count, and the other exports the transactions section to CSV. The export test
 * provides its own ActivityResultRegistryOwner and routes a content Uri to a local file, so it can
 * read back the CSV the screen writes and check the audit entry.
 */
package com.evvetro.pos.ui.reports

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.repository.AuditFilter
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.ReportRangeResult
import com.evvetro.pos.data.repository.ReportRanges
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.ui.app.AppRuntimeStore
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.ReportExportRequest
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class ReportsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Created with the test instance, before setUp, so the fields below are taken from it when the
     * test class is built; bed.setUp() runs later in setUp.
     */
    private val bed = SalesTestBed()
    private val context = bed.context
    private val db = bed.db
    private val audit = bed.audit
    private val auth = bed.auth
    private val settings = bed.settings
    /**
     * Wired by hand from the bed's DAOs, with an InventoryRepository over the same database.
     */
    private val reports = ReportsRepository(
        db.saleDao(), db.saleReturnDao(), db.customerDao(), db.expenseDao(), db.supplierDao(), db.userDao(),
        InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(), db.stockTransferDao(),
            db.userDao(), audit, settings, auth,
        ),
        db.auditDao(),
    )
    private lateinit var session: AuthSession
    private lateinit var branchId: String

    /** A cash sale of 20.00 and a MoMo sale of 30.00 less 5.00 on 10 March 2025. */
    @Before
    fun setUp() = runBlocking {
        bed.setUp()
        session = (auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session
        // The start of the chosen day plus 10 hours in milliseconds, so both sales fall well
        // inside the range that openDay applies.
        val at = (ReportRanges.custom("2025-03-10", "2025-03-10") as ReportRangeResult.Success).range.startInclusive + 10 * 3_600_000L
        val writes = db.salesWriteDao()
        // Sales carry the signed-in branch, which the report's queries scope to.
        branchId = writes.activeCheckoutBranch(session.businessId)!!
        // S-1 is a 2_000 cash sale with no discount. S-2 is 3_000 in MoMo less 500, one minute
        // later. Together that gives a gross of 5_000 and a net of 4_500.
        writes.insertSale(sale("s1", "S-1", 2_000, 0, "CASH", at))
        writes.insertSale(sale("s2", "S-2", 3_000, 500, "MOMO", at + 60_000))
        writes.insertSaleItems(listOf(item("i1", "s1", 2.0, 1_000, 0, at), item("i2", "s2", 1.0, 3_000, 500, at + 60_000)))
        // Each payment equals its sale's total after discount, 2_000 and 2_500, so neither sale is
        // left partly paid.
        writes.insertSalePayments(listOf(payment("pay1", "s1", "CASH", 2_000, at), payment("pay2", "s2", "MOMO", 2_500, at + 60_000)))
    }

    @After
    fun close() = db.close()

    /**
     * The amount paid equals the total, so no change or balance is due. Cost is set at half the
     * subtotal.
     */
    private fun sale(id: String, number: String, subtotal: Long, discount: Long, method: String, at: Long) = SaleEntity(
        id = id, businessId = session.businessId, saleNumber = number, cashierUserId = session.userId, subtotalMinor = subtotal,
        discountMinor = discount, totalMinor = subtotal - discount, paymentMethod = method, amountPaidMinor = subtotal - discount,
        status = "COMPLETED", completedAt = at, createdAt = at, totalCostMinor = subtotal / 2, branchId = branchId,
    )

    /**
     * The line subtotal is price times quantity converted to Long. Item i1 gives 1_000 × 2 =
     * 2_000, and item i2 gives 3_000 - 500 = 2_500 after its discount.
     */
    private fun item(id: String, saleId: String, quantity: Double, price: Long, discount: Long, at: Long) = SaleItemEntity(
        id = id, saleId = saleId, businessId = session.businessId, productId = "p-$id", productName = "Product $id", sku = id, unitName = "piece",
        quantity = quantity, unitPriceMinor = price, unitCostMinor = price / 2, lineSubtotalMinor = (price * quantity).toLong(),
        discountMinor = discount, lineTotalMinor = (price * quantity).toLong() - discount, createdAt = at,
    )

    private fun payment(id: String, saleId: String, method: String, amount: Long, at: Long) =
        SalePaymentEntity(id = id, saleId = saleId, businessId = session.businessId, paymentMethod = method, amountMinor = amount, createdAt = at)

    /** Opens the screen and picks 10 March 2025 as a custom range. */
    private fun openDay() {
        compose.onNodeWithText("Custom").performClick()
        compose.onNodeWithText("From (YYYY-MM-DD)").performTextReplacement("2025-03-10")
        compose.onNodeWithText("To (YYYY-MM-DD)").performTextReplacement("2025-03-10")
        compose.onNodeWithText("Apply").performClick()
        // S-2 only appears once the custom range has loaded, so its presence marks the report as
        // ready.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("S-2")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theSalesReportForADayShowsItsNetTotal() {
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                ReportsScreen(session, reports, settings, AppRuntimeStore(), true, onOpenExpenseHistory = {}, onOpenAudit = {}, onBack = {})
            }
        }
        // The screen loads asynchronously, and openDay would fail to find "Custom" if it ran
        // first.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Custom")).fetchSemanticsNodes().isNotEmpty() }
        openDay()

        compose.onNodeWithText("Gross Sales").assertExists()
        // 5_000 is the gross of both sales, and 4_500 is the net after S-2's 500 discount.
        compose.onNodeWithText(Money.formatMinor(5_000)).assertExists()
        compose.onNodeWithText(Money.formatMinor(4_500)).assertExists()
        // One page holding both seeded sales.
        compose.onNodeWithText("Page 1 of 1 • 2 rows").assertExists()
    }

    @Test
    fun exportingASectionWritesItsCsvAndLogsIt() {
        // The document picker answers with a content Uri backed by a file, as the system picker would.
        val file = File(context.filesDir, "transactions.csv")
        // The shadow content resolver sends anything written to this Uri into the file above.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Ftransactions.csv")
        shadowOf(context.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        val requests = mutableListOf<Any?>()
        // Records every launch from the screen and answers it at once with the Uri, without
        // showing any picker.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    requests += input
                    // Sends the Uri as the result straight from onLaunch.
                    dispatchResult(requestCode, uri)
                }
            }
        }
        compose.setContent {
            // Provided above the theme so the screen's activity-result launcher registers with
            // this registry.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                EvveTroPOSTheme(darkTheme = false) {
                    ReportsScreen(session, reports, settings, AppRuntimeStore(), true, onOpenExpenseHistory = {}, onOpenAudit = {}, onBack = {})
                }
            }
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Custom")).fetchSemanticsNodes().isNotEmpty() }
        openDay()

        compose.onNodeWithText("Export CSV").performClick()
        val filter = AuditFilter(session.businessId, searchText = "Transactions report exported")
        // The test polls for the export's audit row before reading the file.
        compose.waitUntil(10_000) { runBlocking { audit.load(filter) }.rows.isNotEmpty() }
        // The screen launched exactly one request, and its file name ends in .csv.
        assertTrue((requests.single() as ReportExportRequest).fileName.endsWith(".csv"))
        val lines = file.readLines()
        assertEquals("Receipt No.,Cashier,Payment,Items,Total,Status,Date", lines.first())
        // The header plus one line for each seeded sale.
        assertEquals(3, lines.size)
        // S-2, the later sale, is written first, and its value is quoted.
        assertTrue(lines[1], lines[1].startsWith("\"S-2\""))
        val logged = runBlocking { audit.load(filter) }.rows.single()
        // The audit metadata records the two exported rows.
        assertTrue(logged.metadataJson, logged.metadataJson.contains("\"rowCount\":2"))
    }
}
