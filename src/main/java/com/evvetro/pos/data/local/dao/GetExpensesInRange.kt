package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.ExpenseEntity

/**
 * Runs the range query on the caller's connection and maps every row to an ExpenseEntity. No
 * matching rows gives an empty list, and the connection is left open for the caller.
 */
@Suppress("ShortMethodBody", "ShortFunctionName", "ShortFunctionParameterNames", "RedundantSuppression", "SpreadOperator", "UNCHECKED_CAST")
public suspend fun getExpensesInRange(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	startInclusive: Long,
	endExclusive: Long,
): List<ExpenseEntity> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		// Positions are 1-based and must match the placeholder order in _sql: businessId,
		// startInclusive, endExclusive, then businessId four more times. If the SQL is reordered
		// without these binds, the query filters on the wrong values without any error.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, startInclusive)
		_argIndex = 3
		_stmt.bindLong(_argIndex, endExclusive)
		_argIndex = 4
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 5
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 6
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 7
		_stmt.bindText(_argIndex, businessId)
		// Indices are resolved once by column name, so the SELECT's column order can change. A
		// renamed or dropped column throws here, before any row is read.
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
		// Rows are added in the order the query returns them.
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
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			val _tmpPaymentMethod: String
			_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			// Optional columns are tested for NULL before reading. The remaining columns are read
			// as non-null values.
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
			// The isNull check keeps an unset reversal time as null. Reading a NULL with getLong
			// alone would yield 0.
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
			_item =
					ExpenseEntity(id = _tmpId, businessId = _tmpBusinessId, categoryId =
					_tmpCategoryId, categoryName = _tmpCategoryName, amountMinor = _tmpAmountMinor,
					paymentMethod = _tmpPaymentMethod, description = _tmpDescription, reference =
					_tmpReference, note = _tmpNote, spentAt = _tmpSpentAt, createdByUserId =
					_tmpCreatedByUserId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt,
					syncState = _tmpSyncState, status = _tmpStatus, reversalOfExpenseId =
					_tmpReversalOfExpenseId, reversedByUserId = _tmpReversedByUserId, reversedAt =
					_tmpReversedAt, reversalReason = _tmpReversalReason, branchId = _tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
