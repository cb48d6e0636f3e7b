package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNREACHABLE_CODE"])
internal suspend fun __setDerivedLegacyRemaining(_connection: SQLiteConnection, _sql: String,
    remainingQuantity: Double, batchId: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindDouble(_argIndex, remainingQuantity)
    _argIndex = 2
    _stmt.bindText(_argIndex, batchId)
    _stmt.step()
    val _result: Int = getTotalChangedRows(_connection)
    return _result
  } finally {
    _stmt.close()
  }
}
