package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BranchEntity

/**
 * Reads every row for businessId into a fresh list on each call. An empty result yields an empty
 * list, never null.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal suspend fun observeForBusinessQuery(_connection: SQLiteConnection, _sql: String, businessId: String): List<BranchEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: MutableList<BranchEntity> = mutableListOf()
    // step() returns false once rows run out, which ends the loop. Each row is read fully before
    // the next step.
    while (_stmt.step()) {
      val _item: BranchEntity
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
      _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
      // Any nonzero isDefault value maps to true.
      _tmpIsDefault = _tmp != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      _item = BranchEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpStatus,_tmpIsDefault,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closed in finally so that an exception during reading does not leave the statement open.
    _stmt.close()
  }
}
