package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * The same businessId is bound to all three placeholders, so sql must contain exactly three. Only
 * the first column of the first row is read. Null means either no row or a NULL value.
 */
@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
internal suspend
        fun activeCheckoutBranch(connection: SQLiteConnection, sql: String, businessId: String):
        String? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    _stmt.bindText(1, businessId)
    _stmt.bindText(2, businessId)
    _stmt.bindText(3, businessId)
    val _result: String?
    if (_stmt.step()) {
      if (_stmt.isNull(0)) {
        _result = null
      } else {
        _result = _stmt.getText(0)
      }
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
