package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.AuditLogEntity

/**
 * Writes one row of `audit_logs`. INSERT OR ABORT makes a repeated key fail instead of overwriting
 * an existing log entry.
 */
internal class AuditLogInsertAdapter() : EntityInsertAdapter<AuditLogEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    // Actor fields may be null and are stored as SQL NULL, so an entry can be written without a
    // known user.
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
    // metadataJson is required and is bound as plain text. Its contents are not parsed or
    // validated here.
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
    // originPlatform and syncState are required, and createdAt fills the final placeholder, index
    // 15.
    statement.bindText(13, entity.originPlatform)
    statement.bindText(14, entity.syncState)
    statement.bindLong(15, entity.createdAt)
  }
}
