/*
 * Room data-access interface for expenses, their categories and audit rows, with every query
 * scoped by businessId. Plain insert, update and select calls are combined in transactional
 * default methods: these read the current state, guard it with check(), then write the expense and
 * its audit row together. A failed check throws IllegalStateException, so Room rolls back the
 * whole transaction and nothing is written. Correction and reversal use optimistic concurrency:
 * the caller passes the row it last read as expected, and the write only goes ahead if the stored
 * row still equals it.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity

@Dao
interface ExpenseDao {
    /**
     * ABORT makes a duplicate primary key throw, which also rolls back any enclosing transaction.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertExpense(expense: ExpenseEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertExpenseAudit(audit: AuditLogEntity)

    @Transaction
    suspend fun createExpenseWithAudit(
        expense: ExpenseEntity,
        audit: AuditLogEntity,
    ) {
        // The expense must carry the business's current active branch; if the active branch was
        // switched after the expense was built, this throws before anything is inserted.
        check(expense.branchId == activeExpenseBranch(expense.businessId)) {
            "Expense branch changed."
        }
        insertExpense(expense)
        insertExpenseAudit(audit)
    }

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCategory(category: ExpenseCategoryEntity)

    /**
     * Conflicting rows are skipped rather than replaced; the returned list follows input order and
     * holds -1 for each skipped row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategories(categories: List<ExpenseCategoryEntity>): List<Long>

    @Update
    suspend fun updateExpense(expense: ExpenseEntity)

    @Query("""
        SELECT * FROM expenses
        WHERE businessId = :businessId AND id = :expenseId
    """)
    suspend fun getOperationalExpenseById(
        businessId: String,
        expenseId: String,
    ): ExpenseEntity?

    @Transaction
    suspend fun correctExpenseWithAudit(
        expected: ExpenseEntity,
        updated: ExpenseEntity,
        audit: AuditLogEntity,
    ) {
        // If the row was deleted, current is null and the check fails; any edited field also makes
        // equals fail, so stale edits are refused.
        val current = getOperationalExpenseById(expected.businessId, expected.id)
        check(current == expected) { "Expense changed. Refresh before correcting it." }
        updateExpense(updated)
        insertExpenseAudit(audit)
    }

    @Transaction
    suspend fun reverseExpenseWithAudit(
        expected: ExpenseEntity,
        updated: ExpenseEntity,
        reversal: ExpenseEntity,
        audit: AuditLogEntity,
    ) {
        val current = getOperationalExpenseById(expected.businessId, expected.id)
        check(current == expected) { "Expense changed. Refresh before reversing it." }
        // Guards against a second reversal of the same original, e.g. from a repeated tap: one
        // existing reversal row gives a count of 1 and aborts.
        check(
            countReversalsForExpense(expected.businessId, expected.id) == 0,
        ) { "Expense changed. Refresh before reversing it." }
        // All three writes share this transaction, so a reversal row never exists without the
        // updated original and its audit entry.
        insertExpense(reversal)
        updateExpense(updated)
        insertExpenseAudit(audit)
    }

    @Query("SELECT activeBranchId FROM business_profile_entity WHERE id = :businessId")
    suspend fun activeExpenseBranch(businessId: String): String?

    @Transaction
    suspend fun applyExpenseReversal(
        original: ExpenseEntity,
        reversal: ExpenseEntity,
    ) {
        // Unlike reverseExpenseWithAudit, this checks neither the current row nor existing
        // reversals, and writes no audit row.
        insertExpense(reversal)
        updateExpense(original)
    }

    @Query("""
        SELECT * FROM expenses 
        WHERE businessId = :businessId 
        ORDER BY occurredAt DESC
    """)
    suspend fun getAllExpenses(businessId: String): List<ExpenseEntity>

    @Query(
        """
        SELECT id, businessId, branchId, categoryId, businessDayId, sessionId,
            sourceType, sourceId, reversedExpenseId, amountPrice, paymentMethod,
            description, occurredAt, createdAt, createdByWorkerId,
            clientOperationId, isReversal
        FROM expenses
        WHERE businessId = :businessId
            AND occurredAt >= :startInclusive
            AND occurredAt < :endExclusive
        ORDER BY occurredAt DESC, id DESC
        """,
    )
    /**
     * The range is half-open, e.g. start 1000 and end 2000 include occurredAt 1000 but not 2000,
     * so adjacent ranges never share a row; id DESC breaks ties in occurredAt.
     */
    suspend fun getExpensesInRange(
        businessId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): List<ExpenseEntity>

    @Query("""
        SELECT id, businessId, branchId, categoryId, businessDayId, sessionId, sourceType,
            sourceId, reversedExpenseId, amountPrice, paymentMethod, description,
            occurredAt, createdAt, createdByWorkerId, clientOperationId,
                isReversal
        FROM expenses
        WHERE businessId = :businessId
            AND (
                (
                    (sourceType IS NULL OR sourceType <> 'REVERSAL')
                        AND (:query = '' OR description LIKE :query ESCAPE '\')
                )
                OR (
                    sourceType = 'REVERSAL'
                        AND EXISTS (
                            SELECT 1 FROM expenses original
                            WHERE original.businessId = :businessId
                                AND original.id = expenses.reversedExpenseId
                                AND (:query = '' OR original.description LIKE :query ESCAPE '\')
                        )
                )
            )
        ORDER BY occurredAt DESC, id DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * query must already be a LIKE pattern with backslash escapes; an empty string matches every
     * row. Reversal rows match on their original's description, and the stable ordering keeps
     * LIMIT/OFFSET pages from overlapping.
     */
    suspend fun searchExpenseCandidates(
        businessId: String,
        query: String,
        limit: Int,
        offset: Int,
    ): List<ExpenseEntity>

    @Query("SELECT COUNT(*) FROM expenses WHERE businessId = :businessId AND reversedExpenseId = :expenseId")
    suspend fun countReversalsForExpense(
        businessId: String,
        expenseId: String,
    ): Int

    @Query("""
        SELECT * FROM expenses 
        WHERE businessId = :businessId AND id = :expenseId
    """)
    suspend fun getExpenseById(
        businessId: String,
        expenseId: String,
    ): ExpenseEntity?

    @Query("SELECT * FROM expense_categories WHERE businessId = :businessId ORDER BY name ASC")
    suspend fun getAllCategories(businessId: String): List<ExpenseCategoryEntity>

    /**
     * isActive is stored as an integer, so 1 selects active categories.
     */
    @Query("SELECT * FROM expense_categories WHERE businessId = :businessId AND isActive = 1 ORDER BY name ASC")
    suspend fun getActiveCategories(businessId: String): List<ExpenseCategoryEntity>
}
