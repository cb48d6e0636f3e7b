package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/**
 * sql must take id as its first parameter; indexes start at 1.
 */
internal suspend fun markExpenseSynced(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}
