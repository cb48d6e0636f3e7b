package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BranchContextEntity

/**
 * Reads at most one row for businessId. Further rows are ignored, and an empty result returns
 * null.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal suspend fun contextQuery(_connection: SQLiteConnection, _sql: String, businessId: String): BranchContextEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfActiveBranchId: Int = getColumnIndexOrThrow(_stmt, "activeBranchId")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfViewScope: Int = getColumnIndexOrThrow(_stmt, "viewScope")
    val _columnIndexOfViewBranchId: Int = getColumnIndexOrThrow(_stmt, "viewBranchId")
    val _result: BranchContextEntity?
    if (_stmt.step()) {
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpActiveBranchId: String
      _tmpActiveBranchId = _stmt.getText(_columnIndexOfActiveBranchId)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpViewScope: String
      _tmpViewScope = _stmt.getText(_columnIndexOfViewScope)
      val _tmpViewBranchId: String?
      if (_stmt.isNull(_columnIndexOfViewBranchId)) {
        _tmpViewBranchId = null
      } else {
        _tmpViewBranchId = _stmt.getText(_columnIndexOfViewBranchId)
      }
      _result = BranchContextEntity(_tmpBusinessId,_tmpActiveBranchId,_tmpUpdatedAt,_tmpViewScope,_tmpViewBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    // Closing in finally frees the statement even when a column lookup or read throws.
    _stmt.close()
  }
}
