package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.evvetro.pos.data.local.entity.SyncConflictEntity

@Suppress("RedundantUnitReturnType")
internal suspend fun conflictById(connection: SQLiteConnection, sql: String, id: String): SyncConflictEntity? {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, id)
          // Column positions are looked up by name before stepping. A result set missing any of
          // these columns throws here instead of returning wrong data.
          val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfEntityType = getColumnIndexOrThrow(_stmt, "entityType")
          val _columnIndexOfRecordId = getColumnIndexOrThrow(_stmt, "recordId")
          val _columnIndexOfReason = getColumnIndexOrThrow(_stmt, "reason")
          val _columnIndexOfLocalPayloadJson = getColumnIndexOrThrow(_stmt, "localPayloadJson")
          val _columnIndexOfRemotePayloadJson = getColumnIndexOrThrow(_stmt, "remotePayloadJson")
          val _columnIndexOfRemoteRevision = getColumnIndexOrThrow(_stmt, "remoteRevision")
          val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
          val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
          val _columnIndexOfResolvedAt = getColumnIndexOrThrow(_stmt, "resolvedAt")
          val _result: SyncConflictEntity?
          if (_stmt.step()) {
            val _tmpId: String
            // Every column except resolvedAt is read without a null check.
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpEntityType: String
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
            val _tmpRecordId: String
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
            val _tmpReason: String
            _tmpReason = _stmt.getText(_columnIndexOfReason)
            val _tmpLocalPayloadJson: String
            _tmpLocalPayloadJson = _stmt.getText(_columnIndexOfLocalPayloadJson)
            val _tmpRemotePayloadJson: String
            _tmpRemotePayloadJson = _stmt.getText(_columnIndexOfRemotePayloadJson)
            val _tmpRemoteRevision: Long
            _tmpRemoteRevision = _stmt.getLong(_columnIndexOfRemoteRevision)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            // resolvedAt is nullable. A NULL stays null instead of being read as 0.
            val _tmpResolvedAt: Long?
            if (_stmt.isNull(_columnIndexOfResolvedAt)) {
              _tmpResolvedAt = null
            } else {
              _tmpResolvedAt = _stmt.getLong(_columnIndexOfResolvedAt)
            }
            // Arguments are positional and must follow the SyncConflictEntity constructor order.
            _result = SyncConflictEntity(_tmpId,_tmpBusinessId,_tmpEntityType,_tmpRecordId,_tmpReason,_tmpLocalPayloadJson,_tmpRemotePayloadJson,_tmpRemoteRevision,_tmpStatus,_tmpCreatedAt,_tmpResolvedAt)
          } else {
            _result = null
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
