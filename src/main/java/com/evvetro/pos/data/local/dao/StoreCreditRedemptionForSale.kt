package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity

/**
 * Runs [_sql] with [saleId] bound and maps the first row to a transaction, or returns null when
 * there is none.
 */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
internal suspend fun CloudSyncDao_Impl.storeCreditRedemptionForSale(
    _connection: SQLiteConnection,
    _sql: String,
    saleId: String,
): CustomerStoreCreditTransactionEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // SQLite parameters are numbered from 1, so the single placeholder takes index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        // Every column index is looked up by name before the first step, so a missing column
        // throws even when no row matches; the query's column order does not matter.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfTransactionType: Int = getColumnIndexOrThrow(_stmt, "transactionType")
        val _columnIndexOfAmountDeltaMinor: Int = getColumnIndexOrThrow(_stmt, "amountDeltaMinor")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: CustomerStoreCreditTransactionEntity?
        if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpCustomerId: String
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            val _tmpReturnId: String?
            if (_stmt.isNull(_columnIndexOfReturnId)) {
                _tmpReturnId = null
            } else {
                _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
            }
            val _tmpSaleId: String?
            if (_stmt.isNull(_columnIndexOfSaleId)) {
                _tmpSaleId = null
            } else {
                _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            }
            val _tmpTransactionType: String
            _tmpTransactionType = _stmt.getText(_columnIndexOfTransactionType)
            val _tmpAmountDeltaMinor: Long
            // Both amounts are whole minor units held as Long, so nothing is rounded while
            // reading.
            _tmpAmountDeltaMinor = _stmt.getLong(_columnIndexOfAmountDeltaMinor)
            val _tmpBalanceAfterMinor: Long
            _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
            val _tmpReferenceNumber: String?
            if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
                _tmpReferenceNumber = null
            } else {
                _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
            }
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCreatedByUserId: String?
            if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
                _tmpCreatedByUserId = null
            } else {
                _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            _result = CustomerStoreCreditTransactionEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpReturnId,_tmpSaleId,_tmpTransactionType,_tmpAmountDeltaMinor,_tmpBalanceAfterMinor,_tmpReferenceNumber,_tmpNote,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
        } else {
            _result = null
        }
        return _result
    } finally {
        _stmt.close()
    }
}
