/*
 * Reads and writes stock movement rows in SQLite through Room and derives on-hand stock by summing
 * their quantity deltas. Each overridden method runs its SQL through performSuspending on the
 * RoomDatabase kept in __db. The one write binds an entity through a shared insert adapter inside
 * a transaction. The reads prepare a statement, bind parameters by position, step through the rows
 * and map columns into InventoryMovementEntity, InventoryProductRow or ProductStockRow, closing
 * the statement in a finally block. Every read except getQuantityOnHand counts only movements from
 * one branch, chosen from the branch_context and branches tables by either a "view" rule or an
 * "operational" rule.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.local.model.ProductStockRow

import kotlin.reflect.KClass

/**
 * Implements InventoryMovementDao. The class keeps no mutable state of its own: each call
 * prepares, uses and closes its own statement, and the only fields are the database and the insert
 * adapter. The suppressions cover the unchecked casts, underscore-prefixed local names and
 * redundant projections that appear in this style of code.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
class InventoryMovementDao_Impl(
  __db: RoomDatabase,
) : InventoryMovementDao {
  /**
   * Assigned once in init and never reassigned. Every overridden method passes it to
   * performSuspending, which provides the connection the SQL runs on.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by every insert call. The column list in its SQL and the bind indexes
   * below must stay in the same fifteen-column order, because placeholders are matched only by
   * position.
   */
  private val __insertAdapterOfInventoryMovementEntity: EntityInsertAdapter<InventoryMovementEntity> =
      object : EntityInsertAdapter<InventoryMovementEntity>() {
        // With OR ABORT, a row that breaks a table constraint makes SQLite abort this statement
        // and raise an error that reaches the caller of insert. The existing row is not replaced.
        protected override fun createQuery(): String =
            "INSERT OR ABORT INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Bind indexes start at 1 and follow the column list above. Non-null properties are bound
        // directly. Each nullable property is checked first and bound as SQL NULL when it is null,
        // because bindText and bindLong take only non-null values.
        protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.businessId)
          statement.bindText(3, entity.productId)
          statement.bindText(4, entity.movementType)
          // quantityDelta is stored as a signed double, and every stock figure in this class is
          // SUM(quantityDelta). A movement of +12.0 followed by one of -2.5 gives an on-hand
          // figure of 9.5.
          statement.bindDouble(5, entity.quantityDelta)
          // A null unitCostMinor becomes SQL NULL. Any other value is stored as an integer.
          val _tmpUnitCostMinor: Long? = entity.unitCostMinor
          if (_tmpUnitCostMinor == null) {
            statement.bindNull(6)
          } else {
            statement.bindLong(6, _tmpUnitCostMinor)
          }
          // referenceType and referenceId are bound independently of each other, so either one can
          // be NULL while the other holds text.
          val _tmpReferenceType: String? = entity.referenceType
          if (_tmpReferenceType == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpReferenceType)
          }
          val _tmpReferenceId: String? = entity.referenceId
          if (_tmpReferenceId == null) {
            statement.bindNull(8)
          } else {
            statement.bindText(8, _tmpReferenceId)
          }
          // A null note is stored as SQL NULL, not as empty text, and getById and getForProduct
          // turn it back into null.
          val _tmpNote: String? = entity.note
          if (_tmpNote == null) {
            statement.bindNull(9)
          } else {
            statement.bindText(9, _tmpNote)
          }
          // createdByUserId is optional and follows the same null check as the columns before it.
          val _tmpCreatedByUserId: String? = entity.createdByUserId
          if (_tmpCreatedByUserId == null) {
            statement.bindNull(10)
          } else {
            statement.bindText(10, _tmpCreatedByUserId)
          }
          // occurredAt and createdAt are stored as integers. getForProduct sorts on them,
          // occurredAt first and createdAt second.
          statement.bindLong(11, entity.occurredAt)
          statement.bindLong(12, entity.createdAt)
          // syncState is bound as given, without checking its value.
          statement.bindText(13, entity.syncState)
          // stockBatchId is optional and is stored as NULL when it is absent.
          val _tmpStockBatchId: String? = entity.stockBatchId
          if (_tmpStockBatchId == null) {
            statement.bindNull(14)
          } else {
            statement.bindText(14, _tmpStockBatchId)
          }
          // branchId is required. The branch-filtered reads compare it with the branch they
          // select, so a movement tagged with another branch is missing from those results but
          // still counts in getQuantityOnHand.
          statement.bindText(15, entity.branchId)
        }
      }

  /**
   * Copies the constructor parameter into the field that the methods read.
   */
  init {
    this.__db = __db
  }

  /**
   * The flags passed to performSuspending are read-only false and in-transaction true, so the
   * insert runs as a write inside a transaction. The adapter prepares its INSERT on the given
   * connection, binds the movement and steps it once. Any constraint error propagates out of this
   * suspend call.
   */
  public override suspend fun insert(movement: InventoryMovementEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInventoryMovementEntity.insert(_connection, movement)
  }

  /**
   * Returns the movement with this id only when it passes the view-branch filter in the SQL. It
   * returns null both when no row has the id and when the row belongs to a branch outside the
   * current view.
   */
  public override suspend fun getById(movementId: String): InventoryMovementEntity? {
    // The branch_context and branches subqueries are correlated on m.businessId, so the filter
    // follows the movement's own business and needs no business argument. With no branch_context
    // row, viewScope falls back to 'branch'. Example: if viewScope is 'all', any branch passes. If
    // viewScope is 'branch', viewBranchId is NULL and activeBranchId is 'B2', only rows with
    // branchId 'B2' pass. The trailing literal keeps the COALESCE from producing NULL. trimMargin
    // removes the indentation up to and including each '|'.
    val _sql: String = """
        |
        |        SELECT m.* FROM inventory_movements m
        |        WHERE m.id = ?
        |          AND (
        |            COALESCE((SELECT bc.viewScope FROM branch_context bc WHERE bc.businessId=m.businessId LIMIT 1),'branch')='all'
        |            OR m.branchId = COALESCE(
        |              (SELECT bc.viewBranchId FROM branch_context bc WHERE bc.businessId=m.businessId LIMIT 1),
        |              (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=m.businessId LIMIT 1),
        |              (SELECT b.id FROM branches b WHERE b.businessId=m.businessId AND b.isDefault=1 LIMIT 1),'')
        |          )
        |        LIMIT 1
        |    
        """.trimMargin()
    // Runs read-only and outside a transaction, because the statement is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the statement on every path, including when getColumnIndexOrThrow
      // throws or no row is found.
      try {
        var _argIndex: Int = 1
        // The statement has only one placeholder, the id. The business used by the filter comes
        // from the row itself.
        _stmt.bindText(_argIndex, movementId)
        // Columns are looked up by name because SELECT m.* leaves their order to the table
        // definition. getColumnIndexOrThrow throws if a name is missing from the result, for
        // example after the column is renamed.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfMovementType: Int = getColumnIndexOrThrow(_stmt, "movementType")
        val _columnIndexOfQuantityDelta: Int = getColumnIndexOrThrow(_stmt, "quantityDelta")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // The query has LIMIT 1, so one step is enough. If step returns false, the result is null.
        val _result: InventoryMovementEntity?
        if (_stmt.step()) {
          // Required text columns are read with getText without a null check, so the entity's
          // non-null fields depend on those columns never holding NULL.
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpMovementType: String
          _tmpMovementType = _stmt.getText(_columnIndexOfMovementType)
          val _tmpQuantityDelta: Double
          _tmpQuantityDelta = _stmt.getDouble(_columnIndexOfQuantityDelta)
          // isNull is checked before getLong because SQLite returns 0 when a NULL is read as an
          // integer. Without the check, a missing cost would come back as 0 instead of null.
          val _tmpUnitCostMinor: Long?
          if (_stmt.isNull(_columnIndexOfUnitCostMinor)) {
            _tmpUnitCostMinor = null
          } else {
            _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
          }
          val _tmpReferenceType: String?
          if (_stmt.isNull(_columnIndexOfReferenceType)) {
            _tmpReferenceType = null
          } else {
            _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
          }
          val _tmpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfReferenceId)) {
            _tmpReferenceId = null
          } else {
            _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedByUserId: String?
          if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
            _tmpCreatedByUserId = null
          } else {
            _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          }
          // Timestamps are read back as longs, matching how the insert adapter binds them.
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpStockBatchId: String?
          if (_stmt.isNull(_columnIndexOfStockBatchId)) {
            _tmpStockBatchId = null
          } else {
            _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
          }
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Arguments are passed by position, so their order must match InventoryMovementEntity's
          // constructor: id first and branchId last.
          _result = InventoryMovementEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpMovementType,_tmpQuantityDelta,_tmpUnitCostMinor,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpStockBatchId,_tmpBranchId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every movement of the product that passes the view-branch filter, newest first. The
   * list is empty when nothing matches. Ties on occurredAt are broken by createdAt: with equal
   * occurredAt and createdAt values of 100 and 200, the row with 200 comes first.
   */
  public override suspend fun getForProduct(productId: String): List<InventoryMovementEntity> {
    // Uses the same correlated view-branch filter as getById, evaluated for each movement row,
    // with a product id in place of the movement id.
    val _sql: String = """
        |
        |        SELECT m.* FROM inventory_movements m
        |        WHERE m.productId = ?
        |          AND (
        |            COALESCE((SELECT bc.viewScope FROM branch_context bc WHERE bc.businessId=m.businessId LIMIT 1),'branch')='all'
        |            OR m.branchId = COALESCE(
        |              (SELECT bc.viewBranchId FROM branch_context bc WHERE bc.businessId=m.businessId LIMIT 1),
        |              (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=m.businessId LIMIT 1),
        |              (SELECT b.id FROM branches b WHERE b.businessId=m.businessId AND b.isDefault=1 LIMIT 1),'')
        |          )
        |        ORDER BY m.occurredAt DESC, m.createdAt DESC
        |    
        """.trimMargin()
    // Read-only and not in a transaction, like the other reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is m.productId.
        _stmt.bindText(_argIndex, productId)
        // Columns are resolved by name once, before the loop, and the same indexes are reused for
        // every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfMovementType: Int = getColumnIndexOrThrow(_stmt, "movementType")
        val _columnIndexOfQuantityDelta: Int = getColumnIndexOrThrow(_stmt, "quantityDelta")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // The list starts empty and stays empty if step never returns true.
        val _result: MutableList<InventoryMovementEntity> = mutableListOf<InventoryMovementEntity>()
        // Each true step is one row. The loop ends when step returns false after the last row.
        while (_stmt.step()) {
          val _item: InventoryMovementEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpMovementType: String
          _tmpMovementType = _stmt.getText(_columnIndexOfMovementType)
          val _tmpQuantityDelta: Double
          _tmpQuantityDelta = _stmt.getDouble(_columnIndexOfQuantityDelta)
          val _tmpUnitCostMinor: Long?
          if (_stmt.isNull(_columnIndexOfUnitCostMinor)) {
            _tmpUnitCostMinor = null
          } else {
            _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
          }
          val _tmpReferenceType: String?
          if (_stmt.isNull(_columnIndexOfReferenceType)) {
            _tmpReferenceType = null
          } else {
            _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
          }
          val _tmpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfReferenceId)) {
            _tmpReferenceId = null
          } else {
            _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedByUserId: String?
          if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
            _tmpCreatedByUserId = null
          } else {
            _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          }
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpStockBatchId: String?
          if (_stmt.isNull(_columnIndexOfStockBatchId)) {
            _tmpStockBatchId = null
          } else {
            _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
          }
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Builds the entity with positional arguments in the same order as getById.
          _item = InventoryMovementEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpMovementType,_tmpQuantityDelta,_tmpUnitCostMinor,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpStockBatchId,_tmpBranchId)
          // Rows are added in the order SQLite returns them, which follows the ORDER BY.
          _result.add(_item)
        }
        // The finished list is the value of the lambda, and performSuspending returns it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums quantityDelta over all movements with this product id, with no business or branch filter.
   * Movements +10, -3 and -2 give 5.0. With no movements, SUM is NULL and COALESCE turns it into
   * 0.0.
   */
  public override suspend fun getQuantityOnHand(productId: String): Double {
    // The single placeholder is the product id.
    val _sql: String = "SELECT COALESCE(SUM(quantityDelta),0.0) FROM inventory_movements WHERE productId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        val _result: Double
        // An aggregate with no GROUP BY returns one row even when no movements match, so step
        // returns true. The else branch only sets the 0.0 fallback.
        if (_stmt.step()) {
          val _tmp: Double
          // The result column has no alias and is read by position 0.
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums the product's movements for this business in the operational branch only, ignoring
   * viewScope and viewBranchId. The branch is activeBranchId from branch_context, or the
   * business's default branch when that is NULL or missing. With no matching movements the result
   * is 0.0.
   */
  public override suspend fun getOperationalQuantityOnHand(businessId: String, productId: String): Double {
    // The placeholders in order are m.businessId, m.productId, the branch_context businessId and
    // the branches businessId. The branch subqueries use a bound business id instead of being
    // correlated to the row.
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(m.quantityDelta),0.0)
        |        FROM inventory_movements m
        |        WHERE m.businessId=? AND m.productId=?
        |          AND m.branchId = COALESCE(
        |            (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |            (SELECT b.id FROM branches b WHERE b.businessId=? AND b.isDefault=1 LIMIT 1),'')
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // businessId is bound three times, to positions 1, 3 and 4. productId fills position 2.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        val _result: Double
        // This aggregate also has no GROUP BY, so it returns a single row. The 0.0 else branch
        // only mirrors getQuantityOnHand.
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns activeBranchId from branch_context for the business, else the id of its default
   * branch, else the literal fallback. This is the branch that the operational queries below
   * count, so a movement inserted with this branchId shows up in getOperationalQuantityOnHand,
   * getOperationalInventoryProducts and getInventoryProduct.
   */
  public override suspend fun getOperationalBranchId(businessId: String): String {
    // The same businessId fills both placeholders, the branch_context lookup and the
    // default-branch lookup.
    val _sql: String = "SELECT COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        val _result: String
        // A SELECT with no FROM returns exactly one row. The COALESCE ends in a literal, so
        // getText is never given a NULL here.
        if (_stmt.step()) {
          val _tmp: String
          _tmp = _stmt.getText(0)
          _result = _tmp
        } else {
          // If step finds no row, error throws an IllegalStateException carrying this message.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'kotlin.String'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one row per product of the business, each paired with a stock sum filtered by the
   * view-branch rule, sorted by name ignoring case. Inactive products are included only when
   * includeArchived is true.
   */
  public override suspend fun getInventoryProducts(businessId: String, includeArchived: Boolean): List<InventoryProductRow> {
    // The branch filter sits in the LEFT JOIN's ON clause rather than in WHERE. A product with no
    // movements in the chosen branch therefore still appears, with SUM NULL turned into 0.0.
    // Moving the filter into WHERE would drop such products. (p.isActive=1 OR ?=1) keeps every
    // product when the last argument is 1 and only active ones when it is 0. COLLATE NOCASE sorts
    // "apple" before "Banana".
    val _sql: String = """
        |
        |        SELECT p.*, COALESCE(SUM(m.quantityDelta),0.0) AS quantityOnHand
        |        FROM products p
        |        LEFT JOIN inventory_movements m ON m.productId=p.id
        |          AND (
        |            COALESCE((SELECT bc.viewScope FROM branch_context bc WHERE bc.businessId=? LIMIT 1),'branch')='all'
        |            OR m.branchId = COALESCE(
        |              (SELECT bc.viewBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |              (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |              (SELECT b.id FROM branches b WHERE b.businessId=? AND b.isDefault=1 LIMIT 1),'')
        |          )
        |        WHERE p.businessId=? AND (p.isActive=1 OR ?=1)
        |        GROUP BY p.id
        |        ORDER BY p.name COLLATE NOCASE
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The placeholders in order are viewScope, viewBranchId, activeBranchId, default branch,
        // p.businessId and includeArchived. Unlike getById, these subqueries take the business
        // from a parameter, so the same businessId is bound five times.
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
        // SQLite has no boolean type, so includeArchived is bound as 1 or 0 to compare with ?=1.
        val _tmp: Int = if (includeArchived) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // p.* supplies the product columns and the alias quantityOnHand supplies the sum. Both are
        // resolved by name, and a missing name throws.
        val _columnIndexOfIdCol: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessIdCol: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSkuCol: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfBarcodeCol: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfNameCol: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategoryNameCol: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfUnitNameCol: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfCostPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "costPriceMinor")
        val _columnIndexOfRetailPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "retailPriceMinor")
        val _columnIndexOfWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "wholesalePriceMinor")
        val _columnIndexOfWholesaleEnabledCol: Int = getColumnIndexOrThrow(_stmt, "wholesaleEnabled")
        val _columnIndexOfLowStockThresholdCol: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfLowStockUsesDefaultCol: Int = getColumnIndexOrThrow(_stmt, "lowStockUsesDefault")
        val _columnIndexOfTrackStockCol: Int = getColumnIndexOrThrow(_stmt, "trackStock")
        val _columnIndexOfIsActiveCol: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAtCol: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAtCol: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncStateCol: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfExpiryAtCol: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
        val _columnIndexOfPackQuantityCol: Int = getColumnIndexOrThrow(_stmt, "packQuantity")
        val _columnIndexOfPackPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "packPriceMinor")
        val _columnIndexOfBoxQuantityCol: Int = getColumnIndexOrThrow(_stmt, "boxQuantity")
        val _columnIndexOfBoxPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "boxPriceMinor")
        val _columnIndexOfDefaultSaleUnitCol: Int = getColumnIndexOrThrow(_stmt, "defaultSaleUnit")
        val _columnIndexOfPackWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "packWholesalePriceMinor")
        val _columnIndexOfBoxWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "boxWholesalePriceMinor")
        val _columnIndexOfPacksPerBoxCol: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
        val _columnIndexOfUnitPricingConfigJsonCol: Int = getColumnIndexOrThrow(_stmt, "unitPricingConfigJson")
        val _columnIndexOfQuantityOnHand: Int = getColumnIndexOrThrow(_stmt, "quantityOnHand")
        // A business with no products gives an empty list, because the LEFT JOIN keeps rows only
        // for products that exist.
        val _result: MutableList<InventoryProductRow> = mutableListOf<InventoryProductRow>()
        while (_stmt.step()) {
          val _item: InventoryProductRow
          val _tmpProduct: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfIdCol)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessIdCol)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSkuCol)
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcodeCol)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcodeCol)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfNameCol)
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryNameCol)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryNameCol)
          }
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitNameCol)
          val _tmpCostPriceMinor: Long
          _tmpCostPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinorCol)
          val _tmpRetailPriceMinor: Long
          _tmpRetailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinorCol)
          val _tmpWholesalePriceMinor: Long?
          if (_stmt.isNull(_columnIndexOfWholesalePriceMinorCol)) {
            _tmpWholesalePriceMinor = null
          } else {
            _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinorCol)
          }
          val _tmpWholesaleEnabled: Boolean
          // Integer flag columns become Booleans by comparing with zero, so a stored 1 or 2 reads
          // as true and 0 reads as false.
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfWholesaleEnabledCol).toInt()
          _tmpWholesaleEnabled = _tmp_1 != 0
          val _tmpLowStockThreshold: Double
          // lowStockThreshold is read as a double, matching the double quantities it is compared
          // with in getLowStockProducts.
          _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThresholdCol)
          val _tmpLowStockUsesDefault: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfLowStockUsesDefaultCol).toInt()
          _tmpLowStockUsesDefault = _tmp_2 != 0
          val _tmpTrackStock: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfTrackStockCol).toInt()
          _tmpTrackStock = _tmp_3 != 0
          val _tmpIsActive: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsActiveCol).toInt()
          _tmpIsActive = _tmp_4 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAtCol)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAtCol)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncStateCol)
          // expiryAt is the one optional timestamp and is checked for NULL before getLong.
          val _tmpExpiryAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiryAtCol)) {
            _tmpExpiryAt = null
          } else {
            _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAtCol)
          }
          val _tmpPackQuantity: Double
          _tmpPackQuantity = _stmt.getDouble(_columnIndexOfPackQuantityCol)
          val _tmpPackPriceMinor: Long
          _tmpPackPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinorCol)
          val _tmpBoxQuantity: Double
          _tmpBoxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantityCol)
          val _tmpBoxPriceMinor: Long
          _tmpBoxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinorCol)
          val _tmpDefaultSaleUnit: String
          _tmpDefaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnitCol)
          val _tmpPackWholesalePriceMinor: Long
          _tmpPackWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinorCol)
          val _tmpBoxWholesalePriceMinor: Long
          _tmpBoxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinorCol)
          val _tmpPacksPerBox: Double
          _tmpPacksPerBox = _stmt.getDouble(_columnIndexOfPacksPerBoxCol)
          val _tmpUnitPricingConfigJson: String
          _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJsonCol)
          // ProductEntity takes 28 positional arguments in the order of its constructor. Adding or
          // reordering a product column means changing this call and the index lookups above.
          _tmpProduct = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
          val _tmpQuantityOnHand: Double
          // quantityOnHand is the COALESCE result, so it is never NULL and can be read with
          // getDouble directly.
          _tmpQuantityOnHand = _stmt.getDouble(_columnIndexOfQuantityOnHand)
          // Pairs each product with its branch-filtered stock sum.
          _item = InventoryProductRow(_tmpProduct,_tmpQuantityOnHand)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns active products of the business with stock summed only in the operational branch
   * (activeBranchId, else the default branch), sorted by name ignoring case. viewScope and
   * viewBranchId have no effect on this result.
   */
  public override suspend fun getOperationalInventoryProducts(businessId: String): List<InventoryProductRow> {
    // As in getInventoryProducts, the branch test is in the ON clause, so active products with no
    // movements in that branch appear with 0.0.
    val _sql: String = """
        |
        |        SELECT p.*, COALESCE(SUM(m.quantityDelta),0.0) AS quantityOnHand
        |        FROM products p
        |        LEFT JOIN inventory_movements m ON m.productId=p.id
        |          AND m.branchId = COALESCE(
        |            (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |            (SELECT b.id FROM branches b WHERE b.businessId=? AND b.isDefault=1 LIMIT 1),'')
        |        WHERE p.businessId=? AND p.isActive=1
        |        GROUP BY p.id
        |        ORDER BY p.name COLLATE NOCASE
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The placeholders in order are the branch_context businessId, the branches businessId and
        // p.businessId, so the same value is bound three times.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        // The same name-based column lookup as getInventoryProducts. Each product row also carries
        // the quantityOnHand column.
        val _columnIndexOfIdCol: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessIdCol: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSkuCol: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfBarcodeCol: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfNameCol: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategoryNameCol: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfUnitNameCol: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfCostPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "costPriceMinor")
        val _columnIndexOfRetailPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "retailPriceMinor")
        val _columnIndexOfWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "wholesalePriceMinor")
        val _columnIndexOfWholesaleEnabledCol: Int = getColumnIndexOrThrow(_stmt, "wholesaleEnabled")
        val _columnIndexOfLowStockThresholdCol: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfLowStockUsesDefaultCol: Int = getColumnIndexOrThrow(_stmt, "lowStockUsesDefault")
        val _columnIndexOfTrackStockCol: Int = getColumnIndexOrThrow(_stmt, "trackStock")
        val _columnIndexOfIsActiveCol: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAtCol: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAtCol: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncStateCol: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfExpiryAtCol: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
        val _columnIndexOfPackQuantityCol: Int = getColumnIndexOrThrow(_stmt, "packQuantity")
        val _columnIndexOfPackPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "packPriceMinor")
        val _columnIndexOfBoxQuantityCol: Int = getColumnIndexOrThrow(_stmt, "boxQuantity")
        val _columnIndexOfBoxPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "boxPriceMinor")
        val _columnIndexOfDefaultSaleUnitCol: Int = getColumnIndexOrThrow(_stmt, "defaultSaleUnit")
        val _columnIndexOfPackWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "packWholesalePriceMinor")
        val _columnIndexOfBoxWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "boxWholesalePriceMinor")
        val _columnIndexOfPacksPerBoxCol: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
        val _columnIndexOfUnitPricingConfigJsonCol: Int = getColumnIndexOrThrow(_stmt, "unitPricingConfigJson")
        val _columnIndexOfQuantityOnHand: Int = getColumnIndexOrThrow(_stmt, "quantityOnHand")
        val _result: MutableList<InventoryProductRow> = mutableListOf<InventoryProductRow>()
        while (_stmt.step()) {
          val _item: InventoryProductRow
          val _tmpProduct: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfIdCol)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessIdCol)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSkuCol)
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcodeCol)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcodeCol)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfNameCol)
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryNameCol)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryNameCol)
          }
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitNameCol)
          val _tmpCostPriceMinor: Long
          _tmpCostPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinorCol)
          val _tmpRetailPriceMinor: Long
          _tmpRetailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinorCol)
          val _tmpWholesalePriceMinor: Long?
          if (_stmt.isNull(_columnIndexOfWholesalePriceMinorCol)) {
            _tmpWholesalePriceMinor = null
          } else {
            _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinorCol)
          }
          val _tmpWholesaleEnabled: Boolean
          // The flag conversion treats any nonzero value as true, as in getInventoryProducts.
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabledCol).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThresholdCol)
          val _tmpLowStockUsesDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLowStockUsesDefaultCol).toInt()
          _tmpLowStockUsesDefault = _tmp_1 != 0
          val _tmpTrackStock: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfTrackStockCol).toInt()
          _tmpTrackStock = _tmp_2 != 0
          val _tmpIsActive: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsActiveCol).toInt()
          _tmpIsActive = _tmp_3 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAtCol)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAtCol)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncStateCol)
          val _tmpExpiryAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiryAtCol)) {
            _tmpExpiryAt = null
          } else {
            _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAtCol)
          }
          val _tmpPackQuantity: Double
          _tmpPackQuantity = _stmt.getDouble(_columnIndexOfPackQuantityCol)
          val _tmpPackPriceMinor: Long
          _tmpPackPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinorCol)
          val _tmpBoxQuantity: Double
          _tmpBoxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantityCol)
          val _tmpBoxPriceMinor: Long
          _tmpBoxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinorCol)
          val _tmpDefaultSaleUnit: String
          _tmpDefaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnitCol)
          val _tmpPackWholesalePriceMinor: Long
          _tmpPackWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinorCol)
          val _tmpBoxWholesalePriceMinor: Long
          _tmpBoxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinorCol)
          val _tmpPacksPerBox: Double
          _tmpPacksPerBox = _stmt.getDouble(_columnIndexOfPacksPerBoxCol)
          val _tmpUnitPricingConfigJson: String
          _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJsonCol)
          // The same 28-argument positional ProductEntity construction as the other product reads.
          _tmpProduct = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
          val _tmpQuantityOnHand: Double
          _tmpQuantityOnHand = _stmt.getDouble(_columnIndexOfQuantityOnHand)
          // Stock here counts only the operational branch, which is the same branch
          // getOperationalBranchId returns.
          _item = InventoryProductRow(_tmpProduct,_tmpQuantityOnHand)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one active product of the business with its stock in the operational branch. It
   * returns null when the id does not exist, the product is inactive, or the product belongs to
   * another business.
   */
  public override suspend fun getInventoryProduct(businessId: String, productId: String): InventoryProductRow? {
    // GROUP BY p.id with LIMIT 1 yields at most one row. The LEFT JOIN still returns the product
    // with 0.0 when it has no movements in that branch.
    val _sql: String = """
        |
        |        SELECT p.*, COALESCE(SUM(m.quantityDelta),0.0) AS quantityOnHand
        |        FROM products p
        |        LEFT JOIN inventory_movements m ON m.productId=p.id
        |          AND m.branchId = COALESCE(
        |            (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |            (SELECT b.id FROM branches b WHERE b.businessId=? AND b.isDefault=1 LIMIT 1),'')
        |        WHERE p.businessId=? AND p.id=? AND p.isActive=1
        |        GROUP BY p.id LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 1 to 3 take businessId (branch_context, branches and p.businessId), and
        // position 4 takes productId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, productId)
        val _columnIndexOfIdCol: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessIdCol: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSkuCol: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfBarcodeCol: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfNameCol: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategoryNameCol: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfUnitNameCol: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfCostPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "costPriceMinor")
        val _columnIndexOfRetailPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "retailPriceMinor")
        val _columnIndexOfWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "wholesalePriceMinor")
        val _columnIndexOfWholesaleEnabledCol: Int = getColumnIndexOrThrow(_stmt, "wholesaleEnabled")
        val _columnIndexOfLowStockThresholdCol: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfLowStockUsesDefaultCol: Int = getColumnIndexOrThrow(_stmt, "lowStockUsesDefault")
        val _columnIndexOfTrackStockCol: Int = getColumnIndexOrThrow(_stmt, "trackStock")
        val _columnIndexOfIsActiveCol: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAtCol: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAtCol: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncStateCol: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfExpiryAtCol: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
        val _columnIndexOfPackQuantityCol: Int = getColumnIndexOrThrow(_stmt, "packQuantity")
        val _columnIndexOfPackPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "packPriceMinor")
        val _columnIndexOfBoxQuantityCol: Int = getColumnIndexOrThrow(_stmt, "boxQuantity")
        val _columnIndexOfBoxPriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "boxPriceMinor")
        val _columnIndexOfDefaultSaleUnitCol: Int = getColumnIndexOrThrow(_stmt, "defaultSaleUnit")
        val _columnIndexOfPackWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "packWholesalePriceMinor")
        val _columnIndexOfBoxWholesalePriceMinorCol: Int = getColumnIndexOrThrow(_stmt, "boxWholesalePriceMinor")
        val _columnIndexOfPacksPerBoxCol: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
        val _columnIndexOfUnitPricingConfigJsonCol: Int = getColumnIndexOrThrow(_stmt, "unitPricingConfigJson")
        val _columnIndexOfQuantityOnHand: Int = getColumnIndexOrThrow(_stmt, "quantityOnHand")
        val _result: InventoryProductRow?
        if (_stmt.step()) {
          val _tmpProduct: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfIdCol)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessIdCol)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSkuCol)
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcodeCol)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcodeCol)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfNameCol)
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryNameCol)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryNameCol)
          }
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitNameCol)
          val _tmpCostPriceMinor: Long
          _tmpCostPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinorCol)
          val _tmpRetailPriceMinor: Long
          _tmpRetailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinorCol)
          val _tmpWholesalePriceMinor: Long?
          if (_stmt.isNull(_columnIndexOfWholesalePriceMinorCol)) {
            _tmpWholesalePriceMinor = null
          } else {
            _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinorCol)
          }
          val _tmpWholesaleEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabledCol).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThresholdCol)
          val _tmpLowStockUsesDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLowStockUsesDefaultCol).toInt()
          _tmpLowStockUsesDefault = _tmp_1 != 0
          val _tmpTrackStock: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfTrackStockCol).toInt()
          _tmpTrackStock = _tmp_2 != 0
          val _tmpIsActive: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsActiveCol).toInt()
          _tmpIsActive = _tmp_3 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAtCol)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAtCol)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncStateCol)
          val _tmpExpiryAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiryAtCol)) {
            _tmpExpiryAt = null
          } else {
            _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAtCol)
          }
          val _tmpPackQuantity: Double
          _tmpPackQuantity = _stmt.getDouble(_columnIndexOfPackQuantityCol)
          val _tmpPackPriceMinor: Long
          _tmpPackPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinorCol)
          val _tmpBoxQuantity: Double
          _tmpBoxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantityCol)
          val _tmpBoxPriceMinor: Long
          _tmpBoxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinorCol)
          val _tmpDefaultSaleUnit: String
          _tmpDefaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnitCol)
          val _tmpPackWholesalePriceMinor: Long
          _tmpPackWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinorCol)
          val _tmpBoxWholesalePriceMinor: Long
          _tmpBoxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinorCol)
          val _tmpPacksPerBox: Double
          _tmpPacksPerBox = _stmt.getDouble(_columnIndexOfPacksPerBoxCol)
          val _tmpUnitPricingConfigJson: String
          _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJsonCol)
          // Builds the product from the single row the same way the list queries do.
          _tmpProduct = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
          val _tmpQuantityOnHand: Double
          _tmpQuantityOnHand = _stmt.getDouble(_columnIndexOfQuantityOnHand)
          // Pairs the product with its operational-branch sum.
          _result = InventoryProductRow(_tmpProduct,_tmpQuantityOnHand)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a summary row for each active, stock-tracked product of the business, with stock
   * summed under the view-branch rule, sorted by name ignoring case. Products with trackStock 0
   * are left out even if they have movements.
   */
  public override suspend fun getProductStock(businessId: String): List<ProductStockRow> {
    // Only six aliased columns are selected, and every one is listed in GROUP BY. The branch
    // filter is in the ON clause, so a tracked product with no movements in scope appears with
    // quantityOnHand 0.0.
    val _sql: String = """
        |
        |        SELECT p.id AS productId,p.name AS productName,p.sku AS sku,p.barcode AS barcode,
        |               COALESCE(SUM(m.quantityDelta),0.0) AS quantityOnHand,p.lowStockThreshold AS lowStockThreshold
        |        FROM products p
        |        LEFT JOIN inventory_movements m ON m.productId=p.id
        |          AND (
        |            COALESCE((SELECT bc.viewScope FROM branch_context bc WHERE bc.businessId=? LIMIT 1),'branch')='all'
        |            OR m.branchId = COALESCE(
        |              (SELECT bc.viewBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |              (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |              (SELECT b.id FROM branches b WHERE b.businessId=? AND b.isDefault=1 LIMIT 1),'')
        |          )
        |        WHERE p.businessId=? AND p.isActive=1 AND p.trackStock=1
        |        GROUP BY p.id,p.name,p.sku,p.barcode,p.lowStockThreshold
        |        ORDER BY p.name COLLATE NOCASE
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The placeholders in order are viewScope, viewBranchId, activeBranchId, default branch
        // and p.businessId, all bound to businessId.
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
        // The indexes are fixed at 0 to 5 because the SELECT lists its columns explicitly in this
        // order. Reordering or inserting a column in the SELECT would shift the mapping without
        // any error.
        val _columnIndexOfProductId: Int = 0
        val _columnIndexOfProductName: Int = 1
        val _columnIndexOfSku: Int = 2
        val _columnIndexOfBarcode: Int = 3
        val _columnIndexOfQuantityOnHand: Int = 4
        val _columnIndexOfLowStockThreshold: Int = 5
        // The list is empty when the business has no active, tracked products.
        val _result: MutableList<ProductStockRow> = mutableListOf<ProductStockRow>()
        while (_stmt.step()) {
          val _item: ProductStockRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          // barcode is the only nullable column in this projection.
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpQuantityOnHand: Double
          _tmpQuantityOnHand = _stmt.getDouble(_columnIndexOfQuantityOnHand)
          val _tmpLowStockThreshold: Double
          _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold)
          // Arguments follow ProductStockRow's constructor order: id, name, sku, barcode, quantity
          // and threshold.
          _item = ProductStockRow(_tmpProductId,_tmpProductName,_tmpSku,_tmpBarcode,_tmpQuantityOnHand,_tmpLowStockThreshold)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like getProductStock but keeps only products whose summed stock is above zero and at or
   * below their own threshold, lowest stock first and then by name. With a threshold of 5, sums of
   * 3 or 5 are kept, while 0, -1 and 6 are dropped.
   */
  public override suspend fun getLowStockProducts(businessId: String): List<ProductStockRow> {
    // HAVING repeats the COALESCE sum instead of using the alias. The strict >0.0 excludes
    // products with no movements in scope, because their sum becomes 0.0. ORDER BY quantityOnHand
    // ASC puts 1.0 before 4.0.
    val _sql: String = """
        |
        |        SELECT p.id AS productId,p.name AS productName,p.sku AS sku,p.barcode AS barcode,
        |               COALESCE(SUM(m.quantityDelta),0.0) AS quantityOnHand,p.lowStockThreshold AS lowStockThreshold
        |        FROM products p
        |        LEFT JOIN inventory_movements m ON m.productId=p.id
        |          AND (
        |            COALESCE((SELECT bc.viewScope FROM branch_context bc WHERE bc.businessId=? LIMIT 1),'branch')='all'
        |            OR m.branchId = COALESCE(
        |              (SELECT bc.viewBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |              (SELECT bc.activeBranchId FROM branch_context bc WHERE bc.businessId=? LIMIT 1),
        |              (SELECT b.id FROM branches b WHERE b.businessId=? AND b.isDefault=1 LIMIT 1),'')
        |          )
        |        WHERE p.businessId=? AND p.isActive=1 AND p.trackStock=1
        |        GROUP BY p.id,p.name,p.sku,p.barcode,p.lowStockThreshold
        |        HAVING COALESCE(SUM(m.quantityDelta),0.0)>0.0 AND COALESCE(SUM(m.quantityDelta),0.0)<=p.lowStockThreshold
        |        ORDER BY quantityOnHand ASC,p.name COLLATE NOCASE
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The binding order and values are the same as in getProductStock: four branch subqueries,
        // then p.businessId.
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
        // Fixed positional indexes that depend on the SELECT column order, as in getProductStock.
        val _columnIndexOfProductId: Int = 0
        val _columnIndexOfProductName: Int = 1
        val _columnIndexOfSku: Int = 2
        val _columnIndexOfBarcode: Int = 3
        val _columnIndexOfQuantityOnHand: Int = 4
        val _columnIndexOfLowStockThreshold: Int = 5
        val _result: MutableList<ProductStockRow> = mutableListOf<ProductStockRow>()
        while (_stmt.step()) {
          val _item: ProductStockRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpQuantityOnHand: Double
          // The quantity read here has already passed the HAVING range, so it is above 0.0 and no
          // higher than the threshold on the same row.
          _tmpQuantityOnHand = _stmt.getDouble(_columnIndexOfQuantityOnHand)
          val _tmpLowStockThreshold: Double
          _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold)
          // Builds the same ProductStockRow shape as getProductStock, so callers can handle both
          // lists alike.
          _item = ProductStockRow(_tmpProductId,_tmpProductName,_tmpSku,_tmpBarcode,_tmpQuantityOnHand,_tmpLowStockThreshold)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both lists are empty, which tells Room that none of these queries needs a type converter for a
   * column or a return type.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
