package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferItemEntity

/**
 * Maps the rows the SQL returns for businessId into entities, keeping the query's row order. No
 * rows gives an empty list. The caller owns the connection; only the statement is closed here.
 */
internal fun pendingStockTransferItems(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int
): List<StockTransferItemEntity> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// Placeholders are 1-based. The SQL must take businessId first and limit second.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Indexes are looked up by name once, before any row is stepped. The query must select
		// every column below under these exact names, or this throws before a row is read.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
		val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
		val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
		val _columnIndexOfSourceStockBatchId: Int = getColumnIndexOrThrow(_stmt,
				"sourceStockBatchId")
		val _columnIndexOfDestinationStockBatchId: Int = getColumnIndexOrThrow(_stmt,
				"destinationStockBatchId")
		val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
		val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt, "manufacturedAt")
		val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
		val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _result: MutableList<StockTransferItemEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: StockTransferItemEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpTransferId: String
			_tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
			val _tmpProductId: String
			_tmpProductId = _stmt.getText(_columnIndexOfProductId)
			val _tmpQuantity: Double
			// quantity is read as a Double, so fractional quantities are kept.
			_tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
			// Nullable columns are checked with isNull first because getLong on a SQLite NULL
			// yields 0, and that would look like a real value.
			val _tmpSourceStockBatchId: String?
			if (_stmt.isNull(_columnIndexOfSourceStockBatchId)) {
				_tmpSourceStockBatchId = null
			} else {
				_tmpSourceStockBatchId = _stmt.getText(_columnIndexOfSourceStockBatchId)
			}
			val _tmpDestinationStockBatchId: String?
			if (_stmt.isNull(_columnIndexOfDestinationStockBatchId)) {
				_tmpDestinationStockBatchId = null
			} else {
				_tmpDestinationStockBatchId = _stmt.getText(_columnIndexOfDestinationStockBatchId)
			}
			val _tmpLotNumber: String?
			if (_stmt.isNull(_columnIndexOfLotNumber)) {
				_tmpLotNumber = null
			} else {
				_tmpLotNumber = _stmt.getText(_columnIndexOfLotNumber)
			}
			val _tmpManufacturedAt: Long?
			if (_stmt.isNull(_columnIndexOfManufacturedAt)) {
				_tmpManufacturedAt = null
			} else {
				_tmpManufacturedAt = _stmt.getLong(_columnIndexOfManufacturedAt)
			}
			val _tmpExpiryAt: Long?
			if (_stmt.isNull(_columnIndexOfExpiryAt)) {
				_tmpExpiryAt = null
			} else {
				_tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAt)
			}
			// unitCostMinor, createdAt and updatedAt have no isNull check, so a NULL in any of
			// them is read as 0.
			val _tmpUnitCostMinor: Long
			_tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			_item =
					StockTransferItemEntity(id = _tmpId,businessId = _tmpBusinessId,transferId =
					_tmpTransferId,productId = _tmpProductId,quantity = _tmpQuantity,sourceStockBatchId
					= _tmpSourceStockBatchId,destinationStockBatchId =
					_tmpDestinationStockBatchId,lotNumber = _tmpLotNumber,manufacturedAt =
					_tmpManufacturedAt,expiryAt = _tmpExpiryAt,unitCostMinor = _tmpUnitCostMinor,createdAt
					= _tmpCreatedAt,updatedAt = _tmpUpdatedAt,syncState = _tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		// Runs even when a column lookup or step throws, so the statement is never left open.
		_stmt.close()
	}
}
