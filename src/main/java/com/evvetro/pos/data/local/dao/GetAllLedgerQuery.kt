package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Every row of sql becomes one entity, in the order sql returns them. sql must take five
 * parameters, all of which are businessId. No rows gives an empty list.
 */
internal fun getAllLedger(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String
): List<CustomerLedgerEntryEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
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
    // Column indexes are looked up by name once, before the loop. Column order in sql therefore
    // doesn't matter, but every name must be present or getColumnIndexOrThrow throws before any
    // row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfEntryType: Int = getColumnIndexOrThrow(_stmt, "entryType")
    val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
    val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
    val _columnIndexOfInitialPaymentMinor: Int = getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
    val _columnIndexOfOpeningCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt,
        "openingCreditBalanceMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<CustomerLedgerEntryEntity> = mutableListOf()
    // step() returns false after the last row, which ends the loop.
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
      // Nullable columns are checked with isNull first, so a NULL becomes Kotlin null instead of
      // being read as text.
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
      // The amount and balance columns are read as Long, matching how the insert adapter binds
      // them.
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
      // Named arguments make this independent of the constructor's parameter order.
      _item =
          CustomerLedgerEntryEntity(id = _tmpId,businessId = _tmpBusinessId,customerId = _tmpCustomerId,entryType = _tmpEntryType,amountMinor = _tmpAmountMinor,paymentMethod = _tmpPaymentMethod,referenceType = _tmpReferenceType,referenceId = _tmpReferenceId,note = _tmpNote,createdByUserId = _tmpCreatedByUserId,occurredAt = _tmpOccurredAt,createdAt = _tmpCreatedAt,syncState = _tmpSyncState,saleId = _tmpSaleId,referenceNumber = _tmpReferenceNumber,balanceAfterMinor = _tmpBalanceAfterMinor,saleTotalMinor = _tmpSaleTotalMinor,initialPaymentMinor = _tmpInitialPaymentMinor,openingCreditBalanceMinor = _tmpOpeningCreditBalanceMinor,branchId = _tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
