/*
 * Reads sales, sale items, sale payments and per-sale history summaries; nothing here writes. Each
 * public method keeps its SQL in a local string and takes a read-only connection through
 * performSuspending. It then maps rows in its own lambda or passes the connection to a private
 * top-level helper, which binds the ? values by position, builds entities and closes the
 * statement. Most queries keep one business's rows within the current branch view, worked out in
 * SQL from branch_context with the default branch as fallback. getById and the per-sale item and
 * payment lookups match by id alone.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.model.SaleHistoryRow
import kotlin.reflect.KClass

/**
 * The only state is the database handle passed in. Results are not cached, so every call runs its
 * query again.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SaleDao_Impl(
  __db: RoomDatabase,
) : SaleDao {
  /**
   * Every method passes this handle to performSuspending with true, false, which asks for a
   * read-only connection and no explicit transaction.
   */
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  /**
   * One row per sale in the current branch view. Payment, item and return figures come from
   * correlated subqueries, so a sale with no items or payments still appears with empty text and
   * zero totals. Only COMPLETED non-cancel returns count as returned; CANCEL returns are counted
   * apart, as effectiveSaleStatus expects.
   */
  public override suspend fun getHistoryRows(businessId: String, limit: Int): List<SaleHistoryRow> {
    // Every figure comes from a correlated subquery evaluated for each sale row. customerName also
    // requires the customer to share the sale's business, so a customerId pointing at another
    // business's customer gives NULL. paymentReferences drops NULL, empty and all-space references
    // through TRIM and COALESCE: references 'A1', '  ' and NULL give 'A1'. itemCount sums
    // quantities, so lines of 2 and 0.5 give 2.5. No ORDER BY is set inside any GROUP_CONCAT.
    val _sql: String = """
        |SELECT s.id AS saleId, s.saleNumber, s.totalMinor, s.paymentMethod,
        |       COALESCE((SELECT GROUP_CONCAT(p.paymentMethod, ', ') FROM sale_payments p WHERE p.saleId = s.id), '') AS paymentMethods,
        |       s.status AS storedStatus, s.completedAt, s.customerId,
        |       (SELECT c.name FROM customers c WHERE c.id = s.customerId AND c.businessId = s.businessId LIMIT 1) AS customerName,
        |       (SELECT u.displayName FROM users u WHERE u.id = s.cashierUserId LIMIT 1) AS cashierName,
        |       COALESCE((SELECT GROUP_CONCAT(i.productName, ', ') FROM sale_items i WHERE i.saleId = s.id), '') AS itemNames,
        |       COALESCE((SELECT GROUP_CONCAT(i.sku, ', ') FROM sale_items i WHERE i.saleId = s.id), '') AS itemSkus,
        |       COALESCE((SELECT SUM(i.quantity) FROM sale_items i WHERE i.saleId = s.id), 0.0) AS itemCount,
        |       COALESCE((SELECT GROUP_CONCAT(p.referenceNumber, ', ') FROM sale_payments p WHERE p.saleId = s.id AND TRIM(COALESCE(p.referenceNumber, '')) <> ''), '') AS paymentReferences,
        |       COALESCE((SELECT SUM(r.refundAmountMinor) FROM sale_returns r WHERE r.saleId = s.id AND r.businessId = s.businessId AND r.returnType <> 'CANCEL' AND UPPER(r.financialStatus) = 'COMPLETED'), 0) AS returnedMinor,
        |       (SELECT COUNT(*) FROM sale_returns r WHERE r.saleId = s.id AND r.businessId = s.businessId AND r.returnType = 'CANCEL') AS cancelCount,
        |       COALESCE((SELECT SUM(ri.quantity) FROM sale_return_items ri INNER JOIN sale_returns r ON r.id = ri.returnId WHERE ri.saleId = s.id AND r.businessId = s.businessId AND r.returnType <> 'CANCEL' AND UPPER(r.financialStatus) = 'COMPLETED'), 0.0) AS returnedQuantity,
        |       (SELECT COUNT(*) FROM sale_returns r WHERE r.saleId = s.id AND r.businessId = s.businessId AND r.returnType <> 'CANCEL' AND UPPER(r.financialStatus) = 'COMPLETED') AS returnCount
        |FROM sales s
        |WHERE s.businessId = ?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY s.saleNumber DESC
        |LIMIT ?
        """.trimMargin()
    // The helper binds businessId to positions 1 to 5 and limit to position 6. ORDER BY and LIMIT
    // apply after the branch filter, so a limit of 50 returns the 50 highest sale numbers visible
    // in the current view, not across the whole business.
    return performSuspending(__db, true, false) { _connection ->
      getHistoryRows(_connection, _sql, businessId, limit)
    }
  }

  /**
   * Sales completed in the half-open range [startInclusive, endExclusive) within the current
   * branch view, newest first.
   */
  public override suspend fun getSalesInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SaleEntity> {
    // The branch filter works like this. If branch_context has viewScope 'all', every branch
    // passes; a missing row or a NULL scope counts as 'branch'. Otherwise branchId must equal the
    // first non-null of viewBranchId, activeBranchId, the default branch id, then ''. Example:
    // viewScope 'branch', viewBranchId NULL and activeBranchId 'b1' keep only sales with branchId
    // 'b1'. With none of the three set, only rows whose branchId is '' pass.
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND completedAt >= ? AND completedAt < ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY completedAt DESC"
    // The range is half-open. With startInclusive 1000 and endExclusive 2000, a sale completed at
    // 1000 is included and one completed at 2000 is left for the next range, so back-to-back
    // ranges never count a sale twice.
    return performSuspending(__db, true, false) { _connection ->
      querySalesInRange(_connection, _sql, businessId, startInclusive, endExclusive)
    }
  }

  /**
   * Items of the sales getSalesInRange returns for the same range: the range and the branch view
   * are applied to the parent sale.
   */
  public override suspend fun getSaleItemsInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SaleItemEntity> {
    // The item's own businessId is checked, while the completedAt range and the branch view are
    // read from the parent sale through the join on saleId. An item whose sale row is missing is
    // dropped by the INNER JOIN. No ORDER BY is given.
    val _sql: String =
        "SELECT i.* FROM sale_items i INNER JOIN sales s ON s.id = i.saleId WHERE i.businessId = ? AND s.completedAt >= ? AND s.completedAt < ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))"
    // querySaleItemsInRange binds the same seven values in the same order as querySalesInRange, so
    // both SQL strings must keep their ? in matching positions.
    return performSuspending(__db, true, false) { _connection ->
      querySaleItemsInRange(_connection, _sql, businessId, startInclusive, endExclusive)
    }
  }

  public override suspend fun getPaymentsInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SalePaymentEntity> {
    // The range and the branch view are applied to sales through the IN subquery, while businessId
    // is checked on the payment row itself. Results are ordered by the payment's own createdAt,
    // oldest first, not by the sale's completedAt.
    val _sql: String =
        "SELECT * FROM sale_payments WHERE businessId = ? AND saleId IN (SELECT id FROM sales WHERE completedAt >= ? AND completedAt < ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))) ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Position 1 is the payment's businessId, and positions 2 and 3 are the completedAt bounds
        // inside the IN subquery. Positions 4 to 7 feed the viewScope, viewBranchId,
        // activeBranchId and default-branch lookups.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 7
        _stmt.bindText(_argIndex, businessId)
        // The eight names are looked up once before stepping and reused for every row. If the
        // payment result lacks any of them, the call throws even when the range is empty.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<SalePaymentEntity> = mutableListOf()
        // Each step returns the next payment in createdAt order. The loop ends when the rows run
        // out, and a range without payments leaves the list empty.
        while (_stmt.step()) {
          val _item: SalePaymentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          // referenceNumber is the one nullable payment field: SQL NULL becomes Kotlin null, while
          // an empty stored string stays ''.
          val _tmpReferenceNumber: String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          // SalePaymentEntity takes its eight values by position: id, saleId, businessId,
          // paymentMethod, amountMinor, referenceNumber, createdAt, syncState. The first four are
          // all String, so swapping any two of them would still compile.
          _item = SalePaymentEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        // The labelled return leaves only the lambda. performSuspending then returns the list as
        // the result of getPaymentsInRange.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecentSales(businessId: String, limit: Int): List<SaleEntity> {
    // Ordered by createdAt, newest first, and cut to limit after the branch filter. There are six
    // ? in all: businessId five times, then limit.
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY createdAt DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions 1 to 5 all take businessId: the sale filter, then the viewScope, viewBranchId,
        // activeBranchId and default-branch lookups, in the order they appear in the SQL.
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
        // limit is widened from Int to Long for binding. A limit of 0 returns no rows, and a limit
        // of 20 returns at most the 20 newest visible sales.
        _stmt.bindLong(_argIndex, limit.toLong())
        // SELECT * returns every sales column, but only these twenty are looked up. Extra columns
        // in the table are ignored, while a missing one throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
        val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
        val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<SaleEntity> = mutableListOf()
        // One SaleEntity is appended per row, keeping the createdAt DESC order set by the SQL.
        while (_stmt.step()) {
          val _item: SaleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleNumber: String
          _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
          val _tmpCashierUserId: String
          _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTotalMinor: Long
          _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpAmountPaidMinor: Long
          _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
          val _tmpChangeDueMinor: Long
          _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // note and customerId are the two nullable sale fields. Each is checked with isNull, so
          // SQL NULL becomes Kotlin null rather than being read as text.
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCompletedAt: Long
          _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpTotalCostMinor: Long
          _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
          val _tmpGrossProfitMinor: Long
          _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // The twenty values are passed by position in SaleEntity's constructor order, from id
          // through branchId. subtotalMinor, discountMinor and totalMinor sit side by side as
          // Long, so swapping two of them would compile.
          _item = SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
          _result.add(_item)
        }
        // Exits the lambda with the list, which performSuspending returns from getRecentSales. An
        // empty view gives an empty list.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSales(businessId: String): List<SaleEntity> {
    // Uses the same filter and createdAt DESC order as getRecentSales but no LIMIT, so
    // readAllSales loads every visible sale into one list. The five ? all take businessId.
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      readAllSales(_connection, _sql, businessId)
    }
  }

  public override suspend fun getAllSaleItems(businessId: String): List<SaleItemEntity> {
    // i.* keeps only sale_items columns in the result. The join to sales is there only to test the
    // parent's branchId against the branch view. The five ? all take businessId.
    val _sql: String =
        "SELECT i.* FROM sale_items i INNER JOIN sales s ON s.id = i.saleId WHERE i.businessId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))"
    return performSuspending(__db, true, false) { _connection ->
      readAllSaleItems(_connection, _sql, businessId)
    }
  }

  public override suspend fun getAllPayments(businessId: String): List<SalePaymentEntity> {
    // Applies the same branch view as getAllSaleItems to the parent sale through the join. Unlike
    // getPaymentsInRange, it has no ORDER BY.
    val _sql: String =
        "SELECT p.* FROM sale_payments p INNER JOIN sales s ON s.id = p.saleId WHERE p.businessId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))"
    return performSuspending(__db, true, false) { _connection ->
      readAllPayments(_connection, _sql, businessId)
    }
  }

  public override suspend fun getById(saleId: String): SaleEntity? {
    // Matches id alone, with no businessId and no branch view, so a sale from any business or
    // branch is returned. getVisibleById and getOperationalById add those filters.
    val _sql: String = "SELECT * FROM sales WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      readSaleById(_connection, _sql, saleId)
    }
  }

  public override suspend fun getVisibleById(businessId: String, saleId: String): SaleEntity? {
    // saleId is the first ? and businessId fills the next five, which is why queryVisibleSaleById
    // takes saleId before businessId. A sale that exists but lies outside the current branch view
    // gives null.
    val _sql: String =
        "SELECT * FROM sales WHERE id = ? AND businessId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      queryVisibleSaleById(_connection, _sql, saleId, businessId)
    }
  }

  public override suspend fun getOperationalById(
    businessId: String,
    saleId: String,
  ): SaleEntity? {
    // The branch check skips viewScope and viewBranchId: branchId must equal activeBranchId, else
    // the default branch id, else ''. Example: with viewScope 'all' and activeBranchId 'b1', a
    // sale in 'b2' gives null here but is returned by getVisibleById. There are four ? in all.
    val _sql: String =
        "SELECT * FROM sales WHERE id = ? AND businessId = ? AND branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'') LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Position 1 is saleId and position 2 is the sale's businessId. Positions 3 and 4 feed the
        // activeBranchId lookup and the default-branch lookup.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        // These lookups run before step, so a renamed sales column makes the call throw even for
        // an unknown saleId.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
        val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
        val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // LIMIT 1 means at most one row exists. When step finds none, the result is null.
        val _result: SaleEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleNumber: String
          _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
          val _tmpCashierUserId: String
          _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTotalMinor: Long
          _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpAmountPaidMinor: Long
          _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
          val _tmpChangeDueMinor: Long
          _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCompletedAt: Long
          _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpCustomerId: String?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          }
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpTotalCostMinor: Long
          _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
          val _tmpGrossProfitMinor: Long
          _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Built from the twenty values in constructor order. The nullable note and customerId
          // sit at positions 12 and 16.
          _result = SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
        } else {
          _result = null
        }
        // Returns the entity or null from the lambda, and performSuspending passes it back from
        // getOperationalById.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getBySaleNumber(businessId: String, saleNumber: String): SaleEntity? {
    // saleNumber is compared with =, so it must match exactly, unlike the substring LIKE in
    // searchSalesByNumber. LIMIT 1 returns just one sale if the same number occurs in more than
    // one visible branch.
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND saleNumber = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      getBySaleNumber(_connection, _sql, businessId, saleNumber)
    }
  }

  public override suspend fun getItemsForSale(saleId: String): List<SaleItemEntity> {
    // There is no business filter, branch view or ORDER BY. Every item row with this saleId is
    // returned, and an unknown saleId gives an empty list.
    val _sql: String = "SELECT * FROM sale_items WHERE saleId = ?"
    return performSuspending(__db, true, false) { _connection ->
      getItemsForSale(_connection, _sql, saleId)
    }
  }

  public override suspend fun getPaymentsForSale(saleId: String): List<SalePaymentEntity> {
    // Like getItemsForSale, this matches saleId alone, with no business filter, branch view or
    // ORDER BY.
    val _sql: String =
        "SELECT * FROM sale_payments WHERE saleId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Mapped inside the lambda, with the same column handling as getPaymentsInRange but a single
      // ? for saleId.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<SalePaymentEntity> = mutableListOf()
        // Each row with this saleId becomes one SalePaymentEntity. Two payment rows of 700 and 300
        // give two entries whose amountMinor values add up to 1000.
        while (_stmt.step()) {
          val _item: SalePaymentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          // Only referenceNumber may be NULL here, and a NULL becomes Kotlin null.
          val _tmpReferenceNumber: String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          // Uses the same positional order as getPaymentsInRange. amountMinor at position 5 and
          // createdAt at position 7 are the only Long values.
          _item = SalePaymentEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCustomerSales(
    businessId: String,
    customerId: String,
    limit: Int,
  ): List<SaleEntity> {
    // customerId is matched with =, so sales whose customerId is NULL never match. Results are
    // newest first by createdAt and cut to limit. There are seven ?: businessId, customerId,
    // businessId four times, then limit.
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND customerId = ? AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY createdAt DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      getCustomerSales(_connection, _sql, businessId, customerId, limit)
    }
  }

  /**
   * An empty query matches every sale in the current branch view. Otherwise the text is matched as
   * a substring of the sale number, note, method and status, the customer's name, phone and email,
   * the cashier's names, the item names and SKUs, and the payment methods and references.
   */
  public override suspend fun searchSalesGlobal(
    businessId: String,
    query: String,
    limit: Int,
  ): List<SaleEntity> {
    // Each term wraps the query in '%', so 'A-1' matches sale number 'SA-12'. LIKE ignores ASCII
    // case, and % or _ in the query act as wildcards. Only the exact empty string takes the
    // match-all branch: a query of one space is still matched as a substring. Customer matches
    // also require the customer to share the sale's business.
    val _sql: String = """
        |SELECT s.* FROM sales s
        |WHERE s.businessId = ?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |  AND (
        |    ? = ''
        |    OR s.saleNumber LIKE '%' || ? || '%'
        |    OR COALESCE(s.note, '') LIKE '%' || ? || '%'
        |    OR s.paymentMethod LIKE '%' || ? || '%'
        |    OR s.status LIKE '%' || ? || '%'
        |    OR EXISTS (SELECT 1 FROM customers c WHERE c.id = s.customerId AND c.businessId = s.businessId
        |               AND (c.name LIKE '%' || ? || '%' OR COALESCE(c.phone, '') LIKE '%' || ? || '%' OR COALESCE(c.email, '') LIKE '%' || ? || '%'))
        |    OR EXISTS (SELECT 1 FROM users u WHERE u.id = s.cashierUserId
        |               AND (u.displayName LIKE '%' || ? || '%' OR u.username LIKE '%' || ? || '%'))
        |    OR EXISTS (SELECT 1 FROM sale_items i WHERE i.saleId = s.id
        |               AND (i.productName LIKE '%' || ? || '%' OR i.sku LIKE '%' || ? || '%'))
        |    OR EXISTS (SELECT 1 FROM sale_payments p WHERE p.saleId = s.id
        |               AND (p.paymentMethod LIKE '%' || ? || '%' OR COALESCE(p.referenceNumber, '') LIKE '%' || ? || '%'))
        |  )
        |ORDER BY s.saleNumber DESC
        |LIMIT ?
        """.trimMargin()
    // The mapping lambda comes from searchSalesGlobalBlock, which captures the SQL and the three
    // arguments. performSuspending calls it with the read-only connection.
    return performSuspending(__db, true, false, searchSalesGlobalBlock(_sql, businessId, query, limit))
  }

  public override suspend fun searchSalesByNumber(
    businessId: String,
    query: String,
    limit: Int,
  ): List<SaleEntity> {
    // An empty query makes the pattern '%%', which matches every non-NULL sale number, so the call
    // lists visible sales up to limit. There are seven ?: businessId, query, businessId four
    // times, then limit.
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND saleNumber LIKE '%' || ? || '%' AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all' OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) ORDER BY saleNumber DESC LIMIT ?"
    // searchSalesByNumberBlock builds the lambda that binds these seven values and maps the rows.
    return performSuspending(__db, true, false, searchSalesByNumberBlock(_sql, businessId, query, limit))
  }

  public companion object {
    /**
     * Returns an empty list, so no column converter classes are declared for this DAO.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * sql needs six placeholders: businessId at positions 1 to 5, then limit at 6.
 */
private suspend fun getHistoryRows(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  limit: Int,
): List<SaleHistoryRow> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Positions 1 to 5 take businessId: the outer filter, then the viewScope, viewBranchId,
    // activeBranchId and default-branch lookups. Position 6 is limit.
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
    _stmt.bindLong(_argIndex, limit.toLong())
    // Rows are appended in the SQL's saleNumber DESC order, at most limit of them.
    val _result: MutableList<SaleHistoryRow> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleHistoryRow
      val _tmpSaleId: String
      // Columns are read by fixed index, not by name. The query's SELECT list must keep exactly
      // this order: saleId at 0 through returnCount at 17. A reordered list would misassign values
      // silently.
      _tmpSaleId = _stmt.getText(0)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(1)
      val _tmpTotalMinor: Long
      // totalMinor is the sale's stored total. Returns are reported separately in returnedMinor
      // and are not subtracted here.
      _tmpTotalMinor = _stmt.getLong(2)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(3)
      val _tmpPaymentMethods: String
      // paymentMethods needs no isNull check because the SQL wraps its GROUP_CONCAT in
      // COALESCE(..., ''). A sale without payment rows gives ''.
      _tmpPaymentMethods = _stmt.getText(4)
      val _tmpStoredStatus: String
      _tmpStoredStatus = _stmt.getText(5)
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(6)
      val _tmpCustomerId: String?
      if (_stmt.isNull(7)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(7)
      }
      // customerName is NULL when customerId is NULL or names no customer in the sale's business.
      // The isNull check keeps that as Kotlin null.
      val _tmpCustomerName: String?
      if (_stmt.isNull(8)) {
        _tmpCustomerName = null
      } else {
        _tmpCustomerName = _stmt.getText(8)
      }
      // cashierName is NULL when no user row has the sale's cashierUserId.
      val _tmpCashierName: String?
      if (_stmt.isNull(9)) {
        _tmpCashierName = null
      } else {
        _tmpCashierName = _stmt.getText(9)
      }
      // itemNames and itemSkus are lists joined with ', '. COALESCE turns them into '' for a sale
      // with no items, so they are read without isNull.
      val _tmpItemNames: String
      _tmpItemNames = _stmt.getText(10)
      val _tmpItemSkus: String
      _tmpItemSkus = _stmt.getText(11)
      val _tmpItemCount: Double
      // itemCount and returnedQuantity are read as Double, unlike the Long minor-unit amounts.
      _tmpItemCount = _stmt.getDouble(12)
      val _tmpPaymentReferences: String
      _tmpPaymentReferences = _stmt.getText(13)
      // Example: completed non-cancel returns of 300 and 200 plus a pending one of 500 give
      // returnedMinor 500. A status stored as 'completed' still counts because of UPPER.
      val _tmpReturnedMinor: Long
      _tmpReturnedMinor = _stmt.getLong(14)
      // cancelCount counts CANCEL returns in the sale's business whatever their financialStatus,
      // so a sale with one CANCEL return gives 1.
      val _tmpCancelCount: Long
      _tmpCancelCount = _stmt.getLong(15)
      // returnedQuantity sums item quantities from return items whose return is completed, not
      // CANCEL and in the same business. No such items gives 0.0.
      val _tmpReturnedQuantity: Double
      _tmpReturnedQuantity = _stmt.getDouble(16)
      // returnCount counts completed non-cancel returns. A sale can have returnedMinor 0 and
      // returnCount 1 when its only completed return refunded 0.
      val _tmpReturnCount: Long
      _tmpReturnCount = _stmt.getLong(17)
      // The eighteen values go in by position in SaleHistoryRow's constructor order, which matches
      // column indexes 0 to 17.
      _item =
          SaleHistoryRow(_tmpSaleId,_tmpSaleNumber,_tmpTotalMinor,_tmpPaymentMethod,_tmpPaymentMethods,_tmpStoredStatus,_tmpCompletedAt,_tmpCustomerId,_tmpCustomerName,_tmpCashierName,_tmpItemNames,_tmpItemSkus,_tmpItemCount,_tmpPaymentReferences,_tmpReturnedMinor,_tmpCancelCount,_tmpReturnedQuantity,_tmpReturnCount)
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is released on every path, including a failed read.
    _stmt.close()
  }
}

