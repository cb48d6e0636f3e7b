/*
 * Reads and writes expenses, expense categories and expense audit rows in a Room database, one
 * business id at a time, with branch scoping done inside the SQL. Writes hand entities to insert
 * or update adapters built once in init. The four compound operations run ExpenseDao's own method
 * bodies inside a single transaction. Reads build an SQL string, then pass it with the arguments
 * to a file-level helper or a small function class. That helper prepares a statement, binds
 * placeholders by position, maps rows to entities and closes the statement. Expense reads follow
 * branch_context's view settings or only the operating branch, while category reads are scoped by
 * business alone.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import kotlin.reflect.KClass

/**
 * Implements ExpenseDao over one RoomDatabase. Every call goes through performSuspending or
 * performInTransactionSuspending, so the library owns connection choice and threading, and no
 * method here holds a connection beyond one call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  /**
   * The only database handle. It is assigned once in init and used by every method, including the
   * transaction wrappers.
   */
  private val __db: RoomDatabase

  /**
   * Writes whole ExpenseEntity rows for insertExpense. It is created once and reused for every
   * call.
   */
  private val __insertAdapterOfExpenseEntity: EntityInsertAdapter<ExpenseEntity>

  /**
   * Used only by insertExpenseAudit. Audit rows reach the database through this DAO, not through a
   * separate one.
   */
  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>

  /**
   * Category adapter used only by insertCategory, the single-row insert.
   */
  private val __insertAdapterOfExpenseCategoryEntity: EntityInsertAdapter<ExpenseCategoryEntity>

  /**
   * A second, separate category adapter used only by insertCategories. Swapping the two changes
   * which insert behaviour each method gets.
   */
  private val __insertAdapterOfExpenseCategoryEntity_1: EntityInsertAdapter<ExpenseCategoryEntity>

  /**
   * Used only by updateExpense.
   */
  private val __updateAdapterOfExpenseEntity: EntityDeleteOrUpdateAdapter<ExpenseEntity>
  /**
   * Builds the adapters a single time per DAO instance. Each write method then only calls into an
   * existing adapter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfExpenseEntity = ExpenseInsertAdapter()
    this.__insertAdapterOfAuditLogEntity = AuditLogInsertAdapter()
    this.__insertAdapterOfExpenseCategoryEntity = ExpenseCategoryInsertAdapter()
    this.__insertAdapterOfExpenseCategoryEntity_1 = ExpenseCategoryIgnoreInsertAdapter()
    this.__updateAdapterOfExpenseEntity = ExpenseUpdateAdapter()
  }

  /**
   * The flags false, true mark the call as a write that runs in a transaction. A single insert
   * therefore commits or fails as a unit.
   */
  public override suspend fun insertExpense(expense: ExpenseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseEntity.insert(_connection, expense)
  }

  /**
   * Same write mode as insertExpense. Called alone, the audit row commits independently of any
   * expense row.
   */
  public override suspend fun insertExpenseAudit(audit: AuditLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, audit)
  }

  /**
   * Runs ExpenseDao's own body of this method inside one transaction. Every DAO call that body
   * makes joins it, so the expense and its audit row are committed together, or both are rolled
   * back if anything throws.
   */
  public override suspend fun createExpenseWithAudit(expense: ExpenseEntity, audit: AuditLogEntity): Unit = performInTransactionSuspending(__db) {
    super@ExpenseDao_Impl.createExpenseWithAudit(expense, audit)
  }

  /**
   * One category per call, with no id returned.
   */
  public override suspend fun insertCategory(category: ExpenseCategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseCategoryEntity.insert(_connection, category)
  }

  /**
   * insertAndReturnIdsList yields one row id per category, in list order. The whole list is
   * written inside the single transaction opened by the write flags.
   */
  public override suspend fun insertCategories(categories: List<ExpenseCategoryEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseCategoryEntity_1.insertAndReturnIdsList(_connection, categories)
  }

  /**
   * The row count that handle reports is dropped. A call that matches no row therefore returns
   * normally and gives the caller no signal.
   */
  public override suspend fun updateExpense(expense: ExpenseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfExpenseEntity.handle(_connection, expense)
  }

  /**
   * Only an expense of the operating branch (the active branch, or the default branch when none is
   * active) is returned, whatever the current view.
   */
  public override suspend fun getOperationalExpenseById(businessId: String, expenseId: String): ExpenseEntity? {
    // Four placeholders, bound in order: businessId, expenseId, then businessId for the
    // branch_context subquery and businessId again for the default-branch subquery. For example,
    // with activeBranchId 'b2', an expense stored under branch 'b1' returns null even if the view
    // shows every branch.
    val _sql: String =
        "SELECT * FROM expenses WHERE businessId = ? AND id = ? AND branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'') LIMIT 1"
    // Read-only and outside a transaction. The four-argument call resolves to the file-level
    // helper, not to this member, because of its parameter count.
    return performSuspending(__db, true, false) { _connection ->
      getOperationalExpenseById(_connection, _sql, businessId, expenseId)
    }
  }

  /**
   * Runs ExpenseDao's own body inside one transaction. Whatever reads and writes it makes on
   * expected, updated and audit succeed or roll back together.
   */
  public override suspend fun correctExpenseWithAudit(
    expected: ExpenseEntity,
    updated: ExpenseEntity,
    audit: AuditLogEntity,
  ): Unit = performInTransactionSuspending(__db) {
    super@ExpenseDao_Impl.correctExpenseWithAudit(expected, updated, audit)
  }

  /**
   * Same transaction wrapping as correctExpenseWithAudit, here covering four entities. The update
   * of the original, the reversal row and the audit row cannot land partially.
   */
  public override suspend fun reverseExpenseWithAudit(
    expected: ExpenseEntity,
    updated: ExpenseEntity,
    reversal: ExpenseEntity,
    audit: AuditLogEntity,
  ): Unit = performInTransactionSuspending(__db) {
    super@ExpenseDao_Impl.reverseExpenseWithAudit(expected, updated, reversal, audit)
  }

  /**
   * The active branch, else the default branch, else an empty string; never null.
   */
  public override suspend fun activeExpenseBranch(businessId: String): String? {
    // A scalar SELECT without FROM, so SQLite yields exactly one row, and the trailing '' in the
    // COALESCE keeps that value non-null. Both placeholders take businessId.
    val _sql: String =
        "SELECT COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')"
    // The helper returns a non-null String. The nullable return type of this override is only
    // widened from it.
    return performSuspending(__db, true, false) { _connection ->
      activeExpenseBranch(_connection, _sql, businessId)
    }
  }

  /**
   * Transaction around ExpenseDao's own body, so the changes to the original and the reversal
   * entity commit together.
   */
  public override suspend fun applyExpenseReversal(original: ExpenseEntity, reversal: ExpenseEntity): Unit = performInTransactionSuspending(__db) {
    super@ExpenseDao_Impl.applyExpenseReversal(original, reversal)
  }

  public override suspend fun getAllExpenses(businessId: String): List<ExpenseEntity> {
    // If viewScope is 'all', every branch of the business is listed. A missing row or a NULL
    // viewScope counts as 'branch'. Otherwise branchId must equal the first non-null of
    // viewBranchId, activeBranchId or the default branch id. For example, with viewScope 'branch',
    // viewBranchId NULL and activeBranchId 'b2', only b2 rows come back. Five placeholders, all
    // businessId.
    val _sql: String =
        "SELECT * FROM expenses WHERE businessId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY spentAt DESC, id DESC"
    // Passes a function object instead of a lambda; it binds and maps exactly as the lambda-based
    // reads do.
    return performSuspending(__db, true, false, ExpenseDaoImpl_GetAllExpenses(_sql, businessId))
  }

  /**
   * Expenses spent in the half-open range [startInclusive, endExclusive) within the current branch
   * view, newest first; id breaks ties between equal timestamps.
   */
  public override suspend fun getExpensesInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<ExpenseEntity> {
    // For example, start 1000 and end 2000 include spentAt 1000 and 1999 but exclude 2000. Any
    // start greater than or equal to end yields an empty list. Seven placeholders: businessId,
    // start, end, then four businessId for the scope subqueries.
    val _sql: String =
        "SELECT * FROM expenses WHERE businessId = ? AND spentAt >= ? AND spentAt < ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY spentAt DESC, id DESC"
    // The five-argument call resolves to the file-level helper, not to this member.
    return performSuspending(__db, true, false) { _connection ->
      getExpensesInRange(_connection, _sql, businessId, startInclusive, endExclusive)
    }
  }

  /**
   * Candidates for ExpenseRepository.searchExpenses: the query is matched as a substring of the
   * five fields the repository checks again in memory (category, description, reference, note and
   * payment method).
   */
  public override suspend fun searchExpenseCandidates(
    businessId: String,
    query: String,
    limit: Int,
    offset: Int,
  ): List<ExpenseEntity> {
    // The query goes into LIKE without escaping, so a % or _ inside it matches as a wildcard.
    // SQLite's default LIKE also ignores ASCII case. COALESCE turns NULL text into '' so those
    // columns can still match. An empty query becomes '%%' and matches every row in view. The
    // tie-breaking ORDER BY keeps LIMIT/OFFSET pages stable.
    val _sql: String = """
        |SELECT * FROM expenses
        |WHERE businessId = ?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |  AND (
        |    categoryName LIKE '%' || ? || '%'
        |    OR COALESCE(description, '') LIKE '%' || ? || '%'
        |    OR COALESCE(reference, '') LIKE '%' || ? || '%'
        |    OR COALESCE(note, '') LIKE '%' || ? || '%'
        |    OR paymentMethod LIKE '%' || ? || '%'
        |  )
        |ORDER BY spentAt DESC, id DESC
        |LIMIT ? OFFSET ?
        """.trimMargin()
    // Twelve placeholders are bound by the helper in the order they appear in the SQL.
    return performSuspending(__db, true, false) { _connection ->
      searchExpenseCandidates(_connection, _sql, businessId, query, limit, offset)
    }
  }

  /**
   * Counts the reversal rows recorded against the expense in the operating branch.
   */
  public override suspend fun countReversalsForExpense(businessId: String, expenseId: String): Int {
    // Uses the same operating-branch rule as getOperationalExpenseById. A reversal stored under
    // another branch is not counted, even when the view shows all branches.
    val _sql: String =
        "SELECT COUNT(*) FROM expenses WHERE businessId = ? AND reversalOfExpenseId = ? AND branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')"
    // COUNT(*) always returns one row, so the helper's zero fallback is not reached for a
    // well-formed query.
    return performSuspending(__db, true, false) { _connection ->
      countReversalsForExpense(_connection, _sql, businessId, expenseId)
    }
  }

  public override suspend fun getExpenseById(businessId: String, expenseId: String): ExpenseEntity? {
    // Unlike getOperationalExpenseById, this follows the view settings. With viewScope 'all', an
    // expense from any branch of the business is found. Six placeholders: businessId, expenseId,
    // then four businessId.
    val _sql: String =
        "SELECT * FROM expenses WHERE businessId = ? AND id = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) LIMIT 1"
    // Returns null when no row is in view.
    return performSuspending(__db, true, false, ExpenseDaoImpl_GetExpenseById(_sql, businessId, expenseId))
  }

  public override suspend fun getAllCategories(businessId: String): List<ExpenseCategoryEntity> {
    // Categories are not scoped by branch; every category of the business is listed, active or
    // not, in name order.
    val _sql: String = "SELECT * FROM expense_categories WHERE businessId = ? ORDER BY name ASC"
    return performSuspending(__db, true, false, ExpenseDaoImpl_GetAllCategories(_sql, businessId))
  }

  public override suspend fun getActiveCategories(businessId: String): List<ExpenseCategoryEntity> {
    // Same columns and order as getAllCategories, limited to rows with isActive = 1.
    val _sql: String = "SELECT * FROM expense_categories WHERE businessId = ? AND isActive = 1 ORDER BY name ASC"
    return performSuspending(__db, true, false) { _connection ->
      getActiveCategories(_connection, _sql, businessId)
    }
  }

  /**
   * Reports that no column converter classes are required; every column here maps straight to
   * String, Long or Boolean.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()
  }
}

/** Runs the given category query for one business and maps every row to an entity. */
private class ExpenseDaoImpl_GetAllCategories : suspend (SQLiteConnection) -> List<ExpenseCategoryEntity> {
  /**
   * SQL text held until invoke runs on a connection.
   */
  private val _query: String
  private val businessId: String

