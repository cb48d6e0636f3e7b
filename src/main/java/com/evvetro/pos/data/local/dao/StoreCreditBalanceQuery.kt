package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

fun storeCreditBalanceQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	customerId: String
): Long? {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, customerId)
			// The result is null both for no row and for a NULL first column, and callers cannot
			// distinguish the two.
			val _result: Long?
			if (_stmt.step()) {
				val _tmp: Long?
				if (_stmt.isNull(0)) {
					_tmp = null
				} else {
					_tmp = _stmt.getLong(0)
				}
				_result = _tmp
			} else {
				_result = null
			}
			return _result
	} finally {
		_stmt.close()
	}
}
