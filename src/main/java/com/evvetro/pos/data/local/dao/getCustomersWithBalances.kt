package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow

/**
 * Reads every customer row for one business together with two balance figures, in query order. An
 * empty result gives an empty list, never null.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
private fun getCustomersWithBalances(_connection: SQLiteConnection, sql: String, businessId: String): List<CustomerBalanceRow> {
  // The finally block closes the statement on every exit, including when a column lookup throws
  // before any row is read.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // The same businessId fills all five positional parameters, so the SQL must have exactly five
    // and each must expect this business. Adding or reordering a placeholder means changing these
    // bindings too.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    // Columns are found by name, not position. A missing one throws before any row is read, so
    // every name here must appear in the query's result.
    val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfEmail: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAddress: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfNote: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreditLimitMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creditLimitMinor")
    val _columnIndexOfIsActive: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "branchId")
    val _columnIndexOfBalanceMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "balanceMinor")
    val _columnIndexOfStoreCreditBalanceMinor: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "storeCreditBalanceMinor")
    val _result: MutableList<CustomerBalanceRow> = mutableListOf()
    while (_stmt.step()) {
      val _item: CustomerBalanceRow
      val _tmpBalanceMinor: Long
      // getLong reads a NULL column as 0, so a NULL balance comes back as a zero balance rather
      // than failing.
      _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
      val _tmpStoreCreditBalanceMinor: Long
      _tmpStoreCreditBalanceMinor = _stmt.getLong(_columnIndexOfStoreCreditBalanceMinor)
      val _tmpCustomer: CustomerEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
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
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreditLimitMinor: Long
      _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
      val _tmpIsActive: Boolean
      val _tmp: Int
      // isActive is stored as an integer and any nonzero value maps to true. For example, 1 or 2
      // give true and 0 gives false.
      _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      _tmpCustomer = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
      // The two balances sit beside the customer rather than inside CustomerEntity, which is built
      // only from the thirteen customer columns.
      _item = CustomerBalanceRow(_tmpCustomer,_tmpBalanceMinor,_tmpStoreCreditBalanceMinor)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
