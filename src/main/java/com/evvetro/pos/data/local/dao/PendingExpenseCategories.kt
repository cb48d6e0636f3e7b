package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity

@Suppress("UNCHECKED_CAST")
private suspend fun pendingExpenseCategories(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<ExpenseCategoryEntity> {
	// The finally block closes the statement whether reading succeeds or throws.
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// The first placeholder takes businessId and the second the limit; sql must keep that
		// order.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Lookup is by column name, so a renamed or unselected column throws here, not mid-loop.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
		val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _result: MutableList<ExpenseCategoryEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: ExpenseCategoryEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpName: String
			_tmpName = _stmt.getText(_columnIndexOfName)
			val _tmpIsActive: Boolean
			val _tmp: Int
			// Any nonzero integer reads as true, so 0 is the only inactive value.
			_tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
			_tmpIsActive = _tmp != 0
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			// The seven values are passed by position in the entity's constructor order.
			_item =
				ExpenseCategoryEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
