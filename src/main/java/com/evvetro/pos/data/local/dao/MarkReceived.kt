package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun markReceived(
	connection: SQLiteConnection,
	sql: String,
	userId: String,
	receivedAt: Long,
	transferId: String,
	businessId: String,
): Int {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, userId)
		_argIndex = 2
		stmt.bindLong(_argIndex, receivedAt)
		_argIndex = 3
		// receivedAt fills two placeholders, 2 and 3, so the SQL must list exactly five in this
		// order.
		stmt.bindLong(_argIndex, receivedAt)
		_argIndex = 4
		stmt.bindText(_argIndex, transferId)
		_argIndex = 5
		stmt.bindText(_argIndex, businessId)
		stmt.step()
		// Zero means no row was changed.
		return getTotalChangedRows(connection)
	} finally {
		stmt.close()
	}
}
