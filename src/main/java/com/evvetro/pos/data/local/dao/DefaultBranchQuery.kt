package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BranchEntity

/**
 * Returns the first row _sql yields for businessId, or null when there is none. Any further rows
 * are skipped.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal suspend fun defaultBranchQuery(_connection: SQLiteConnection, _sql: String, businessId: String): BranchEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    // Each column index is resolved by name before stepping, so a missing column throws even when
    // no row matches.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: BranchEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      val _tmpIsDefault: Boolean
      val _tmp: Int
      // isDefault holds an integer flag: nonzero maps to true, and 0 maps to false.
      _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
      _tmpIsDefault = _tmp != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      _result = BranchEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpStatus,_tmpIsDefault,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
    } else {
      _result = null
    }
    return _result
  } finally {
    // Runs on both the return and the exception path, so the prepared statement is never left
    // open.
    _stmt.close()
  }
}
