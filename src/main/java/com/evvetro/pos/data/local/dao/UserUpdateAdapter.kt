/*
 * Writes a changed UserEntity back to its row in the users table by filling the 26 placeholders of
 * one UPDATE statement from the entity's fields in column order. The base adapter takes its SQL
 * from createQuery and calls bind for each entity, so both must agree on placeholder order.
 * Nullable fields become SQL NULL, booleans become 1 or 0, and the entity's id is bound twice.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.UserEntity

internal class UserUpdateAdapter(
        ) : EntityDeleteOrUpdateAdapter<UserEntity>() {
    /**
     * OR ABORT makes a constraint conflict, such as a duplicate unique value, abort this statement
     * and undo its changes; if no row has the given id, nothing is updated.
     */
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `users` SET `id` = ?,`businessId` = ?,`username` = ?,`displayName` = ?,`passwordHash` = ?,`pinHash` = ?,`role` = ?,`isActive` = ?,`lastLoginAt` = ?,`failedLoginAttempts` = ?,`lastFailedLoginAt` = ?,`lockedUntil` = ?,`credentialState` = ?,`cloudRecordId` = ?,`cloudCredentialAuthority` = ?,`cloudPasswordVersion` = ?,`cloudMustChangePassword` = ?,`cloudVerifierSaltHex` = ?,`cloudVerifierHashHex` = ?,`cloudVerifierIterations` = ?,`cloudVerifierExpiresAt` = ?,`cloudVerifiedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        // Indices start at 1 and follow the SET list exactly; adding a column to the query without
        // shifting these numbers would write values into the wrong columns.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.username)
        statement.bindText(4, entity.displayName)
        statement.bindText(5, entity.passwordHash)
        val _tmpPinHash: String? = entity.pinHash
        // A null pinHash binds NULL, so saving such an entity clears any stored PIN rather than
        // keeping the old one.
        if (_tmpPinHash == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpPinHash)
        }
        statement.bindText(7, entity.role)
        // Booleans are stored as integers: true binds 1, false binds 0.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpLastLoginAt: Long? = entity.lastLoginAt
        if (_tmpLastLoginAt == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, _tmpLastLoginAt)
        }
        statement.bindLong(10, entity.failedLoginAttempts.toLong())
        val _tmpLastFailedLoginAt: Long? = entity.lastFailedLoginAt
        if (_tmpLastFailedLoginAt == null) {
            statement.bindNull(11)
        } else {
            statement.bindLong(11, _tmpLastFailedLoginAt)
        }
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
        // The last placeholder is the WHERE key; because it reuses entity.id, the row is matched
        // by the same id written to placeholder 1, so this update never changes a row's id.
        statement.bindText(26, entity.id)
    }
}
