package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

/**
 * Reads at most one stock batch for the given id using the caller's SQL. That SQL must take
 * exactly one parameter and return every column looked up below. Returns null when no row matches.
 */
internal suspend fun stockBatchById(_connection: SQLiteConnection, sql: String, id: String): StockBatchEntity? {
  // The finally block closes the statement on every path, including when binding, a column lookup
  // or a read throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Parameter indexes start at 1, so the id fills the first placeholder.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    // Columns are found by name, so their order in the SELECT does not matter. A missing column
    // throws here, before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
    val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
    val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
    val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt, "manufacturedAt")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfOriginalQuantity: Int = getColumnIndexOrThrow(_stmt, "originalQuantity")
    val _columnIndexOfRemainingQuantity: Int = getColumnIndexOrThrow(_stmt, "remainingQuantity")
    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // Only the first row is read, and any further rows are ignored.
    val _result: StockBatchEntity?
    if (_stmt.step()) {
      // Arguments are positional and must follow the entity constructor's parameter order.
      // Nullable columns are checked with isNull first, so an SQL NULL stays null instead of
      // reading as 0 from getLong.
      _result = StockBatchEntity(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfBusinessId),_stmt.getText(_columnIndexOfProductId),_stmt.getText(_columnIndexOfSourceType),if (_stmt.isNull(_columnIndexOfSourceId)) null else _stmt.getText(_columnIndexOfSourceId),if (_stmt.isNull(_columnIndexOfLotNumber)) null else _stmt.getText(_columnIndexOfLotNumber),if (_stmt.isNull(_columnIndexOfManufacturedAt)) null else _stmt.getLong(_columnIndexOfManufacturedAt),if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),_stmt.getLong(_columnIndexOfUnitCostMinor),_stmt.getDouble(_columnIndexOfOriginalQuantity),_stmt.getDouble(_columnIndexOfRemainingQuantity),_stmt.getLong(_columnIndexOfReceivedAt),_stmt.getText(_columnIndexOfStatus),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt),_stmt.getText(_columnIndexOfSyncState),_stmt.getText(_columnIndexOfBranchId))
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
