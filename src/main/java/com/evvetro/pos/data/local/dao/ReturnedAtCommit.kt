package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// Reads the first column of the given query as a double, or 0.0 when it yields no row.
internal suspend fun returnedAtCommit(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    saleId: String,
    itemId: String,
): Double {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // The post-increment binds businessId, saleId and itemId to placeholders 1, 2 and 3.
        var index = 1
        _stmt.bindText(index++, businessId)
        _stmt.bindText(index++, saleId)
        _stmt.bindText(index++, itemId)
        // An empty result returns 0.0, which looks the same as a row whose value is zero.
        return if (_stmt.step()) _stmt.getDouble(0) else 0.0
    } finally {
        _stmt.close()
    }
}
