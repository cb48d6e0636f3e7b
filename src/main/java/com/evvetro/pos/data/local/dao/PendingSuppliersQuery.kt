package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.evvetro.pos.data.local.entity.SupplierEntity

@Suppress("UNCHECKED_CAST")
internal suspend fun pendingSuppliersQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	limit: Int
): List<SupplierEntity> {
	// The statement is closed in the finally block, whether the read finishes, throws or returns.
	val _stmt = _connection.prepare(_sql)
	try {
		// Parameters are 1-based and must follow the placeholder order in _sql: businessId first,
		// then limit.
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are looked up by name once, before any row is read. Their order in _sql does not
		// matter, but a missing column throws here.
		val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
		val _columnIndexOfPhone = getColumnIndexOrThrow(_stmt, "phone")
		val _columnIndexOfEmail = getColumnIndexOrThrow(_stmt, "email")
		val _columnIndexOfAddress = getColumnIndexOrThrow(_stmt, "address")
		val _columnIndexOfContactPerson = getColumnIndexOrThrow(_stmt, "contactPerson")
		val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
		val _result = mutableListOf<SupplierEntity>()
		while (_stmt.step()) {
			val _item: SupplierEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpName: String
			_tmpName = _stmt.getText(_columnIndexOfName)
			// Only nullable columns are checked with isNull first. The non-null ones are read
			// directly.
			val _tmpPhone: String?
			if (_stmt.isNull(_columnIndexOfPhone)) {
				_tmpPhone = null
			} else {
				_tmpPhone = _stmt.getText(_columnIndexOfPhone)
			}
			val _tmpEmail: String?
			if (_stmt.isNull(_columnIndexOfEmail)) {
				_tmpEmail = null
			} else {
				_tmpEmail = _stmt.getText(_columnIndexOfEmail)
			}
			val _tmpAddress: String?
			if (_stmt.isNull(_columnIndexOfAddress)) {
				_tmpAddress = null
			} else {
				_tmpAddress = _stmt.getText(_columnIndexOfAddress)
			}
			val _tmpContactPerson: String?
			if (_stmt.isNull(_columnIndexOfContactPerson)) {
				_tmpContactPerson = null
			} else {
				_tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpIsActive: Boolean
			val _tmp: Int
			// Any nonzero stored value counts as active, so 2 reads as true.
			_tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
			_tmpIsActive = _tmp != 0
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			// Arguments are positional and must stay in the order of SupplierEntity's constructor.
			_item = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