  /**
   * Captures the query and its single argument, so the object can be handed to performSuspending
   * and run later.
   */
  constructor(_sql: String, businessId: String) {
    _query = _sql
    this.businessId = businessId
  }

  /**
   * Prepares once, binds, resolves column indexes by name and then steps through every row. An
   * empty result gives an empty list, not null.
   */
  override suspend operator fun invoke(c: SQLiteConnection): List<ExpenseCategoryEntity> {
    val __sql = _query
    val _stmt = c.prepare(__sql)
    try {
      var _argIndex = 1
      // The category query has one placeholder, so only position 1 is bound.
      _stmt.bindText(_argIndex, businessId)
      // Column indexes are resolved once before the loop. A missing column throws here, before any
      // row is read.
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
      val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
      val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
      val _result = mutableListOf<ExpenseCategoryEntity>()
      // step returns false after the last row, ending the loop. Rows keep the name order from the
      // SQL.
      while (_stmt.step()) {
        val _item: ExpenseCategoryEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpBusinessId: String
        _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpIsActive: Boolean
        val _tmp: Int
        // isActive is stored as an integer. Any non-zero value, for example 2, maps to true, and
        // only 0 maps to false.
        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
        _tmpIsActive = _tmp != 0
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
        // Positional arguments must follow the ExpenseCategoryEntity constructor order exactly.
        // Two swapped String columns would compile and still misplace data.
        _item =
            ExpenseCategoryEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when binding or mapping throws.
      _stmt.close()
    }
  }
}

/** Runs the given expense query, binding the business id to all five parameters, and maps every row. */
private class ExpenseDaoImpl_GetAllExpenses : suspend (SQLiteConnection) -> List<ExpenseEntity> {
  /**
   * SQL text and the one id repeated across all placeholders.
   */
  private val _query: String
  private val businessId: String

