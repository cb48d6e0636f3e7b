package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds businessId, customerId and branchId to placeholders 1 to 3 in that order, so the SQL must
 * use them in that order.
 */
private suspend fun incompleteStoreCreditSales(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
    branchId: String
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, branchId)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            // Only the first column of the first row is read. Narrowing to Int wraps counts above
            // Int.MAX_VALUE.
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
