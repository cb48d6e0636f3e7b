package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs sql with the login time as its first parameter and the user id as its second. A single step
 * runs it, and no row count is returned.
 */
internal fun markSuccessfulLogin(_connection: SQLiteConnection, sql: String, loggedInAt: Long,
    targetUserId: String) {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex = 1
    _stmt.bindLong(_argIndex, loggedInAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, targetUserId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