/**
 * Backs getSalesInRange. Binds the business id and the two completedAt bounds, then maps every row
 * to a SaleEntity in the order the SQL returns them, newest completedAt first for that query.
 */
private fun querySalesInRange(
    connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
): List<SaleEntity> {
    // Only this statement is closed below; the caller's connection stays open.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Placeholders bind by 1-based position, so _sql must hold exactly seven in this order:
        // businessId, startInclusive, endExclusive, then businessId four more times. Reordering a
        // ? in the query shifts every later value without an error.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // With getSalesInRange's SQL, equal bounds such as 5000 and 5000 select nothing, since
        // completedAt >= 5000 and completedAt < 5000 cannot both hold.
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        // Positions 4 to 7 feed the branch-view lookups: viewScope, viewBranchId, activeBranchId,
        // then the default branch.
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 7
        _stmt.bindText(_argIndex, businessId)
        // Each index is resolved by name once, outside the loop. Column order in the SELECT is
        // free, but a missing or renamed column throws before any row is read, even for an empty
        // range.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
        val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
        val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<SaleEntity> = mutableListOf()
        // Rows arrive in the SQL's completedAt DESC order and are appended in that order.
        while (_stmt.step()) {
            val _item: SaleEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpSaleNumber: String
            _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
            val _tmpCashierUserId: String
            _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
            val _tmpSubtotalMinor: Long
            _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpTotalMinor: Long
            _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
            val _tmpPaymentMethod: String
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
            val _tmpAmountPaidMinor: Long
            _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
            val _tmpChangeDueMinor: Long
            _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            // Note and customerId are the only columns checked for SQL NULL, and they become
            // Kotlin null. Every other column is read straight into a non-null field.
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCompletedAt: Long
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpCustomerId: String?
            if (_stmt.isNull(_columnIndexOfCustomerId)) {
                _tmpCustomerId = null
            } else {
                _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            }
            val _tmpTaxMinor: Long
            _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
            val _tmpTotalCostMinor: Long
            _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
            val _tmpGrossProfitMinor: Long
            _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            // Arguments are positional and must match SaleEntity's constructor order. Many
            // neighbours share a type, such as the Long amounts, so a swap here compiles and
            // quietly mixes values.
            _item = SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
            _result.add(_item)
        }
        // An empty list, never null, when nothing falls in the range.
        return _result
    } finally {
        // Closes the statement even when binding or a column lookup throws.
        _stmt.close()
    }
}

