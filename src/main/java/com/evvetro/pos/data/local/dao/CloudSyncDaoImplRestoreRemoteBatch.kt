package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun restoreRemoteBatch(
  connection: SQLiteConnection,
  sql: String,
  quantity: Double,
  updatedAt: Long,
  batchId: String,
): Int {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 2
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 3
    _stmt.bindText(_argIndex, batchId)
    _stmt.step()
    // Read right after step() on the same connection so the count reflects this update; 0 means no
    // batch matched.
    return getTotalChangedRows(connection).toInt()
  } finally {
    _stmt.close()
  }
}
