package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.UserEntity

/**
 * Overwrites all 25 columns of a users row matched by id, including the credential fields. Every
 * field is written exactly as the entity holds it, so a null or default value replaces what is
 * stored.
 */
class CloudSyncDao_Impl4 : EntityDeleteOrUpdateAdapter<UserEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `users` SET `id` = ?,`businessId` = ?,`username` = ?,`displayName` = ?,`passwordHash` = ?,`pinHash` = ?,`role` = ?,`isActive` = ?,`lastLoginAt` = ?,`failedLoginAttempts` = ?,`lastFailedLoginAt` = ?,`lockedUntil` = ?,`credentialState` = ?,`cloudRecordId` = ?,`cloudCredentialAuthority` = ?,`cloudPasswordVersion` = ?,`cloudMustChangePassword` = ?,`cloudVerifierSaltHex` = ?,`cloudVerifierHashHex` = ?,`cloudVerifierIterations` = ?,`cloudVerifierExpiresAt` = ?,`cloudVerifiedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.username)
    statement.bindText(4, entity.displayName)
    statement.bindText(5, entity.passwordHash)
    val _tmpPinHash: String? = entity.pinHash
    if (_tmpPinHash == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPinHash)
    }
    statement.bindText(7, entity.role)
    // Booleans are stored as 1 or 0 because SQLite has no boolean type.
    statement.bindLong(8, if (entity.isActive) 1L else 0L)
    val _tmpLastLoginAt: Long? = entity.lastLoginAt
    if (_tmpLastLoginAt == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpLastLoginAt)
    }
    // failedLoginAttempts is an Int widened to Long for binding, and the value is unchanged.
    statement.bindLong(10, entity.failedLoginAttempts.toLong())
    val _tmpLastFailedLoginAt: Long? = entity.lastFailedLoginAt
    if (_tmpLastFailedLoginAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpLastFailedLoginAt)
    }
    // A null lockedUntil is stored as SQL NULL, which stays distinct from 0.
    val _tmpLockedUntil: Long? = entity.lockedUntil
    if (_tmpLockedUntil == null) {
      statement.bindNull(12)
    } else {
      statement.bindLong(12, _tmpLockedUntil)
    }
    statement.bindText(13, entity.credentialState)
    val _tmpCloudRecordId: String? = entity.cloudRecordId
    if (_tmpCloudRecordId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpCloudRecordId)
    }
    statement.bindText(15, entity.cloudCredentialAuthority)
    statement.bindLong(16, entity.cloudPasswordVersion)
    statement.bindLong(17, if (entity.cloudMustChangePassword) 1L else 0L)
    val _tmpCloudVerifierSaltHex: String? = entity.cloudVerifierSaltHex
    if (_tmpCloudVerifierSaltHex == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpCloudVerifierSaltHex)
    }
    val _tmpCloudVerifierHashHex: String? = entity.cloudVerifierHashHex
    if (_tmpCloudVerifierHashHex == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpCloudVerifierHashHex)
    }
    // cloudVerifierIterations is non-null, so it is always written, even when the salt and hash
    // above are bound as NULL.
    statement.bindLong(20, entity.cloudVerifierIterations.toLong())
    val _tmpCloudVerifierExpiresAt: Long? = entity.cloudVerifierExpiresAt
    if (_tmpCloudVerifierExpiresAt == null) {
      statement.bindNull(21)
    } else {
      statement.bindLong(21, _tmpCloudVerifierExpiresAt)
    }
    val _tmpCloudVerifiedAt: Long? = entity.cloudVerifiedAt
    if (_tmpCloudVerifiedAt == null) {
      statement.bindNull(22)
    } else {
      statement.bindLong(22, _tmpCloudVerifiedAt)
    }
    statement.bindLong(23, entity.createdAt)
    statement.bindLong(24, entity.updatedAt)
    statement.bindText(25, entity.syncState)
    // Index 26 is the WHERE parameter. The same id is also written at index 1.
    statement.bindText(26, entity.id)
  }
}
