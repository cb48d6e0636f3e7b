package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Reads the first column of the first row by position as the count, converted to Int. With no row
 * it returns 0.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingCustomerCount(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}
