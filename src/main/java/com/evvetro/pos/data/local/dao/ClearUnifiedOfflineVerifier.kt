package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * The caller's _sql must have exactly one placeholder, for userId. No result is read, and the
 * finally block always closes the statement.
 */
suspend fun UserDao_Impl.clearUnifiedOfflineVerifier(
    connection: SQLiteConnection,
    _sql: String,
    userId: String,
) {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
