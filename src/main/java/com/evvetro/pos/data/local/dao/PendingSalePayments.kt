package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SalePaymentEntity

/**
 * Binds businessId to parameter 1 and limit to parameter 2, so the query's placeholders must
 * follow that order. Each row maps to one SalePaymentEntity.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun pendingSalePayments(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SalePaymentEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are resolved by name once, and any missing column throws before the first step.
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "businessId")
        val _columnIndexOfPaymentMethod: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "paymentMethod")
        val _columnIndexOfAmountMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "amountMinor")
        val _columnIndexOfReferenceNumber: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "referenceNumber")
        val _columnIndexOfCreatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "createdAt")
        val _columnIndexOfSyncState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "syncState")
        val _result: MutableList<SalePaymentEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: SalePaymentEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpSaleId: String
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpPaymentMethod: String
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
            val _tmpAmountMinor: Long
            _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
            // referenceNumber is the only column checked with isNull. A SQL NULL becomes Kotlin
            // null instead of being read as text.
            val _tmpReferenceNumber: String?
            if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
                _tmpReferenceNumber = null
            } else {
                _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // The constructor arguments are positional, so their order must match
            // SalePaymentEntity's parameter order.
            _item =
                SalePaymentEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        // The statement is closed on every exit path, including a throw from inside the row loop.
        _stmt.close()
    }
}
