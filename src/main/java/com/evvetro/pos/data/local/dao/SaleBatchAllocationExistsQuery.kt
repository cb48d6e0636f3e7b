package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
internal suspend fun saleBatchAllocationExists(_connection: SQLiteConnection,
    _sql: String, id: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Int
    // The first column of the first row is narrowed from Long to Int with toInt.
    if (_stmt.step()) {
      _result = _stmt.getLong(0).toInt()
    } else {
      // No row at all gives 0.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
