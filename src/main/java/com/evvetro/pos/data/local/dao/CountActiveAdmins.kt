package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Reads column 0 of the first row as the count, narrowing it from Long with toInt.
 */
suspend fun UserDao_Impl.countActiveAdmins(
    connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            // If the query returns no row, the result is 0 rather than an exception.
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}
