package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal object PostedReturnsAtCommit {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    saleId: String,
  ): Int {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, saleId)
      val _result: Int
      if (_stmt.step()) {
        // Narrowed from Long to Int, so a count above Int.MAX_VALUE would wrap.
        _result = _stmt.getLong(0).toInt()
      } else {
        // No row reads as zero posted returns.
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
