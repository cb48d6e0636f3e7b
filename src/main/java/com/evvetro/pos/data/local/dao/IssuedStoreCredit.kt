package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Placeholders 1 to 3 take businessId, customerId and branchId in that order.
 */
private suspend fun issuedStoreCredit(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
    branchId: String
): Long {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, branchId)
        val _result: Long
        if (_stmt.step()) {
            val _tmp: Long
            // Kept as Long with no narrowing. No row gives 0L, the same as a zero total.
            _tmp = _stmt.getLong(0)
            _result = _tmp
        } else {
            _result = 0L
        }
        return _result
    } finally {
        _stmt.close()
    }
}
