package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs the update in [_sql] with the resolution time and the record's business, entity type and id
 * bound in that order.
 */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
internal suspend fun CloudSyncDao_Impl.supersedeRetryingConflictsForRecord(
    _connection: SQLiteConnection,
    _sql: String,
    resolvedAt: Long,
    businessId: String,
    entityType: String,
    recordId: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Indexes follow the placeholder order in [_sql].
        _stmt.bindLong(_argIndex, resolvedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 4
        _stmt.bindText(_argIndex, recordId)
        // A single step runs the update. No row count is read, so matching no conflicts is not
        // reported to the caller.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
