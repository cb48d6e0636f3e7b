package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.model.SaleHistoryRow

/**
 * sql needs six placeholders: businessId at positions 1 to 5, then limit at 6.
 */
public suspend fun getHistoryRows(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  limit: Int,
): List<SaleHistoryRow> {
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
    _argIndex = 6
    _stmt.bindLong(_argIndex, limit.toLong())
    val _result: MutableList<SaleHistoryRow> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleHistoryRow
      val _tmpId: String
      // Columns are read by fixed index, not by name. The query's SELECT list must keep exactly
      // this order: id at 0 through unitCount at 17. A reordered list would misassign values
      // silently.
      _tmpId = _stmt.getText(0)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(1)
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(2)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(3)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(4)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(5)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(6)
      val _tmpUserName: String?
      if (_stmt.isNull(7)) {
        _tmpUserName = null
      } else {
        _tmpUserName = _stmt.getText(7)
      }
      val _tmpCustomerId: String?
      if (_stmt.isNull(8)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(8)
      }
      val _tmpCustomerName: String?
      if (_stmt.isNull(9)) {
        _tmpCustomerName = null
      } else {
        _tmpCustomerName = _stmt.getText(9)
      }
      val _tmpFirstProductName: String
      _tmpFirstProductName = _stmt.getText(10)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(11)
      val _tmpMinCostRatio: Double
      // minCostRatio and belowCostRatio are read as Double, unlike the Long minor-unit amounts.
      _tmpMinCostRatio = _stmt.getDouble(12)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(13)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(14)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(15)
      val _tmpBelowCostRatio: Double
      _tmpBelowCostRatio = _stmt.getDouble(16)
      val _tmpUnitCount: Long
      _tmpUnitCount = _stmt.getLong(17)
      _item =
          SaleHistoryRow(_tmpId,_tmpSaleNumber,_tmpCompletedAt,_tmpPaymentMethod,_tmpStatus,_tmpCashierUserId,_tmpTotalMinor,_tmpUserName,_tmpCustomerId,_tmpCustomerName,_tmpFirstProductName,_tmpBranchId,_tmpMinCostRatio,_tmpSyncState,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpBelowCostRatio,_tmpUnitCount)
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is released on every path, including a failed read.
    _stmt.close()
  }
}
