package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnEntity

// Runs the given query with the business and sale ids bound; the business id fills the remaining placeholders.
internal suspend fun getReturnsForSale(_connection: SQLiteConnection, _sql: String, businessId: String, saleId: String): List<SaleReturnEntity> {
            // Prepared before the try so the finally closes it on every exit after this point.
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The binding order must match the SQL placeholders. Slot 1 takes the business id,
                // slot 2 the sale id, and slots 3 to 6 repeat the business id. Changing how often
                // the business id appears in the SQL means changing these binds.
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 2
                _stmt.bindText(_argIndex, saleId)
                _argIndex = 3
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 4
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 5
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 6
                _stmt.bindText(_argIndex, businessId)
                // All 22 columns are looked up by name before stepping. Any name the query does
                // not return makes the lookup throw.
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
                val _result: MutableList<SaleReturnEntity> = mutableListOf()
                // A sale with no returns gives an empty list.
                while (_stmt.step()) {
                    val _item: SaleReturnEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpBusinessId: String
                    _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
                    val _tmpSaleId: String
                    _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                    val _tmpReturnNumber: String
                    _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
                    val _tmpReturnType: String
                    _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
                    val _tmpRefundMethod: String
                    _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
                    val _tmpRefundAmountMinor: Long
                    // Minor-unit amounts are read as whole Long values; no conversion to a decimal
                    // amount happens here.
                    _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
                    val _tmpReason: String
                    _tmpReason = _stmt.getText(_columnIndexOfReason)
                    val _tmpCreatedByUserId: String
                    _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
                    val _tmpOccurredAt: Long
                    _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpSubtotalMinor: Long
                    _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
                    val _tmpDiscountMinor: Long
                    _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
                    val _tmpTaxMinor: Long
                    _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
                    val _tmpFinancialStatus: String
                    _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
                    // Only approvedByUserId and refundReference are nullable. Each is checked with
                    // isNull first, so a SQL NULL becomes Kotlin null. Every other column is read
                    // as a non-null value.
                    val _tmpApprovedByUserId: String?
                    if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
                        _tmpApprovedByUserId = null
                    } else {
                        _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
                    }
                    val _tmpRefundReference: String?
                    if (_stmt.isNull(_columnIndexOfRefundReference)) {
                        _tmpRefundReference = null
                    } else {
                        _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
                    }
                    // The credit, settled and store-credit amounts are read as non-null Longs,
                    // unlike the two optional text fields above.
                    val _tmpCreditReversalMinor: Long
                    _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
                    val _tmpSettledRefundMinor: Long
                    _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
                    val _tmpStoreCreditMinor: Long
                    _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
                    val _tmpBranchId: String
                    _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
                    // Positional constructor call: the order must follow the parameters of
                    // SaleReturnEntity. Many neighbours are Strings or Longs, so a reordered
                    // entity would compile but put values in the wrong fields.
                    _item = SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
                    _result.add(_item)
                }
                return _result
            } finally {
                // Also runs after the return inside the try.
                _stmt.close()
            }
    }
