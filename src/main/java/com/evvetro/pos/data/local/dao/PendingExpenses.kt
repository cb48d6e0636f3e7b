package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.ExpenseEntity

@Suppress("UNCHECKED_CAST")
private suspend fun pendingExpenses(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<ExpenseEntity> {
	// The finally block closes the statement on every path, including a throw from binding or a
	// missing column.
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// Placeholders bind by position: businessId fills the first and the limit the second, so
		// sql must list them in that order.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Each column is looked up by name once, before stepping. Any column sql does not select
		// throws here, so the query must return all twenty.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
		val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
		val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
		val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
		val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
		val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfReversalOfExpenseId: Int = getColumnIndexOrThrow(_stmt,
			"reversalOfExpenseId")
		val _columnIndexOfReversedByUserId: Int = getColumnIndexOrThrow(_stmt, "reversedByUserId")
		val _columnIndexOfReversedAt: Int = getColumnIndexOrThrow(_stmt, "reversedAt")
		val _columnIndexOfReversalReason: Int = getColumnIndexOrThrow(_stmt, "reversalReason")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _result: MutableList<ExpenseEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: ExpenseEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpCategoryId: String
			_tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
			val _tmpCategoryName: String
			_tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
			val _tmpAmountMinor: Long
			// amountMinor is read as a whole Long, so the amount is stored in minor units with no
			// fraction.
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			val _tmpPaymentMethod: String
			_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			val _tmpDescription: String?
			if (_stmt.isNull(_columnIndexOfDescription)) {
				_tmpDescription = null
			} else {
				_tmpDescription = _stmt.getText(_columnIndexOfDescription)
			}
			val _tmpReference: String?
			if (_stmt.isNull(_columnIndexOfReference)) {
				_tmpReference = null
			} else {
				_tmpReference = _stmt.getText(_columnIndexOfReference)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpSpentAt: Long
			_tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
			val _tmpCreatedByUserId: String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			// All four reversal fields are nullable and each is checked on its own, so a row may
			// carry some of them without the others.
			val _tmpReversalOfExpenseId: String?
			if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
				_tmpReversalOfExpenseId = null
			} else {
				_tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
			}
			val _tmpReversedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
				_tmpReversedByUserId = null
			} else {
				_tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
			}
			val _tmpReversedAt: Long?
			if (_stmt.isNull(_columnIndexOfReversedAt)) {
				_tmpReversedAt = null
			} else {
				_tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
			}
			val _tmpReversalReason: String?
			if (_stmt.isNull(_columnIndexOfReversalReason)) {
				_tmpReversalReason = null
			} else {
				_tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
			}
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			// The twenty arguments are positional and must match ExpenseEntity's constructor
			// order; swapping two of the same type would still compile.
			_item =
				ExpenseEntity(_tmpId,_tmpBusinessId,_tmpCategoryId,_tmpCategoryName,_tmpAmountMinor,_tmpPaymentMethod,_tmpDescription,_tmpReference,_tmpNote,_tmpSpentAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpStatus,_tmpReversalOfExpenseId,_tmpReversedByUserId,_tmpReversedAt,_tmpReversalReason,_tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
