/*
 * Checks the home dashboard and the analytics screen against real figures. setUp fills a
 * SalesTestBed with two cash sales and one approved expense, builds the inventory, reports and
 * cloud repositories on the bed's database, and logs in to get a session. HomeScreen takes its
 * navigation as positional callbacks. Each test passes lambdas that append a route name to a list,
 * so the list shows which cards fired and in which order. Every check on loaded figures starts
 * with a waitUntil, since the screens read the repositories asynchronously.
 */
package com.evvetro.pos.ui.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.ExpenseActionResult
import com.evvetro.pos.data.repository.ExpenseRepository
import com.evvetro.pos.data.repository.InventoryRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.ModulePreferences
import com.evvetro.pos.data.repository.ReportsRepository
import com.evvetro.pos.data.repository.SaleActionResult
import com.evvetro.pos.data.repository.SaleCartLine
import com.evvetro.pos.data.repository.SalesTestBed
import com.evvetro.pos.ui.analytics.AnalyticsScreen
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
import org.robolectric.annotation.Config

/**
 * No test here scrolls before clicking or asserting a card, so the tests rely on the large screen
 * set below to lay every card out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class DashboardScreensTest {
    @get:Rule
    val compose = createComposeRule()

    private lateinit var bed: SalesTestBed
    private lateinit var reports: ReportsRepository
    private lateinit var cloud: CloudSyncRepository
    private lateinit var session: AuthSession

    /** Today: a sale of 2 × 10.00 and one of 1 × 10.00 (cost 5.00 a unit), and a 7.00 expense. */
    @Before
    fun setUp() = runBlocking {
        bed = SalesTestBed().setUp()
        val db = bed.db
        val store = CloudConnectionStore(bed.context)
        // Built on the same database as the bed, so ReportsRepository sees the stock and cost data
        // that the sales write.
        val inventory = InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(), db.stockTransferDao(),
            db.userDao(), bed.audit, bed.settings, bed.auth,
        )
        reports = ReportsRepository(
            db.saleDao(), db.saleReturnDao(), db.customerDao(), db.expenseDao(), db.supplierDao(), db.userDao(), inventory, db.auditDao(),
        )
        cloud = CloudSyncRepository(
            db.businessDao(), db.cloudSyncDao(), db.tenantResetDao(), store, CloudApiClient(), bed.receipts, bed.settings, bed.branches, bed.context,
        )
        bed.product("a", 1_000, 10.0)
        // Each pair is a quantity and the cash paid for it: 2 units with 20 and 1 unit with 10.
        // These match the 2_000 and 1_000 minor-unit totals exactly.
        listOf(2.0 to "20", 1.0 to "10").forEach { (quantity, paid) ->
            val sale = bed.sales.completeSale(bed.businessId, bed.userId, listOf(SaleCartLine("a", "Product a", quantity)), "CASH", paid)
            // Passing the result's text as the message shows the refusal reason if a sale fails.
            assertTrue(sale.toString(), sale is SaleActionResult.Success)
        }
        val expenses = ExpenseRepository(db.expenseDao(), db.userDao(), bed.audit, bed.settings, bed.auth)
        // Uses the first of the business's expense categories, so setUp needs the bed to provide
        // at least one; first() throws on an empty list.
        val expense = expenses.addExpense(
            bed.businessId, bed.userId, expenses.loadCategories(bed.businessId).first().id, "7.00", "CASH", "Generator fuel", "", "Fuel for the generator", "",
            approverUsername = "owner", approverCredential = "2468",
        )
        assertTrue(expense.toString(), expense is ExpenseActionResult.ExpenseSaved)
        // The session comes from a real login rather than a hand-built AuthSession, so it carries
        // the role and permissions the auth repository returns for the owner.
        session = (bed.auth.login(bed.businessId, "owner", "Secret#123") as LoginResult.Success).session
    }

    @After
    fun tearDown() = bed.close()

    @Test
    fun dashboardShowsTodaysTotalsAndAQuickCardOpensItsRoute() {
        val opened = mutableListOf<String>()
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                HomeScreen(
                    session, reports, cloud, bed.settings, AppRuntimeStore(),
                    { opened += "sales" }, { opened += "analytics" }, { opened += "audit" }, { opened += "inventory" },
                    { opened += "customers" }, { opened += "credit" }, { opened += "history" }, { opened += "reports" },
                    { opened += "expenses" }, { opened += "history $it" }, { _, section -> opened += "reports $section" },
                    { opened += "expenses $it" }, { opened += "suppliers" }, { opened += "users" }, { opened += "settings" },
                    { opened += "devices" }, { opened += "subscription" }, { opened += "logout" }, false,
                )
            }
        }
        // Net sales of 3_000 is the 2_000 and 1_000 sales together.
        compose.waitUntil(10_000) { shown("Net sales", Money.formatMinor(3_000)) }
        // Both matchers must hold on one node, so this finds the Transactions card that shows 2.
        compose.onNode(hasText("Transactions") and hasText("2")).assertExists()
        // 30.00 of sales at a cost of 15.00, less the 7.00 expense.
        compose.onNode(hasText("Net profit") and hasText(Money.formatMinor(800))).assertExists()
        // Waited for separately from the totals, because nothing in the test ties when this label
        // appears to when they do.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Local only")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("New Sale").performClick()
        // The Net sales card calls the tenth callback with its period, which is recorded as
        // "history TODAY". The list order also proves that New Sale fired first.
        compose.onNode(hasText("Net sales") and hasText(Money.formatMinor(3_000))).performClick()
        assertEquals(listOf("sales", "history TODAY"), opened)
    }

    @Test
    fun aModuleSwitchedOffIsHiddenAndOneWithoutPermissionIsDisabled() {
        // The customers module is switched off before setContent, so the screen reads the
        // preference on its first load.
        bed.settings.saveModulePreferences(bed.businessId, ModulePreferences(customers = false))
        // A cashier holding only sales.create keeps New Sale but has no permission for Sales
        // History.
        val cashier = session.copy(role = "CASHIER", permissions = setOf("sales.create"))
        val opened = mutableListOf<String>()
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                HomeScreen(
                    cashier, reports, cloud, bed.settings, AppRuntimeStore(),
                    { opened += "sales" }, {}, {}, {}, {}, {}, { opened += "history" }, {}, {}, {}, { _, _ -> }, {}, {}, {}, {}, {}, {}, {}, false,
                )
            }
        }
        compose.onNodeWithText("New Sale").assertIsEnabled()
        // Clicking a disabled card must not call its callback; the empty opened list at the end
        // checks this.
        compose.onNode(hasText("Sales History") and hasText("No permission")).assertIsNotEnabled().performClick()
        // Customers and credit go with the customers module; the cards after them move up.
        compose.onNodeWithText("Customers").assertDoesNotExist()
        compose.onNodeWithText("Accounts & Payments").assertDoesNotExist()
        // Suppliers, which comes after the hidden cards, is still shown.
        compose.onNodeWithText("Suppliers").assertExists()
        assertEquals(emptyList<String>(), opened)
    }

    @Test
    fun analyticsShowsTheExpensesSectionFigures() {
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                AnalyticsScreen(session, reports, cloud, bed.settings, AppRuntimeStore(), canViewGlobalContext = true, onBack = {})
            }
        }
        compose.waitUntil(10_000) { shown("Net sales", Money.formatMinor(3_000)) }
        compose.onNodeWithText("Expenses").performClick()
        // The single expense entry from setUp, worth 700 minor units.
        compose.waitUntil(10_000) { shown("Expense entries", "1") }
        compose.onNode(hasText("Operating expenses") and hasText(Money.formatMinor(700))).assertExists()
        // 7.00 of 30.00 net sales.
        compose.onNode(hasText("Share of net sales") and hasText("23.3%")).assertExists()
    }

    @Test
    fun analyticsListsTheNetSalesByPeriodInTimeOrder() {
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) {
                AnalyticsScreen(session, reports, cloud, bed.settings, AppRuntimeStore(), canViewGlobalContext = true, onBack = {})
            }
        }
        // The 30-day range gives one row per period, and most of those periods have no sales.
        compose.onNodeWithText("30 days").performClick()
        // Rows for empty periods show this text, so its presence means the list has loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("0 sales • 0 reversals")).fetchSemanticsNodes().isNotEmpty() }
        // Today's two sales close the thirty days of the trend instead of leading them.
        val periods = compose.onAllNodes(hasText("reversals", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        // joinToString merges a node's text pieces, so the final row must read exactly this.
        assertEquals("2 sales • 0 reversals", periods.last())
    }

    /**
     * True once any single node carries both the label and the value, as a card showing a figure
     * does.
     */
    private fun shown(label: String, value: String) =
        compose.onAllNodes(hasText(label) and hasText(value)).fetchSemanticsNodes().isNotEmpty()
}
