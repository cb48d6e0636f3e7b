package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

suspend fun consumeBatchQuery(
	_connection: SQLiteConnection,
	sql: String,
	quantity: Double,
	updatedAt: Long,
	batchId: String
): Int {
	// Placeholders must appear in sql in this order: quantity, updatedAt, batchId, quantity,
	// quantity.
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindDouble(_argIndex, quantity)
			_argIndex++
			_stmt.bindLong(_argIndex, updatedAt)
			_argIndex++
			_stmt.bindText(_argIndex, batchId)
			_argIndex++
			_stmt.bindDouble(_argIndex, quantity)
			_argIndex++
			_stmt.bindDouble(_argIndex, quantity)
			_stmt.step()
			// Returns the number of rows the statement changed, where 0 means it changed none.
			return getTotalChangedRows(_connection)
	} finally {
		_stmt.close()
	}
}
