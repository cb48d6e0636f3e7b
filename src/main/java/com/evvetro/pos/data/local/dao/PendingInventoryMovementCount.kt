package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

private suspend fun pendingInventoryMovementCount(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; otherwise only the first column of the first row is read.
		if (_stmt.step()) {
			val _tmp: Int
			// toInt keeps only the low 32 bits of the stored count.
			_tmp = _stmt.getLong(0).toInt()
			_result = _tmp
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}