  constructor(_sql: String, businessId: String) {
    _query = _sql
    this.businessId = businessId
  }

  /**
   * Binds first, then reads columns by name. The SELECT * result can change column order without
   * breaking the mapping.
   */
  override suspend operator fun invoke(c: SQLiteConnection): List<ExpenseEntity> {
    val __sql = _query
    val _stmt = c.prepare(__sql)
    try {
      var _argIndex = 1
      // Positions 1 to 5 match the five ? in getAllExpenses' SQL from left to right: the row
      // filter, viewScope, viewBranchId, activeBranchId and the default branch. Adding a
      // placeholder means renumbering all later bindings.
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 3
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 4
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 5
      _stmt.bindText(_argIndex, businessId)
      // Twenty columns are looked up by name. An entity field without a matching column fails here
      // with an exception, not with a silent default.
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
      val _columnIndexOfCategoryId = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfAmountMinor = getColumnIndexOrThrow(_stmt, "amountMinor")
      val _columnIndexOfPaymentMethod = getColumnIndexOrThrow(_stmt, "paymentMethod")
      val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfReference = getColumnIndexOrThrow(_stmt, "reference")
      val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfSpentAt = getColumnIndexOrThrow(_stmt, "spentAt")
      val _columnIndexOfCreatedByUserId = getColumnIndexOrThrow(_stmt, "createdByUserId")
      val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
      val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfReversalOfExpenseId = getColumnIndexOrThrow(_stmt, "reversalOfExpenseId")
      val _columnIndexOfReversedByUserId = getColumnIndexOrThrow(_stmt, "reversedByUserId")
      val _columnIndexOfReversedAt = getColumnIndexOrThrow(_stmt, "reversedAt")
      val _columnIndexOfReversalReason = getColumnIndexOrThrow(_stmt, "reversalReason")
      val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
      val _result = mutableListOf<ExpenseEntity>()
      // Each row becomes one entity, added in the SQL's newest-first order.
      while (_stmt.step()) {
        val _item: ExpenseEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpBusinessId: String
        _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpAmountMinor: Long
        _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
        val _tmpPaymentMethod: String
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
        // Nullable columns are checked with isNull first, so an SQL NULL becomes Kotlin null
        // rather than a text value.
        val _tmpDescription: String?
        if (_stmt.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        }
        val _tmpReference: String?
        if (_stmt.isNull(_columnIndexOfReference)) {
          _tmpReference = null
        } else {
          _tmpReference = _stmt.getText(_columnIndexOfReference)
        }
        val _tmpNote: String?
        if (_stmt.isNull(_columnIndexOfNote)) {
          _tmpNote = null
        } else {
          _tmpNote = _stmt.getText(_columnIndexOfNote)
        }
        val _tmpSpentAt: Long
        _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
        val _tmpCreatedByUserId: String
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
        val _tmpStatus: String
        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
        // NULL here marks an ordinary expense. A reversal row carries the id of the expense it
        // reverses, as countReversalsForExpense relies on.
        val _tmpReversalOfExpenseId: String?
        if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
          _tmpReversalOfExpenseId = null
        } else {
          _tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
        }
        val _tmpReversedByUserId: String?
        if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
          _tmpReversedByUserId = null
        } else {
          _tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
        }
        // The timestamp is read as Long only when present; NULL stays null instead of becoming 0.
        val _tmpReversedAt: Long?
        if (_stmt.isNull(_columnIndexOfReversedAt)) {
          _tmpReversedAt = null
        } else {
          _tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
        }
        val _tmpReversalReason: String?
        if (_stmt.isNull(_columnIndexOfReversalReason)) {
          _tmpReversalReason = null
        } else {
          _tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
        }
        val _tmpBranchId: String
        _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
        // Positional order must match the ExpenseEntity constructor. Several adjacent String and
        // Long fields would accept a swap without a compile error.
        _item =
            ExpenseEntity(_tmpId,_tmpBusinessId,_tmpCategoryId,_tmpCategoryName,_tmpAmountMinor,_tmpPaymentMethod,_tmpDescription,_tmpReference,_tmpNote,_tmpSpentAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpStatus,_tmpReversalOfExpenseId,_tmpReversedByUserId,_tmpReversedAt,_tmpReversalReason,_tmpBranchId)
        _result.add(_item)
      }
      return _result
    } finally {
      // Runs on every exit path, including exceptions thrown during mapping.
      _stmt.close()
    }
  }
}

