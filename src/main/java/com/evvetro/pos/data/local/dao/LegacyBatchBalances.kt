package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNREACHABLE_CODE"])
internal suspend fun __legacyBatchBalances(_connection: SQLiteConnection, _sql: String,
    businessId: String): List<LegacyBatchBalanceRow> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: MutableList<LegacyBatchBalanceRow> = mutableListOf()
    while (_stmt.step()) {
      val _item: LegacyBatchBalanceRow
      val _tmpBatchId: String
      _tmpBatchId = _stmt.getText(0)
      val _tmpOriginalQuantity: Double
      _tmpOriginalQuantity = _stmt.getDouble(1)
      val _tmpGrossInflow: Double
      _tmpGrossInflow = _stmt.getDouble(2)
      val _tmpGrossOutflow: Double
      _tmpGrossOutflow = _stmt.getDouble(3)
      _item =
          LegacyBatchBalanceRow(_tmpBatchId,_tmpOriginalQuantity,_tmpGrossInflow,_tmpGrossOutflow)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
