package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal fun register(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	status: String,
	query: String,
	limit: Int,
): List<StockTransferRegisterRow> {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		// Placeholder order is fixed: businessId fills 1–6, status 7–8, query 9–16, limit 17.
		stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		stmt.bindText(_argIndex, businessId)
		_argIndex = 3
		stmt.bindText(_argIndex, businessId)
		_argIndex = 4
		stmt.bindText(_argIndex, businessId)
		_argIndex = 5
		stmt.bindText(_argIndex, businessId)
		_argIndex = 6
		stmt.bindText(_argIndex, businessId)
		_argIndex = 7
		stmt.bindText(_argIndex, status)
		_argIndex = 8
		stmt.bindText(_argIndex, status)
		_argIndex = 9
		stmt.bindText(_argIndex, query)
		_argIndex = 10
		stmt.bindText(_argIndex, query)
		_argIndex = 11
		stmt.bindText(_argIndex, query)
		_argIndex = 12
		stmt.bindText(_argIndex, query)
		_argIndex = 13
		stmt.bindText(_argIndex, query)
		_argIndex = 14
		stmt.bindText(_argIndex, query)
		_argIndex = 15
		stmt.bindText(_argIndex, query)
		_argIndex = 16
		stmt.bindText(_argIndex, query)
		_argIndex = 17
		stmt.bindLong(_argIndex, limit.toLong())
		val _result: MutableList<StockTransferRegisterRow> = mutableListOf()
		while (stmt.step()) {
			// Columns are read by position 0–11, so the SELECT must keep this order; status and
			// receivedAt may be NULL, and itemCount is narrowed to Int.
			_result.add(StockTransferRegisterRow(id = stmt.getText(0), businessId = stmt.getText(1), transferNumber = stmt.getText(2), sourceBranchId = stmt.getText(3), sourceBranchName = stmt.getText(4), destinationBranchId = stmt.getText(5), destinationBranchName = stmt.getText(6), status = if (stmt.isNull(7)) null else stmt.getText(7), dispatchedAt = stmt.getLong(8), receivedAt = if (stmt.isNull(9)) null else stmt.getLong(9), itemCount = stmt.getLong(10).toInt(), totalQty = stmt.getDouble(11)))
		}
		// No matching rows yields an empty list, never null.
		return _result
	} finally {
		stmt.close()
	}
}
