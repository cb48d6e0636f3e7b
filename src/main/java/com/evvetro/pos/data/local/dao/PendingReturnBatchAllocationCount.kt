package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs the pending return batch allocation count query for [businessId];
 * returns 0 when the query yields no row.
 */
internal suspend fun pendingReturnBatchAllocationCount(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      val _tmp: Int
      // Reads only the first column of the first row. toInt keeps the low 32 bits, so 4294967301
      // would become 5.
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
