package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

@Suppress("UNCHECKED_CAST")
internal suspend fun productExistsQuery(
	_connection: SQLiteConnection,
	_sql: String,
	id: String
): Int {
	val _stmt = _connection.prepare(_sql)
	try {
		var _argIndex = 1
		_stmt.bindText(_argIndex, id)
		val _result: Int
		// Returns the first column of the first row as Int. An empty result gives 0.
		if (_stmt.step()) {
			val _tmp: Int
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
