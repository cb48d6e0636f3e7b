package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity

/**
 * Runs the pending return batch allocations query for [businessId], limited to
 * [limit] rows, and maps each row to a [SaleReturnItemBatchAllocationEntity].
 */
internal suspend fun pendingReturnBatchAllocations(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  limit: Int,
): List<SaleReturnItemBatchAllocationEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // businessId binds to placeholder 1 and the limit binds to placeholder 2, which is the order
    // the SQL must use.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Column indexes are looked up by name once, so a column missing from the SELECT throws before
    // any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSaleReturnItemId: Int = getColumnIndexOrThrow(_stmt, "saleReturnItemId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: MutableList<SaleReturnItemBatchAllocationEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleReturnItemBatchAllocationEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpSaleReturnItemId: String
      _tmpSaleReturnItemId = _stmt.getText(_columnIndexOfSaleReturnItemId)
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
      // Arguments are positional and follow the SaleReturnItemBatchAllocationEntity constructor
      // order. Every column here is read as non-null.
      _item = SaleReturnItemBatchAllocationEntity(_tmpId,_tmpSaleReturnItemId,_tmpBusinessId,_tmpStockBatchId,_tmpQuantity,_tmpCreatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closes the statement even when binding, column lookup or stepping throws.
    _stmt.close()
  }
}
