/*
 * Prepares the SQL, steps it once and closes the statement even if stepping throws.
 */
package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

internal suspend fun SQLiteConnection.deleteSales(sql: String) {
    val statement = prepare(sql)
    try {
        statement.step()
    } finally {
        statement.close()
    }
}
