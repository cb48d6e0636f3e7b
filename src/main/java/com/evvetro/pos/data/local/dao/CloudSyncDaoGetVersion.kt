package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity

/**
 * Looks up the stored version for one entityType and recordId pair. Returns null when the query
 * yields no row.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
internal fun getVersion(
	_connection: SQLiteConnection,
	_sql: String,
	entityType: String,
	recordId: String,
): SyncRecordVersionEntity? {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		// Placeholder 1 takes entityType and placeholder 2 takes recordId, so the query must use
		// that order.
		_stmt.bindText(_argIndex, entityType)
		_argIndex = 2
		_stmt.bindText(_argIndex, recordId)
		val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
		val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
		val _columnIndexOfRemoteRevision: Int = getColumnIndexOrThrow(_stmt, "remoteRevision")
		val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _result: SyncRecordVersionEntity?
		if (_stmt.step()) {
			val _tmpEntityType: String
			_tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
			val _tmpRecordId: String
			_tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
			val _tmpRemoteRevision: Long
			_tmpRemoteRevision = _stmt.getLong(_columnIndexOfRemoteRevision)
			val _tmpPayloadHash: String
			_tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			_result =
					SyncRecordVersionEntity(
							entityType = _tmpEntityType,
							recordId = _tmpRecordId,
							remoteRevision = _tmpRemoteRevision,
							payloadHash = _tmpPayloadHash,
							updatedAt = _tmpUpdatedAt,
					)
		} else {
			_result = null
		}
		return _result
	} finally {
		// The statement is closed on every path, including when a column lookup throws.
		_stmt.close()
	}
}
