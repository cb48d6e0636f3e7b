package com.evvetro.pos.data.local.dao

import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

@Suppress("RedundantUnitReturnType")
internal suspend fun consumeRemoteBatch(
        connection: SQLiteConnection,
        sql: String,
        quantity: Double,
        updatedAt: Long,
        batchId: String,
      ): Int {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindDouble(_argIndex, quantity)
          _argIndex = 2
          _stmt.bindLong(_argIndex, updatedAt)
          _argIndex = 3
          _stmt.bindText(_argIndex, batchId)
          // quantity is bound twice, so sql needs a fourth placeholder that takes the same value.
          // For example, 5.0 goes to both ?1 and ?4.
          _argIndex = 4
          _stmt.bindDouble(_argIndex, quantity)
          _stmt.step()
          // The changed-row count tells the caller whether any row was actually updated.
          return getTotalChangedRows(connection)
        } finally {
          _stmt.close()
        }
      }
