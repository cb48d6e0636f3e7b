package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds userId to the only placeholder and ignores any result rows. The statement is closed even
 * if step throws.
 */
suspend fun UserDao_Impl.clearPermissions(connection: SQLiteConnection, _sql: String, userId: String) {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
