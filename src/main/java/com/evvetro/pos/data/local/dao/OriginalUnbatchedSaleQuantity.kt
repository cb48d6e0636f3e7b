package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal object OriginalUnbatchedSaleQuantity {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    branchId: String,
    saleId: String,
    productId: String,
  ): Double {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      // Placeholders in sql must appear in the order businessId, branchId, saleId, productId.
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, branchId)
      _argIndex = 3
      _stmt.bindText(_argIndex, saleId)
      _argIndex = 4
      _stmt.bindText(_argIndex, productId)
      val _result: Double
      // Only the first column of the first row is read, and no row yields 0.0.
      if (_stmt.step()) {
        _result = _stmt.getDouble(0)
      } else {
        _result = 0.0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
