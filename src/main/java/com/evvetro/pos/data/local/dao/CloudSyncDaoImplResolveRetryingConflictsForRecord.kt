package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun resolveRetryingConflictsForRecord(
  connection: SQLiteConnection,
  sql: String,
  resolvedAt: Long,
  businessId: String,
  entityType: String,
  recordId: String,
) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // The timestamp fills the first placeholder, then business, entity type and record id; the SQL
    // must match this order.
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, resolvedAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, entityType)
    _argIndex = 4
    _stmt.bindText(_argIndex, recordId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
