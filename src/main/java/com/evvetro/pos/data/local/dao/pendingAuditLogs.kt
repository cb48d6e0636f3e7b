/*
 * Runs a one-value query and returns its first column as an Int.
 */
package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun SQLiteConnection.pendingAuditLogs(sql: String): Int {
    val statement = prepare(sql)
    return try {
        // With no result row this returns 0; otherwise it reads column 0 as Long, then narrows it.
        if (statement.step()) statement.getLong(0).toInt() else 0
    } finally {
        statement.close()
    }
}
