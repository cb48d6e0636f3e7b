package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

@Suppress("RedundantUnitReturnType")
internal suspend fun customerExists(connection: SQLiteConnection, sql: String, id: String): Int {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, id)
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            // Reads column 0 of the first row as an Int. With no row the result is 0.
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
