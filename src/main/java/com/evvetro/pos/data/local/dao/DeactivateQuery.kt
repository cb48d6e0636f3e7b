package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Placeholder order is updatedAt, businessId, branchId. A single step runs the statement, and no
 * row count is returned.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal suspend fun deactivateQuery(
  _connection: SQLiteConnection,
  _sql: String,
  updatedAt: Long,
  businessId: String,
  branchId: String,
) {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, branchId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
