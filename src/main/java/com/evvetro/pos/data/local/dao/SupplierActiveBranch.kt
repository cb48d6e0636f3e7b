package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/**
 * Looks up the active branch id for a business.
 *
 * Binds [businessId] to the first three parameters of [sql] and reads the
 * first column of the first result row.
 *
 * @param connection SQLite connection executing the scan.
 * @param sql Query selecting the branch id for the business.
 * @param businessId Business (tenant) identifier.
 * @return The selected branch id, or null when there is no row or the value is null.
 */
internal suspend fun supplierActiveBranch(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
): String? {
    val stmt = connection.prepare(sql)
    try {
        // The same id fills all three placeholders, so sql must declare at least three.
        stmt.bindText(1, businessId)
        stmt.bindText(2, businessId)
        stmt.bindText(3, businessId)
        // No row and a NULL column both yield null.
        return if (stmt.step() && !stmt.isNull(0)) {
            stmt.getText(0)
        } else {
            null
        }
    } finally {
        // Runs even when binding or stepping throws.
        stmt.close()
    }
}
