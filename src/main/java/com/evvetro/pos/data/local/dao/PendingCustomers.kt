package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerEntity

/**
 * Rows are read into a fully built list; an empty result gives an empty list, never null.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun pendingCustomers(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<CustomerEntity> {
	// The finally block closes the statement on every path, including when binding or reading
	// throws.
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// Placeholders bind by position, so sql must put businessId first and the row limit
		// second.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are found by name, so sql may select them in any order, but a missing name
		// throws before any row is read.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
		val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
		val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
		val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
		val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _result: MutableList<CustomerEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: CustomerEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpName: String
			_tmpName = _stmt.getText(_columnIndexOfName)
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
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpCreditLimitMinor: Long
			_tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
			val _tmpIsActive: Boolean
			val _tmp: Int
			// isActive is stored as an integer and any nonzero value means true, so 2 reads as
			// true and 0 as false.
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
			// Arguments are positional and must follow the entity constructor's parameter order.
			_item =
				CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
