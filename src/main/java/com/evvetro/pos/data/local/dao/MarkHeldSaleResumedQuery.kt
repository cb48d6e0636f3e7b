package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

suspend fun markHeldSaleResumedQuery(
	_connection: SQLiteConnection,
	sql: String,
	resumedAt: Long,
	heldSaleId: String,
	businessId: String,
	cashierUserId: String
): Int {
	// resumedAt fills both the first and the fifth placeholder, so sql must use it in both
	// positions.
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindLong(_argIndex, resumedAt)
			_argIndex++
			_stmt.bindText(_argIndex, heldSaleId)
			_argIndex++
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, cashierUserId)
			_argIndex++
			_stmt.bindLong(_argIndex, resumedAt)
			_stmt.step()
			// Changed-row count, where 0 means the statement updated no row.
			return getTotalChangedRows(_connection)
	} finally {
		_stmt.close()
	}
}
