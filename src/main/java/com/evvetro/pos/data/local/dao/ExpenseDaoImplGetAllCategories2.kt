package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity

/** Runs the given category query for one business and maps every row to an entity. */
internal class ExpenseDaoImpl_GetAllCategories : suspend (SQLiteConnection) -> List<ExpenseCategoryEntity> {
  private val _query: String
  private val businessId: String

  constructor(_sql: String, businessId: String) {
    _query = _sql
    this.businessId = businessId
  }

  override suspend operator fun invoke(c: SQLiteConnection): List<ExpenseCategoryEntity> {
    val __sql = _query
    // The statement is closed in the finally block, so it is released even when binding, column
    // lookup or row reading throws.
    val _stmt = c.prepare(__sql)
    try {
      var _argIndex = 1
      // Parameter indexes start at 1; the query must have exactly one placeholder, and it takes
      // the business id.
      _stmt.bindText(_argIndex, businessId)
      // Columns are looked up by name once, before any row is read, so their order in the query
      // does not matter; a missing column throws here.
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
      val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
      val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
      val _result = mutableListOf<ExpenseCategoryEntity>()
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
        _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
        // Any non-zero stored value counts as active, so 1 and 2 both map to true.
        _tmpIsActive = _tmp != 0
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
        _item =
            ExpenseCategoryEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
        _result.add(_item)
      }
      // No matching rows gives an empty list, never null.
      return _result
    } finally {
      _stmt.close()
    }
  }
}
