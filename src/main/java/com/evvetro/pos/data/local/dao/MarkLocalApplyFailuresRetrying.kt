package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/**
 * sql must take businessId as its first parameter; indexes start at 1.
 */
internal suspend fun markLocalApplyFailuresRetrying(connection: SQLiteConnection, sql: String, businessId: String) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, businessId)
        statement.step()
    }
}
