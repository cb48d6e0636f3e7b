package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds the business, supplier and branch ids in that order. Returns the first row's first column
 * as a long, or 0 when no row matches.
 */
internal fun receivingPayable(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  supplierId: String,
  branchId: String,
): Long {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, supplierId)
    _argIndex = 3
    _stmt.bindText(_argIndex, branchId)
    val _result: Long
    if (_stmt.step()) {
      _result = _stmt.getLong(0)
    } else {
      _result = 0L
    }
    return _result
  } finally {
    _stmt.close()
  }
}