/** Runs the given single-expense query and maps the first row, or returns null when there is none. */
private class ExpenseDaoImpl_GetExpenseById : suspend (SQLiteConnection) -> ExpenseEntity? {
  /**
   * Query text plus the two ids bound into it.
   */
  private val _query: String
  private val businessId: String
  private val expenseId: String

  /**
   * Both ids are kept as given; no trimming or validation happens here.
   */
  constructor(_sql: String, businessId: String, expenseId: String) {
    _query = _sql
    this.businessId = businessId
    this.expenseId = expenseId
  }

  /**
   * At most one row is read, matching the LIMIT 1 in the SQL.
   */
  override suspend operator fun invoke(c: SQLiteConnection): ExpenseEntity? {
    val __sql = _query
    val _stmt = c.prepare(__sql)
    try {
      var _argIndex = 1
      // Binding order: businessId at 1, expenseId at 2, then businessId at 3 to 6 for the
      // viewScope, viewBranchId, activeBranchId and default-branch subqueries.
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, expenseId)
      _argIndex = 3
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 4
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 5
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 6
      _stmt.bindText(_argIndex, businessId)
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
      val _columnIndexOfCategoryId = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfAmountMinor = getColumnIndexOrThrow(_stmt, "amountMinor")
      val _columnIndexOfPaymentMethod = getColumnIndexOrThrow(_stmt, "paymentMethod")
      val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfReference = getColumnIndexOrThrow(_stmt, "reference")
      val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfSpentAt = getColumnIndexOrThrow(_stmt, "spentAt")
      val _columnIndexOfCreatedByUserId = getColumnIndexOrThrow(_stmt, "createdByUserId")
      val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
      val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfReversalOfExpenseId = getColumnIndexOrThrow(_stmt, "reversalOfExpenseId")
      val _columnIndexOfReversedByUserId = getColumnIndexOrThrow(_stmt, "reversedByUserId")
      val _columnIndexOfReversedAt = getColumnIndexOrThrow(_stmt, "reversedAt")
      val _columnIndexOfReversalReason = getColumnIndexOrThrow(_stmt, "reversalReason")
      val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
      // Assigned exactly once on either branch of the step check.
      val _result: ExpenseEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpBusinessId: String
        _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpAmountMinor: Long
        _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
        val _tmpPaymentMethod: String
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
        val _tmpDescription: String?
        if (_stmt.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        }
        val _tmpReference: String?
        if (_stmt.isNull(_columnIndexOfReference)) {
          _tmpReference = null
        } else {
          _tmpReference = _stmt.getText(_columnIndexOfReference)
        }
        val _tmpNote: String?
        if (_stmt.isNull(_columnIndexOfNote)) {
          _tmpNote = null
        } else {
          _tmpNote = _stmt.getText(_columnIndexOfNote)
        }
        val _tmpSpentAt: Long
        _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
        val _tmpCreatedByUserId: String
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
        val _tmpStatus: String
        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
        val _tmpReversalOfExpenseId: String?
        if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
          _tmpReversalOfExpenseId = null
        } else {
          _tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
        }
        val _tmpReversedByUserId: String?
        if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
          _tmpReversedByUserId = null
        } else {
          _tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
        }
        val _tmpReversedAt: Long?
        if (_stmt.isNull(_columnIndexOfReversedAt)) {
          _tmpReversedAt = null
        } else {
          _tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
        }
        val _tmpReversalReason: String?
        if (_stmt.isNull(_columnIndexOfReversalReason)) {
          _tmpReversalReason = null
        } else {
          _tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
        }
        val _tmpBranchId: String
        _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
        _result =
            ExpenseEntity(_tmpId,_tmpBusinessId,_tmpCategoryId,_tmpCategoryName,_tmpAmountMinor,_tmpPaymentMethod,_tmpDescription,_tmpReference,_tmpNote,_tmpSpentAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpStatus,_tmpReversalOfExpenseId,_tmpReversedByUserId,_tmpReversedAt,_tmpReversalReason,_tmpBranchId)
      } else {
        // No row means the expense does not exist, belongs to another business, or lies outside
        // the current view.
        _result = null
      }
      return _result
    } finally {
      // The statement is closed whether a row was found or not.
      _stmt.close()
    }
  }
}

