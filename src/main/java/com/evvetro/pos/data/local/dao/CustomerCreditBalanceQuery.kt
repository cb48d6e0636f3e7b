package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

fun customerCreditBalanceQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	customerId: String
): Long {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, customerId)
			val _result: Long
			// With no result row the balance is 0. Otherwise it is the first column of the first
			// row.
			if (_stmt.step()) {
				val _tmp: Long
				_tmp = _stmt.getLong(0)
				_result = _tmp
			} else {
				_result = 0
			}
			return _result
	} finally {
		_stmt.close()
	}
}
