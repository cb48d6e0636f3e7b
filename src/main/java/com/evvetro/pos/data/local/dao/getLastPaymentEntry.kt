package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Returns the first row the query yields for one business, or null when it yields none. Which
 * entry counts as last is decided by the query's ordering, not here.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
private fun getLastPaymentEntry(_connection: SQLiteConnection, sql: String, businessId: String): CustomerLedgerEntryEntity? {
  // The finally block closes the statement on the found path, the null path and when a column
  // lookup throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // businessId is bound to all five positional parameters, so the query text must keep exactly
    // five. Unbound extras act as NULL, and binding past the count fails.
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
    // Each column is looked up by name and a missing one throws. The query must therefore return
    // all twenty, including the sale and balance columns.
    val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfCustomerId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfEntryType: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "entryType")
    val _columnIndexOfAmountMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amountMinor")
    val _columnIndexOfPaymentMethod: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfReferenceType: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referenceType")
    val _columnIndexOfReferenceId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referenceId")
    val _columnIndexOfNote: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfOccurredAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "occurredAt")
    val _columnIndexOfCreatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfSaleId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfReferenceNumber: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfBalanceAfterMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfSaleTotalMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saleTotalMinor")
    val _columnIndexOfInitialPaymentMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
    val _columnIndexOfOpeningCreditBalanceMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "openingCreditBalanceMinor")
    val _columnIndexOfBranchId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "branchId")
    val _result: CustomerLedgerEntryEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpCustomerId: String
      _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      val _tmpEntryType: String
      _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
      val _tmpAmountMinor: Long
      // amountMinor and the other Long columns read NULL as 0, so a NULL amount cannot be told
      // apart from a zero one.
      _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
      // Only paymentMethod, referenceType, referenceId, note, saleId and referenceNumber are
      // checked for NULL. The other text columns are read as non-null.
      val _tmpPaymentMethod: String?
      if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
        _tmpPaymentMethod = null
      } else {
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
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
      val _tmpCreatedByUserId: String
      _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      val _tmpOccurredAt: Long
      _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpSaleId: String?
      if (_stmt.isNull(_columnIndexOfSaleId)) {
        _tmpSaleId = null
      } else {
        _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      }
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpBalanceAfterMinor: Long
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpSaleTotalMinor: Long
      _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
      val _tmpInitialPaymentMinor: Long
      _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
      val _tmpOpeningCreditBalanceMinor: Long
      _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      _result = CustomerLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSaleId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpSaleTotalMinor,_tmpInitialPaymentMinor,_tmpOpeningCreditBalanceMinor,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
