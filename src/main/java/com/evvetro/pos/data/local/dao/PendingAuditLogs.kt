package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity

/**
 * Maps every row of _sql to an AuditLogEntity, in the order the query returns them. No rows gives
 * an empty list. The caller owns _connection, which stays open here.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingAuditLogs(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    limit: Int,
): List<AuditLogEntity> {
    // The statement is closed in the finally block whether the loop returns or throws, so each
    // call prepares its own.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // Placeholders are 1-based and bound by position. The first ? in _sql must take businessId
        // and the second the row limit.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before stepping, so the column order in the
        // SELECT does not matter. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfActorUsername: Int = getColumnIndexOrThrow(_stmt, "actorUsername")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventMessage: Int = getColumnIndexOrThrow(_stmt, "eventMessage")
        val _columnIndexOfActionCode: Int = getColumnIndexOrThrow(_stmt, "actionCode")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMetadataJson: Int = getColumnIndexOrThrow(_stmt, "metadataJson")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfOriginPlatform: Int = getColumnIndexOrThrow(_stmt, "originPlatform")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: AuditLogEntity
            val _tmpId: String
            // id, businessId, eventType, eventMessage, metadataJson, originPlatform, syncState and
            // createdAt are read with no null check, matching the entity's non-null fields.
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpActorUserId: String?
            if (_stmt.isNull(_columnIndexOfActorUserId)) {
                _tmpActorUserId = null
            } else {
                _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
            }
            val _tmpActorUsername: String?
            if (_stmt.isNull(_columnIndexOfActorUsername)) {
                _tmpActorUsername = null
            } else {
                _tmpActorUsername = _stmt.getText(_columnIndexOfActorUsername)
            }
            val _tmpEventType: String
            _tmpEventType = _stmt.getText(_columnIndexOfEventType)
            val _tmpEventMessage: String
            _tmpEventMessage = _stmt.getText(_columnIndexOfEventMessage)
            val _tmpActionCode: String?
            if (_stmt.isNull(_columnIndexOfActionCode)) {
                _tmpActionCode = null
            } else {
                _tmpActionCode = _stmt.getText(_columnIndexOfActionCode)
            }
            val _tmpEntityType: String?
            if (_stmt.isNull(_columnIndexOfEntityType)) {
                _tmpEntityType = null
            } else {
                _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
            }
            val _tmpEntityId: String?
            if (_stmt.isNull(_columnIndexOfEntityId)) {
                _tmpEntityId = null
            } else {
                _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
            }
            val _tmpMetadataJson: String
            _tmpMetadataJson = _stmt.getText(_columnIndexOfMetadataJson)
            val _tmpDeviceId: String?
            if (_stmt.isNull(_columnIndexOfDeviceId)) {
                _tmpDeviceId = null
            } else {
                _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
            }
            val _tmpDeviceName: String?
            if (_stmt.isNull(_columnIndexOfDeviceName)) {
                _tmpDeviceName = null
            } else {
                _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
            }
            val _tmpOriginPlatform: String
            _tmpOriginPlatform = _stmt.getText(_columnIndexOfOriginPlatform)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            _item =
                AuditLogEntity(
                    id = _tmpId,
                    businessId = _tmpBusinessId,
                    actorUserId = _tmpActorUserId,
                    actorUsername = _tmpActorUsername,
                    eventType = _tmpEventType,
                    eventMessage = _tmpEventMessage,
                    actionCode = _tmpActionCode,
                    entityType = _tmpEntityType,
                    entityId = _tmpEntityId,
                    metadataJson = _tmpMetadataJson,
                    deviceId = _tmpDeviceId,
                    deviceName = _tmpDeviceName,
                    originPlatform = _tmpOriginPlatform,
                    syncState = _tmpSyncState,
                    createdAt = _tmpCreatedAt,
                )
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}
