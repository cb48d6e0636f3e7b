package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

internal fun transfer(
	connection: SQLiteConnection,
	sql: String,
	id: String,
	businessId: String,
): StockTransferEntity? {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, id)
		_argIndex = 2
		stmt.bindText(_argIndex, businessId)
		// Indices are looked up by name before stepping, so a missing column throws even when no
		// row matches; column order in the SELECT does not matter.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(stmt, "businessId")
		val _columnIndexOfTransferNumber: Int = getColumnIndexOrThrow(stmt, "transferNumber")
		val _columnIndexOfSourceBranchId: Int = getColumnIndexOrThrow(stmt, "sourceBranchId")
		val _columnIndexOfDestinationBranchId: Int = getColumnIndexOrThrow(stmt, "destinationBranchId")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(stmt, "status")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(stmt, "note")
		val _columnIndexOfDispatchedByUserId: Int = getColumnIndexOrThrow(stmt, "dispatchedByUserId")
		val _columnIndexOfDispatchedAt: Int = getColumnIndexOrThrow(stmt, "dispatchedAt")
		val _columnIndexOfReceivedByUserId: Int = getColumnIndexOrThrow(stmt, "receivedByUserId")
		val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(stmt, "receivedAt")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(stmt, "syncState")
		val _result: StockTransferEntity?
		if (stmt.step()) {
			// Only note, dispatchedByUserId, receivedByUserId and receivedAt are NULL-checked; the
			// rest are read as non-null values.
			_result = StockTransferEntity(id = stmt.getText(_columnIndexOfId), businessId = stmt.getText(_columnIndexOfBusinessId), transferNumber = stmt.getText(_columnIndexOfTransferNumber), sourceBranchId = stmt.getText(_columnIndexOfSourceBranchId), destinationBranchId = stmt.getText(_columnIndexOfDestinationBranchId), status = stmt.getText(_columnIndexOfStatus), note = if (stmt.isNull(_columnIndexOfNote)) null else stmt.getText(_columnIndexOfNote), dispatchedByUserId = if (stmt.isNull(_columnIndexOfDispatchedByUserId)) null else stmt.getText(_columnIndexOfDispatchedByUserId), dispatchedAt = stmt.getLong(_columnIndexOfDispatchedAt), receivedByUserId = if (stmt.isNull(_columnIndexOfReceivedByUserId)) null else stmt.getText(_columnIndexOfReceivedByUserId), receivedAt = if (stmt.isNull(_columnIndexOfReceivedAt)) null else stmt.getLong(_columnIndexOfReceivedAt), createdAt = stmt.getLong(_columnIndexOfCreatedAt), updatedAt = stmt.getLong(_columnIndexOfUpdatedAt), syncState = stmt.getText(_columnIndexOfSyncState))
		} else {
			// No match returns null instead of throwing.
			_result = null
		}
		return _result
	} finally {
		// Closed on every path, including when a column lookup throws.
		stmt.close()
	}
}
