package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemEntity

/**
 * Returns all items of one sale as SaleItemEntity, or an empty list when the sale has none. sql
 * takes a single placeholder, bound to saleId.
 */
public suspend fun getItemsForSale(
  _connection: SQLiteConnection,
  sql: String,
  saleId: String,
): List<SaleItemEntity> {
  // If prepare throws, no statement exists to close.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Bind positions are 1-based. This query has only position 1.
    _stmt.bindText(_argIndex, saleId)
    // Each column index is looked up by name once, before stepping. A missing column throws here
    // rather than midway through the rows.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineSubtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt, "lineTaxMinor")
    val _columnIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt, "lineProfitMinor")
    val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
    val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
    val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
    val _result: MutableList<SaleItemEntity> = mutableListOf()
    // Rows are appended in the order the query returns them.
    while (_stmt.step()) {
      val _item: SaleItemEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpProductName: String
      _tmpProductName = _stmt.getText(_columnIndexOfProductName)
      val _tmpSku: String
      _tmpSku = _stmt.getText(_columnIndexOfSku)
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      val _tmpQuantity: Double
      // quantity and unitMultiplier are read as Double, so fractional values survive. Money
      // columns use Long minor units.
      _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
      val _tmpUnitPriceMinor: Long
      _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
      val _tmpUnitCostMinor: Long
      _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
      val _tmpLineSubtotalMinor: Long
      _tmpLineSubtotalMinor = _stmt.getLong(_columnIndexOfLineSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpLineTotalMinor: Long
      _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpLineTaxMinor: Long
      _tmpLineTaxMinor = _stmt.getLong(_columnIndexOfLineTaxMinor)
      val _tmpLineProfitMinor: Long
      _tmpLineProfitMinor = _stmt.getLong(_columnIndexOfLineProfitMinor)
      val _tmpSaleUnit: String
      // No column in this mapping is checked for NULL. Every field is read as a non-null value.
      _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      val _tmpPriceTier: String
      _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
      // Constructor arguments are positional. Their order must match SaleItemEntity's declared
      // parameters, or values would shift into the wrong fields.
      _item =
          SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closes the statement on success and on any exception thrown while binding or reading.
    _stmt.close()
  }
}