/**
 * Backs getSaleItemsInRange. Binds the same seven values as querySalesInRange and maps every
 * joined row to a SaleItemEntity. Because that SQL selects i.*, only sale_items columns are
 * present, so businessId and createdAt resolve to the item's own columns, not the sale's.
 */
private fun querySaleItemsInRange(
    connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
): List<SaleItemEntity> {
    // Prepares _sql on the caller's connection. Only this statement is closed here; the connection
    // is left open for the caller.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Placeholders bind by 1-based position, so _sql must list exactly seven in this order:
        // businessId, startInclusive, endExclusive, then businessId four more times. Adding,
        // dropping or moving a ? in the query shifts every later binding without any error.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // Both bounds are bound unchanged; nothing here checks that startInclusive is below
        // endExclusive.
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        // Positions 4 to 7 feed the viewScope, viewBranchId, activeBranchId and default-branch
        // lookups, all with the same businessId.
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 7
        _stmt.bindText(_argIndex, businessId)
        // Columns are found by name once, before any row is read. The SELECT may return them in
        // any order, but a missing or renamed column throws here even when no row matches.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineSubtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt, "lineTaxMinor")
        val _columnIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt, "lineProfitMinor")
        val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
        val _result: MutableList<SaleItemEntity> = mutableListOf()
        // getSaleItemsInRange's SQL sets no ORDER BY, so items are appended in whatever order
        // SQLite yields them.
        while (_stmt.step()) {
            val _item: SaleItemEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpSaleId: String
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpProductId: String
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
            val _tmpProductName: String
            _tmpProductName = _stmt.getText(_columnIndexOfProductName)
            val _tmpSku: String
            _tmpSku = _stmt.getText(_columnIndexOfSku)
            val _tmpUnitName: String
            _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
            val _tmpQuantity: Double
            // Quantity and unitMultiplier are read as Double, so fractional amounts such as 0.5
            // survive. The money columns are read as Long.
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
            val _tmpUnitPriceMinor: Long
            _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
            val _tmpUnitCostMinor: Long
            _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
            val _tmpLineSubtotalMinor: Long
            _tmpLineSubtotalMinor = _stmt.getLong(_columnIndexOfLineSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpLineTotalMinor: Long
            _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpLineTaxMinor: Long
            _tmpLineTaxMinor = _stmt.getLong(_columnIndexOfLineTaxMinor)
            val _tmpLineProfitMinor: Long
            _tmpLineProfitMinor = _stmt.getLong(_columnIndexOfLineProfitMinor)
            // saleUnit and priceTier are read as non-null text, and their values are not checked
            // here.
            val _tmpSaleUnit: String
            _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
            val _tmpUnitMultiplier: Double
            _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
            val _tmpPriceTier: String
            _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
            // Arguments are positional and must follow SaleItemEntity's constructor order.
            // Swapping two neighbouring fields of the same type would still compile and silently
            // mix their values.
            _item = SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
            _result.add(_item)
        }
        // An empty list, never null, when no row matches.
        return _result
    } finally {
        // Runs on every exit, including a failed bind or a missing column.
        _stmt.close()
    }
}

