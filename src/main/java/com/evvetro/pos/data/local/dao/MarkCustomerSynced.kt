package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun markCustomerSynced(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    // use closes the statement even if binding or stepping throws.
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}
