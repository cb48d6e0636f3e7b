package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity

// Runs the given single-row store credit query bound to businessId and customerId; null when no row matches.
internal suspend fun returnStoreCreditAccount(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    customerId: String,
): CustomerStoreCreditAccountEntity? {
    // Closed in finally whether or not a row exists.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
          // Binding order is fixed: businessId is the first placeholder, customerId the second.
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 2
          _stmt.bindText(_argIndex, customerId)
          // A column missing from the query's result throws here, before the statement is stepped.
          val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
          val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfCurrentBalanceMinor: Int =
                  getColumnIndexOrThrow(_stmt, "currentBalanceMinor")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
          val _result: CustomerStoreCreditAccountEntity?
          if (_stmt.step()) {
            val _tmpCustomerId: String
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpCurrentBalanceMinor: Long
            _tmpCurrentBalanceMinor = _stmt.getLong(_columnIndexOfCurrentBalanceMinor)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            // The constructor arguments are positional and must match the entity's parameter
            // order.
            _result =
                    CustomerStoreCreditAccountEntity(_tmpCustomerId,_tmpBusinessId,_tmpCurrentBalanceMinor,_tmpUpdatedAt,_tmpBranchId)
          } else {
            // A customer with no account row yields null.
            _result = null
          }
          return _result
    } finally {
        _stmt.close()
    }
}
