package com.evvetro.pos.data.local.dao

import androidx.sqlite.SQLiteConnection

/** Runs a single-value count query and returns the first column of the first row, or 0 when there is no row. */
internal suspend fun SQLiteConnection.pendingUsersCount(sql: String): Int =
    prepare(sql).use { statement -> if (statement.step()) statement.getLong(0).toInt() else 0 }
