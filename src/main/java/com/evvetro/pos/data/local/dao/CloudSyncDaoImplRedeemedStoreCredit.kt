package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun redeemedStoreCredit(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
  branchId: String,
): Long {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // The SQL's placeholders must take business, customer, then branch, in this order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, customerId)
    _argIndex = 3
    _stmt.bindText(_argIndex, branchId)
    val _result: Long
    if (_stmt.step()) {
      _result = _stmt.getLong(0)
    } else {
      // No row means nothing redeemed.
      _result = 0L
    }
    return _result
  } finally {
    _stmt.close()
  }
}