/**
 * Same mapping as ExpenseDaoImpl_GetAllCategories, written as a function called from the lambda in
 * getActiveCategories. An empty result returns an empty list.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
private suspend fun getActiveCategories(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): List<ExpenseCategoryEntity> {
  // The SQL arrives from the caller; this function only knows it has one placeholder.
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: MutableList<ExpenseCategoryEntity> = mutableListOf()
    // Iterates every active category in name order.
    while (_stmt.step()) {
      val _item: ExpenseCategoryEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpIsActive: Boolean
      val _tmp: Int
      // Non-zero is true. The SQL already keeps only isActive = 1, so rows arrive true.
      _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      _item = ExpenseCategoryEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    // Released on both success and failure.
    _stmt.close()
  }
}

/**
 * Called from getExpensesInRange with the SQL built there. Bindings must follow that SQL's
 * placeholder order: the business, the two time bounds, then the four scope subqueries.
 */
@Suppress("ShortMethodBody", "ShortFunctionName", "ShortFunctionParameterNames", "RedundantSuppression", "SpreadOperator", "UNCHECKED_CAST")
private suspend fun getExpensesInRange(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	startInclusive: Long,
	endExclusive: Long,
): List<ExpenseEntity> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		// The bounds are bound as integers, so spentAt comparisons are numeric, not textual.
		_stmt.bindLong(_argIndex, startInclusive)
		_argIndex = 3
		_stmt.bindLong(_argIndex, endExclusive)
		_argIndex = 4
		// Positions 4 to 7 feed the viewScope, viewBranchId, activeBranchId and default-branch
		// subqueries, all with the same businessId.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 5
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 6
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 7
		_stmt.bindText(_argIndex, businessId)
		// Indexes are looked up once per call, not once per row.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
		val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
		val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
		val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
		val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
		val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfReversalOfExpenseId: Int = getColumnIndexOrThrow(_stmt,
				"reversalOfExpenseId")
		val _columnIndexOfReversedByUserId: Int = getColumnIndexOrThrow(_stmt, "reversedByUserId")
		val _columnIndexOfReversedAt: Int = getColumnIndexOrThrow(_stmt, "reversedAt")
		val _columnIndexOfReversalReason: Int = getColumnIndexOrThrow(_stmt, "reversalReason")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _result: MutableList<ExpenseEntity> = mutableListOf()
		// Rows arrive with newest spentAt first, and id descending within equal timestamps.
		while (_stmt.step()) {
			val _item: ExpenseEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpCategoryId: String
			_tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
			val _tmpCategoryName: String
			_tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
			val _tmpAmountMinor: Long
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			val _tmpPaymentMethod: String
			_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			val _tmpDescription: String?
			if (_stmt.isNull(_columnIndexOfDescription)) {
				_tmpDescription = null
			} else {
				_tmpDescription = _stmt.getText(_columnIndexOfDescription)
			}
			val _tmpReference: String?
			if (_stmt.isNull(_columnIndexOfReference)) {
				_tmpReference = null
			} else {
				_tmpReference = _stmt.getText(_columnIndexOfReference)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpSpentAt: Long
			_tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
			val _tmpCreatedByUserId: String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			val _tmpReversalOfExpenseId: String?
			if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
				_tmpReversalOfExpenseId = null
			} else {
				_tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
			}
			val _tmpReversedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
				_tmpReversedByUserId = null
			} else {
				_tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
			}
			val _tmpReversedAt: Long?
			if (_stmt.isNull(_columnIndexOfReversedAt)) {
				_tmpReversedAt = null
			} else {
				_tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
			}
			val _tmpReversalReason: String?
			if (_stmt.isNull(_columnIndexOfReversalReason)) {
				_tmpReversalReason = null
			} else {
				_tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
			}
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			// Named arguments tie each value to its field, so this mapping does not depend on
			// constructor parameter order.
			_item =
					ExpenseEntity(id = _tmpId, businessId = _tmpBusinessId, categoryId =
					_tmpCategoryId, categoryName = _tmpCategoryName, amountMinor = _tmpAmountMinor,
					paymentMethod = _tmpPaymentMethod, description = _tmpDescription, reference =
					_tmpReference, note = _tmpNote, spentAt = _tmpSpentAt, createdByUserId =
					_tmpCreatedByUserId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt,
					syncState = _tmpSyncState, status = _tmpStatus, reversalOfExpenseId =
					_tmpReversalOfExpenseId, reversedByUserId = _tmpReversedByUserId, reversedAt =
					_tmpReversedAt, reversalReason = _tmpReversalReason, branchId = _tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		// Closes the statement even if the loop throws.
		_stmt.close()
	}
}

