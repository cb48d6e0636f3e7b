package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.evvetro.pos.data.local.entity.SaleItemEntity

/**
 * Loads one SaleItemEntity by saleId and itemId, or null when none matches.
 */
internal object ReturnOriginalItem {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    saleId: String,
    itemId: String,
  ): SaleItemEntity? {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, saleId)
      _argIndex = 2
      _stmt.bindText(_argIndex, itemId)
      // Every column is looked up by name before stepping, so sql must select all twenty entity
      // columns; a missing one throws here.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
      val _cursorIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
      val _cursorIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _cursorIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
      val _cursorIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
      val _cursorIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
      val _cursorIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
      val _cursorIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
      val _cursorIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
      val _cursorIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineSubtotalMinor")
      val _cursorIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
      val _cursorIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _cursorIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
      val _cursorIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt, "lineTaxMinor")
      val _cursorIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt, "lineProfitMinor")
      val _cursorIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
      val _cursorIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
      val _cursorIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
      val _result: SaleItemEntity?
      if (_stmt.step()) {
        val _tmpId: String
        // Text columns are read into non-null Strings, so these columns are expected never to hold
        // NULL.
        _tmpId = _stmt.getText(_cursorIndexOfId)
        val _tmpSaleId: String
        _tmpSaleId = _stmt.getText(_cursorIndexOfSaleId)
        val _tmpBusinessId: String
        _tmpBusinessId = _stmt.getText(_cursorIndexOfBusinessId)
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_cursorIndexOfProductId)
        val _tmpProductName: String
        _tmpProductName = _stmt.getText(_cursorIndexOfProductName)
        val _tmpSku: String
        _tmpSku = _stmt.getText(_cursorIndexOfSku)
        val _tmpUnitName: String
        _tmpUnitName = _stmt.getText(_cursorIndexOfUnitName)
        val _tmpQuantity: Double
        // Quantity and unitMultiplier are Doubles, so fractional quantities are kept, while all
        // money fields are Long minor units.
        _tmpQuantity = _stmt.getDouble(_cursorIndexOfQuantity)
        val _tmpUnitPriceMinor: Long
        _tmpUnitPriceMinor = _stmt.getLong(_cursorIndexOfUnitPriceMinor)
        val _tmpUnitCostMinor: Long
        _tmpUnitCostMinor = _stmt.getLong(_cursorIndexOfUnitCostMinor)
        val _tmpLineSubtotalMinor: Long
        _tmpLineSubtotalMinor = _stmt.getLong(_cursorIndexOfLineSubtotalMinor)
        val _tmpDiscountMinor: Long
        _tmpDiscountMinor = _stmt.getLong(_cursorIndexOfDiscountMinor)
        val _tmpLineTotalMinor: Long
        _tmpLineTotalMinor = _stmt.getLong(_cursorIndexOfLineTotalMinor)
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_cursorIndexOfSyncState)
        val _tmpLineTaxMinor: Long
        _tmpLineTaxMinor = _stmt.getLong(_cursorIndexOfLineTaxMinor)
        val _tmpLineProfitMinor: Long
        _tmpLineProfitMinor = _stmt.getLong(_cursorIndexOfLineProfitMinor)
        val _tmpSaleUnit: String
        _tmpSaleUnit = _stmt.getText(_cursorIndexOfSaleUnit)
        val _tmpUnitMultiplier: Double
        _tmpUnitMultiplier = _stmt.getDouble(_cursorIndexOfUnitMultiplier)
        val _tmpPriceTier: String
        _tmpPriceTier = _stmt.getText(_cursorIndexOfPriceTier)
        // Arguments are positional and must match SaleItemEntity's constructor order; swapping two
        // String fields such as productName and sku would compile and silently misassign.
        _result = SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      } else {
        // No match returns null rather than throwing.
        _result = null
      }
      return _result
    } finally {
      // Closed in finally so the statement is released even when a column lookup throws.
      _stmt.close()
    }
  }
}
