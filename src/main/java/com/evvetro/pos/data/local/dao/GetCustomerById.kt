package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Returns the first row that _sql yields for these arguments, or null when there is none. A second
 * row would be ignored.
 */
internal suspend fun getCustomerById(connection: SQLiteConnection, _sql: String, businessId: String, customerId: String): com.evvetro.pos.data.local.entity.CustomerEntity? {
  val _stmt: SQLiteStatement = connection.prepare(_sql)
  try {
    // _sql must take six positional placeholders, in this order: businessId, customerId, then
    // businessId four more times.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, customerId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    // All thirteen columns are resolved up front, so a result set lacking any of them throws
    // before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: com.evvetro.pos.data.local.entity.CustomerEntity? = if (_stmt.step()) {
      val _tmpId: kotlin.String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: kotlin.String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: kotlin.String
      _tmpName = _stmt.getText(_columnIndexOfName)
      // Phone, email, address and note are the only nullable columns here. The others are read
      // without a null check.
      val _tmpPhone: kotlin.String?
      if (_stmt.isNull(_columnIndexOfPhone)) {
        _tmpPhone = null
      } else {
        _tmpPhone = _stmt.getText(_columnIndexOfPhone)
      }
      val _tmpEmail: kotlin.String?
      if (_stmt.isNull(_columnIndexOfEmail)) {
        _tmpEmail = null
      } else {
        _tmpEmail = _stmt.getText(_columnIndexOfEmail)
      }
      val _tmpAddress: kotlin.String?
      if (_stmt.isNull(_columnIndexOfAddress)) {
        _tmpAddress = null
      } else {
        _tmpAddress = _stmt.getText(_columnIndexOfAddress)
      }
      val _tmpNote: kotlin.String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreditLimitMinor: kotlin.Long
      _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
      // isActive is stored as an integer and narrowed to Int, then any non-zero value means true.
      // For example, 1 gives true, while 4294967296 (2^32) narrows to 0 and gives false.
      val _tmpIsActive: kotlin.Boolean
      val _tmp: kotlin.Int
      _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp != 0
      val _tmpCreatedAt: kotlin.Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: kotlin.Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: kotlin.String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: kotlin.String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional, so keep them in the entity's parameter order.
      com.evvetro.pos.data.local.entity.CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState, _tmpBranchId)
    } else {
      null
    }
    return _result
  } finally {
    // finally closes the statement on every path, including a throw from binding or a column
    // lookup.
    _stmt.close()
  }
}
