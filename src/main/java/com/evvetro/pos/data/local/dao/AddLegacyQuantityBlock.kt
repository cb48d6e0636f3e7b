package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

public suspend fun addLegacyQuantityStatement(
  _connection: SQLiteConnection,
  sql: String,
  quantity: Double,
  updatedAt: Long,
  batchId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 2
    // quantity is bound twice, at 1 and 2, so sql must hold four placeholders in this order.
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 3
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 4
    _stmt.bindText(_argIndex, batchId)
    _stmt.step()
    // Returns the changed-row count, so zero means no row matched.
    return getTotalChangedRows(_connection)
  } finally {
    _stmt.close()
  }
}
