package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

@Suppress("UNCHECKED_CAST")
internal suspend fun productIdByBarcodeQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	barcode: String
): String? {
	val _stmt = _connection.prepare(_sql)
	try {
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, barcode)
		val _result: String?
		if (_stmt.step()) {
			val _tmp: String?
			if (_stmt.isNull(0)) {
				_tmp = null
			} else {
				_tmp = _stmt.getText(0)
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
