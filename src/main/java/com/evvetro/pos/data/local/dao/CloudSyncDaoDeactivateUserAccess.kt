package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs the statement once, with updatedAt at placeholder 1, followed by recordId.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
internal fun deactivateUserAccess(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	recordId: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		// The same record id fills the three remaining placeholders.
		_argIndex = 2
		_stmt.bindText(_argIndex, recordId)
		_argIndex = 3
		_stmt.bindText(_argIndex, recordId)
		_argIndex = 4
		_stmt.bindText(_argIndex, recordId)
		// Nothing reports whether any row changed, so an unknown recordId passes silently.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}