/**
 * Helper for getOperationalExpenseById. Four placeholders: businessId, expenseId, and businessId
 * twice for the active-branch and default-branch subqueries; there is no view subquery.
 */
@Suppress("ShortMethodBody", "ShortFunctionName", "ShortFunctionParameterNames", "RedundantSuppression", "SpreadOperator", "UNCHECKED_CAST")
private suspend fun getOperationalExpenseById(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	expenseId: String,
): ExpenseEntity? {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		// Position 2 is the expense id, and the rest are the business id.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, expenseId)
		_argIndex = 3
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 4
		_stmt.bindText(_argIndex, businessId)
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
		val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
		val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
		val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
		val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
		val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfReversalOfExpenseId: Int = getColumnIndexOrThrow(_stmt,
				"reversalOfExpenseId")
		val _columnIndexOfReversedByUserId: Int = getColumnIndexOrThrow(_stmt, "reversedByUserId")
		val _columnIndexOfReversedAt: Int = getColumnIndexOrThrow(_stmt, "reversedAt")
		val _columnIndexOfReversalReason: Int = getColumnIndexOrThrow(_stmt, "reversalReason")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		// Single-row read; any row after the first is never stepped to.
		val _result: ExpenseEntity?
		if (_stmt.step()) {
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpCategoryId: String
			_tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
			val _tmpCategoryName: String
			_tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
			val _tmpAmountMinor: Long
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			val _tmpPaymentMethod: String
			_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			val _tmpDescription: String?
			if (_stmt.isNull(_columnIndexOfDescription)) {
				_tmpDescription = null
			} else {
				_tmpDescription = _stmt.getText(_columnIndexOfDescription)
			}
			val _tmpReference: String?
			if (_stmt.isNull(_columnIndexOfReference)) {
				_tmpReference = null
			} else {
				_tmpReference = _stmt.getText(_columnIndexOfReference)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpSpentAt: Long
			_tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
			val _tmpCreatedByUserId: String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			val _tmpReversalOfExpenseId: String?
			if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
				_tmpReversalOfExpenseId = null
			} else {
				_tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
			}
			val _tmpReversedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
				_tmpReversedByUserId = null
			} else {
				_tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
			}
			val _tmpReversedAt: Long?
			if (_stmt.isNull(_columnIndexOfReversedAt)) {
				_tmpReversedAt = null
			} else {
				_tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
			}
			val _tmpReversalReason: String?
			if (_stmt.isNull(_columnIndexOfReversalReason)) {
				_tmpReversalReason = null
			} else {
				_tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
			}
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			_result = ExpenseEntity(id = _tmpId, businessId = _tmpBusinessId, categoryId =
					_tmpCategoryId, categoryName = _tmpCategoryName, amountMinor = _tmpAmountMinor,
					paymentMethod = _tmpPaymentMethod, description = _tmpDescription, reference =
					_tmpReference, note = _tmpNote, spentAt = _tmpSpentAt, createdByUserId =
					_tmpCreatedByUserId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt,
					syncState = _tmpSyncState, status = _tmpStatus, reversalOfExpenseId =
					_tmpReversalOfExpenseId, reversedByUserId = _tmpReversedByUserId, reversedAt =
					_tmpReversedAt, reversalReason = _tmpReversalReason, branchId = _tmpBranchId)
		} else {
			// Null covers an unknown id, another business, or an expense outside the operating
			// branch.
			_result = null
		}
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Helper for searchExpenseCandidates. It binds twelve placeholders: five businessId for the row
 * filter and scope subqueries, five copies of the query for the LIKE clauses, then limit and
 * offset.
 */
