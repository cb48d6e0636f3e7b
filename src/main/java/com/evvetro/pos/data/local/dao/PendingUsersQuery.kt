package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.evvetro.pos.data.local.entity.UserEntity

@Suppress("UNCHECKED_CAST")
internal suspend fun pendingUsersQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	limit: Int
): List<UserEntity> {
	// The finally block closes the statement on every exit path, including a throw while mapping a
	// row.
	val _stmt = _connection.prepare(_sql)
	try {
		// Binding is 1-based and must match the placeholders in _sql: businessId at 1, limit at 2.
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// All 25 columns are resolved by name before the loop. A column absent from the result
		// throws once here, not per row.
		val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfUsername = getColumnIndexOrThrow(_stmt, "username")
		val _columnIndexOfDisplayName = getColumnIndexOrThrow(_stmt, "displayName")
		val _columnIndexOfPasswordHash = getColumnIndexOrThrow(_stmt, "passwordHash")
		val _columnIndexOfPinHash = getColumnIndexOrThrow(_stmt, "pinHash")
		val _columnIndexOfRole = getColumnIndexOrThrow(_stmt, "role")
		val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfLastLoginAt = getColumnIndexOrThrow(_stmt, "lastLoginAt")
		val _columnIndexOfFailedLoginAttempts = getColumnIndexOrThrow(_stmt, "failedLoginAttempts")
		val _columnIndexOfLastFailedLoginAt = getColumnIndexOrThrow(_stmt, "lastFailedLoginAt")
		val _columnIndexOfLockedUntil = getColumnIndexOrThrow(_stmt, "lockedUntil")
		val _columnIndexOfCredentialState = getColumnIndexOrThrow(_stmt, "credentialState")
		val _columnIndexOfCloudRecordId = getColumnIndexOrThrow(_stmt, "cloudRecordId")
		val _columnIndexOfCloudCredentialAuthority = getColumnIndexOrThrow(_stmt, "cloudCredentialAuthority")
		val _columnIndexOfCloudPasswordVersion = getColumnIndexOrThrow(_stmt, "cloudPasswordVersion")
		val _columnIndexOfCloudMustChangePassword = getColumnIndexOrThrow(_stmt, "cloudMustChangePassword")
		val _columnIndexOfCloudVerifierSaltHex = getColumnIndexOrThrow(_stmt, "cloudVerifierSaltHex")
		val _columnIndexOfCloudVerifierHashHex = getColumnIndexOrThrow(_stmt, "cloudVerifierHashHex")
		val _columnIndexOfCloudVerifierIterations = getColumnIndexOrThrow(_stmt, "cloudVerifierIterations")
		val _columnIndexOfCloudVerifierExpiresAt = getColumnIndexOrThrow(_stmt, "cloudVerifierExpiresAt")
		val _columnIndexOfCloudVerifiedAt = getColumnIndexOrThrow(_stmt, "cloudVerifiedAt")
		val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
		val _result = mutableListOf<UserEntity>()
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
			// Checking isNull first keeps a NULL distinct from an empty or zero value.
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
			// Any nonzero value means active. cloudMustChangePassword below follows the same rule.
			_tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
			_tmpIsActive = _tmp != 0
			// lastLoginAt, lastFailedLoginAt and lockedUntil stay null when unset rather than
			// becoming 0.
			val _tmpLastLoginAt: Long?
			if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
				_tmpLastLoginAt = null
			} else {
				_tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
			}
			val _tmpFailedLoginAttempts: Int
			// The stored 64-bit value is narrowed with toInt, so anything beyond Int range wraps:
			// 4294967297 reads as 1.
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
			// A second temporary is needed because _tmp is already assigned for isActive in this
			// iteration.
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
			// There are 25 positional arguments, and they must follow UserEntity's constructor
			// order. Swapping two of the same type, such as createdAt and updatedAt, would still
			// compile.
			_item = UserEntity(_tmpId,_tmpBusinessId,_tmpUsername,_tmpDisplayName,_tmpPasswordHash,_tmpPinHash,_tmpRole,_tmpIsActive,_tmpLastLoginAt,_tmpFailedLoginAttempts,_tmpLastFailedLoginAt,_tmpLockedUntil,_tmpCredentialState,_tmpCloudRecordId,_tmpCloudCredentialAuthority,_tmpCloudPasswordVersion,_tmpCloudMustChangePassword,_tmpCloudVerifierSaltHex,_tmpCloudVerifierHashHex,_tmpCloudVerifierIterations,_tmpCloudVerifierExpiresAt,_tmpCloudVerifiedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}
