package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BusinessEntity

/**
 * Returns the business from the first row of _sql, or null when the query yields no row. Any
 * further rows are ignored.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingBusiness(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): BusinessEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // The single placeholder is 1-based and takes businessId.
        _stmt.bindText(_argIndex, businessId)
        // Columns are found by name before the row is read. A missing one throws, and the
        // statement is still closed by the finally block.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCurrencyCode: Int = getColumnIndexOrThrow(_stmt, "currencyCode")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: BusinessEntity?
        if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPhone: String?
            if (_stmt.isNull(_columnIndexOfPhone)) {
                _tmpPhone = null
            } else {
                _tmpPhone = _stmt.getText(_columnIndexOfPhone)
            }
            val _tmpEmail: String?
            if (_stmt.isNull(_columnIndexOfEmail)) {
                _tmpEmail = null
            } else {
                _tmpEmail = _stmt.getText(_columnIndexOfEmail)
            }
            val _tmpAddress: String?
            if (_stmt.isNull(_columnIndexOfAddress)) {
                _tmpAddress = null
            } else {
                _tmpAddress = _stmt.getText(_columnIndexOfAddress)
            }
            val _tmpCurrencyCode: String
            _tmpCurrencyCode = _stmt.getText(_columnIndexOfCurrencyCode)
            val _tmpIsActive: Boolean
            val _tmp: Int
            // isActive is stored as an integer. 0 maps to false and any other value to true, so 1
            // and 2 both read as active.
            _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
            _tmpIsActive = _tmp != 0
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            _result =
                BusinessEntity(
                    id = _tmpId,
                    name = _tmpName,
                    phone = _tmpPhone,
                    email = _tmpEmail,
                    address = _tmpAddress,
                    currencyCode = _tmpCurrencyCode,
                    isActive = _tmpIsActive,
                    createdAt = _tmpCreatedAt,
                    updatedAt = _tmpUpdatedAt,
                    syncState = _tmpSyncState,
                )
        } else {
            _result = null
        }
        return _result
    } finally {
        _stmt.close()
    }
}
