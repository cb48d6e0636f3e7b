package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

// Runs the given query with the sale id bound and maps every row to a return item.
internal suspend fun getReturnItemsForSale(_connection: SQLiteConnection, _sql: String, saleId: String): List<SaleReturnItemEntity> {
            // The statement is prepared outside the try, so the finally below closes it on every
            // exit after this point, including a throw while binding, looking up columns or
            // mapping rows.
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Placeholder indexes start at 1. This query takes a single argument, the sale id.
                _stmt.bindText(_argIndex, saleId)
                // Every column index is looked up by name once, before the first row is read. The
                // query must return all of these names, or the lookup throws before any row is
                // read. The order of columns in the SELECT does not matter here.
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
                // step() returns false after the last row. If no return item matches the sale, the
                // result is an empty list, never null.
                while (_stmt.step()) {
                    val _item: SaleReturnItemEntity
                    val _tmpId: String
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
                    // The quantity is read as a Double, so fractional quantities such as 1.5 pass
                    // through unchanged.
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
                    // The flag is stored as an integer. Any non-zero value maps to true and 0 maps
                    // to false.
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
                    // Arguments are positional and must follow the parameter order of
                    // SaleReturnItemEntity. Several neighbours share a type (String, Long,
                    // Double), so a reordered entity would still compile but would put values in
                    // the wrong fields.
                    _item = SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
                    _result.add(_item)
                }
                // Returning from inside the try still runs the finally, so the statement is closed
                // before the list reaches the caller.
                return _result
            } finally {
                _stmt.close()
            }
    }
