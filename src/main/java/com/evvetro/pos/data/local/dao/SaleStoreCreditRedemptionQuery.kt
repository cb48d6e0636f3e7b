package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
internal suspend fun saleStoreCreditRedemption(_connection:
    SQLiteConnection, _sql: String, saleId: String): Long {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, saleId)
    val _result: Long
    // The first column is kept as a Long without narrowing, so minor-unit amounts above the Int
    // range stay intact.
    if (_stmt.step()) {
      val _tmp: Long
      _tmp = _stmt.getLong(0)
      _result = _tmp
    } else {
      // No row gives 0.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
