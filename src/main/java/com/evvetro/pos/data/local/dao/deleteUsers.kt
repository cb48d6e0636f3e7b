/*
 * Executes the passed statement with one step and closes it in finally, success or failure.
 */
package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun SQLiteConnection.deleteUsers(sql: String) {
    val statement = prepare(sql)
    try {
        statement.step()
    } finally {
        statement.close()
    }
}
