/*
 * Turns one AuditLogEntity into a single-row insert on audit_logs for Room. createQuery supplies
 * SQL with fifteen positional placeholders, and bind fills them from the entity's properties in
 * the same column order. The statement uses OR ABORT, so a row that breaks a table constraint
 * makes the statement fail. It does not replace or skip the existing row.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.AuditLogEntity

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL", "FUNCTION_NAME")
public class AuditLogInsertAdapter : EntityInsertAdapter<AuditLogEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder indexes are 1-based and must match the column list in createQuery exactly. If a
   * column moves there and its bind does not move here, values are stored under the wrong column.
   * Each nullable property is copied to a local and bound as SQL NULL when absent, because
   * bindText accepts only a non-null string.
   */
  protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    val _tmpActorUserId: String? = entity.actorUserId
    if (_tmpActorUserId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpActorUserId)
    }
    val _tmpActorUsername: String? = entity.actorUsername
    if (_tmpActorUsername == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpActorUsername)
    }
    statement.bindText(5, entity.eventType)
    statement.bindText(6, entity.eventMessage)
    val _tmpActionCode: String? = entity.actionCode
    if (_tmpActionCode == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpActionCode)
    }
    val _tmpEntityType: String? = entity.entityType
    if (_tmpEntityType == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpEntityType)
    }
    val _tmpEntityId: String? = entity.entityId
    if (_tmpEntityId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpEntityId)
    }
    statement.bindText(10, entity.metadataJson)
    val _tmpDeviceId: String? = entity.deviceId
    if (_tmpDeviceId == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpDeviceId)
    }
    val _tmpDeviceName: String? = entity.deviceName
    if (_tmpDeviceName == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpDeviceName)
    }
    statement.bindText(13, entity.originPlatform)
    statement.bindText(14, entity.syncState)
    statement.bindLong(15, entity.createdAt)
  }
}
