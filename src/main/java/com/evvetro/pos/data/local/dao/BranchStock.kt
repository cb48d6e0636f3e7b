package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

public suspend fun branchStock(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  branchId: String,
  productId: String,
): Double {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, branchId)
    _argIndex = 3
    _stmt.bindText(_argIndex, productId)
    val _result: Double
    // Only the first column of the first row is read. When the query yields no row, the result is
    // 0.0.
    if (_stmt.step()) {
      _result = _stmt.getDouble(0)
    } else {
      _result = 0.0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
