package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds businessId to all three placeholders. Returns the first row's first column, or null when
 * there is no row or the value is NULL.
 */
internal fun receivingBranch(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
): String? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    val _result: String?
    if (_stmt.step()) {
      _result = if (_stmt.isNull(0)) null else _stmt.getText(0)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
