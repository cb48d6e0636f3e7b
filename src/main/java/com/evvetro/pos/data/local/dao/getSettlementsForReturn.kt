package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.RefundSettlementEntity

/**
 * Returns the settlements of one return, limited to one business. The result is empty when none
 * match.
 */
internal suspend fun getSettlementsForReturn(connection: SQLiteConnection, _sql: String, businessId: String, returnId: String): List<RefundSettlementEntity> {
  val _stmt: SQLiteStatement = connection.prepare(_sql)
  try {
    // _sql must bind businessId at placeholder 1 and returnId at placeholder 2.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, returnId)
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
      // paymentMethod and referenceNumber are the only columns that may be NULL. The rest are read
      // as non-null.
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
      // Arguments are positional and must follow the RefundSettlementEntity constructor order.
      _item = RefundSettlementEntity(_tmpId,_tmpBusinessId,_tmpReturnId,_tmpSettlementType,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closes the statement even when a column lookup throws.
    _stmt.close()
  }
}
