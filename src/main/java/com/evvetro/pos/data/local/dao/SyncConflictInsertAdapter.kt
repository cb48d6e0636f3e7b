/*
 * Stores one sync_conflicts record per entity. It uses INSERT OR REPLACE, so a row that clashes on
 * a unique or primary key constraint is deleted and replaced by this one. bind fills eleven
 * placeholders in column order, and only resolvedAt can be NULL.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SyncConflictEntity

public class SyncConflictInsertAdapter() : EntityInsertAdapter<SyncConflictEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `sync_conflicts` (`id`,`businessId`,`entityType`,`recordId`,`reason`,`localPayloadJson`,`remotePayloadJson`,`remoteRevision`,`status`,`createdAt`,`resolvedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * The local and remote payloads go in as text at indices 6 and 7. remoteRevision and createdAt
   * are bound as longs.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SyncConflictEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.entityType)
    statement.bindText(4, entity.recordId)
    statement.bindText(5, entity.reason)
    statement.bindText(6, entity.localPayloadJson)
    statement.bindText(7, entity.remotePayloadJson)
    statement.bindLong(8, entity.remoteRevision)
    statement.bindText(9, entity.status)
    statement.bindLong(10, entity.createdAt)
    // A null resolvedAt is stored as NULL in column 11. Writing the same record again with a value
    // replaces the whole row, including this column.
    val _tmpResolvedAt: Long? = entity.resolvedAt
    if (_tmpResolvedAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpResolvedAt)
    }
  }
}
