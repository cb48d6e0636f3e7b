package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun returnBatchAllocationExists(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): Int {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Int
    if (_stmt.step()) {
      // Returns the raw first column rather than a Boolean; no row gives 0, so callers test for
      // non-zero.
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
