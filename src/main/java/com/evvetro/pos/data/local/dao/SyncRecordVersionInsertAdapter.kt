/*
 * Inserts one version record per entity into sync_record_versions, binding entityType, recordId,
 * remoteRevision, payloadHash and updatedAt to placeholders 1 to 5 in that order. None of these
 * fields is nullable here, so there is no NULL branch.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity

public class SyncRecordVersionInsertAdapter : EntityInsertAdapter<SyncRecordVersionEntity>() {
  protected override fun createQuery(): String = "INSERT INTO `sync_record_versions` (`entityType`,`recordId`,`remoteRevision`,`payloadHash`,`updatedAt`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SyncRecordVersionEntity) {
    statement.bindText(1, entity.entityType)
    statement.bindText(2, entity.recordId)
    statement.bindLong(3, entity.remoteRevision)
    statement.bindText(4, entity.payloadHash)
    statement.bindLong(5, entity.updatedAt)
  }
}
