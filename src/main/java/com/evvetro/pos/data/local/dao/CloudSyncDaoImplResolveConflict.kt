package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun resolveConflict(
  connection: SQLiteConnection,
  sql: String,
  resolvedAt: Long,
  id: String,
) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, resolvedAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, id)
    // A single step runs the update; an unmatched id changes nothing and raises no error.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
