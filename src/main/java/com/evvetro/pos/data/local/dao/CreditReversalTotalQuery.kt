package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal fun getCreditReversalTotalForSale(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  saleId: String
): Long {
  // The bind order is businessId, saleId, businessId, businessId, and it must match the
  // placeholder order in sql.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, saleId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    val _result: Long
    // The total is the first column of the first row. With no row it is 0.
    if (_stmt.step()) {
      _result = _stmt.getLong(0)
    } else {
      _result = 0L
    }
    return _result
  } finally {
    _stmt.close()
  }
}
