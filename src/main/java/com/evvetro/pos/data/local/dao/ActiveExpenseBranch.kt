package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public suspend fun activeExpenseBranch(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): String {
  // The given SQL must use businessId as both parameter 1 and parameter 2. Both receive the same
  // value.
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    if (_stmt.step()) {
      return _stmt.getText(0)
    } else {
      // The return type is a non-null String, so an empty result throws instead of returning null.
      error("The query result was empty, but expected a single row to return a NON-NULL object of type 'kotlin.String'.")
    }
  } finally {
    _stmt.close()
  }
}
