package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun productNameById(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): String? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    // Returns null both when no row matches and when the column is SQL NULL; callers cannot tell
    // these apart.
    val _result: String?
    if (_stmt.step()) {
      if (_stmt.isNull(0)) {
        _result = null
      } else {
        _result = _stmt.getText(0)
      }
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
