/*
 * Checks that an expense approved with the owner's credential shows in today's history and in the
 * month's spend for its category. It then checks that reversing the expense nets today's total to
 * zero without changing the transaction count. A second reversal of the same expense returns an
 * error, and the audit log must then hold the reversal event.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var expenses: ExpenseRepository
    private lateinit var businessId: String
    private lateinit var adminId: String

    @Before
    fun setUp() = runBlocking {
        val bed = SalesTestBed().setUp()
        db = bed.db
        businessId = bed.businessId
        adminId = bed.userId
        expenses = ExpenseRepository(
            db.expenseDao(), db.userDao(), bed.audit, bed.settings, bed.auth
        )
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun anExpenseIsRecordedThenReversedOnce() = runBlocking {
        val category = expenses.loadCategories(businessId).first()
        // "25.00" is parsed to 2,500 minor units. Approval uses the same owner username and
        // credential pair that the other repository tests here use.
        val saved = expenses.addExpense(
            businessId, adminId, category.id, "25.00", "CASH", "Generator fuel", "", "Fuel for the weekend", "",
            approverUsername = "owner", approverCredential = "2468"
        )
        val expense = (saved as ExpenseActionResult.ExpenseSaved).expense
        val today = expenses.loadHistory(businessId, ExpenseHistoryPreset.TODAY)
        assertEquals(2_500L, today.totalMinor)
        assertEquals(1, today.transactionCount)
        assertEquals(2_500L, expenses.loadCurrentMonthCategorySpend(businessId)[category.name])

        val reversed = expenses.reverseExpense(businessId, adminId, expense.id, "Entered twice", "owner", "2468")
        // The reversal is a separate entry of -2,500, and the original expense is kept with its
        // status changed to REVERSED.
        assertEquals(-2_500L, (reversed as ExpenseActionResult.ExpenseReversed).reversal.amountMinor)
        assertEquals("REVERSED", expenses.getExpense(businessId, expense.id)!!.status)
        val after = expenses.loadHistory(businessId, ExpenseHistoryPreset.TODAY)
        // 2,500 plus the -2,500 reversal nets to 0, while the count still reports a single
        // transaction.
        assertEquals(0L, after.totalMinor)
        assertEquals(1, after.transactionCount)
        // An expense that is already reversed cannot be reversed again.
        assertTrue(expenses.reverseExpense(businessId, adminId, expense.id, "Again", "owner", "2468") is ExpenseActionResult.Error)
        // The event types are read across the widest time window, from 0 to Long.MAX_VALUE.
        val events = db.auditDao().eventTypes(businessId, "", "", 0L, Long.MAX_VALUE)
        // Underscores are dropped because AuditEventContract.canonical currently spaces names out with them.
        assertTrue(events.toString(), events.any { it == "expense.reversed" })
    }
}
