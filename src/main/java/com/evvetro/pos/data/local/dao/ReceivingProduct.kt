package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ProductEntity

/**
 * Loads at most one product for productId. Any further rows are ignored, and null means no row
 * matched.
 */
internal fun receivingProduct(
  _connection: SQLiteConnection,
  sql: String,
  productId: String,
): ProductEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, productId)
    // Columns are resolved by name before stepping. If sql omits any of these names, the lookup
    // throws even when no row would match.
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
    val _columnIndexOfPackWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt,
        "packWholesalePriceMinor")
    val _columnIndexOfBoxWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt,
        "boxWholesalePriceMinor")
    val _columnIndexOfPacksPerBox: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
    val _columnIndexOfUnitPricingConfigJson: Int = getColumnIndexOrThrow(_stmt,
        "unitPricingConfigJson")
    val _result: ProductEntity?
    if (_stmt.step()) {
      // Only barcode, categoryName, wholesalePriceMinor and expiryAt are checked with isNull and
      // can become Kotlin null. The other columns are read without that check.
      _result = ProductEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        sku = _stmt.getText(_columnIndexOfSku),
        barcode = if (_stmt.isNull(_columnIndexOfBarcode)) null else _stmt.getText(_columnIndexOfBarcode),
        name = _stmt.getText(_columnIndexOfName),
        categoryName = if (_stmt.isNull(_columnIndexOfCategoryName)) null else _stmt.getText(_columnIndexOfCategoryName),
        unitName = _stmt.getText(_columnIndexOfUnitName),
        costPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinor),
        retailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinor),
        wholesalePriceMinor = if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) null else _stmt.getLong(_columnIndexOfWholesalePriceMinor),
        wholesaleEnabled = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt() != 0,
        lowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold),
        lowStockUsesDefault = _stmt.getLong(_columnIndexOfLowStockUsesDefault).toInt() != 0,
        trackStock = _stmt.getLong(_columnIndexOfTrackStock).toInt() != 0,
        isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        expiryAt = if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),
        packQuantity = _stmt.getDouble(_columnIndexOfPackQuantity),
        packPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinor),
        boxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantity),
        boxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinor),
        defaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnit),
        packWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinor),
        boxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinor),
        packsPerBox = _stmt.getDouble(_columnIndexOfPacksPerBox),
        unitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson),
      )
    } else {
      // An empty result yields null rather than throwing.
      _result = null
    }
    return _result
  } finally {
    // Closing in finally releases the statement even when a column lookup or read throws.
    _stmt.close()
  }
}
