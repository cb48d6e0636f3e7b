package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerEntity

/**
 * businessId fills the first placeholder and customerId the second. Returns null when no row
 * matches, and only the first row is used.
 */
@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
internal suspend
        fun checkoutCustomer(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
): CustomerEntity? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    _stmt.bindText(1, businessId)
    _stmt.bindText(2, customerId)
    // Columns are found by name, so select order is free. A missing column throws here, before the
    // row is stepped.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt,
        "creditLimitMinor")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: CustomerEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      // Phone, email, address and note are the only nullable columns. A NULL becomes null instead
      // of being read as text.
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
      // isActive is stored as an integer, and any nonzero value reads as true: 1 or 2 gives true,
      // 0 gives false.
      val _tmp: Int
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
      // Arguments are positional and must follow the CustomerEntity constructor's parameter order.
      _result =
          CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    // The statement is closed on every return and on any exception.
    _stmt.close()
  }
}
