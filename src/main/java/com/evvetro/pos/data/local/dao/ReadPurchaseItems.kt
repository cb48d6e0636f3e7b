package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.PurchaseItemEntity

/**
 * Returns every item row the query yields, in the query's order. No rows gives an empty list.
 */
@Suppress("UNCHECKED_CAST")
internal fun readPurchaseItems(_connection: SQLiteConnection, _sql: String, businessId: String,
    purchaseId: String): List<PurchaseItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // There are six positional placeholders: businessId, purchaseId, then businessId in positions
    // three to six. Adding or reordering placeholders in the query means changing these binds to
    // match.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, purchaseId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    // quantity and unitMultiplier are read as Double, so fractional amounts such as 2.5 survive.
    // The money columns are read as Long minor units.
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfReceivedUnit: Int = getColumnIndexOrThrow(_stmt, "receivedUnit")
    val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
    val _columnIndexOfPurchaseQuantity: Int = getColumnIndexOrThrow(_stmt, "purchaseQuantity")
    val _columnIndexOfPurchaseUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "purchaseUnitCostMinor")
    val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
    val _result: MutableList<PurchaseItemEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: PurchaseItemEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpPurchaseId: String
      _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpProductName: String
      _tmpProductName = _stmt.getText(_columnIndexOfProductName)
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      val _tmpQuantity: Double
      _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
      val _tmpUnitCostMinor: Long
      _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
      val _tmpLineTotalMinor: Long
      _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpReceivedUnit: String
      _tmpReceivedUnit = _stmt.getText(_columnIndexOfReceivedUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      // purchaseQuantity and purchaseUnitCostMinor are tested for NULL first because SQLite reads
      // a numeric NULL as 0. Without the check, an unset cost would look like a real zero cost.
      val _tmpPurchaseQuantity: Double?
      if (_stmt.isNull(_columnIndexOfPurchaseQuantity)) {
        _tmpPurchaseQuantity = null
      } else {
        _tmpPurchaseQuantity = _stmt.getDouble(_columnIndexOfPurchaseQuantity)
      }
      val _tmpPurchaseUnitCostMinor: Long?
      if (_stmt.isNull(_columnIndexOfPurchaseUnitCostMinor)) {
        _tmpPurchaseUnitCostMinor = null
      } else {
        _tmpPurchaseUnitCostMinor = _stmt.getLong(_columnIndexOfPurchaseUnitCostMinor)
      }
      val _tmpStockBatchId: String?
      if (_stmt.isNull(_columnIndexOfStockBatchId)) {
        _tmpStockBatchId = null
      } else {
        _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
      }
      // The arguments are positional, with adjacent Doubles, Longs and Strings. A change in order
      // would still compile and silently mix fields.
      _item =
          PurchaseItemEntity(_tmpId,_tmpPurchaseId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitCostMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpReceivedUnit,_tmpUnitMultiplier,_tmpPurchaseQuantity,_tmpPurchaseUnitCostMinor,_tmpStockBatchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is closed on every path, including a throw from a missing column.
    _stmt.close()
  }
}
