package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.UserEntity

/**
 * Returns every user row that sql yields for the business id bound as its first parameter, in the
 * order the query produces them. The list is empty when nothing matches.
 */
@Suppress("UNCHECKED_CAST")
internal fun loadUsers(_connection: SQLiteConnection, sql: String, targetBusinessId: String):
    List<UserEntity> {
  // The statement is closed in the finally block, so it is released on return and also when a read
  // throws partway through the rows.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex = 1
    _stmt.bindText(_argIndex, targetBusinessId)
    // Column indices are found by name once, before the loop, and reused for every row. A missing
    // column throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
    val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
    val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
    val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
    val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfLastLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastLoginAt")
    val _columnIndexOfFailedLoginAttempts: Int = getColumnIndexOrThrow(_stmt,
        "failedLoginAttempts")
    val _columnIndexOfLastFailedLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastFailedLoginAt")
    val _columnIndexOfLockedUntil: Int = getColumnIndexOrThrow(_stmt, "lockedUntil")
    val _columnIndexOfCredentialState: Int = getColumnIndexOrThrow(_stmt, "credentialState")
    val _columnIndexOfCloudRecordId: Int = getColumnIndexOrThrow(_stmt, "cloudRecordId")
    val _columnIndexOfCloudCredentialAuthority: Int = getColumnIndexOrThrow(_stmt,
        "cloudCredentialAuthority")
    val _columnIndexOfCloudPasswordVersion: Int = getColumnIndexOrThrow(_stmt,
        "cloudPasswordVersion")
    val _columnIndexOfCloudMustChangePassword: Int = getColumnIndexOrThrow(_stmt,
        "cloudMustChangePassword")
    val _columnIndexOfCloudVerifierSaltHex: Int = getColumnIndexOrThrow(_stmt, "cloudVerifierSaltHex")
    val _columnIndexOfCloudVerifierHashHex: Int = getColumnIndexOrThrow(_stmt,
        "cloudVerifierHashHex")
    val _columnIndexOfCloudVerifierIterations: Int = getColumnIndexOrThrow(_stmt,
        "cloudVerifierIterations")
    val _columnIndexOfCloudVerifierExpiresAt: Int = getColumnIndexOrThrow(_stmt,
        "cloudVerifierExpiresAt")
    val _columnIndexOfCloudVerifiedAt: Int = getColumnIndexOrThrow(_stmt, "cloudVerifiedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: MutableList<UserEntity> = mutableListOf()
    // Each step moves to the next row, and the loop ends when step returns false.
    while (_stmt.step()) {
      val _item: UserEntity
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
      // Nullable columns are checked with isNull first, so SQL NULL becomes Kotlin null rather
      // than a default value.
      val _tmpPinHash: String?
      if (_stmt.isNull(_columnIndexOfPinHash)) {
        _tmpPinHash = null
      } else {
        _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
      }
      val _tmpRole: String
      _tmpRole = _stmt.getText(_columnIndexOfRole)
      val _tmpIsActive: Boolean
      // Booleans are stored as integers: 0 is false and any other value is true.
      val _tmp: Int
      _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
      _tmpIsActive = _tmp != 0
      val _tmpLastLoginAt: Long?
      if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
        _tmpLastLoginAt = null
      } else {
        _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
      }
      val _tmpFailedLoginAttempts: Int
      // Integer columns are read as 64-bit values and narrowed to Int.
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
      // Same integer-to-boolean rule as isActive: nonzero means true.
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
      _item =
          UserEntity(id=_tmpId,businessId=_tmpBusinessId,username=_tmpUsername,displayName=_tmpDisplayName,passwordHash=_tmpPasswordHash,pinHash=_tmpPinHash,role=_tmpRole,isActive=_tmpIsActive,lastLoginAt=_tmpLastLoginAt,failedLoginAttempts=_tmpFailedLoginAttempts,lastFailedLoginAt=_tmpLastFailedLoginAt,lockedUntil=_tmpLockedUntil,credentialState=_tmpCredentialState,cloudRecordId=_tmpCloudRecordId,cloudCredentialAuthority=_tmpCloudCredentialAuthority,cloudPasswordVersion=_tmpCloudPasswordVersion,cloudMustChangePassword=_tmpCloudMustChangePassword,cloudVerifierSaltHex=_tmpCloudVerifierSaltHex,cloudVerifierHashHex=_tmpCloudVerifierHashHex,cloudVerifierIterations=_tmpCloudVerifierIterations,cloudVerifierExpiresAt=_tmpCloudVerifierExpiresAt,cloudVerifiedAt=_tmpCloudVerifiedAt,createdAt=_tmpCreatedAt,updatedAt=_tmpUpdatedAt,syncState=_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
