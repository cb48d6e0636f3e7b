package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleItemEntity

internal fun querySaleItemsInRange(
    connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
): List<SaleItemEntity> {
    // Prepares _sql on the caller's connection. Only this statement is closed here; the connection
    // is left open for the caller.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Placeholders bind by 1-based position, so _sql must list exactly seven in this order:
        // businessId, startInclusive, endExclusive, then businessId four more times. Adding,
        // dropping or moving a ? in the query shifts every later binding without any error.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // Both bounds are bound unchanged; nothing here checks that startInclusive is below
        // endExclusive.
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
        // Columns are found by name once, before any row is read. The SELECT may return them in
        // any order, but a missing or renamed column throws here even when no row matches.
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
            // Quantity and unitMultiplier are read as Double, so fractional amounts such as 0.5
            // survive. The money columns are read as Long.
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
            // Arguments are positional and must follow SaleItemEntity's constructor order.
            // Swapping two neighbouring fields of the same type would still compile and silently
            // mix their values.
            _item = SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
            _result.add(_item)
        }
        // An empty list, never null, when no row matches.
        return _result
    } finally {
        // Runs on every exit, including a failed bind or a missing column.
        _stmt.close()
    }
}
