package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Returns the first column of the first row, or 0 when the query yields no row.
 */
internal fun pendingProductCountQuery(_connection: SQLiteConnection, _sql: String, businessId: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      // A count above Int.MAX_VALUE wraps when narrowed to Int.
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
