package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

internal object RestoreBatch {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    quantity: Double,
    updatedAt: Long,
    batchId: String,
  ): Int {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindDouble(_argIndex, quantity)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, batchId)
      _stmt.step()
      // Read straight after step() on the same connection so it reflects this statement; zero
      // means no row was changed.
      return getTotalChangedRows(connection)
    } finally {
      _stmt.close()
    }
  }
}
