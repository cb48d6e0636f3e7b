package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal object ReturnCustomerCreditBalance {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
    branchId: String,
  ): Long {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      // Bind order is businessId, customerId, branchId, and the placeholders in sql must follow
      // it.
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, customerId)
      _argIndex = 3
      _stmt.bindText(_argIndex, branchId)
      val _result: Long
      if (_stmt.step()) {
        _result = _stmt.getLong(0)
      } else {
        // No row yields a zero balance.
        _result = 0L
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
