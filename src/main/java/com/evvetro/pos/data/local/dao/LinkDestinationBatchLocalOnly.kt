package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs the statement once; returns the connection's changed-row count, so 0 means nothing matched.
 */
internal suspend fun linkDestinationBatchLocalOnly(
	connection: SQLiteConnection,
	sql: String,
	batchId: String,
	itemId: String,
): Int {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, batchId)
		_argIndex = 2
		stmt.bindText(_argIndex, itemId)
		stmt.step()
		return getTotalChangedRows(connection)
	} finally {
		stmt.close()
	}
}
