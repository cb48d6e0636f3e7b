/*
 * Writes an expense category and an expense to a seeded database, reads them back through each
 * expense query, reverses the expense once and checks that a second reversal is refused. The
 * expense is created together with an audit row. The reversal call takes the row as last read, its
 * reversed replacement, a negative offsetting entry and another audit row, so the checks after it
 * cover all of these.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BRANCH
import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseDaoTest {
    /**
     * JUnit creates a new instance for every test method, so each test opens its own database here
     * and close() releases it afterwards.
     */
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    private fun audit(id: String) = AuditLogEntity(id = id, businessId = BUSINESS, eventType = "expense", eventMessage = id, createdAt = NOW)

    @Test
    fun expenseIsRecordedListedAndReversedOnce() = runBlocking {
        DaoTestData.seed(db)
        val expenses = db.expenseDao()
        expenses.insertCategory(ExpenseCategoryEntity("cat-1", BUSINESS, "Utilities", createdAt = NOW, updatedAt = NOW))
        // Inserting a category whose id already exists reports -1 for that row instead of failing.
        // The later category list still holds one Utilities entry.
        assertEquals(listOf(-1L), expenses.insertCategories(listOf(ExpenseCategoryEntity("cat-1", BUSINESS, "Utilities", createdAt = NOW, updatedAt = NOW))))
        val expense = ExpenseEntity(
            id = "exp-1", businessId = BUSINESS, categoryId = "cat-1", categoryName = "Utilities", amountMinor = 12_000,
            paymentMethod = "CASH", description = "Electricity bill", reference = "ECG-42", note = "March", spentAt = NOW,
            createdByUserId = USER, createdAt = NOW + 1, updatedAt = NOW + 2, branchId = BRANCH,
        )
        expenses.createExpenseWithAudit(expense, audit("audit-1"))

        assertEquals(listOf("Utilities"), expenses.getActiveCategories(BUSINESS).map { it.name })
        assertEquals(listOf(expense), expenses.getAllExpenses(BUSINESS))
        // The window matches on spentAt. The expense is spent at NOW but created at NOW + 1, so a
        // createdAt filter with this inclusive lower bound would also match the empty window on
        // the next line.
        assertEquals(listOf(expense), expenses.getExpensesInRange(BUSINESS, NOW, NOW + 1))
        assertEquals(emptyList<ExpenseEntity>(), expenses.getExpensesInRange(BUSINESS, NOW + 1, NOW + 2))
        // Only the reference ECG-42 contains ECG, so this match comes from the reference field.
        assertEquals(listOf(expense), expenses.searchExpenseCandidates(BUSINESS, "ECG", 10, 0))
        assertEquals(expense, expenses.getOperationalExpenseById(BUSINESS, "exp-1"))

        val reversed = expense.copy(status = "REVERSED", reversedByUserId = USER, reversedAt = NOW + 5, reversalReason = "Duplicate", updatedAt = NOW + 5)
        // The reversal is a new row with the negated amount, dated NOW + 5, that points back at
        // exp-1.
        val reversal = expense.copy(id = "exp-2", amountMinor = -12_000, status = "REVERSAL", reversalOfExpenseId = "exp-1", spentAt = NOW + 5, createdAt = NOW + 5, updatedAt = NOW + 5)
        expenses.reverseExpenseWithAudit(expense, reversed, reversal, audit("audit-2"))

        assertEquals(1, expenses.countReversalsForExpense(BUSINESS, "exp-1"))
        assertEquals(reversed, expenses.getExpenseById(BUSINESS, "exp-1"))
        // Listing is newest first: exp-2 is spent and created at NOW + 5, ahead of exp-1 at NOW.
        assertEquals(listOf("exp-2", "exp-1"), expenses.getAllExpenses(BUSINESS).map { it.id })
        // Reversing the already reversed row fails with the refresh message, and audit-3 stays
        // absent, so a refused reversal leaves no audit entry.
        val again = runCatching { expenses.reverseExpenseWithAudit(reversed, reversed, reversal.copy(id = "exp-3"), audit("audit-3")) }
        assertEquals("Expense changed. Refresh before reversing it.", again.exceptionOrNull()?.message)
        assertEquals(null, db.auditDao().byId("audit-3"))
    }
}
