package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleEntity

internal fun querySalesInRange(
    connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
): List<SaleEntity> {
    // Only this statement is closed below; the caller's connection stays open.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Placeholders bind by 1-based position, so _sql must hold exactly seven in this order:
        // businessId, startInclusive, endExclusive, then businessId four more times. Reordering a
        // ? in the query shifts every later value without an error.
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
        // Each index is resolved by name once, outside the loop. Column order in the SELECT is
        // free, but a missing or renamed column throws before any row is read, even for an empty
        // range.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
        val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
        val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
        val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
        val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
        val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<SaleEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: SaleEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpSaleNumber: String
            _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
            val _tmpCashierUserId: String
            _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
            val _tmpSubtotalMinor: Long
            _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpTotalMinor: Long
            _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
            val _tmpPaymentMethod: String
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
            val _tmpAmountPaidMinor: Long
            _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
            val _tmpChangeDueMinor: Long
            _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            // Note and customerId are the only columns checked for SQL NULL, and they become
            // Kotlin null. Every other column is read straight into a non-null field.
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCompletedAt: Long
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpCustomerId: String?
            if (_stmt.isNull(_columnIndexOfCustomerId)) {
                _tmpCustomerId = null
            } else {
                _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            }
            val _tmpTaxMinor: Long
            _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
            val _tmpTotalCostMinor: Long
            _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
            val _tmpGrossProfitMinor: Long
            _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            // Arguments are positional and must match SaleEntity's constructor order. Many
            // neighbours share a type, such as the Long amounts, so a swap here compiles and
            // quietly mixes values.
            _item = SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
            _result.add(_item)
        }
        // An empty list, never null, when nothing falls in the range.
        return _result
    } finally {
        // Closes the statement even when binding or a column lookup throws.
        _stmt.close()
    }
}
