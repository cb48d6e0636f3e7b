package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.UserPermissionEntity

/**
 * Returns every permission row that sql yields for one user id, bound as its only parameter. The
 * list is empty when nothing matches. The statement is closed on every exit.
 */
@Suppress("UNCHECKED_CAST")
internal fun loadPermissions(_connection: SQLiteConnection, sql: String, targetUserId: String):
    List<UserPermissionEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex = 1
    _stmt.bindText(_argIndex, targetUserId)
    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfPermissionKey: Int = getColumnIndexOrThrow(_stmt, "permissionKey")
    val _columnIndexOfAllowed: Int = getColumnIndexOrThrow(_stmt, "allowed")
    val _result: MutableList<UserPermissionEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: UserPermissionEntity
      val _tmpUserId: String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpPermissionKey: String
      _tmpPermissionKey = _stmt.getText(_columnIndexOfPermissionKey)
      val _tmpAllowed: Boolean
      // allowed is stored as an integer, and any nonzero value means true.
      val _tmp: Int
      _tmp = _stmt.getLong(_columnIndexOfAllowed).toInt()
      _tmpAllowed = _tmp != 0
      _item =
          UserPermissionEntity(userId=_tmpUserId,permissionKey=_tmpPermissionKey,allowed=_tmpAllowed)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