/**
 * Runs _sql with businessId bound to all five placeholders and maps each row to a SaleEntity. No
 * rows gives an empty list.
 */
private fun readAllSales(_connection: SQLiteConnection, _sql: String, businessId: String):
    List<SaleEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Bind indexes start at 1. _sql must declare five parameters, each bound to the same
    // businessId.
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
    // Columns are found by name, not position. A name absent from the result set throws here,
    // before stepping, even when no rows would match.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // Rows are appended in the createdAt DESC order of getAllSales' SQL. There is no LIMIT, so the
    // list holds every visible sale.
    val _result: MutableList<SaleEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      // note and customerId are the only nullable columns. Each is checked with isNull, so a NULL
      // becomes Kotlin null instead of being read as text.
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // The arguments are positional. For example, subtotalMinor, discountMinor and totalMinor are
      // all Long, so swapping two would compile and put an amount in the wrong field.
      _item =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is closed whether the mapping returns or throws.
    _stmt.close()
  }
}

/**
 * Runs _sql with businessId bound to all five placeholders and maps each row, in result order, to
 * a SaleItemEntity. No rows gives an empty list.
 */
private fun readAllSaleItems(_connection: SQLiteConnection, _sql: String, businessId: String):
    List<SaleItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Bind indexes count from 1. _sql must contain exactly five parameters, and each gets the same
    // businessId.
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
    // Each lookup throws if the result set lacks that name, so renaming a column in _sql or the
    // table breaks every call before the first row.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineSubtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt, "lineTaxMinor")
    val _columnIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt, "lineProfitMinor")
    val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
    val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
    val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
    // Backs getAllSaleItems. Its SQL has no ORDER BY, so the list follows SQLite's row order.
    val _result: MutableList<SaleItemEntity> = mutableListOf()
    // step returns false once the rows run out, which ends the loop.
    while (_stmt.step()) {
      val _item: SaleItemEntity
      // No column here is checked with isNull. Every field is read straight into a non-null type.
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpProductName: String
      _tmpProductName = _stmt.getText(_columnIndexOfProductName)
      val _tmpSku: String
      _tmpSku = _stmt.getText(_columnIndexOfSku)
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      // quantity and unitMultiplier are read as Double, while the Minor amounts are read as Long.
      val _tmpQuantity: Double
      _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
      val _tmpUnitPriceMinor: Long
      _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
      val _tmpUnitCostMinor: Long
      _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
      val _tmpLineSubtotalMinor: Long
      _tmpLineSubtotalMinor = _stmt.getLong(_columnIndexOfLineSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpLineTotalMinor: Long
      _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpLineTaxMinor: Long
      _tmpLineTaxMinor = _stmt.getLong(_columnIndexOfLineTaxMinor)
      val _tmpLineProfitMinor: Long
      _tmpLineProfitMinor = _stmt.getLong(_columnIndexOfLineProfitMinor)
      val _tmpSaleUnit: String
      _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      val _tmpPriceTier: String
      _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
      // The arguments are positional, so they must follow the SaleItemEntity constructor order.
      // Swapping two neighbouring Long or String values would still compile.
      _item =
          SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      _result.add(_item)
    }
    return _result
  } finally {
    // This runs on every exit path, including a throw from getColumnIndexOrThrow.
    _stmt.close()
  }
}

