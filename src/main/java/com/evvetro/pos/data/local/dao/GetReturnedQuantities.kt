package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.model.ReturnedQuantityRow

// Runs the given query with the sale id bound; each row holds a sale item id and its returned quantity.
internal suspend fun getReturnedQuantities(_connection: SQLiteConnection, _sql: String, saleId: String): List<ReturnedQuantityRow> {
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, saleId)
                val _result: MutableList<ReturnedQuantityRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ReturnedQuantityRow
                    val _tmpSaleItemId: String
                    // Columns are read by position, not by name. The query must return the sale
                    // item id first and the returned quantity second, whatever aliases it uses.
                    _tmpSaleItemId = _stmt.getText(0)
                    val _tmpReturnedQuantity: Double
                    // Read as a Double so fractional returned quantities are kept.
                    _tmpReturnedQuantity = _stmt.getDouble(1)
                    _item = ReturnedQuantityRow(_tmpSaleItemId,_tmpReturnedQuantity)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
    }
