package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun pendingStockTransferCount(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	return try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; toInt keeps only the low 32 bits of the count.
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		_result
	} finally {
		_stmt.close()
	}
}
