package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SalePaymentEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal suspend fun SaleDao_Impl.getPaymentsInRange(
  businessId: String,
  startInclusive: Long,
  endExclusive: Long,
): List<SalePaymentEntity> {
  val _sql: String = "SELECT * FROM sale_payments WHERE businessId = ? AND createdAt >= ? AND createdAt < ? AND syncState = 'PENDING' AND saleId IN (SELECT id FROM sales WHERE businessId = ? AND status = 'COMPLETED' AND syncState = 'PENDING' AND NOT EXISTS (SELECT 1 FROM sale_items WHERE saleId = sales.id AND businessId = ? AND syncState = 'PENDING' LIMIT 1) AND branchId IN (SELECT id FROM branches WHERE businessId = ?) AND (customerId IS NULL OR customerId IN (SELECT id FROM customers WHERE businessId = ?))) ORDER BY createdAt ASC"
  return performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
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
      val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
      val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
      val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
      val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
      val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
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
        _item = SalePaymentEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState)
        _result.add(_item)
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }
}
