package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

/**
 * Maps the rows the SQL returns for businessId into transfer entities, keeping the query's row
 * order. No rows gives an empty list. The connection stays open for the caller; only the statement
 * is closed.
 */
internal fun pendingStockTransfers(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int
): List<StockTransferEntity> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// Placeholder 1 is businessId and placeholder 2 is limit, so the SQL must use them in that
		// order.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Every name must exist in the result set, or getColumnIndexOrThrow fails before the first
		// row. Because lookup is by name, the order of columns in the SELECT does not matter.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfTransferNumber: Int = getColumnIndexOrThrow(_stmt, "transferNumber")
		val _columnIndexOfSourceBranchId: Int = getColumnIndexOrThrow(_stmt, "sourceBranchId")
		val _columnIndexOfDestinationBranchId: Int = getColumnIndexOrThrow(_stmt,
				"destinationBranchId")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfDispatchedByUserId: Int = getColumnIndexOrThrow(_stmt,
				"dispatchedByUserId")
		val _columnIndexOfDispatchedAt: Int = getColumnIndexOrThrow(_stmt, "dispatchedAt")
		val _columnIndexOfReceivedByUserId: Int = getColumnIndexOrThrow(_stmt, "receivedByUserId")
		val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _result: MutableList<StockTransferEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: StockTransferEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpTransferNumber: String
			_tmpTransferNumber = _stmt.getText(_columnIndexOfTransferNumber)
			val _tmpSourceBranchId: String
			_tmpSourceBranchId = _stmt.getText(_columnIndexOfSourceBranchId)
			val _tmpDestinationBranchId: String
			_tmpDestinationBranchId = _stmt.getText(_columnIndexOfDestinationBranchId)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			// Optional columns are tested with isNull so that absence maps to null, not to a read
			// value.
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpDispatchedByUserId: String?
			if (_stmt.isNull(_columnIndexOfDispatchedByUserId)) {
				_tmpDispatchedByUserId = null
			} else {
				_tmpDispatchedByUserId = _stmt.getText(_columnIndexOfDispatchedByUserId)
			}
			// dispatchedAt is read as a non-null Long with no isNull check, unlike receivedAt, so
			// a NULL here becomes 0.
			val _tmpDispatchedAt: Long
			_tmpDispatchedAt = _stmt.getLong(_columnIndexOfDispatchedAt)
			val _tmpReceivedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReceivedByUserId)) {
				_tmpReceivedByUserId = null
			} else {
				_tmpReceivedByUserId = _stmt.getText(_columnIndexOfReceivedByUserId)
			}
			val _tmpReceivedAt: Long?
			if (_stmt.isNull(_columnIndexOfReceivedAt)) {
				_tmpReceivedAt = null
			} else {
				_tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
			}
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			_item =
					StockTransferEntity(id = _tmpId,businessId = _tmpBusinessId,transferNumber =
					_tmpTransferNumber,sourceBranchId = _tmpSourceBranchId,destinationBranchId =
					_tmpDestinationBranchId,status = _tmpStatus,note = _tmpNote,dispatchedByUserId =
					_tmpDispatchedByUserId,dispatchedAt = _tmpDispatchedAt,receivedByUserId =
					_tmpReceivedByUserId,receivedAt = _tmpReceivedAt,createdAt = _tmpCreatedAt,updatedAt =
					_tmpUpdatedAt,syncState = _tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		// Closes the statement whether the loop ends normally or throws.
		_stmt.close()
	}
}
