package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleReturnEntity

/**
 * Reads up to maxRows return rows for businessId from _sql in query order; an empty result gives
 * an empty list.
 */
internal fun pendingSaleReturns(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  maxRows: Int,
): List<SaleReturnEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // Bind order must match the placeholders in _sql: businessId at 1, maxRows at 2.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, maxRows.toLong())
    // Every column name is resolved once; if the query omits one, this throws before stepping and
    // finally still closes the statement.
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
    // One entity is built per row; nothing is kept from the statement after it is closed.
    val _result: MutableList<SaleReturnEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleReturnEntity
      val _tmpId: String
      // Columns read without an isNull check fill non-null values, so the query must not return
      // NULL in them.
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
      // Only approvedByUserId and refundReference get an isNull check; NULL there maps to Kotlin
      // null rather than a text read.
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
      // Arguments are passed by position; their order must follow SaleReturnEntity's constructor,
      // e.g. branchId last, not the column lookup order.
      _item =
          SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
      _result.add(_item)
    }
    // The list keeps rows in the order step() returned them; ordering and the row limit come from
    // _sql and maxRows.
    return _result
  } finally {
    _stmt.close()
  }
}
