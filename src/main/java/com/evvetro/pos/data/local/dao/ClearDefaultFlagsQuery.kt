package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds updatedAt then businessId to placeholders 1 and 2, so _sql must expect them in that order.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal suspend fun clearDefaultFlagsQuery(
  _connection: SQLiteConnection,
  _sql: String,
  updatedAt: Long,
  businessId: String,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