/**
 * Runs _sql with businessId bound to every placeholder and maps each row to a SalePaymentEntity.
 * No matching rows gives an empty list.
 */
private fun readAllPayments(_connection: SQLiteConnection, _sql: String, businessId: String):
    List<SalePaymentEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Bind indexes start at 1. _sql must hold five parameters, and all five get the same
    // businessId.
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
    // Each index is looked up by name once, before stepping, so a column missing from _sql throws
    // before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    // Backs getAllPayments. That SQL has no ORDER BY, so payments come in whatever order SQLite
    // returns them.
    val _result: MutableList<SalePaymentEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SalePaymentEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountMinor: Long
      _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
      // referenceNumber is the only nullable column here, so only it is checked with isNull.
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      _item =
          SalePaymentEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Looks up a single sale by saleId. It returns null when no row matches.
 */
private fun readSaleById(_connection: SQLiteConnection, _sql: String, saleId: String): SaleEntity?
    {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // There is one parameter, at index 1, so _sql must contain exactly one placeholder.
    var _argIndex: Int = 1
    // saleId is the only value. getById's SQL has no business or branch ? to fill.
    _stmt.bindText(_argIndex, saleId)
    // The lookups run before step, so a missing column throws even when no sale matches.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // getById's SQL ends in LIMIT 1, so at most one row is read.
    val _result: SaleEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      // note and customerId may be NULL. Each is checked with isNull first, and every other column
      // is read as non-null.
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // The arguments are positional and must match the SaleEntity constructor order. Adjacent
      // Long amounts swapped here would compile unnoticed.
      _result =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    // The statement is closed on every exit, including a throw while binding or looking up
    // columns.
    _stmt.close()
  }
}

