package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

// Runs the given query with the business id and time range bound; the business id fills the remaining placeholders.
internal suspend fun getReturnItemsInRange(_connection: SQLiteConnection, _sql: String, businessId: String, startInclusive: Long, endExclusive: Long): List<SaleReturnItemEntity> {
            // Prepared before the try so the finally below always closes it, even if a bind or a
            // column lookup throws.
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The binding order must match the SQL placeholders. Slot 1 takes the business id,
                // slots 2 and 3 take the time bounds, and slots 4 to 7 repeat the business id.
                // Adding or removing a business-id placeholder in the SQL means changing these
                // binds too.
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 2
                // The parameter names describe a half-open window. For back-to-back windows, pass
                // the previous end as the next start, e.g. [1000, 2000) then [2000, 3000).
                _stmt.bindLong(_argIndex, startInclusive)
                _argIndex = 3
                _stmt.bindLong(_argIndex, endExclusive)
                _argIndex = 4
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 5
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 6
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 7
                _stmt.bindText(_argIndex, businessId)
                // Columns are resolved by name once per query. A column missing from the result
                // makes the lookup throw before any row is read.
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
                // No rows in the window gives an empty list.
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
                    // Fractional quantities are kept as Double.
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
                    // Any non-zero stored value maps to true.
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
                    // Positional constructor call: the argument order must track the field order
                    // of SaleReturnItemEntity. Adjacent fields of the same type would still
                    // compile if swapped.
                    _item = SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
                    _result.add(_item)
                }
                return _result
            } finally {
                // Runs on every exit from the try, including the return above.
                _stmt.close()
            }
    }
