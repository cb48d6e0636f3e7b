package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds, in placeholder order, the attempt count, the failure time, the lock end and the user id,
 * then runs sql once. The statement is closed even if a bind throws.
 */
internal fun recordFailedLogin(
    _connection: SQLiteConnection,
    sql: String,
    attempts: Int,
    failedAt: Long,
    lockedUntil: Long?,
    targetUserId: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
        var _argIndex = 1
        _stmt.bindLong(_argIndex, attempts.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, failedAt)
        _argIndex = 3
        // A null lockedUntil is bound as SQL NULL, so the third placeholder is always set.
        if (lockedUntil == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindLong(_argIndex, lockedUntil)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, targetUserId)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
