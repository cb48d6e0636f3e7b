package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** Runs the count query in [_sql] for [id]; returns 0 when no row comes back. */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
internal suspend fun CloudSyncDao_Impl.supplierExists(_connection: SQLiteConnection, _sql: String, id: String):
    Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Int
    if (_stmt.step()) {
      val _tmp: Int
      // Only the first column of the first row is read. It comes back as a Long and is narrowed to
      // Int.
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp
    } else {
      // With no row, the result is the same 0 as a zero count, so callers cannot tell the two
      // apart.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
