package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public suspend fun countReversalsForExpense(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  expenseId: String,
): Int {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // businessId fills parameters 1, 3 and 4, and expenseId fills only parameter 2. The SQL must
    // follow that order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, expenseId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      _result = _stmt.getLong(0).toInt()
    } else {
      // When no row comes back the count is 0 rather than an error. A returned count is narrowed
      // from Long with toInt.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}
