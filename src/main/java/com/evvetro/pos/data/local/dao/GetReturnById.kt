package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnEntity

/**
 * Runs [_sql] and maps its first row to a [SaleReturnEntity], or returns null when no row matches.
 * [businessId] is bound to every placeholder except the second, which takes [returnId].
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
internal fun getReturnById(
	_connection: SQLiteConnection,
	_sql: kotlin.String,
	businessId: kotlin.String,
	returnId: kotlin.String
): com.evvetro.pos.data.local.entity.SaleReturnEntity? {
	// The statement is closed in the finally block, so it is released on every path, including
	// when a column lookup below throws.
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		// Placeholders are bound by position. Slots 1 and 3 through 6 take businessId and only
		// slot 2 takes returnId. That is six binds, against four in getOperationalReturnById, so
		// each function must match its own SQL's placeholder count and order.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, returnId)
		_argIndex = 3
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 4
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 5
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 6
		_stmt.bindText(_argIndex, businessId)
		// Column indices are resolved by name once, before stepping. Each lookup throws if the
		// query does not return that column, so the SQL must select all 22 columns.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
		val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
		val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
		val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
		val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
		val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
		val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
		val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
		val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
		val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
		val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
		val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
		val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
		val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		// Only the first row is read; any further matching rows are ignored.
		val _result: SaleReturnEntity?
		if (_stmt.step()) {
			val _tmpId: kotlin.String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: kotlin.String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpSaleId: kotlin.String
			_tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
			val _tmpReturnNumber: kotlin.String
			_tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
			val _tmpReturnType: kotlin.String
			_tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
			val _tmpRefundMethod: kotlin.String
			_tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
			val _tmpRefundAmountMinor: kotlin.Long
			_tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
			val _tmpReason: kotlin.String
			_tmpReason = _stmt.getText(_columnIndexOfReason)
			val _tmpCreatedByUserId: kotlin.String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpOccurredAt: kotlin.Long
			_tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
			val _tmpCreatedAt: kotlin.Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpSyncState: kotlin.String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpSubtotalMinor: kotlin.Long
			_tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
			val _tmpDiscountMinor: kotlin.Long
			_tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
			val _tmpTaxMinor: kotlin.Long
			_tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
			val _tmpFinancialStatus: kotlin.String
			_tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
			// Only approvedByUserId and refundReference are checked for NULL. Every other column
			// is read as non-null.
			val _tmpApprovedByUserId: kotlin.String?
			if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
				_tmpApprovedByUserId = null
			} else {
				_tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
			}
			val _tmpRefundReference: kotlin.String?
			if (_stmt.isNull(_columnIndexOfRefundReference)) {
				_tmpRefundReference = null
			} else {
				_tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
			}
			val _tmpCreditReversalMinor: kotlin.Long
			_tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
			val _tmpSettledRefundMinor: kotlin.Long
			_tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
			val _tmpStoreCreditMinor: kotlin.Long
			_tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
			val _tmpBranchId: kotlin.String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			// Arguments are positional and must follow SaleReturnEntity's constructor order.
			// Swapping two fields of the same type, such as settledRefundMinor and
			// storeCreditMinor, would still compile but put each value in the other's field.
			_result = SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
		} else {
			// When no row matches, the result is null rather than an exception.
			_result = null
		}
		return _result
	} finally {
		_stmt.close()
	}
}
