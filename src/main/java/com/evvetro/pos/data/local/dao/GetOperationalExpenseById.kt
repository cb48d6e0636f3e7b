package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.ExpenseEntity

/**
 * Looks up a single expense for a business and returns null when no row matches. The connection
 * stays open and belongs to the caller.
 */
@Suppress("ShortMethodBody", "ShortFunctionName", "ShortFunctionParameterNames", "RedundantSuppression", "SpreadOperator", "UNCHECKED_CAST")
public suspend fun getOperationalExpenseById(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	expenseId: String,
): ExpenseEntity? {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		// Bind positions are 1-based and follow the placeholder order in _sql: businessId,
		// expenseId, then businessId twice more. Adding or moving a placeholder means shifting
		// every index after it.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, expenseId)
		_argIndex = 3
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 4
		_stmt.bindText(_argIndex, businessId)
		// Each index is resolved by name once. A column missing from the result set throws here,
		// before step() runs.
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
		val _result: ExpenseEntity?
		if (_stmt.step()) {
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
			// Only the optional columns are checked for NULL first. Every other field assumes its
			// column holds a value.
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
			// Without the isNull check, getLong on a NULL reversal time would return 0 instead of
			// null.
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
			_result = ExpenseEntity(id = _tmpId, businessId = _tmpBusinessId, categoryId =
					_tmpCategoryId, categoryName = _tmpCategoryName, amountMinor = _tmpAmountMinor,
					paymentMethod = _tmpPaymentMethod, description = _tmpDescription, reference =
					_tmpReference, note = _tmpNote, spentAt = _tmpSpentAt, createdByUserId =
					_tmpCreatedByUserId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt,
					syncState = _tmpSyncState, status = _tmpStatus, reversalOfExpenseId =
					_tmpReversalOfExpenseId, reversedByUserId = _tmpReversedByUserId, reversedAt =
					_tmpReversedAt, reversalReason = _tmpReversalReason, branchId = _tmpBranchId)
		} else {
			_result = null
		}
		return _result
	} finally {
		_stmt.close()
	}
}
