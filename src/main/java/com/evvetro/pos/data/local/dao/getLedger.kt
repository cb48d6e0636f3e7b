package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Lists all ledger entries for one customer within one business, in the order the query returns
 * them. No match gives an empty list.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
private fun getLedger(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
): List<CustomerLedgerEntryEntity> {
  // The finally block closes the statement on every exit, including a throw from a column lookup
  // or from row mapping.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Parameter order matters: position 2 is the customerId, and positions 1 and 3 to 6 are the
    // businessId. Swapping them still binds text without error but queries the wrong customer or
    // business, so this order must follow the placeholders in the SQL.
    var _argIndex: Int = 1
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
    // Name lookup throws if any listed column is absent, so the query's select list must keep all
    // twenty names.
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
    val _result: MutableList<CustomerLedgerEntryEntity> = mutableListOf()
    // Each step yields one entry. Rows are added in step order and are not re-sorted here.
    while (_stmt.step()) {
      val _item: CustomerLedgerEntryEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpCustomerId: String
      _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      val _tmpEntryType: String
      _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
      val _tmpAmountMinor: Long
      _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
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
      // balanceAfterMinor and the other amount columns read NULL as 0. For example, a row with a
      // NULL sale total yields saleTotalMinor 0.
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpSaleTotalMinor: Long
      _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
      val _tmpInitialPaymentMinor: Long
      _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
      val _tmpOpeningCreditBalanceMinor: Long
      _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // The constructor takes values by position, so this argument order must match
      // CustomerLedgerEntryEntity's parameters. Two adjacent Strings or Longs swapped would still
      // compile and silently mix fields.
      _item = CustomerLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSaleId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpSaleTotalMinor,_tmpInitialPaymentMinor,_tmpOpeningCreditBalanceMinor,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
