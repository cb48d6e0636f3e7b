package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

public suspend fun clearReturnSettlementsStatement(
  _connection: SQLiteConnection,
  sql: String,
  returnId: String,
) {
  // sql must take returnId as its only placeholder.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, returnId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
