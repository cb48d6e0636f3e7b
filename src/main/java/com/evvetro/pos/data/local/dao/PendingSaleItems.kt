package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemEntity

/**
 * Binds businessId to parameter 1 and limit to parameter 2, widening limit to Long, so the query
 * must declare its placeholders in that order. Each row maps to one SaleItemEntity, and an empty
 * result gives an empty list.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun pendingSaleItems(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SaleItemEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // All nineteen column indexes are resolved by name before stepping. A renamed or dropped
        // column makes getColumnIndexOrThrow throw before any row is read, not partway through the
        // list.
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "businessId")
        val _columnIndexOfProductId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "productId")
        val _columnIndexOfProductName: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "productName")
        val _columnIndexOfSku: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnitName: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "unitName")
        val _columnIndexOfQuantity: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "quantity")
        val _columnIndexOfUnitPriceMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "unitPriceMinor")
        val _columnIndexOfUnitCostMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "unitCostMinor")
        val _columnIndexOfLineSubtotalMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "lineSubtotalMinor")
        val _columnIndexOfDiscountMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "discountMinor")
        val _columnIndexOfLineTotalMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "lineTotalMinor")
        val _columnIndexOfCreatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "createdAt")
        val _columnIndexOfSyncState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "syncState")
        val _columnIndexOfLineTaxMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "lineTaxMinor")
        val _columnIndexOfLineProfitMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "lineProfitMinor")
        val _columnIndexOfSaleUnit: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "saleUnit")
        val _columnIndexOfUnitMultiplier: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "unitMultiplier")
        val _columnIndexOfPriceTier: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
            "priceTier")
        val _result: MutableList<SaleItemEntity> = mutableListOf()
        // Each step reads one row into locals first. Every text column here is read with getText
        // and no isNull check, matching the non-null constructor parameters.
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
            // quantity and unitMultiplier are read as Double, while every money field ending in
            // Minor is read as a whole Long.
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
            // The constructor call is positional across twenty arguments, so adding or reordering
            // an entity field means updating this argument list in the same order.
            _item =
                SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
            _result.add(_item)
        }
        return _result
    } finally {
        // Closing in finally releases the statement even when a column lookup or a row read
        // throws.
        _stmt.close()
    }
}