/**
 * Backs getVisibleById. It takes saleId before businessId, matching the SQL's ? order. Both are
 * String, so a call that swaps them still compiles and then finds no row.
 */
private fun queryVisibleSaleById(
    connection: SQLiteConnection,
    _sql: String,
    saleId: String,
    businessId: String,
): SaleEntity? {
    // Only this statement is closed below; the caller's connection stays open.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Placeholders bind by 1-based position: saleId first, then businessId five times, six in
        // all. Moving saleId to any other ? in _sql makes it compare against the wrong value with
        // no error.
        _stmt.bindText(_argIndex, saleId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // Indices are found by name before stepping, so a missing or renamed column throws even
        // when the sale does not exist.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
        val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
        val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // At most one row is read, because getVisibleById's SQL ends in LIMIT 1.
        val _result: SaleEntity?
        if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpSaleNumber: String
            _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
            val _tmpCashierUserId: String
            _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
            val _tmpSubtotalMinor: Long
            _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpTotalMinor: Long
            _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
            val _tmpPaymentMethod: String
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
            val _tmpAmountPaidMinor: Long
            _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
            val _tmpChangeDueMinor: Long
            _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            // Note and customerId are the only columns checked for SQL NULL. The remaining columns
            // are read straight into non-null fields.
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCompletedAt: Long
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpCustomerId: String?
            if (_stmt.isNull(_columnIndexOfCustomerId)) {
                _tmpCustomerId = null
            } else {
                _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            }
            val _tmpTaxMinor: Long
            _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
            val _tmpTotalCostMinor: Long
            _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
            val _tmpGrossProfitMinor: Long
            _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            // Arguments are positional and must follow SaleEntity's constructor order. Swapping
            // two adjacent Long amounts would compile and silently exchange them.
            _result = SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
        } else {
            // No matching row yields null, not an exception.
            _result = null
        }
        return _result
    } finally {
        // Closes the statement on every exit, including a failed bind or a missing column.
        _stmt.close()
    }
}

