/*
 * Reads sale returns, their line items and their refund settlements from a local SQLite database.
 * Each method prepares one SQL statement, binds its arguments by position, looks up result columns
 * by name, maps every row into an entity and closes the statement in a finally block. Most queries
 * share a branch-visibility filter built from branch_context and branches. A view scope of 'all'
 * admits every branch of the business. Otherwise only the branch picked by a fallback chain (view
 * branch, active branch, default branch) is shown. getOperationalReturnById uses a narrower chain,
 * getSettlementsForReturn uses none, and the methods share no state beyond the injected database,
 * so they can be called in any order.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.model.ReturnedQuantityRow
import kotlin.reflect.KClass

/**
 * Holds only the database handle. Each query method borrows a connection for the length of one
 * call through performSuspending, and closes its own prepared statement before returning. No
 * statement or row outlives the method that opened it, and nothing is cached between calls.
 */
public class `SaleReturnDao_Impl`(
  private val __db: RoomDatabase,
) : SaleReturnDao {
  /**
   * Returns every return recorded against one sale of the business, newest occurredAt first, with
   * createdAt breaking ties, limited to branches the current view admits. Example: a
   * branch_context row whose viewScope is NULL counts as 'branch'; if its viewBranchId is also
   * NULL and its activeBranchId is B2, only returns whose branchId is B2 come back. With viewScope
   * 'all', returns from every branch of the business are listed. If a business has several
   * branch_context rows, each subquery's LIMIT 1 has no ORDER BY, so which row is read is not
   * fixed by this query.
   */
  public override suspend fun getReturnsForSale(businessId: String, saleId: String): List<SaleReturnEntity> {
    // The flags passed with the database ask performSuspending for a read-only connection and no
    // surrounding transaction. The value of the block's last expression becomes the method's
    // return value, and the call suspends rather than blocking the caller while the query runs.
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sr.* FROM sale_returns sr
          |        WHERE sr.businessId = ? AND sr.saleId = ?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
          |               OR sr.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          |        ORDER BY sr.occurredAt DESC, sr.createdAt DESC
          |        
          """.trimMargin()
      // Placeholders are numbered from 1 in the order they appear in the SQL text. The bind calls
      // below must therefore follow that order: first the two row filters, then the four
      // subqueries of the branch filter, reading left to right.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // businessId is bound four more times because each scalar subquery in the branch filter
        // carries its own positional placeholder, and a value bound to one position does not fill
        // another. Adding or removing a placeholder anywhere in the query shifts every later
        // index, so the bind sequence has to be renumbered to match.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, saleId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // Column positions are looked up by name once, before the first row is read, so an absent
        // column throws here rather than partway through the loop. Because lookup is by name,
        // SELECT sr.* keeps working if the table's physical column order changes, but a renamed
        // column fails at this point.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
        val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
        val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
        val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
        val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
        val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
        val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // With no matching row the loop body never runs and an empty list, not null, is returned.
        val _result: MutableList<SaleReturnEntity> = mutableListOf()
        // step advances to the next result row and returns false after the last one. Every
        // matching row is therefore mapped exactly once, in the order set by the query's ORDER BY.
        while (_stmt.step()) {
          val _item: SaleReturnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpRefundMethod: String
          _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
          val _tmpRefundAmountMinor: Long
          _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpFinancialStatus: String
          _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
          // approvedByUserId and refundReference are the only columns this mapping treats as
          // nullable. Their NULL state is tested first, so a database NULL becomes Kotlin null
          // instead of being read as text. Every other column is read straight into a non-null
          // type.
          val _tmpApprovedByUserId: String?
          if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
            _tmpApprovedByUserId = null
          } else {
            _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
          }
          val _tmpRefundReference: String?
          if (_stmt.isNull(_columnIndexOfRefundReference)) {
            _tmpRefundReference = null
          } else {
            _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
          }
          val _tmpCreditReversalMinor: Long
          _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
          val _tmpSettledRefundMinor: Long
          _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
          val _tmpStoreCreditMinor: Long
          _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Arguments are positional and must follow the SaleReturnEntity constructor's parameter
          // order. The same 22-value sequence is repeated in all five methods that build
          // SaleReturnEntity, so a change to the entity's fields has to be mirrored in each copy
          // and in each copy's column lookups.
          _item =
              SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
          _result.add(_item)
        }
        // The list is the block's last expression. It is handed back to performSuspending only
        // after the finally clause has closed the statement, so the caller never receives anything
        // still tied to the cursor.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a bind, a column lookup or
        // a row read throws. The exception still propagates to the caller; it is not caught or
        // turned into an empty result.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one return by id within the business, applying the same view rule as
   * getReturnsForSale. A return that exists but sits in a branch the view hides yields null,
   * exactly like an id that does not exist, and so does an id that belongs to another business.
   * LIMIT 1 together with a single step means at most one row is ever read.
   */
  public override suspend fun getReturnById(businessId: String, returnId: String): SaleReturnEntity? {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sr.* FROM sale_returns sr
          |        WHERE sr.businessId=? AND sr.id=?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
          |               OR sr.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          |        LIMIT 1
          |    
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Same six-slot layout as getReturnsForSale, with returnId in slot 2 where that method
        // binds saleId. Slots 3 to 6 all take businessId for the branch subqueries.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, returnId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
        val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
        val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
        val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
        val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
        val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
        val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // A single step decides the outcome: true maps the row, false leaves the result null.
        // Example: with viewScope 'branch' and viewBranchId B1, a return stored under B3 makes
        // step return false, and the method returns null.
        val _result: SaleReturnEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpRefundMethod: String
          _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
          val _tmpRefundAmountMinor: Long
          _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpFinancialStatus: String
          _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
          val _tmpApprovedByUserId: String?
          if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
            _tmpApprovedByUserId = null
          } else {
            _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
          }
          val _tmpRefundReference: String?
          if (_stmt.isNull(_columnIndexOfRefundReference)) {
            _tmpRefundReference = null
          } else {
            _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
          }
          val _tmpCreditReversalMinor: Long
          _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
          val _tmpSettledRefundMinor: Long
          _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
          val _tmpStoreCreditMinor: Long
          _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _result =
              SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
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
   * Unlike getReturnById, this ignores viewScope and viewBranchId entirely. The return must sit in
   * the active branch, or in the business's default branch when branch_context has no active
   * branch for it. Example: with viewScope 'all' and activeBranchId B1, a return in B2 is found by
   * getReturnById but gives null here. A view setting therefore never widens what this method
   * returns.
   */
  public override suspend fun getOperationalReturnById(businessId: String, returnId: String): SaleReturnEntity? {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sr.* FROM sale_returns sr
          |        WHERE sr.businessId=? AND sr.id=?
          |          AND sr.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
          |        LIMIT 1
          |    
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only four placeholders, because the fallback chain here has two subqueries instead of
        // three and there is no viewScope test. businessId fills slots 1, 3 and 4, and returnId
        // fills slot 2.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, returnId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
        val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
        val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
        val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
        val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
        val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
        val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // As in getReturnById, null covers both a missing return and one outside the operating
        // branch; the result alone does not tell the two apart.
        val _result: SaleReturnEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpRefundMethod: String
          _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
          val _tmpRefundAmountMinor: Long
          _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpFinancialStatus: String
          _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
          val _tmpApprovedByUserId: String?
          if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
            _tmpApprovedByUserId = null
          } else {
            _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
          }
          val _tmpRefundReference: String?
          if (_stmt.isNull(_columnIndexOfRefundReference)) {
            _tmpRefundReference = null
          } else {
            _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
          }
          val _tmpCreditReversalMinor: Long
          _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
          val _tmpSettledRefundMinor: Long
          _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
          val _tmpStoreCreditMinor: Long
          _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _result =
              SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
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
   * Takes no businessId. The branch filter instead reads branch_context and branches through
   * correlated subqueries keyed on the joined return's businessId, so visibility follows whichever
   * business owns the return. Items whose return row is absent from sale_returns are dropped by
   * the inner join. Items whose return lies in a hidden branch are dropped by the filter. No
   * financialStatus condition is applied here.
   */
  public override suspend fun getReturnItemsForReturn(returnId: String): List<SaleReturnItemEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sri.* FROM sale_return_items sri
          |        INNER JOIN sale_returns sr ON sr.id=sri.returnId
          |        WHERE sri.returnId=?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=sr.businessId LIMIT 1),'branch')='all'
          |               OR sr.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=sr.businessId LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=sr.businessId LIMIT 1),(SELECT id FROM branches WHERE businessId=sr.businessId AND isDefault=1 LIMIT 1),''))
          |        ORDER BY sri.createdAt ASC
          |    
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only one placeholder, since every branch subquery refers to sr.businessId rather than to
        // a bound argument.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, returnId)
        // The query selects sri.* only, so these names resolve against sale_return_items. The
        // joined sale_returns also has columns such as id, saleId, createdAt and syncState, and
        // selecting its columns as well would make these name lookups ambiguous. This item mapping
        // reads 21 columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
        val _columnIndexOfRefundMinor: Int = getColumnIndexOrThrow(_stmt, "refundMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfCostMinor: Int = getColumnIndexOrThrow(_stmt, "costMinor")
        val _columnIndexOfReturnToStock: Int = getColumnIndexOrThrow(_stmt, "returnToStock")
        val _columnIndexOfDisposition: Int = getColumnIndexOrThrow(_stmt, "disposition")
        val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
        // When no row matches, the loop never runs and an empty list is returned. Rows are added
        // in the order the SQL yields them.
        // Items come back in creation order (createdAt ascending). This is the reverse of the
        // newest-first order used for returns.
        val _result: MutableList<SaleReturnItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleReturnItemEntity
          val _tmpId: kotlin.String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReturnId: kotlin.String
          _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
          val _tmpSaleId: kotlin.String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpSaleItemId: kotlin.String
          _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
          val _tmpProductId: kotlin.String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: kotlin.String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpUnitName: kotlin.String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          // quantity is read as Double, so a fractional quantity such as 0.5 is kept. Any later
          // arithmetic on it carries floating-point rounding, unlike the Long amounts beside it.
          val _tmpQuantity: kotlin.Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpUnitPriceMinor: kotlin.Long
          _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
          val _tmpRefundMinor: kotlin.Long
          _tmpRefundMinor = _stmt.getLong(_columnIndexOfRefundMinor)
          val _tmpCreatedAt: kotlin.Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: kotlin.String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSubtotalMinor: kotlin.Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: kotlin.Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: kotlin.Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpCostMinor: kotlin.Long
          _tmpCostMinor = _stmt.getLong(_columnIndexOfCostMinor)
          // returnToStock is stored as an integer and becomes a Boolean by testing for non-zero: 1
          // gives true, 0 gives false, and any other value that is non-zero after conversion also
          // gives true.
          val _tmpReturnToStock: kotlin.Boolean
          val _tmp: kotlin.Int
          _tmp = (_stmt.getLong(_columnIndexOfReturnToStock)).toInt()
          _tmpReturnToStock = _tmp != 0
          val _tmpDisposition: kotlin.String
          _tmpDisposition = _stmt.getText(_columnIndexOfDisposition)
          val _tmpSaleUnit: kotlin.String
          _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
          val _tmpUnitMultiplier: kotlin.Double
          _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
          val _tmpPriceTier: kotlin.String
          _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
          // Constructor arguments follow SaleReturnItemEntity's parameter order. The same 21-value
          // sequence appears in all three item-returning methods, so changes to the entity must be
          // repeated in each.
          _item = SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the refund settlements recorded for one return, oldest createdAt first. No branch
   * visibility filter is applied, so settlements come back for a return in any branch as long as
   * both businessId and returnId match. An unknown returnId, or one paired with the wrong
   * businessId, gives an empty list.
   */
  public override suspend fun getSettlementsForReturn(businessId: String, returnId: String): List<RefundSettlementEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          "SELECT * FROM refund_settlements WHERE businessId=? AND returnId=? ORDER BY createdAt ASC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Two placeholders, bound in the order businessId then returnId to match the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, returnId)
        // SELECT * is mapped by column name. An added column is ignored by this mapping, but a
        // renamed or dropped one makes the lookup throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
        val _columnIndexOfSettlementType: Int = getColumnIndexOrThrow(_stmt, "settlementType")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<RefundSettlementEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RefundSettlementEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpReturnId: String
          _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
          val _tmpSettlementType: String
          _tmpSettlementType = _stmt.getText(_columnIndexOfSettlementType)
          // paymentMethod and referenceNumber may be NULL and map to Kotlin null. The remaining
          // settlement columns, including amountMinor and branchId, are read as non-null values.
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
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
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Ten values in RefundSettlementEntity's parameter order; branchId is read and stored
          // even though the query never filters on it.
          _item = RefundSettlementEntity(_tmpId,_tmpBusinessId,_tmpReturnId,_tmpSettlementType,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the items of returns that count against a sale. The parent return must share the
   * sale's business and branch, and its financialStatus must be COMPLETED in any letter case, or
   * CANCELLED in any case with returnType exactly 'CANCEL'. Example: an item on a return whose
   * status is 'completed' is included. An item on a return with any other status is left out, and
   * so is one on a 'Cancelled' return whose returnType is written 'cancel', because returnType is
   * compared case-sensitively. Visibility is judged on the sale's branch.
   */
  public override suspend fun getReturnItemsForSale(saleId: String): List<SaleReturnItemEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sri.* FROM sale_return_items sri
          |        INNER JOIN sales s ON s.id=sri.saleId
          |        INNER JOIN sale_returns sr ON sr.id=sri.returnId AND sr.businessId=s.businessId AND sr.branchId=s.branchId AND (UPPER(sr.financialStatus)='COMPLETED' OR (UPPER(sr.financialStatus)='CANCELLED' AND sr.returnType='CANCEL'))
          |        WHERE sri.saleId = ?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=s.businessId LIMIT 1),'branch')='all'
          |               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=s.businessId LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=s.businessId LIMIT 1),(SELECT id FROM branches WHERE businessId=s.businessId AND isDefault=1 LIMIT 1),''))
          |        ORDER BY sri.createdAt ASC
          |        
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One placeholder; the branch subqueries are correlated on s.businessId, so the business
        // comes from the sale row rather than from an argument. A saleId with no row in sales
        // gives an empty list because of the inner join.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
        val _columnIndexOfRefundMinor: Int = getColumnIndexOrThrow(_stmt, "refundMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfCostMinor: Int = getColumnIndexOrThrow(_stmt, "costMinor")
        val _columnIndexOfReturnToStock: Int = getColumnIndexOrThrow(_stmt, "returnToStock")
        val _columnIndexOfDisposition: Int = getColumnIndexOrThrow(_stmt, "disposition")
        val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
        val _result: MutableList<SaleReturnItemEntity> = mutableListOf()
        // The ORDER BY uses only sri.createdAt, so items from several returns of the same sale
        // come back interleaved by their own creation time, not grouped by return.
        while (_stmt.step()) {
            val _item: SaleReturnItemEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpReturnId: String
            _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
            val _tmpSaleId: String
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            val _tmpSaleItemId: String
            _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
            val _tmpProductId: String
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
            val _tmpProductName: String
            _tmpProductName = _stmt.getText(_columnIndexOfProductName)
            val _tmpUnitName: String
            _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
            val _tmpQuantity: Double
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
            val _tmpUnitPriceMinor: Long
            _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
            val _tmpRefundMinor: Long
            _tmpRefundMinor = _stmt.getLong(_columnIndexOfRefundMinor)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpSubtotalMinor: Long
            _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpTaxMinor: Long
            _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
            val _tmpCostMinor: Long
            _tmpCostMinor = _stmt.getLong(_columnIndexOfCostMinor)
            val _tmpReturnToStock: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfReturnToStock).toInt()
            _tmpReturnToStock = _tmp != 0
            val _tmpDisposition: String
            _tmpDisposition = _stmt.getText(_columnIndexOfDisposition)
            val _tmpSaleUnit: String
            _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
            val _tmpUnitMultiplier: Double
            _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
            val _tmpPriceTier: String
            _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
            _item = SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
            _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums returned quantity per sale item, counting the same returns as getReturnItemsForSale: same
   * sale, same business and branch, and a COMPLETED status or a CANCEL-type cancellation. Example:
   * two completed returns taking 1.0 and 2.5 of sale item X give one row (X, 3.5). A pending
   * return of X adds nothing. A sale item that was never returned produces no row at all, so its
   * absence means zero.
   */
  public override suspend fun getReturnedQuantities(saleId: String): List<ReturnedQuantityRow> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sri.saleItemId AS saleItemId,
          |               COALESCE(SUM(sri.quantity), 0.0) AS returnedQuantity
          |        FROM sale_return_items sri
          |        INNER JOIN sales s ON s.id=sri.saleId
          |        INNER JOIN sale_returns sr ON sr.id=sri.returnId AND sr.businessId=s.businessId AND sr.branchId=s.branchId AND (UPPER(sr.financialStatus)='COMPLETED' OR (UPPER(sr.financialStatus)='CANCELLED' AND sr.returnType='CANCEL'))
          |        WHERE sri.saleId = ?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=s.businessId LIMIT 1),'branch')='all'
          |               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=s.businessId LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=s.businessId LIMIT 1),(SELECT id FROM branches WHERE businessId=s.businessId AND isDefault=1 LIMIT 1),''))
          |        GROUP BY sri.saleItemId
          |        
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Single placeholder for the sale; the business and branch used by the filter come from
        // the joined sales row.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        // The lookups use the aliases saleItemId and returnedQuantity from the SELECT list.
        // Renaming either alias in the SQL makes the lookup throw at run time.
        val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
        val _columnIndexOfReturnedQuantity: Int = getColumnIndexOrThrow(_stmt, "returnedQuantity")
        val _result: MutableList<ReturnedQuantityRow> = mutableListOf()
        // There is no ORDER BY, so the row order is whatever SQLite produces for the grouping.
        // Rows are to be matched by saleItemId, not by position.
        while (_stmt.step()) {
          val _item: ReturnedQuantityRow
          val _tmpSaleItemId: String
          _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
          val _tmpReturnedQuantity: Double
          // Read as Double to match the summed quantity. COALESCE keeps this a number even when
          // every quantity in a group is NULL, where SUM alone would yield NULL.
          _tmpReturnedQuantity = _stmt.getDouble(_columnIndexOfReturnedQuantity)
          _item = ReturnedQuantityRow(_tmpSaleItemId,_tmpReturnedQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns visible returns of the business whose occurredAt falls in the half-open interval from
   * startInclusive up to but not including endExclusive, newest first. Example: with bounds 1000
   * and 2000, a return at 1000 is included and one at 2000 is not, so adjacent ranges sharing a
   * bound count each return once. If startInclusive is not below endExclusive, no row can satisfy
   * both tests and the list is empty.
   */
  public override suspend fun getReturnsInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SaleReturnEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sr.* FROM sale_returns sr
          |        WHERE sr.businessId = ?
          |          AND sr.occurredAt >= ?
          |          AND sr.occurredAt < ?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
          |               OR sr.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          |        ORDER BY sr.occurredAt DESC, sr.createdAt DESC
          |        
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Seven slots: businessId, the two time bounds bound as integers with bindLong in slots 2
        // and 3, then businessId four times for the branch subqueries.
        var _argIndex: Int = 1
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
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
        val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
        val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
        val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
        val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
        val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
        val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<SaleReturnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleReturnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpRefundMethod: String
          _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
          val _tmpRefundAmountMinor: Long
          _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpFinancialStatus: String
          _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
          val _tmpApprovedByUserId: String?
          if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
            _tmpApprovedByUserId = null
          } else {
            _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
          }
          val _tmpRefundReference: String?
          if (_stmt.isNull(_columnIndexOfRefundReference)) {
            _tmpRefundReference = null
          } else {
            _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
          }
          val _tmpCreditReversalMinor: Long
          _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
          val _tmpSettledRefundMinor: Long
          _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
          val _tmpStoreCreditMinor: Long
          _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _item =
              SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects items by their parent return's occurredAt, not by the item's own createdAt, using the
   * same half-open interval and branch view as getReturnsInRange. No financialStatus condition is
   * applied, unlike getReturnItemsForSale, so items of returns in any status appear.
   */
  public override suspend fun getReturnItemsInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SaleReturnItemEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sri.*
          |        FROM sale_return_items sri
          |        INNER JOIN sale_returns sr ON sr.id = sri.returnId
          |        WHERE sr.businessId = ?
          |          AND sr.occurredAt >= ?
          |          AND sr.occurredAt < ?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
          |               OR sr.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          |        ORDER BY sr.occurredAt DESC, sri.createdAt ASC
          |        
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding mirrors getReturnsInRange slot for slot, because the WHERE clause has the same
        // seven placeholders in the same order.
        var _argIndex: Int = 1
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
        // As in getReturnItemsForReturn, selecting sri.* alone keeps these names pointing at
        // sale_return_items rather than the joined sale_returns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
        val _columnIndexOfRefundMinor: Int = getColumnIndexOrThrow(_stmt, "refundMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfCostMinor: Int = getColumnIndexOrThrow(_stmt, "costMinor")
        val _columnIndexOfReturnToStock: Int = getColumnIndexOrThrow(_stmt, "returnToStock")
        val _columnIndexOfDisposition: Int = getColumnIndexOrThrow(_stmt, "disposition")
        val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
        val _result: MutableList<SaleReturnItemEntity> = mutableListOf()
        // Rows arrive newest return first, with each return's items oldest first. Two returns
        // sharing an occurredAt are not separated by any further key, so their items can
        // interleave by createdAt.
        while (_stmt.step()) {
            val _item: SaleReturnItemEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpReturnId: String
            _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
            val _tmpSaleId: String
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            val _tmpSaleItemId: String
            _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
            val _tmpProductId: String
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
            val _tmpProductName: String
            _tmpProductName = _stmt.getText(_columnIndexOfProductName)
            val _tmpUnitName: String
            _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
            val _tmpQuantity: Double
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
            val _tmpUnitPriceMinor: Long
            _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
            val _tmpRefundMinor: Long
            _tmpRefundMinor = _stmt.getLong(_columnIndexOfRefundMinor)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpSubtotalMinor: Long
            _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpTaxMinor: Long
            _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
            val _tmpCostMinor: Long
            _tmpCostMinor = _stmt.getLong(_columnIndexOfCostMinor)
            val _tmpReturnToStock: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfReturnToStock).toInt()
            _tmpReturnToStock = _tmp != 0
            val _tmpDisposition: String
            _tmpDisposition = _stmt.getText(_columnIndexOfDisposition)
            val _tmpSaleUnit: String
            _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
            val _tmpUnitMultiplier: Double
            _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
            val _tmpPriceTier: String
            _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
            _item = SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
            _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every visible return of the business, newest occurredAt first with createdAt as the
   * tiebreak, with no date or sale bound. Only five placeholders: the business filter, then
   * businessId for each of the four branch subqueries.
   */
  public override suspend fun getAllReturns(businessId: String): List<SaleReturnEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String =
          """
          |
          |        SELECT sr.* FROM sale_returns sr
          |        WHERE sr.businessId = ?
          |          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
          |               OR sr.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          |        ORDER BY sr.occurredAt DESC, sr.createdAt DESC
          |        
          """.trimMargin()
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // businessId fills all five slots, since the row filter and each branch subquery all key
        // on the same business.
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
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
        val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
        val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
        val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
        val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
        val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
        val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // Without a date or sale bound, this reads every visible return into memory in one list,
        // so its size grows with the business's stored history.
        val _result: MutableList<SaleReturnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleReturnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSaleId: String
          _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpRefundMethod: String
          _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
          val _tmpRefundAmountMinor: Long
          _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSubtotalMinor: Long
          _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
          val _tmpDiscountMinor: Long
          _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
          val _tmpTaxMinor: Long
          _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
          val _tmpFinancialStatus: String
          _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
          val _tmpApprovedByUserId: String?
          if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
            _tmpApprovedByUserId = null
          } else {
            _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
          }
          val _tmpRefundReference: String?
          if (_stmt.isNull(_columnIndexOfRefundReference)) {
            _tmpRefundReference = null
          } else {
            _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
          }
          val _tmpCreditReversalMinor: Long
          _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
          val _tmpSettledRefundMinor: Long
          _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
          val _tmpStoreCreditMinor: Long
          _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _item =
              SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both lists are empty: every column in these queries is read directly as text, integer or real,
   * so no column type converters or DAO return-type converters are required.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
