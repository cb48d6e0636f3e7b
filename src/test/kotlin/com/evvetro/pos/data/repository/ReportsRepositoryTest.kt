/*
 * Builds the app database and repositories by hand: auth with an initial setup, then inventory,
 * then reports. It writes one fixed day of sales, payments, a return and an expense directly
 * through the DAOs, without using repository flows. The tests then check the day's report totals,
 * a two-day trend and the CSV and Excel export of the expense section. Because the rows are
 * inserted with fixed times inside a custom range, the totals depend only on what recordDay
 * writes.
 */
package com.evvetro.pos.data.repository

import android.net.Uri
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.ReportDocumentActions
import com.evvetro.pos.util.ReportExportActions
import com.evvetro.pos.util.ReportExportFormat
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportsRepositoryTest {
    /**
     * Robolectric's application context backs the database, the cloud connection store and the
     * content resolver that the export test uses.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var reports: ReportsRepository
    private lateinit var businessId: String
    private lateinit var adminId: String
    private lateinit var day: ReportRange

    @Before
    fun setUp() = runBlocking {
        db = DatabaseModule.provideAppDatabase(context)
        val connections = CloudConnectionStore(context)
        val hasher = CredentialHasher()
        val audit = AuditRepository(db.auditDao(), connections)
        val auth = AuthRepository(
            db.businessDao(), db.userDao(), db.setupDao(), hasher, audit,
            BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connections), CloudApiClient(), connections,
        )
        val setup = auth.createInitialSetup(
            SetupForm(businessName = "Corner Shop", adminName = "Ama", username = "ama", password = "Secret#2024", confirmPassword = "Secret#2024"),
        ) as SetupResult.Success
        businessId = setup.business.id
        // The admin created by the initial setup is used as cashier and creator on every inserted
        // row.
        adminId = db.userDao().getActiveAdmin(businessId)!!.id
        val inventory = InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(), db.stockTransferDao(),
            db.userDao(), audit, SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth), auth,
        )
        reports = ReportsRepository(
            db.saleDao(), db.saleReturnDao(), db.customerDao(), db.expenseDao(), db.supplierDao(), db.userDao(), inventory, db.auditDao(),
        )
        // A one-day custom range. The cast throws if the range is rejected.
        day = (ReportRanges.custom("2025-03-10", "2025-03-10") as ReportRangeResult.Success).range
        recordDay()
    }

    @After
    fun tearDown() = db.close()

    /** A cash sale of 2 × 10.00, a MoMo sale of 30.00 less 5.00, one unit of the first returned, a 7.00 expense. */
    private suspend fun recordDay() {
        // Ten hours after the start of the range, so every row falls inside the day. Later rows
        // are offset by one, two and three minutes.
        val at = day.startInclusive + 10 * 3_600_000L
        val writes = db.salesWriteDao()
        // s1 totals 2,000 with a cost of 1,200. s2 totals 3,000 - 500 = 2,500 with a cost of
        // 1,000.
        writes.insertSale(sale("s1", "S-1", 2_000, 0, "CASH", 1_200, at))
        writes.insertSale(sale("s2", "S-2", 3_000, 500, "MOMO", 1_000, at + 60_000))
        // i1 is 2 × 1,000 = 2,000. i2 is 1 × 3,000 less a 500 discount, giving 2,500.
        writes.insertSaleItems(listOf(item("i1", "s1", "p1", 2.0, 1_000, 600, 0, at), item("i2", "s2", "p2", 1.0, 3_000, 1_000, 500, at + 60_000)))
        writes.insertSalePayments(listOf(payment("pay1", "s1", "CASH", 2_000, at), payment("pay2", "s2", "MOMO", 2_500, at + 60_000)))
        // One unit of s1 is returned for a 1,000 cash refund. Its 600 cost is carried on the
        // return item.
        writes.insertReturn(
            SaleReturnEntity(
                id = "r1", businessId = businessId, saleId = "s1", returnNumber = "R-1", returnType = "RETURN", refundMethod = "CASH",
                refundAmountMinor = 1_000, reason = "Damaged", createdByUserId = adminId, occurredAt = at + 120_000, createdAt = at + 120_000,
                subtotalMinor = 1_000, settledRefundMinor = 1_000,
            ),
        )
        writes.insertReturnItems(
            listOf(
                SaleReturnItemEntity(
                    id = "ri1", returnId = "r1", saleId = "s1", saleItemId = "i1", productId = "p1", productName = "Rice", unitName = "bag",
                    quantity = 1.0, unitPriceMinor = 1_000, refundMinor = 1_000, createdAt = at + 120_000, subtotalMinor = 1_000, costMinor = 600,
                ),
            ),
        )
        // The note contains a comma and double quotes so that the export test covers CSV quoting
        // and XML escaping.
        db.expenseDao().insertExpense(
            ExpenseEntity(
                id = "e1", businessId = businessId, categoryId = "fuel", categoryName = "Fuel", amountMinor = 700, paymentMethod = "CASH",
                note = "Fuel, \"diesel\"", spentAt = at + 180_000, createdByUserId = adminId, createdAt = at + 180_000, updatedAt = at + 180_000,
            ),
        )
    }

    /**
     * totalMinor and amountPaidMinor are both subtotal minus discount, so every sale is fully
     * paid.
     */
    private fun sale(id: String, number: String, subtotal: Long, discount: Long, method: String, cost: Long, at: Long) = SaleEntity(
        id = id, businessId = businessId, saleNumber = number, cashierUserId = adminId, subtotalMinor = subtotal, discountMinor = discount,
        totalMinor = subtotal - discount, paymentMethod = method, amountPaidMinor = subtotal - discount, status = "COMPLETED",
        completedAt = at, createdAt = at, totalCostMinor = cost,
    )

    /**
     * The line subtotal is price × quantity truncated to Long, and the line total subtracts the
     * line discount.
     */
    private fun item(id: String, saleId: String, productId: String, quantity: Double, price: Long, cost: Long, discount: Long, at: Long) =
        SaleItemEntity(
            id = id, saleId = saleId, businessId = businessId, productId = productId, productName = productId, sku = productId, unitName = "piece",
            quantity = quantity, unitPriceMinor = price, unitCostMinor = cost, lineSubtotalMinor = (price * quantity).toLong(),
            discountMinor = discount, lineTotalMinor = (price * quantity).toLong() - discount, createdAt = at,
        )

    private fun payment(id: String, saleId: String, method: String, amount: Long, at: Long) =
        SalePaymentEntity(id = id, saleId = saleId, businessId = businessId, paymentMethod = method, amountMinor = amount, createdAt = at)

    @Test
    fun dayWithTwoSalesAReturnAndAnExpenseGivesItsTotals() = runBlocking {
        val report = reports.loadReport(businessId, day)

        assertEquals(2, report.transactionCount)
        // Gross is 2,000 + 3,000 = 5,000.
        assertEquals(5_000L, report.grossSalesMinor)
        assertEquals(500L, report.discountsMinor)
        assertEquals(1_000L, report.refundedNetSalesMinor)
        // Net is 5,000 - 500 discount - 1,000 refund = 3,500.
        assertEquals(3_500L, report.netSalesMinor)
        // Net cost is 1,200 + 1,000 - 600 returned = 1,600.
        assertEquals(1_600L, report.netCostMinor)
        // Gross profit is 3,500 - 1,600 = 1,900. Less the 700 expense, the operating profit is
        // 1,200.
        assertEquals(1_900L, report.estimatedGrossProfitMinor)
        assertEquals(700L, report.operatingExpensesMinor)
        assertEquals(1_200L, report.estimatedOperatingProfitMinor)
        // Cash 20.00 less the 10.00 refund, plus MoMo 25.00; less the expense.
        assertEquals(3_500L, report.trackedCashInflowMinor)
        // 3,500 inflow less the 700 expense.
        assertEquals(2_800L, report.trackedOperatingCashFlowMinor)
        // The newest sale is listed first. S-1 had one of its two units returned, so it shows as
        // PARTIALLY_RETURNED.
        assertEquals(listOf("S-2", "S-1"), report.transactions.map { it.saleNumber })
        assertEquals("PARTIALLY_RETURNED", report.transactions.last().status)
    }

    @Test
    fun aTwoDayRangeTrendKeepsTheSalesOfItsSecondDay() = runBlocking {
        // All rows sit on the second day of this range, so the trend points must still add up to
        // the one-day totals.
        val twoDays = (ReportRanges.custom("2025-03-09", "2025-03-10") as ReportRangeResult.Success).range
        val trend = reports.loadReport(businessId, twoDays).analyticsTrend

        assertEquals(2, trend.sumOf { it.transactionCount })
        assertEquals(3_500L, trend.sumOf { it.netSalesMinor })
    }

    @Test
    fun expenseSectionExportsAsCsvAndExcelAndReadsBack() = runBlocking {
        // The expense tab is rendered to CSV text from the one-day report.
        val csv = ReportDocumentActions.csvForTab("EXPENSES", reports.loadReport(businessId, day))
        val uri = Uri.parse("content://com.evvetro.pos.test/expenses.csv")
        val saved = ByteArrayOutputStream()
        // The shadow content resolver captures whatever is written to this URI in saved.
        shadowOf(context.contentResolver).registerOutputStream(uri, saved)

        ReportExportActions.write(context, uri, ReportExportFormat.CSV, "Expenses", csv)

        // The written bytes are parsed back, so the check covers writing and parsing together.
        val rows = ReportExportActions.parseCsv(saved.toString(Charsets.UTF_8.name()))
        assertEquals(listOf("Date", "Category", "Payment", "Reference", "Description", "Amount", "Status", "Created By", "Note"), rows.first())
        assertEquals(1, rows.drop(1).size)
        // The picked columns are category, payment shown as "Cash", the formatted 700 amount,
        // status, the creator's name and the note with its quotes restored.
        assertEquals(listOf("Fuel", "Cash", Money.formatMinor(700), "ACTIVE", "Ama", "Fuel, \"diesel\""), rows[1].let { listOf(it[1], it[2], it[5], it[6], it[7], it[8]) })

        val xlsx = ByteArrayOutputStream().also { ReportExportActions.write(it, ReportExportFormat.EXCEL, "Expenses", csv) }
        // The Excel output is a zip package, and each entry is read into a map from entry name to
        // text.
        val parts = ZipInputStream(xlsx.toByteArray().inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
        }
        assertTrue(parts.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "xl/workbook.xml", "xl/_rels/workbook.xml.rels")))
        // I2 is the ninth column, Note, of the first data row. Its quotes appear as &quot; inside
        // an inline string.
        assertTrue(parts.getValue("xl/worksheets/sheet1.xml").contains("<c r=\"I2\" t=\"inlineStr\"><is><t xml:space=\"preserve\">Fuel, &quot;diesel&quot;</t>"))
    }
}
