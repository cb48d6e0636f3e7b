package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
internal suspend fun saleReturnExists(_connection: SQLiteConnection, _sql: String,
    id: String): Boolean {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Boolean
    // Only the first column of the first row counts, and any nonzero value means true.
    if (_stmt.step()) {
      val _tmp: Int
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp != 0
    } else {
      // No row gives false.
      _result = false
    }
    return _result
  } finally {
    _stmt.close()
  }
}
