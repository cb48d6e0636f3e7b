package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun purchaseExists(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): Boolean {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Boolean
    // Any non-zero first column counts as true; an empty result gives false rather than an error.
    if (_stmt.step()) {
      val _tmp: Int
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp != 0
    } else {
      _result = false
    }
    return _result
  } finally {
    _stmt.close()
  }
}
