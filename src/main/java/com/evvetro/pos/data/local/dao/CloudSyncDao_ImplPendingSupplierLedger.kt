package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

/**
 * Maps the ledger rows the SQL returns for businessId into entities, keeping the query's row
 * order. No rows gives an empty list. The caller keeps ownership of the connection.
 */
internal fun pendingSupplierLedger(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int
): List<SupplierLedgerEntryEntity> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// The SQL must bind businessId at placeholder 1 and limit at placeholder 2.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are resolved by name once, before stepping. The query must select all seventeen,
		// including purchaseId, referenceNumber, balanceAfterMinor and branchId. Any missing name
		// throws before a row is read.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
		val _columnIndexOfEntryType: Int = getColumnIndexOrThrow(_stmt, "entryType")
		val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
		val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
		val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
		val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
		val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
		val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _result: MutableList<SupplierLedgerEntryEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: SupplierLedgerEntryEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpSupplierId: String
			_tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
			val _tmpEntryType: String
			_tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
			val _tmpAmountMinor: Long
			// amountMinor is an integer Long, so stored amounts come back exact, with no floating
			// rounding.
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			// Nullable columns go through isNull first so that a NULL stays null instead of
			// turning into a value.
			val _tmpPaymentMethod: String?
			if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
				_tmpPaymentMethod = null
			} else {
				_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			}
			val _tmpReferenceType: String?
			if (_stmt.isNull(_columnIndexOfReferenceType)) {
				_tmpReferenceType = null
			} else {
				_tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
			}
			val _tmpReferenceId: String?
			if (_stmt.isNull(_columnIndexOfReferenceId)) {
				_tmpReferenceId = null
			} else {
				_tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			// createdByUserId, branchId and balanceAfterMinor have no isNull check, so the query
			// must supply a value for each. A NULL balanceAfterMinor would read as 0.
			val _tmpCreatedByUserId: String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpOccurredAt: Long
			_tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpPurchaseId: String?
			if (_stmt.isNull(_columnIndexOfPurchaseId)) {
				_tmpPurchaseId = null
			} else {
				_tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
			}
			val _tmpReferenceNumber: String?
			if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
				_tmpReferenceNumber = null
			} else {
				_tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
			}
			val _tmpBalanceAfterMinor: Long
			_tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			_item =
					SupplierLedgerEntryEntity(id = _tmpId,businessId = _tmpBusinessId,supplierId =
					_tmpSupplierId,entryType = _tmpEntryType,amountMinor = _tmpAmountMinor,paymentMethod
					= _tmpPaymentMethod,referenceType = _tmpReferenceType,referenceId =
					_tmpReferenceId,note = _tmpNote,createdByUserId = _tmpCreatedByUserId,occurredAt =
					_tmpOccurredAt,createdAt = _tmpCreatedAt,syncState = _tmpSyncState,purchaseId =
					_tmpPurchaseId,referenceNumber = _tmpReferenceNumber,balanceAfterMinor =
					_tmpBalanceAfterMinor,branchId = _tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		// Closes the statement even when a lookup or step throws.
		_stmt.close()
	}
}
