package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.StockTransferItemEntity

@Suppress("UNCHECKED_CAST", "ConvertUnsignedToSigned")
private suspend fun itemsQuery(__connection: SQLiteConnection, _sql: String, businessFilter: String, transferFilter: String): List<StockTransferItemEntity> {
    val _stmt: SQLiteStatement = __connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessFilter)
        // businessFilter binds placeholder 1 and transferFilter binds placeholder 2. _sql must use
        // them in that order.
        _argIndex = 2
        _stmt.bindText(_argIndex, transferFilter)
        // Each name must be present in the result set or this throws before any row is read.
        // Column order in the SELECT does not matter.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfSourceStockBatchId: Int = getColumnIndexOrThrow(_stmt, "sourceStockBatchId")
        val _columnIndexOfDestinationStockBatchId: Int = getColumnIndexOrThrow(_stmt, "destinationStockBatchId")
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
            // quantity is a Double, so fractional amounts such as 2.5 are kept.
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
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
            val _tmpUnitCostMinor: Long
            // unitCostMinor, createdAt and updatedAt are read without a null check, so these
            // columns are expected to always hold a value.
            _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // These 14 arguments are positional and must follow StockTransferItemEntity's
            // constructor order. Swapping the two batch ids, or createdAt and updatedAt, still
            // compiles.
            _item = StockTransferItemEntity(_tmpId,_tmpBusinessId,_tmpTransferId,_tmpProductId,_tmpQuantity,_tmpSourceStockBatchId,_tmpDestinationStockBatchId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        // Closed in finally on every path, including when a row read throws partway through the
        // loop.
        _stmt.close()
    }
}
