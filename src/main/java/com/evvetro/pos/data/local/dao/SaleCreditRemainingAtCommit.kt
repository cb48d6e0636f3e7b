package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// Reads the first column of the given query as a long, or 0 when it yields no row.
internal suspend fun saleCreditRemainingAtCommit(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    saleId: String,
    branchId: String,
): Long {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // Placeholders 1, 2 and 3 take businessId, saleId and branchId in that order.
        var index = 1
        _stmt.bindText(index++, businessId)
        _stmt.bindText(index++, saleId)
        _stmt.bindText(index++, branchId)
        // No row gives 0, which is indistinguishable from a stored zero.
        return if (_stmt.step()) _stmt.getLong(0) else 0L
    } finally {
        _stmt.close()
    }
}
