package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Binds updatedAt to placeholder 1 and the id to 2, then runs the statement once.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
internal fun deactivateProduct(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	id: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		_argIndex = 2
		_stmt.bindText(_argIndex, id)
		// Nothing checks whether a row changed, so an unknown id passes silently.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}
