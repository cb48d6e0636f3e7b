package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.RefundSettlementEntity

@Suppress("UNCHECKED_CAST")
internal suspend fun returnSettlements(_connection: SQLiteConnection,
    _sql: String, returnId: String): List<RefundSettlementEntity> {
  // Closing in the finally block releases the statement whether the loop finishes or a read
  // throws.
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // returnId fills the first placeholder in the SQL.
    _stmt.bindText(_argIndex, returnId)
    // Lookup is by column name, so a SELECT lacking any of these columns fails here before any row
    // is read.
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
    // No matching rows gives an empty list, never null, and rows keep the order the query returns
    // them in.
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
      // paymentMethod and referenceNumber may be NULL, so they are checked with isNull before
      // reading.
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
      _item =
          RefundSettlementEntity(id = _tmpId, businessId = _tmpBusinessId, returnId = _tmpReturnId,
              settlementType = _tmpSettlementType, paymentMethod = _tmpPaymentMethod,
              amountMinor = _tmpAmountMinor, referenceNumber = _tmpReferenceNumber,
              createdAt = _tmpCreatedAt, syncState = _tmpSyncState, branchId = _tmpBranchId)
      // Each row becomes exactly one settlement entity.
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
