package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REDUNDANT_NULLABLE")
public class AuditLogInsertAdapter : EntityInsertAdapter<AuditLogEntity>() {
  /**
   * INSERT OR ABORT means a repeated id fails the insert rather than overwriting an existing audit
   * entry. There are 15 columns and 15 placeholders, bound in the same order.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Actor, action, entity and device fields may be null and become SQL NULL. The event fields,
   * metadataJson, originPlatform and syncState are always bound as text.
   */
  protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    val _tmpactorUserId: String? = entity.actorUserId
    if (_tmpactorUserId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpactorUserId)
    }
    val _tmpactorUsername: String? = entity.actorUsername
    if (_tmpactorUsername == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpactorUsername)
    }
    statement.bindText(5, entity.eventType)
    statement.bindText(6, entity.eventMessage)
    val _tmpactionCode: String? = entity.actionCode
    if (_tmpactionCode == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpactionCode)
    }
    val _tmpentityType: String? = entity.entityType
    if (_tmpentityType == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpentityType)
    }
    val _tmpentityId: String? = entity.entityId
    if (_tmpentityId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpentityId)
    }
    statement.bindText(10, entity.metadataJson)
    val _tmpdeviceId: String? = entity.deviceId
    if (_tmpdeviceId == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpdeviceId)
    }
    val _tmpdeviceName: String? = entity.deviceName
    if (_tmpdeviceName == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpdeviceName)
    }
    statement.bindText(13, entity.originPlatform)
    statement.bindText(14, entity.syncState)
    // createdAt is bound last, at index 15, matching the final column in the list.
    statement.bindLong(15, entity.createdAt)
  }
}
