package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Counts pending sale return items for businessId; _sql must return the count in column 0.
 */
internal fun pendingSaleReturnItemCount(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    // With no row the count is 0; toInt() keeps only the low 32 bits of larger counts.
    if (_stmt.step()) {
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
