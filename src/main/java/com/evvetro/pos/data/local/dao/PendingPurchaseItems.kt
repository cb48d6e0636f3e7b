package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.PurchaseItemEntity

/**
 * Runs the pending purchase items query for [businessId], limited to [limit] rows,
 * and maps each row to a [PurchaseItemEntity].
 */
internal suspend fun pendingPurchaseItems(_connection: SQLiteConnection, _sql: String, businessId: String, limit: Int): List<PurchaseItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // The SQL must take businessId as placeholder 1 and the row limit as placeholder 2, because
    // binding follows that fixed order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Columns are located by name once, before stepping, so the SELECT may list them in any order.
    // A missing column throws here before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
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
    // Stays empty when the query matches no rows.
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
      // The last three columns are nullable, so each is checked with isNull first. Reading a NULL
      // with getDouble or getLong would give 0 instead of null.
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
      // Arguments are positional and must follow the PurchaseItemEntity constructor order.
      // Swapping two same-typed values, such as unitCostMinor and lineTotalMinor, would still
      // compile.
      _item = PurchaseItemEntity(_tmpId,_tmpPurchaseId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitCostMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpReceivedUnit,_tmpUnitMultiplier,_tmpPurchaseQuantity,_tmpPurchaseUnitCostMinor,_tmpStockBatchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Runs on every exit, including a throw from binding, column lookup or step, so the prepared
    // statement is always released.
    _stmt.close()
  }
}
