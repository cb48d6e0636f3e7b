package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.ProductEntity

/**
 * Looks up at most one product by businessId (placeholder 1) and sku (placeholder 2). The result
 * is null when no row matches.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REDUNDANT_NULLABLE")
public suspend fun productBySkuQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  sku: String,
): ProductEntity? {
  // Closed in finally, so the statement is released on return and on exception alike.
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    // The order is fixed: business first, then sku. The SQL's placeholders must appear in that
    // order.
    _stmt.bindText(_argIndex, sku)
    // Column indices are resolved by name once, before stepping. A missing product column throws
    // here, before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
    val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfCostPriceMinor: Int = getColumnIndexOrThrow(_stmt, "costPriceMinor")
    val _columnIndexOfRetailPriceMinor: Int = getColumnIndexOrThrow(_stmt, "retailPriceMinor")
    val _columnIndexOfWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt, "wholesalePriceMinor")
    val _columnIndexOfWholesaleEnabled: Int = getColumnIndexOrThrow(_stmt, "wholesaleEnabled")
    val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
    val _columnIndexOfLowStockUsesDefault: Int = getColumnIndexOrThrow(_stmt, "lowStockUsesDefault")
    val _columnIndexOfTrackStock: Int = getColumnIndexOrThrow(_stmt, "trackStock")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfPackQuantity: Int = getColumnIndexOrThrow(_stmt, "packQuantity")
    val _columnIndexOfPackPriceMinor: Int = getColumnIndexOrThrow(_stmt, "packPriceMinor")
    val _columnIndexOfBoxQuantity: Int = getColumnIndexOrThrow(_stmt, "boxQuantity")
    val _columnIndexOfBoxPriceMinor: Int = getColumnIndexOrThrow(_stmt, "boxPriceMinor")
    val _columnIndexOfDefaultSaleUnit: Int = getColumnIndexOrThrow(_stmt, "defaultSaleUnit")
    val _columnIndexOfPackWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt, "packWholesalePriceMinor")
    val _columnIndexOfBoxWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt, "boxWholesalePriceMinor")
    val _columnIndexOfPacksPerBox: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
    val _columnIndexOfUnitPricingConfigJson: Int = getColumnIndexOrThrow(_stmt, "unitPricingConfigJson")
    val _result: ProductEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSku: String
      _tmpSku = _stmt.getText(_columnIndexOfSku)
      // Nullable columns are tested with isNull so SQL NULL maps to Kotlin null.
      val _tmpBarcode: String?
      if (_stmt.isNull(_columnIndexOfBarcode)) {
        _tmpBarcode = null
      } else {
        _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
      }
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpCategoryName: String?
      if (_stmt.isNull(_columnIndexOfCategoryName)) {
        _tmpCategoryName = null
      } else {
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
      }
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      val _tmpCostPriceMinor: Long
      _tmpCostPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinor)
      val _tmpRetailPriceMinor: Long
      _tmpRetailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinor)
      val _tmpWholesalePriceMinor: Long?
      if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) {
        _tmpWholesalePriceMinor = null
      } else {
        _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinor)
      }
      val _tmpWholesaleEnabled: Boolean
      val _tmp: Int
      // Stored as 0/1 integers. Any nonzero value in the low 32 bits reads as true.
      _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
      _tmpWholesaleEnabled = _tmp != 0
      val _tmpLowStockThreshold: Double
      // lowStockThreshold and the quantity fields are REAL, so fractional values come back intact.
      _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold)
      val _tmpLowStockUsesDefault: Boolean
      val _tmp_1: Int
      _tmp_1 = _stmt.getLong(_columnIndexOfLowStockUsesDefault).toInt()
      _tmpLowStockUsesDefault = _tmp_1 != 0
      val _tmpTrackStock: Boolean
      val _tmp_2: Int
      _tmp_2 = _stmt.getLong(_columnIndexOfTrackStock).toInt()
      _tmpTrackStock = _tmp_2 != 0
      val _tmpIsActive: Boolean
      val _tmp_3: Int
      _tmp_3 = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp_3 != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpExpiryAt: Long?
      if (_stmt.isNull(_columnIndexOfExpiryAt)) {
        _tmpExpiryAt = null
      } else {
        _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAt)
      }
      val _tmpPackQuantity: Double
      _tmpPackQuantity = _stmt.getDouble(_columnIndexOfPackQuantity)
      val _tmpPackPriceMinor: Long
      _tmpPackPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinor)
      val _tmpBoxQuantity: Double
      _tmpBoxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantity)
      val _tmpBoxPriceMinor: Long
      _tmpBoxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinor)
      val _tmpDefaultSaleUnit: String
      _tmpDefaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnit)
      val _tmpPackWholesalePriceMinor: Long
      _tmpPackWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinor)
      val _tmpBoxWholesalePriceMinor: Long
      _tmpBoxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinor)
      val _tmpPacksPerBox: Double
      _tmpPacksPerBox = _stmt.getDouble(_columnIndexOfPacksPerBox)
      val _tmpUnitPricingConfigJson: String
      _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson)
      // Constructor arguments are positional. Their order must track ProductEntity's, or
      // same-typed fields would silently swap.
      _result = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
    } else {
      // When no row matches, the result is null and nothing is thrown.
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
