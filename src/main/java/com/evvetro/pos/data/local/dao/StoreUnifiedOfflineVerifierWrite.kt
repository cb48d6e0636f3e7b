package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/**
 * Binds nine values by position, so sql must list its placeholders in this order, with userId
 * ninth. mustChangePassword is stored as 1 or 0.
 */
internal class StoreUnifiedOfflineVerifierWrite(
    private val sql: String,
    private val authority: String,
    private val passwordVersion: Int,
    private val mustChangePassword: Boolean,
    private val saltHex: String,
    private val hashHex: String,
    private val iterations: Int,
    private val expiresAt: Long,
    private val verifiedAt: Long,
    private val userId: String,
) {
    /**
     * The statement is closed even when a bind or step throws.
     */
    suspend operator fun invoke(connection: SQLiteConnection) {
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, authority)
            statement.bindLong(2, passwordVersion.toLong())
            statement.bindLong(3, if (mustChangePassword) 1 else 0)
            statement.bindText(4, saltHex)
            statement.bindText(5, hashHex)
            statement.bindLong(6, iterations.toLong())
            statement.bindLong(7, expiresAt)
            statement.bindLong(8, verifiedAt)
            statement.bindText(9, userId)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
