package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

/**
 * Runs the given sql for one supplier within one business and maps each row to a
 * SupplierLedgerEntryEntity. The result is an empty list when the supplier has no matching
 * entries.
 */
public fun _queryResult_SupplierDao_ledger(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    supplierId: String,
): List<SupplierLedgerEntryEntity> {
    // Preparing happens before the try, so a failure here throws with no statement to close.
    val _stmt: SQLiteStatement = connection.prepare(sql)
    val _result: MutableList<SupplierLedgerEntryEntity> = mutableListOf<SupplierLedgerEntryEntity>()
    try {
        // Only placeholder 2 takes supplierId, and placeholders 1 and 3 to 6 take businessId. The
        // sql's parameters must follow this order, or the ids land in the wrong conditions.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // Columns are found by name once, before the loop, so their order in the result does not
        // matter. Each named column must be present, or this throws.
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
        // step() returns false after the last row. Rows are added in the order the query returns
        // them.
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
            _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
            // Nullable columns are tested with isNull first, so a stored NULL comes back as null
            // rather than as text.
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
            // Constructor arguments are positional, so their order must match the entity's
            // parameter list.
            _item = SupplierLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpPurchaseId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpBranchId)
            _result.add(_item)
        }
    } finally {
        // Runs even when binding, lookup or reading throws, so the statement is always released.
        _stmt.close()
    }
    return _result
}
