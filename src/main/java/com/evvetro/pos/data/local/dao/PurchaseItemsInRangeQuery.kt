package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.PurchaseItemEntity

/**
 * Runs one statement for a business and a pair of Long bounds and maps each row to a
 * PurchaseItemEntity. Every invoke prepares the statement afresh on the connection it is given.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
internal class PurchaseItemsInRangeQuery(
	private val `sql`: String,
	private val businessId: String,
	private val startInclusive: Long,
	private val endExclusive: Long,
) {
	suspend fun invoke(connection: SQLiteConnection): List<PurchaseItemEntity> {
		// The finally block closes the statement on the normal return and also when a bind, a
		// column lookup or a row read throws.
		val _stmt: SQLiteStatement = connection.prepare(sql)
		try {
			// Positions are 1-based and must follow the order of the ? placeholders in sql.
			// businessId goes at 1 and again at 4 through 7, and the bounds go at 2 and 3. Moving
			// a placeholder means renumbering every bind after it.
			var _argIndex: Int = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex = 2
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
			// Each column is looked up by name before the first step. A result set that lacks one
			// fails at once instead of partway through the rows.
			val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
			val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
			val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
			val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
			val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
			val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
			val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
			val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
			val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
			val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
			val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
			val _columnIndexOfReceivedUnit: Int = getColumnIndexOrThrow(_stmt, "receivedUnit")
			val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
			val _columnIndexOfPurchaseQuantity: Int = getColumnIndexOrThrow(_stmt, "purchaseQuantity")
			val _columnIndexOfPurchaseUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "purchaseUnitCostMinor")
			val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
			val _result: MutableList<PurchaseItemEntity> = mutableListOf()
			while (_stmt.step()) {
				val _item: PurchaseItemEntity
				val _tmpId: String
				_tmpId = _stmt.getText(_columnIndexOfId)
				val _tmpPurchaseId: String
				_tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
				val _tmpBusinessId: String
				_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
				val _tmpProductId: String
				_tmpProductId = _stmt.getText(_columnIndexOfProductId)
				val _tmpProductName: String
				_tmpProductName = _stmt.getText(_columnIndexOfProductName)
				val _tmpUnitName: String
				_tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
				val _tmpQuantity: Double
				_tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
				val _tmpUnitCostMinor: Long
				_tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
				val _tmpLineTotalMinor: Long
				_tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
				val _tmpCreatedAt: Long
				_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
				val _tmpSyncState: String
				_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
				val _tmpReceivedUnit: String
				_tmpReceivedUnit = _stmt.getText(_columnIndexOfReceivedUnit)
				val _tmpUnitMultiplier: Double
				_tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
				// The last three columns may be NULL. SQLite's numeric getters read NULL as 0, so
				// checking isNull first keeps an absent value apart from a stored 0.0 or 0.
				val _tmpPurchaseQuantity: Double?
				if (_stmt.isNull(_columnIndexOfPurchaseQuantity)) {
					_tmpPurchaseQuantity = null
				} else {
					_tmpPurchaseQuantity = _stmt.getDouble(_columnIndexOfPurchaseQuantity)
				}
				val _tmpPurchaseUnitCostMinor: Long?
				if (_stmt.isNull(_columnIndexOfPurchaseUnitCostMinor)) {
					_tmpPurchaseUnitCostMinor = null
				} else {
					_tmpPurchaseUnitCostMinor = _stmt.getLong(_columnIndexOfPurchaseUnitCostMinor)
				}
				val _tmpStockBatchId: String?
				if (_stmt.isNull(_columnIndexOfStockBatchId)) {
					_tmpStockBatchId = null
				} else {
					_tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
				}
				// The arguments are positional and must follow the PurchaseItemEntity constructor
				// order. Swapping two of the same type, such as quantity and unitMultiplier, would
				// still compile.
				_item = PurchaseItemEntity(_tmpId,_tmpPurchaseId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitCostMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpReceivedUnit,_tmpUnitMultiplier,_tmpPurchaseQuantity,_tmpPurchaseUnitCostMinor,_tmpStockBatchId)
				_result.add(_item)
			}
			// Rows keep the order the query returns. With no matching rows the result is an empty
			// list, not null.
			return _result
		} finally {
			_stmt.close()
		}
	}
}
