package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemEntity

/**
 * Runs _sql with businessId bound to all five placeholders and maps each row, in result order, to
 * a SaleItemEntity. No rows gives an empty list.
 */
private fun readAllSaleItems(_connection: SQLiteConnection, _sql: String, businessId: String):
    List<SaleItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Bind indexes count from 1. _sql must contain exactly five parameters, and each gets the same
    // businessId.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    // Each lookup throws if the result set lacks that name, so renaming a column in _sql or the
    // table breaks every call before the first row.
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
    // step returns false once the rows run out, which ends the loop.
    while (_stmt.step()) {
      val _item: SaleItemEntity
      // No column here is checked with isNull. Every field is read straight into a non-null type.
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
      // quantity and unitMultiplier are read as Double, while the Minor amounts are read as Long.
      val _tmpQuantity: Double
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
      _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      val _tmpPriceTier: String
      _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
      // The arguments are positional, so they must follow the SaleItemEntity constructor order.
      // Swapping two neighbouring Long or String values would still compile.
      _item =
          SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      _result.add(_item)
    }
    return _result
  } finally {
    // This runs on every exit path, including a throw from getColumnIndexOrThrow.
    _stmt.close()
  }
}