/**
 * Runs the query and maps at most one row to a SaleEntity, returning null when nothing matches.
 * Placeholders are bound by position, so sql must have exactly six, in this order: businessId,
 * saleNumber, then businessId four more times.
 */
private suspend fun getBySaleNumber(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  saleNumber: String,
): SaleEntity? {
  // If prepare throws, no statement exists yet, so the finally block below does not run for it.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Bind positions start at 1, not 0. The same businessId fills positions 1, 3, 4, 5 and 6.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, saleNumber)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    // Columns are found by name once, before any row is read. The SELECT list can be in any order,
    // but a missing column throws here.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // Only the first row is read; the LIMIT 1 in getBySaleNumber's SQL leaves no other.
    val _result: SaleEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      // note is NULL for a sale stored without one, and isNull turns that into Kotlin null.
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      // customerId is NULL for a sale with no linked customer, and it is kept as Kotlin null.
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow SaleEntity's constructor order. For example,
      // swapping taxMinor and totalCostMinor would compile but store the wrong amounts.
      _result =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    // Runs on every path, including a failed bind, a missing column or a bad read, so the
    // statement is always released.
    _stmt.close()
  }
}

/**
 * Returns all items of one sale as SaleItemEntity, or an empty list when the sale has none. sql
 * takes a single placeholder, bound to saleId.
 */
private suspend fun getItemsForSale(
  _connection: SQLiteConnection,
  sql: String,
  saleId: String,
): List<SaleItemEntity> {
  // If prepare throws, no statement exists to close.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Bind positions are 1-based. This query has only position 1.
    _stmt.bindText(_argIndex, saleId)
    // Each column index is looked up by name once, before stepping. A missing column throws here
    // rather than midway through the rows.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineSubtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt, "lineTaxMinor")
    val _columnIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt, "lineProfitMinor")
    val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
    val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
    val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
    val _result: MutableList<SaleItemEntity> = mutableListOf()
    // Rows are appended in the order the query returns them.
    while (_stmt.step()) {
      val _item: SaleItemEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpProductName: String
      _tmpProductName = _stmt.getText(_columnIndexOfProductName)
      val _tmpSku: String
      _tmpSku = _stmt.getText(_columnIndexOfSku)
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      val _tmpQuantity: Double
      // quantity and unitMultiplier are read as Double, so fractional values survive. Money
      // columns use Long minor units.
      _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
      val _tmpUnitPriceMinor: Long
      _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
      val _tmpUnitCostMinor: Long
      _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
      val _tmpLineSubtotalMinor: Long
      _tmpLineSubtotalMinor = _stmt.getLong(_columnIndexOfLineSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpLineTotalMinor: Long
      _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpLineTaxMinor: Long
      _tmpLineTaxMinor = _stmt.getLong(_columnIndexOfLineTaxMinor)
      // lineProfitMinor, like lineTaxMinor and lineTotalMinor, is read as stored; nothing here
      // recomputes it from price, cost or quantity.
      val _tmpLineProfitMinor: Long
      _tmpLineProfitMinor = _stmt.getLong(_columnIndexOfLineProfitMinor)
      val _tmpSaleUnit: String
      // No column in this mapping is checked for NULL. Every field is read as a non-null value.
      _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      val _tmpPriceTier: String
      _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
      // Constructor arguments are positional. Their order must match SaleItemEntity's declared
      // parameters, or values would shift into the wrong fields.
      _item =
          SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closes the statement on success and on any exception thrown while binding or reading.
    _stmt.close()
  }
}

