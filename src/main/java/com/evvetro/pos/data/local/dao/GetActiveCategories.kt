package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public suspend fun getActiveCategories(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): List<ExpenseCategoryEntity> {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    // Column indexes are looked up by name once, before stepping. The query may order its columns
    // freely but must return all seven, or this throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    // No matching rows gives an empty list, never null.
    val _result: MutableList<ExpenseCategoryEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: ExpenseCategoryEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpIsActive: Boolean
      val _tmp: Int
      // isActive is read as an integer, so 0 maps to false and any other value to true.
      _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      // The constructor arguments are positional and must follow the entity's parameter order.
      _item = ExpenseCategoryEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    // The statement is closed here even when a lookup or a read throws.
    _stmt.close()
  }
}
