/*
 * Inserts one UserEntity into the users table; createQuery lists twenty-five columns and bind
 * fills each placeholder by position in that order. Credentials, login counters, lock times and
 * the cloud verifier fields all travel in the same row. Nullable fields such as pinHash,
 * lastLoginAt, lockedUntil and the verifier salt, hash and times are written as NULL when unset.
 * Boolean flags become 1 or 0, and Int fields are widened to Long. The INSERT has no conflict
 * clause, so a row breaking a constraint aborts.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.UserEntity

public class UserInsertAdapter : EntityInsertAdapter<UserEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `users` (`id`,`businessId`,`username`,`displayName`,`passwordHash`,`pinHash`,`role`,`isActive`,`lastLoginAt`,`failedLoginAttempts`,`lastFailedLoginAt`,`lockedUntil`,`credentialState`,`cloudRecordId`,`cloudCredentialAuthority`,`cloudPasswordVersion`,`cloudMustChangePassword`,`cloudVerifierSaltHex`,`cloudVerifierHashHex`,`cloudVerifierIterations`,`cloudVerifierExpiresAt`,`cloudVerifiedAt`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
    // isActive is stored as 1 for true and 0 for false. _tmp_1 below does the same for
    // cloudMustChangePassword at index 17.
    val _tmp: Int = if (entity.isActive) 1 else 0
    statement.bindLong(8, _tmp.toLong())
    val _tmpLastLoginAt: Long? = entity.lastLoginAt
    if (_tmpLastLoginAt == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpLastLoginAt)
    }
    // failedLoginAttempts is an Int widened with toLong for bindLong; for example, 3 attempts
    // binds 3L at index 10.
    statement.bindLong(10, entity.failedLoginAttempts.toLong())
    val _tmpLastFailedLoginAt: Long? = entity.lastFailedLoginAt
    if (_tmpLastFailedLoginAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpLastFailedLoginAt)
    }
    // A null lockedUntil binds NULL, which is distinct from 0, so the column keeps the difference
    // between having no lock time and having a zero timestamp.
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
    statement.bindLong(16, entity.cloudPasswordVersion.toLong())
    val _tmp_1: Int = if (entity.cloudMustChangePassword) 1 else 0
    statement.bindLong(17, _tmp_1.toLong())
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
    // cloudVerifierIterations is non-null and is always bound, even when the salt and hash before
    // it are NULL.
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
  }
}
