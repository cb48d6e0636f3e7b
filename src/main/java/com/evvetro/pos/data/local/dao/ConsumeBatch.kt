package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

public suspend fun consumeBatch(
  connection: SQLiteConnection,
  sql: String,
  quantity: Double,
  updatedAt: Long,
  batchId: String,
): Int {
  // quantity is bound three times, at indices 1, 4 and 5, so the sql must use it at exactly those
  // placeholders.
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 2
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 3
    _stmt.bindText(_argIndex, batchId)
    _argIndex = 4
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 5
    _stmt.bindDouble(_argIndex, quantity)
    _stmt.step()
    // Returns the changed-row count read from the connection after the single step. A result of 0
    // means nothing was updated.
    return getTotalChangedRows(connection)
  } finally {
    _stmt.close()
  }
}
