package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

/**
 * Reads up to maxRows return-item rows for businessId from _sql, in the order the query yields; no
 * matching rows give an empty list.
 */
internal fun pendingSaleReturnItems(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  maxRows: Int,
): List<SaleReturnItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // Positions must match the placeholder order in _sql: businessId is first, maxRows second.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, maxRows.toLong())
    // Indexes are looked up by name once before stepping; a column missing from the query's result
    // throws here, before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
    val _columnIndexOfRefundMinor: Int = getColumnIndexOrThrow(_stmt, "refundMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfCostMinor: Int = getColumnIndexOrThrow(_stmt, "costMinor")
    val _columnIndexOfReturnToStock: Int = getColumnIndexOrThrow(_stmt, "returnToStock")
    val _columnIndexOfDisposition: Int = getColumnIndexOrThrow(_stmt, "disposition")
    val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
    val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
    val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
    val _result: MutableList<SaleReturnItemEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleReturnItemEntity
      val _tmpId: String
      // Text columns here are read without a null check, so the query must return non-null values
      // for them.
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpReturnId: String
      _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpSaleItemId: String
      _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpProductName: String
      _tmpProductName = _stmt.getText(_columnIndexOfProductName)
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      val _tmpQuantity: Double
      _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
      val _tmpUnitPriceMinor: Long
      _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
      val _tmpRefundMinor: Long
      _tmpRefundMinor = _stmt.getLong(_columnIndexOfRefundMinor)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpCostMinor: Long
      _tmpCostMinor = _stmt.getLong(_columnIndexOfCostMinor)
      val _tmpReturnToStock: Boolean
      val _tmp: Int
      // Stored as an integer: any nonzero value maps to true, e.g. 0 gives false, 1 or 2 gives
      // true.
      _tmp = _stmt.getLong(_columnIndexOfReturnToStock).toInt()
      _tmpReturnToStock = _tmp != 0
      val _tmpDisposition: String
      _tmpDisposition = _stmt.getText(_columnIndexOfDisposition)
      val _tmpSaleUnit: String
      _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      val _tmpPriceTier: String
      _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
      // Arguments are positional, so their order must follow SaleReturnItemEntity's constructor
      // parameters, not the column order above.
      _item =
          SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      _result.add(_item)
    }
    return _result
  } finally {
    // Runs on every exit, including a throw from a column lookup or read, so the statement is
    // never left open.
    _stmt.close()
  }
}
