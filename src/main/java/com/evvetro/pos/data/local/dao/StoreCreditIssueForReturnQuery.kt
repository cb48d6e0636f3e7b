package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity

/**
 * Reads the store credit transaction for one return, or null when none exists. If the SQL matches
 * several rows only the first is used, so any ordering in the SQL decides which one.
 */
internal suspend fun storeCreditIssueForReturn(
  _connection: SQLiteConnection,
  sql: String,
  returnId: String,
): CustomerStoreCreditTransactionEntity? {
  // The finally block closes the statement even when binding or a read throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // The single parameter is index 1, so the SQL must contain exactly one placeholder.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, returnId)
    // Columns are found by name, so their order in the SELECT does not matter. A missing one
    // throws before the row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfTransactionType: Int = getColumnIndexOrThrow(_stmt, "transactionType")
    val _columnIndexOfAmountDeltaMinor: Int = getColumnIndexOrThrow(_stmt, "amountDeltaMinor")
    val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: CustomerStoreCreditTransactionEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpCustomerId: String
      _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      // Nullable columns are checked with isNull before reading, so an SQL NULL stays null.
      val _tmpReturnId: String?
      if (_stmt.isNull(_columnIndexOfReturnId)) {
        _tmpReturnId = null
      } else {
        _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
      }
      val _tmpSaleId: String?
      if (_stmt.isNull(_columnIndexOfSaleId)) {
        _tmpSaleId = null
      } else {
        _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      }
      val _tmpTransactionType: String
      _tmpTransactionType = _stmt.getText(_columnIndexOfTransactionType)
      val _tmpAmountDeltaMinor: Long
      _tmpAmountDeltaMinor = _stmt.getLong(_columnIndexOfAmountDeltaMinor)
      val _tmpBalanceAfterMinor: Long
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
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
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow the entity constructor's parameter order.
      _result = CustomerStoreCreditTransactionEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpReturnId,_tmpSaleId,_tmpTransactionType,_tmpAmountDeltaMinor,_tmpBalanceAfterMinor,_tmpReferenceNumber,_tmpNote,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
