package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity

/**
 * Runs sql with businessId bound to parameter 1 and limit to parameter 2, so the query text must
 * declare its placeholders in that order. Every returned row becomes one
 * SaleItemBatchAllocationEntity, in the order the query returns them.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun pendingSaleBatchAllocations(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SaleItemBatchAllocationEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before any row is read, so a result missing
        // one of these columns throws here even when it holds no rows.
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleItemId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "saleItemId")
        val _columnIndexOfBusinessId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "businessId")
        val _columnIndexOfStockBatchId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "stockBatchId")
        val _columnIndexOfQuantity: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "quantity")
        val _columnIndexOfCreatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "createdAt")
        val _columnIndexOfSyncState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "syncState")
        val _result: MutableList<SaleItemBatchAllocationEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: SaleItemBatchAllocationEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpSaleItemId: String
            _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpStockBatchId: String
            _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
            val _tmpQuantity: Double
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // Arguments are passed by position, so their order must match the constructor's
            // parameter order.
            _item =
                SaleItemBatchAllocationEntity(_tmpId,_tmpSaleItemId,_tmpBusinessId,_tmpStockBatchId,_tmpQuantity,_tmpCreatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        // The statement is closed whether the function returns or throws during binding, lookup or
        // reading.
        _stmt.close()
    }
}
