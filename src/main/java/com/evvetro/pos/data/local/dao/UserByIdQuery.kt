package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.UserEntity

/**
 * Looks up one user by userId through _sql and returns the first row it yields, or null if none.
 * Rows after the first are ignored.
 */
internal suspend fun userByIdQuery(
    _connection: SQLiteConnection,
    _sql: String,
    userId: String,
): UserEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // Binds userId to the first placeholder, since numbering starts at 1. _sql is expected to take
    // this single parameter.
    _stmt.bindText(_argIndex, userId)
    // Column positions come from names, so the SELECT may list the columns in any order. Every one
    // of these 25 names must be present, though, or the lookup throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
    val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
    val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
    val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
    val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfLastLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastLoginAt")
    val _columnIndexOfFailedLoginAttempts: Int = getColumnIndexOrThrow(_stmt, "failedLoginAttempts")
    val _columnIndexOfLastFailedLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastFailedLoginAt")
    val _columnIndexOfLockedUntil: Int = getColumnIndexOrThrow(_stmt, "lockedUntil")
    val _columnIndexOfCredentialState: Int = getColumnIndexOrThrow(_stmt, "credentialState")
    val _columnIndexOfCloudRecordId: Int = getColumnIndexOrThrow(_stmt, "cloudRecordId")
    val _columnIndexOfCloudCredentialAuthority: Int =
        getColumnIndexOrThrow(_stmt, "cloudCredentialAuthority")
    val _columnIndexOfCloudPasswordVersion: Int =
        getColumnIndexOrThrow(_stmt, "cloudPasswordVersion")
    val _columnIndexOfCloudMustChangePassword: Int =
        getColumnIndexOrThrow(_stmt, "cloudMustChangePassword")
    val _columnIndexOfCloudVerifierSaltHex: Int =
        getColumnIndexOrThrow(_stmt, "cloudVerifierSaltHex")
    val _columnIndexOfCloudVerifierHashHex: Int =
        getColumnIndexOrThrow(_stmt, "cloudVerifierHashHex")
    val _columnIndexOfCloudVerifierIterations: Int =
        getColumnIndexOrThrow(_stmt, "cloudVerifierIterations")
    val _columnIndexOfCloudVerifierExpiresAt: Int =
        getColumnIndexOrThrow(_stmt, "cloudVerifierExpiresAt")
    val _columnIndexOfCloudVerifiedAt: Int = getColumnIndexOrThrow(_stmt, "cloudVerifiedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: UserEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpUsername: String
      _tmpUsername = _stmt.getText(_columnIndexOfUsername)
      val _tmpDisplayName: String
      _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
      val _tmpPasswordHash: String
      _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
      val _tmpPinHash: String?
      if (_stmt.isNull(_columnIndexOfPinHash)) {
        _tmpPinHash = null
      } else {
        _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
      }
      val _tmpRole: String
      _tmpRole = _stmt.getText(_columnIndexOfRole)
      val _tmpIsActive: Boolean
      val _tmp: Int
      // Stored as an integer: 0 means false, and anything else, for example 1 or -1, means true.
      _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp != 0
      val _tmpLastLoginAt: Long?
      if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
        _tmpLastLoginAt = null
      } else {
        _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
      }
      val _tmpFailedLoginAttempts: Int
      // toInt drops the high bits of the 64-bit value, so 4294967298 becomes 2.
      _tmpFailedLoginAttempts = _stmt.getLong(_columnIndexOfFailedLoginAttempts).toInt()
      val _tmpLastFailedLoginAt: Long?
      if (_stmt.isNull(_columnIndexOfLastFailedLoginAt)) {
        _tmpLastFailedLoginAt = null
      } else {
        _tmpLastFailedLoginAt = _stmt.getLong(_columnIndexOfLastFailedLoginAt)
      }
      val _tmpLockedUntil: Long?
      if (_stmt.isNull(_columnIndexOfLockedUntil)) {
        _tmpLockedUntil = null
      } else {
        _tmpLockedUntil = _stmt.getLong(_columnIndexOfLockedUntil)
      }
      val _tmpCredentialState: String
      _tmpCredentialState = _stmt.getText(_columnIndexOfCredentialState)
      val _tmpCloudRecordId: String?
      if (_stmt.isNull(_columnIndexOfCloudRecordId)) {
        _tmpCloudRecordId = null
      } else {
        _tmpCloudRecordId = _stmt.getText(_columnIndexOfCloudRecordId)
      }
      val _tmpCloudCredentialAuthority: String
      _tmpCloudCredentialAuthority = _stmt.getText(_columnIndexOfCloudCredentialAuthority)
      val _tmpCloudPasswordVersion: Int
      _tmpCloudPasswordVersion = _stmt.getLong(_columnIndexOfCloudPasswordVersion).toInt()
      val _tmpCloudMustChangePassword: Boolean
      val _tmp_1: Int
      _tmp_1 = _stmt.getLong(_columnIndexOfCloudMustChangePassword).toInt()
      _tmpCloudMustChangePassword = _tmp_1 != 0
      val _tmpCloudVerifierSaltHex: String?
      if (_stmt.isNull(_columnIndexOfCloudVerifierSaltHex)) {
        _tmpCloudVerifierSaltHex = null
      } else {
        _tmpCloudVerifierSaltHex = _stmt.getText(_columnIndexOfCloudVerifierSaltHex)
      }
      val _tmpCloudVerifierHashHex: String?
      if (_stmt.isNull(_columnIndexOfCloudVerifierHashHex)) {
        _tmpCloudVerifierHashHex = null
      } else {
        _tmpCloudVerifierHashHex = _stmt.getText(_columnIndexOfCloudVerifierHashHex)
      }
      val _tmpCloudVerifierIterations: Int
      // The same 32-bit truncation applies to the iteration count.
      _tmpCloudVerifierIterations = _stmt.getLong(_columnIndexOfCloudVerifierIterations).toInt()
      val _tmpCloudVerifierExpiresAt: Long?
      if (_stmt.isNull(_columnIndexOfCloudVerifierExpiresAt)) {
        _tmpCloudVerifierExpiresAt = null
      } else {
        _tmpCloudVerifierExpiresAt = _stmt.getLong(_columnIndexOfCloudVerifierExpiresAt)
      }
      val _tmpCloudVerifiedAt: Long?
      if (_stmt.isNull(_columnIndexOfCloudVerifiedAt)) {
        _tmpCloudVerifiedAt = null
      } else {
        _tmpCloudVerifiedAt = _stmt.getLong(_columnIndexOfCloudVerifiedAt)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      // Values are passed by position, so their order must track the UserEntity constructor's
      // parameters one for one.
      _result =
          UserEntity(_tmpId,_tmpBusinessId,_tmpUsername,_tmpDisplayName,_tmpPasswordHash,_tmpPinHash,_tmpRole,_tmpIsActive,_tmpLastLoginAt,_tmpFailedLoginAttempts,_tmpLastFailedLoginAt,_tmpLockedUntil,_tmpCredentialState,_tmpCloudRecordId,_tmpCloudCredentialAuthority,_tmpCloudPasswordVersion,_tmpCloudMustChangePassword,_tmpCloudVerifierSaltHex,_tmpCloudVerifierHashHex,_tmpCloudVerifierIterations,_tmpCloudVerifierExpiresAt,_tmpCloudVerifiedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
    } else {
      _result = null
    }
    return _result
  } finally {
    // The statement is closed in finally, whether a user is found, none is found, or an exception
    // escapes.
    _stmt.close()
  }
}
