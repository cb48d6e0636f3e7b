package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun markCustomerLedgerSynced(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // step runs the update. No affected-row count is returned, so an unmatched id passes
        // silently.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
