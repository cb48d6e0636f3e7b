package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEventEntity

/**
 * Runs sql with businessId as parameter 1 and limit as parameter 2, returning one
 * StockTransferEventEntity per row.
 */
internal suspend fun pendingStockTransferEvents(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<StockTransferEventEntity> {
	// Closed in finally so the statement is released even when lookup or mapping throws.
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Lookup by name throws if sql omits any of these columns.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
		val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _result: MutableList<StockTransferEventEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: StockTransferEventEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpTransferId: String
			_tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
			val _tmpEventType: String
			_tmpEventType = _stmt.getText(_columnIndexOfEventType)
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			// Only actorUserId and note are checked for NULL.
			val _tmpActorUserId: String?
			if (_stmt.isNull(_columnIndexOfActorUserId)) {
				_tmpActorUserId = null
			} else {
				_tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			// Positional arguments must follow the constructor's parameter order; mixing up the
			// String fields still compiles.
			_item = StockTransferEventEntity(_tmpId,_tmpBusinessId,_tmpTransferId,_tmpEventType,_tmpBranchId,_tmpActorUserId,_tmpNote,_tmpCreatedAt,_tmpSyncState)
			_result.add(_item)
		}
		// No matching rows yield an empty list.
		return _result
	} finally {
		_stmt.close()
	}
}
