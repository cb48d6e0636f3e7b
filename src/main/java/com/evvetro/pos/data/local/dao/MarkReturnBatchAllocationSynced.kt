package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun markReturnBatchAllocationSynced(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        // One step runs the statement; any returned row is ignored.
        statement.step()
    }
}
