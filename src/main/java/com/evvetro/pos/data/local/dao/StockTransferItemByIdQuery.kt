package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferItemEntity

/**
 * Reads at most one stock transfer item for the given id, or returns null when no row matches. The
 * SQL must take exactly one parameter and return every column looked up below.
 */
internal suspend fun stockTransferItemById(_connection: SQLiteConnection, sql: String, id: String): StockTransferItemEntity? {
  // The statement is closed in the finally block, even when a lookup or read throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    // Lookup is by name, so column order is free. A column absent from the result throws before
    // the row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfSourceStockBatchId: Int = getColumnIndexOrThrow(_stmt, "sourceStockBatchId")
    val _columnIndexOfDestinationStockBatchId: Int = getColumnIndexOrThrow(_stmt,
        "destinationStockBatchId")
    val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
    val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt, "manufacturedAt")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    // Only the first row is used, and extra rows are ignored.
    val _result: StockTransferItemEntity?
    if (_stmt.step()) {
      // Arguments are positional and must match the entity constructor order. The two batch ids,
      // lot number and both dates may be NULL and are kept as null.
      _result = StockTransferItemEntity(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfBusinessId),_stmt.getText(_columnIndexOfTransferId),_stmt.getText(_columnIndexOfProductId),_stmt.getDouble(_columnIndexOfQuantity),if (_stmt.isNull(_columnIndexOfSourceStockBatchId)) null else _stmt.getText(_columnIndexOfSourceStockBatchId),if (_stmt.isNull(_columnIndexOfDestinationStockBatchId)) null else _stmt.getText(_columnIndexOfDestinationStockBatchId),if (_stmt.isNull(_columnIndexOfLotNumber)) null else _stmt.getText(_columnIndexOfLotNumber),if (_stmt.isNull(_columnIndexOfManufacturedAt)) null else _stmt.getLong(_columnIndexOfManufacturedAt),if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),_stmt.getLong(_columnIndexOfUnitCostMinor),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt),_stmt.getText(_columnIndexOfSyncState))
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
