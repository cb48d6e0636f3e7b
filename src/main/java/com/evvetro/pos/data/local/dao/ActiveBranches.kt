package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.BranchEntity

/**
 * Returns every row as a BranchEntity, or an empty list when none match. businessId is bound to
 * placeholder 1.
 */
public suspend fun activeBranches(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): List<BranchEntity> {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    // Column names are resolved once, before the loop. A query lacking any of them throws even
    // when it yields no rows.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt,
        "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: MutableList<BranchEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: BranchEntity
      val _tmpId: String
      // These columns are read without null checks, so the query must not return NULL in them.
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      val _tmpIsDefault: Boolean
      val _tmp: Int
      // isDefault is stored as an integer. Any nonzero value reads as true, e.g. 2 gives true and
      // 0 gives false.
      _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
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
    _stmt.close()
  }
}
