package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Returns the branch id from the first column of the first row, or null when
 * there is no row or the value is null.
 */
public suspend fun activeBranchId(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): String? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // The sql must take businessId as its only placeholder, at index 1.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: String?
    if (_stmt.step()) {
      val _tmp: String?
      if (_stmt.isNull(0)) {
        _tmp = null
      } else {
        _tmp = _stmt.getText(0)
      }
      _result = _tmp
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
