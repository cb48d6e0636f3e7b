package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

/**
 * Looks up one stock batch by batchId, so sql takes a single placeholder. Returns null when
 * nothing matches, and any rows after the first are ignored.
 */
@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
internal suspend
        fun checkoutBatch(connection: SQLiteConnection, sql: String, batchId: String):
        StockBatchEntity? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    _stmt.bindText(1, batchId)
    // Columns are found by name, so their order in the select does not matter. Each named column
    // must be present, or the lookup throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
    val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt,
        "sourceId")
    val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt,
        "lotNumber")
    val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt,
        "manufacturedAt")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt,
        "unitCostMinor")
    val _columnIndexOfOriginalQuantity: Int = getColumnIndexOrThrow(_stmt,
        "originalQuantity")
    val _columnIndexOfRemainingQuantity: Int = getColumnIndexOrThrow(_stmt,
        "remainingQuantity")
    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: StockBatchEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpSourceType: String
      _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
      // Only sourceId, lotNumber, manufacturedAt and expiryAt are checked for NULL and can become
      // null. Every other column is read as a non-null value.
      val _tmpSourceId: String?
      if (_stmt.isNull(_columnIndexOfSourceId)) {
        _tmpSourceId = null
      } else {
        _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
      }
      val _tmpLotNumber: String?
      if (_stmt.isNull(_columnIndexOfLotNumber)) {
        _tmpLotNumber = null
      } else {
        _tmpLotNumber = _stmt.getText(_columnIndexOfLotNumber)
      }
      val _tmpManufacturedAt: Long?
      if (_stmt.isNull(_columnIndexOfManufacturedAt)) {
        _tmpManufacturedAt = null
      } else {
        _tmpManufacturedAt = _stmt.getLong(_columnIndexOfManufacturedAt)
      }
      val _tmpExpiryAt: Long?
      if (_stmt.isNull(_columnIndexOfExpiryAt)) {
        _tmpExpiryAt = null
      } else {
        _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAt)
      }
      val _tmpUnitCostMinor: Long
      _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
      val _tmpOriginalQuantity: Double
      _tmpOriginalQuantity = _stmt.getDouble(_columnIndexOfOriginalQuantity)
      val _tmpRemainingQuantity: Double
      _tmpRemainingQuantity = _stmt.getDouble(_columnIndexOfRemainingQuantity)
      val _tmpReceivedAt: Long
      _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional, so this order must follow the StockBatchEntity constructor's
      // parameter order.
      _result =
          StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    // Closing in finally releases the statement on a normal return and when reading throws.
    _stmt.close()
  }
}
