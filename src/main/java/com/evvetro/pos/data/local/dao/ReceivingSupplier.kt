package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierEntity

/**
 * Looks up one supplier by businessId and supplierId, bound in that order. Returns the first row,
 * or null when none matches.
 */
internal fun receivingSupplier(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  supplierId: String,
): SupplierEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, supplierId)
    // Indexes are resolved by name, so the select list may be in any order but must include all
    // thirteen names.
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
    val _result: SupplierEntity?
    if (_stmt.step()) {
      // Phone, email, address, contactPerson and note map SQL NULL to Kotlin null. isActive is
      // true for any non-zero value.
      _result = SupplierEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        name = _stmt.getText(_columnIndexOfName),
        phone = if (_stmt.isNull(_columnIndexOfPhone)) null else _stmt.getText(_columnIndexOfPhone),
        email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail),
        address = if (_stmt.isNull(_columnIndexOfAddress)) null else _stmt.getText(_columnIndexOfAddress),
        contactPerson = if (_stmt.isNull(_columnIndexOfContactPerson)) null else _stmt.getText(_columnIndexOfContactPerson),
        note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
        isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        branchId = _stmt.getText(_columnIndexOfBranchId),
      )
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
