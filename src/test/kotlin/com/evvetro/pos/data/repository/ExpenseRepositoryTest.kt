package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpenseRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var expenses: ExpenseRepository
    private lateinit var businessId: String
    private lateinit var adminId: String

    @Before
    fun setUp() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        db = DatabaseModule.provideAppDatabase(context)
        val connections = CloudConnectionStore(context)
        val hasher = CredentialHasher()
        val audit = AuditRepository(db.auditDao(), connections)
        val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connections)
        val auth = AuthRepository(
            db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, CloudApiClient(), connections
        )
        val setup = auth.createInitialSetup(
            SetupForm(
                businessName = "Corner Shop", adminName = "Ama Owner", username = "admin",
                password = "Secret#2024", confirmPassword = "Secret#2024", pin = "4821"
            )
        ) as SetupResult.Success
        businessId = setup.business.id
        adminId = db.userDao().getByUsername(businessId, "admin")!!.id
        branches.resolve(businessId, adminId, "ADMIN")
        expenses = ExpenseRepository(
            db.expenseDao(), db.userDao(), audit, SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit), auth
        )
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun anExpenseIsRecordedThenReversedOnce() = runBlocking {
        val category = expenses.loadCategories(businessId).first()
        val saved = expenses.addExpense(
            businessId, adminId, category.id, "25.00", "CASH", "Generator fuel", "", "Fuel for the weekend", "",
            approverUsername = "admin", approverCredential = "4821"
        )
        val expense = (saved as ExpenseActionResult.ExpenseSaved).expense
        val today = expenses.loadHistory(businessId, ExpenseHistoryPreset.TODAY)
        assertEquals(2_500L, today.totalMinor)
        assertEquals(1, today.transactionCount)
        assertEquals(2_500L, expenses.loadCurrentMonthCategorySpend(businessId)[category.name])

        val reversed = expenses.reverseExpense(businessId, adminId, expense.id, "Entered twice", "admin", "4821")
        assertEquals(-2_500L, (reversed as ExpenseActionResult.ExpenseReversed).reversal.amountMinor)
        assertEquals("REVERSED", expenses.getExpense(businessId, expense.id)!!.status)
        val after = expenses.loadHistory(businessId, ExpenseHistoryPreset.TODAY)
        assertEquals(0L, after.totalMinor)
        assertEquals(1, after.transactionCount)
        assertTrue(expenses.reverseExpense(businessId, adminId, expense.id, "Again", "admin", "4821") is ExpenseActionResult.Error)
        val events = db.auditDao().eventTypes(businessId, "", "", 0L, Long.MAX_VALUE)
        // Underscores are dropped because AuditEventContract.canonical currently spaces names out with them.
        assertTrue(events.toString(), events.any { it == "expense.reversed" })
    }
}
