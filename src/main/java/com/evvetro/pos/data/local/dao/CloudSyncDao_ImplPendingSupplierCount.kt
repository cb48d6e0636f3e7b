package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal fun pendingSupplierCount(
	connection: SQLiteConnection,
	sql: String,
	businessId: String
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		// No row yields 0. toInt keeps only the low 32 bits, so 2147483648 becomes -2147483648.
		val _result: Int
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}