@Suppress("ShortMethodBody", "ShortFunctionName", "ShortFunctionParameterNames", "RedundantSuppression", "SpreadOperator", "UNCHECKED_CAST")
private suspend fun searchExpenseCandidates(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	query: String,
	limit: Int,
	offset: Int,
): List<ExpenseEntity> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 3
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 4
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 5
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 6
		// The same query string fills positions 6 to 10: categoryName, description, reference,
		// note and paymentMethod, in the SQL's order.
		_stmt.bindText(_argIndex, query)
		_argIndex = 7
		_stmt.bindText(_argIndex, query)
		_argIndex = 8
		_stmt.bindText(_argIndex, query)
		_argIndex = 9
		_stmt.bindText(_argIndex, query)
		_argIndex = 10
		_stmt.bindText(_argIndex, query)
		_argIndex = 11
		// In SQLite a negative LIMIT means no upper bound, and OFFSET skips that many rows after
		// ordering. For example, limit 20 and offset 40 return the third page of 20.
		_stmt.bindLong(_argIndex, limit.toLong())
		_argIndex = 12
		_stmt.bindLong(_argIndex, offset.toLong())
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
		val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
		val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
		val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
		val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
		val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfReversalOfExpenseId: Int = getColumnIndexOrThrow(_stmt,
				"reversalOfExpenseId")
		val _columnIndexOfReversedByUserId: Int = getColumnIndexOrThrow(_stmt, "reversedByUserId")
		val _columnIndexOfReversedAt: Int = getColumnIndexOrThrow(_stmt, "reversedAt")
		val _columnIndexOfReversalReason: Int = getColumnIndexOrThrow(_stmt, "reversalReason")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _result: MutableList<ExpenseEntity> = mutableListOf()
		// Each matching row is mapped in full. Narrowing the candidates further is left to the
		// caller.
		while (_stmt.step()) {
			val _item: ExpenseEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpCategoryId: String
			_tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
			val _tmpCategoryName: String
			_tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
			val _tmpAmountMinor: Long
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			val _tmpPaymentMethod: String
			_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			val _tmpDescription: String?
			if (_stmt.isNull(_columnIndexOfDescription)) {
				_tmpDescription = null
			} else {
				_tmpDescription = _stmt.getText(_columnIndexOfDescription)
			}
			val _tmpReference: String?
			if (_stmt.isNull(_columnIndexOfReference)) {
				_tmpReference = null
			} else {
				_tmpReference = _stmt.getText(_columnIndexOfReference)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpSpentAt: Long
			_tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
			val _tmpCreatedByUserId: String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			val _tmpReversalOfExpenseId: String?
			if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
				_tmpReversalOfExpenseId = null
			} else {
				_tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
			}
			val _tmpReversedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
				_tmpReversedByUserId = null
			} else {
				_tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
			}
			val _tmpReversedAt: Long?
			if (_stmt.isNull(_columnIndexOfReversedAt)) {
				_tmpReversedAt = null
			} else {
				_tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
			}
			val _tmpReversalReason: String?
			if (_stmt.isNull(_columnIndexOfReversalReason)) {
				_tmpReversalReason = null
			} else {
				_tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
			}
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			_item =
					ExpenseEntity(id = _tmpId, businessId = _tmpBusinessId, categoryId =
					_tmpCategoryId, categoryName = _tmpCategoryName, amountMinor = _tmpAmountMinor,
					paymentMethod = _tmpPaymentMethod, description = _tmpDescription, reference =
					_tmpReference, note = _tmpNote, spentAt = _tmpSpentAt, createdByUserId =
					_tmpCreatedByUserId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt,
					syncState = _tmpSyncState, status = _tmpStatus, reversalOfExpenseId =
					_tmpReversalOfExpenseId, reversedByUserId = _tmpReversedByUserId, reversedAt =
					_tmpReversedAt, reversalReason = _tmpReversalReason, branchId = _tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		// Closed on every exit, including a failed bind.
		_stmt.close()
	}
}

/**
 * Helper for countReversalsForExpense, binding businessId, expenseId and businessId twice for the
 * operating-branch subqueries.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
private suspend fun countReversalsForExpense(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  expenseId: String,
): Int {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, expenseId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    // An aggregate query without GROUP BY returns one row, so this branch is taken.
    if (_stmt.step()) {
      // The count sits in column 0 and is narrowed from Long to Int.
      _result = _stmt.getLong(0).toInt()
    } else {
      // Fallback for a result with no row; zero reversals is reported then.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Helper for activeExpenseBranch. It binds businessId into both subqueries and reads the single
 * scalar result.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
private suspend fun activeExpenseBranch(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): String {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    // The scalar SELECT always produces one row.
    if (_stmt.step()) {
      // COALESCE ends in '', so the value is never NULL and getText is read without an isNull
      // check.
      return _stmt.getText(0)
    } else {
      // Throws IllegalStateException if no row comes back, instead of returning a made-up branch
      // id.
      error("The query result was empty, but expected a single row to return a NON-NULL object of type 'kotlin.String'.")
    }
  } finally {
    // Released whether a value was returned or the error was thrown.
    _stmt.close()
  }
}
