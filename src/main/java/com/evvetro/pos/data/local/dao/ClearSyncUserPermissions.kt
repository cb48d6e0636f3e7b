package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/**
 * Steps the statement once; the number of rows affected for userId is never reported.
 */
@Suppress("RedundantUnitReturnType")
internal suspend fun clearSyncUserPermissions(connection: SQLiteConnection, sql: String, userId: String): Unit {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, userId)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
