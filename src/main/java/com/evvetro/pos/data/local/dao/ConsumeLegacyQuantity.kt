package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

@Suppress("RedundantUnitReturnType")
internal suspend fun consumeLegacyQuantity(
        connection: SQLiteConnection,
        sql: String,
        quantity: Double,
        updatedAt: Long,
        batchId: String,
      ): Int {
        val _stmt = connection.prepare(sql)
        try {
          // Placeholders are 1-based and must appear in sql in this order: quantity, updatedAt,
          // batchId.
          var _argIndex = 1
          _stmt.bindDouble(_argIndex, quantity)
          _argIndex = 2
          _stmt.bindLong(_argIndex, updatedAt)
          _argIndex = 3
          _stmt.bindText(_argIndex, batchId)
          _stmt.step()
          // Returns the rows changed by this statement. A result of 0 means no row met the
          // statement's conditions.
          return getTotalChangedRows(connection)
        } finally {
          _stmt.close()
        }
      }
