package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow

/**
 * Pairs the supplier entity with a balanceMinor column from the same row. Only the first row is
 * read, and null is returned when the query yields none.
 */
@Suppress("UNCHECKED_CAST")
internal fun readOperationalSupplierWithBalance(_connection: SQLiteConnection, _sql: String, businessId: String, supplierId: String): SupplierBalanceRow? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // There are four positional placeholders: businessId, supplierId, then businessId twice. The
    // query text must keep that order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, supplierId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // The query must alias the computed balance to exactly this name, or this lookup throws.
    val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
    val _result: SupplierBalanceRow?
    if (_stmt.step()) {
      // The balance is read as a non-null Long. SQLite returns 0 for a numeric read of NULL, so a
      // NULL balance from the query arrives here as 0, not null.
      val _tmpBalanceMinor: Long
      _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
      val _tmpSupplier: SupplierEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId_1: String
      _tmpBusinessId_1 = _stmt.getText(_columnIndexOfBusinessId)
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
      val _tmpContactPerson: String?
      if (_stmt.isNull(_columnIndexOfContactPerson)) {
        _tmpContactPerson = null
      } else {
        _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
      }
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpIsActive: Boolean
      val _tmp: Int
      // A nonzero integer means active. For example, 0 reads as false and 1 as true.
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
      _tmpSupplier =
          SupplierEntity(_tmpId,_tmpBusinessId_1,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
      // The SupplierBalanceRow arguments are positional: the entity first, then the balance.
      _result = SupplierBalanceRow(_tmpSupplier,_tmpBalanceMinor)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
