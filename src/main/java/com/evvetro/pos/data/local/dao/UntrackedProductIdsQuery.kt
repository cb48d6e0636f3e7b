package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Returns the first column of each row as text. An empty list means no rows matched businessId.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REDUNDANT_NULLABLE")
public suspend fun untrackedProductIdsQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
): List<String> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: MutableList<String> = mutableListOf()
    while (_stmt.step()) {
      val _item: String
      // The column is read by position 0, so the SQL must select the id first.
      _item = _stmt.getText(0)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
