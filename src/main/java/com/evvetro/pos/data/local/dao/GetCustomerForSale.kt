package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Finds the customer through a sale id. Returns the first row _sql yields, or null when none
 * matches.
 */
internal suspend fun getCustomerForSale(connection: SQLiteConnection, _sql: String, businessId: String, saleId: String): com.evvetro.pos.data.local.entity.CustomerEntity? {
  val _stmt: SQLiteStatement = connection.prepare(_sql)
  try {
    // _sql must have six positional placeholders, in this order: businessId, saleId, then
    // businessId four times. The binds must change together with _sql.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, saleId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    // Same columns as getCustomerById. A result missing any of them throws here, before stepping.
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
      // Only phone, email, address and note may be NULL. The remaining columns are read directly
      // and must be set.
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
      // After narrowing to Int, 0 reads as false and any other value as true. For example, 2^32
      // narrows to 0 and so reads as false.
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
      // Arguments are positional, so they must match the entity's constructor order.
      com.evvetro.pos.data.local.entity.CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState, _tmpBranchId)
    } else {
      null
    }
    return _result
  } finally {
    // The statement is closed even when a bind, lookup or read throws.
    _stmt.close()
  }
}
