package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/**
 * sql must use userId as its only placeholder, and the statement is closed on every path.
 */
internal class UnlockWrite(private val sql: String, private val userId: String) {
    suspend operator fun invoke(connection: SQLiteConnection) {
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, userId)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
