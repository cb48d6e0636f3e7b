package com.evvetro.pos.data.local.dao

import androidx.room3.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.UserEntity

/**
 * Maps the first result row to a UserEntity and returns null if there are no rows. Any rows after
 * the first are ignored.
 */
suspend fun UserDao_Impl.getActiveAdmin(
    connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): UserEntity? {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        // Columns are looked up by name before stepping, so their order in the SELECT does not
        // matter. A missing column throws here even when the query would match no rows.
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "id"
        )
        val _columnIndexOfBusinessId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "businessId"
        )
        val _columnIndexOfUsername: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "username"
        )
        val _columnIndexOfDisplayName: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "displayName"
        )
        val _columnIndexOfPasswordHash: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "passwordHash"
        )
        val _columnIndexOfPinHash: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "pinHash"
        )
        val _columnIndexOfRole: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "role"
        )
        val _columnIndexOfIsActive: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "isActive"
        )
        val _columnIndexOfLastLoginAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "lastLoginAt"
        )
        val _columnIndexOfFailedLoginAttempts: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "failedLoginAttempts"
        )
        val _columnIndexOfLastFailedLoginAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "lastFailedLoginAt"
        )
        val _columnIndexOfLockedUntil: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "lockedUntil"
        )
        val _columnIndexOfCredentialState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "credentialState"
        )
        val _columnIndexOfCloudRecordId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudRecordId"
        )
        val _columnIndexOfCloudCredentialAuthority: Int =
            SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloudCredentialAuthority")
        val _columnIndexOfCloudPasswordVersion: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudPasswordVersion"
        )
        val _columnIndexOfCloudMustChangePassword: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudMustChangePassword"
        )
        val _columnIndexOfCloudVerifierSaltHex: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudVerifierSaltHex"
        )
        val _columnIndexOfCloudVerifierHashHex: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudVerifierHashHex"
        )
        val _columnIndexOfCloudVerifierIterations: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudVerifierIterations"
        )
        val _columnIndexOfCloudVerifierExpiresAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudVerifierExpiresAt"
        )
        val _columnIndexOfCloudVerifiedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "cloudVerifiedAt"
        )
        val _columnIndexOfCreatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "createdAt"
        )
        val _columnIndexOfUpdatedAt: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "updatedAt"
        )
        val _columnIndexOfSyncState: Int = SQLiteStatementUtil.getColumnIndexOrThrow(
            _stmt,
            "syncState"
        )
        // Only one step runs, so the first row alone is read.
        val _result: UserEntity?
        if (_stmt.step()) {
            val _tmpId: String
            // Non-null String fields are read without an isNull check, so these columns must never
            // hold NULL.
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
            // The integer is stored as 64-bit and narrowed to Int. Zero maps to false and anything
            // else to true. For example, 1 gives true, matching what UserUpdateAdapter writes.
            _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
            _tmpIsActive = _tmp != 0
            val _tmpLastLoginAt: Long?
            if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
                _tmpLastLoginAt = null
            } else {
                _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
            }
            val _tmpFailedLoginAttempts: Int
            // The count is narrowed from Long with toInt, so a stored value outside the Int range
            // would wrap.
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
            // Iterations are also narrowed from Long to Int. For example, a stored 100000 comes
            // back unchanged.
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
            // Named arguments keep this mapping correct even if UserEntity's constructor
            // parameters are reordered.
            _result = UserEntity(
                id = _tmpId,
                businessId = _tmpBusinessId,
                username = _tmpUsername,
                displayName = _tmpDisplayName,
                passwordHash = _tmpPasswordHash,
                pinHash = _tmpPinHash,
                role = _tmpRole,
                isActive = _tmpIsActive,
                lastLoginAt = _tmpLastLoginAt,
                failedLoginAttempts = _tmpFailedLoginAttempts,
                lastFailedLoginAt = _tmpLastFailedLoginAt,
                lockedUntil = _tmpLockedUntil,
                credentialState = _tmpCredentialState,
                cloudRecordId = _tmpCloudRecordId,
                cloudCredentialAuthority = _tmpCloudCredentialAuthority,
                cloudPasswordVersion = _tmpCloudPasswordVersion,
                cloudMustChangePassword = _tmpCloudMustChangePassword,
                cloudVerifierSaltHex = _tmpCloudVerifierSaltHex,
                cloudVerifierHashHex = _tmpCloudVerifierHashHex,
                cloudVerifierIterations = _tmpCloudVerifierIterations,
                cloudVerifierExpiresAt = _tmpCloudVerifierExpiresAt,
                cloudVerifiedAt = _tmpCloudVerifiedAt,
                createdAt = _tmpCreatedAt,
                updatedAt = _tmpUpdatedAt,
                syncState = _tmpSyncState,
            )
        } else {
            // When no row matches businessId, the result is null rather than an exception.
            _result = null
        }
        return _result
    } finally {
        // This runs on every path, including a throw from getColumnIndexOrThrow or a read, so the
        // prepared statement is never left open.
        _stmt.close()
    }
}
