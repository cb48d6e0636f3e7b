package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

/**
 * Runs [_sql] with [returnId] as its only argument and maps every row to a [SaleReturnItemEntity].
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
internal fun getReturnItemsForReturn(
	_connection: SQLiteConnection,
	_sql: kotlin.String,
	returnId: kotlin.String
): List<SaleReturnItemEntity> {
	// The statement is closed in the finally block, so it is released on every path, including
	// when a column lookup below throws.
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		// The SQL must have exactly one placeholder, and it takes returnId.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, returnId)
		// Column indices are resolved by name once, before the loop, and reused for every row.
		// Each lookup throws if the query does not return that column, so the SQL must select all
		// 21 columns.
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
		// When no row matches, the loop never runs and an empty list is returned. Rows are added
		// in the order the SQL yields them.
		val _result: MutableList<SaleReturnItemEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: SaleReturnItemEntity
			val _tmpId: kotlin.String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpReturnId: kotlin.String
			_tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
			val _tmpSaleId: kotlin.String
			_tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
			val _tmpSaleItemId: kotlin.String
			_tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
			val _tmpProductId: kotlin.String
			_tmpProductId = _stmt.getText(_columnIndexOfProductId)
			val _tmpProductName: kotlin.String
			_tmpProductName = _stmt.getText(_columnIndexOfProductName)
			val _tmpUnitName: kotlin.String
			_tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
			// quantity and unitMultiplier are read as doubles, so fractional values such as 0.5
			// are kept.
			val _tmpQuantity: kotlin.Double
			_tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
			val _tmpUnitPriceMinor: kotlin.Long
			_tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
			val _tmpRefundMinor: kotlin.Long
			_tmpRefundMinor = _stmt.getLong(_columnIndexOfRefundMinor)
			val _tmpCreatedAt: kotlin.Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpSyncState: kotlin.String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpSubtotalMinor: kotlin.Long
			_tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
			val _tmpDiscountMinor: kotlin.Long
			_tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
			val _tmpTaxMinor: kotlin.Long
			_tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
			val _tmpCostMinor: kotlin.Long
			_tmpCostMinor = _stmt.getLong(_columnIndexOfCostMinor)
			val _tmpReturnToStock: kotlin.Boolean
			// returnToStock is stored as an integer. 0 maps to false and any other value, such as
			// 1 or 2, maps to true.
			val _tmp: kotlin.Int
			_tmp = (_stmt.getLong(_columnIndexOfReturnToStock)).toInt()
			_tmpReturnToStock = _tmp != 0
			val _tmpDisposition: kotlin.String
			_tmpDisposition = _stmt.getText(_columnIndexOfDisposition)
			val _tmpSaleUnit: kotlin.String
			_tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
			val _tmpUnitMultiplier: kotlin.Double
			_tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
			val _tmpPriceTier: kotlin.String
			_tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
			// Arguments are positional and must follow SaleReturnItemEntity's constructor order.
			// quantity and unitMultiplier are both Double, so swapping them would still compile
			// but put each value in the other's field.
			_item = SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
