package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNREACHABLE_CODE"])
internal suspend fun __availableBatchesFefo(_connection: SQLiteConnection, _sql: String, businessId:
    String, productId: String): List<StockBatchEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, productId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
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
    val _result: MutableList<StockBatchEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: StockBatchEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpSourceType: String
      _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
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
      _item = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