/**
 * Returns every matching row as a SaleEntity, in the order the query yields them, or an empty list
 * when none match. sql needs seven placeholders: businessId, customerId, businessId four more
 * times, then limit.
 */
private suspend fun getCustomerSales(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
  limit: Int,
): List<SaleEntity> {
  // If prepare throws, there is no statement to close.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Positions are 1-based. businessId is bound at 1, 3, 4, 5 and 6, and customerId only at 2.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, customerId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 7
    // limit is widened to Long for binding. Its effect, for example with zero or a negative value,
    // is decided by the SQL using this placeholder.
    _stmt.bindLong(_argIndex, limit.toLong())
    // Column indexes are looked up by name once and reused for every row. A column missing from
    // the result throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // Rows follow the createdAt DESC order of getCustomerSales' SQL, so the first element is the
    // customer's newest visible sale.
    val _result: MutableList<SaleEntity> = mutableListOf()
    // Each step loads the next row until none remain, so the list grows by one SaleEntity per row.
    while (_stmt.step()) {
      val _item: SaleEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      // customerId is read back from the row. For this SQL it always equals the bound customerId,
      // since the WHERE matches it with =.
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // SaleEntity arguments are positional. Their order must match the constructor exactly, or
      // values land in the wrong fields without a compile error.
      _item =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closes the statement even if reading a row throws partway through the list.
    _stmt.close()
  }
}

// Runs the global sale search on the given connection and maps every row to a SaleEntity.
private fun searchSalesGlobalBlock(
  _sql: String,
  businessId: String,
  query: String,
  limit: Int,
): suspend (SQLiteConnection) -> List<SaleEntity> = { _connection ->
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Placeholders bind by position. businessId fills slots 1–5, query fills slots 6–19 and limit
    // fills slot 20, so _sql must list exactly nineteen text placeholders in that order before the
    // limit.
    var _argIndex = 1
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
    // One query value fills fourteen separate placeholders (slots 6 through 19: 19 − 6 + 1 = 14).
    // Adding or removing a placeholder in the SQL needs a matching bind here, and every later
    // index must shift with it.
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
    _stmt.bindText(_argIndex, query)
    _argIndex = 12
    _stmt.bindText(_argIndex, query)
    _argIndex = 13
    _stmt.bindText(_argIndex, query)
    _argIndex = 14
    _stmt.bindText(_argIndex, query)
    _argIndex = 15
    _stmt.bindText(_argIndex, query)
    _argIndex = 16
    _stmt.bindText(_argIndex, query)
    _argIndex = 17
    _stmt.bindText(_argIndex, query)
    _argIndex = 18
    _stmt.bindText(_argIndex, query)
    _argIndex = 19
    _stmt.bindText(_argIndex, query)
    _argIndex = 20
    // limit is bound as a 64-bit integer in the final slot. In SQLite a negative LIMIT means no
    // upper bound.
    _stmt.bindLong(_argIndex, limit.toLong())
    // Columns are resolved by name once, before stepping. A missing column throws here, before any
    // row is mapped.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // Rows follow saleNumber DESC from searchSalesGlobal's SQL, at most limit of them. A sale that
    // matches several terms still appears once, because the terms are ORed in one WHERE over
    // sales.
    val _result: MutableList<SaleEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      // note is NULL for a sale without one. In the search SQL that NULL is compared as '' through
      // COALESCE, and here it becomes Kotlin null.
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow SaleEntity's constructor order.
      _item =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
      _result.add(_item)
    }
    // No matching rows gives an empty list, not null.
    _result
  } finally {
    // Runs even when binding or mapping throws, so the statement is always closed.
    _stmt.close()
  }
}

// Runs the sale-number search on the given connection and maps every row to a SaleEntity.
private fun searchSalesByNumberBlock(
  _sql: String,
  businessId: String,
  query: String,
  limit: Int,
): suspend (SQLiteConnection) -> List<SaleEntity> = { _connection ->
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Placeholders bind by position, so the SQL must take its parameters in exactly this order:
    // businessId, query, then businessId four more times, then limit. Editing _sql without
    // matching these binds shifts every value into the wrong slot.
    var _argIndex = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    // query is bound as given. The '%' wrapping is done in the SQL, so the caller passes plain
    // text such as 'A-1'.
    _stmt.bindText(_argIndex, query)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 7
    // limit is bound last, as a 64-bit integer; widening from Int never loses a value. In SQLite a
    // negative LIMIT means no upper bound.
    _stmt.bindLong(_argIndex, limit.toLong())
    // Every column index is resolved by name once, before the first step. If the SELECT leaves out
    // any of these twenty columns, this throws before a single row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<SaleEntity> = mutableListOf()
    // A search with no matches returns an empty list, never null.
    while (_stmt.step()) {
      val _item: SaleEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow SaleEntity's constructor order. Reordering either
      // side silently swaps fields of the same type, such as the Minor amounts.
      _item =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
      _result.add(_item)
    }
    // The lambda's last expression is its value, so _result is what performSuspending returns from
    // searchSalesByNumber.
    _result
  } finally {
    // Runs even if a bind, column lookup or row mapping throws, so the prepared statement is
    // always released.
    _stmt.close()
  }
}
