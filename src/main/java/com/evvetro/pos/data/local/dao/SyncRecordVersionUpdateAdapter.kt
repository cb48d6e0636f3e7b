/*
 * Rewrites a sync_record_versions row found by the pair entityType and recordId. The same recordId
 * under two entity types therefore names two separate rows.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity

public class SyncRecordVersionUpdateAdapter : EntityDeleteOrUpdateAdapter<SyncRecordVersionEntity>() {
  protected override fun createQuery(): String = "UPDATE `sync_record_versions` SET `entityType` = ?,`recordId` = ?,`remoteRevision` = ?,`payloadHash` = ?,`updatedAt` = ? WHERE `entityType` = ? AND `recordId` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SyncRecordVersionEntity) {
    statement.bindText(1, entity.entityType)
    statement.bindText(2, entity.recordId)
    statement.bindLong(3, entity.remoteRevision)
    statement.bindText(4, entity.payloadHash)
    statement.bindLong(5, entity.updatedAt)
    // Positions 6 and 7 repeat the pair for the WHERE clause. Positions 1 and 2 set the key
    // columns to the same values, so the key stays unchanged.
    statement.bindText(6, entity.entityType)
    statement.bindText(7, entity.recordId)
  }
}
