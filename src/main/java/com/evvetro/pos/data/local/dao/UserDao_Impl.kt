/*
 * Implements UserDao over a RoomDatabase. Each method prepares one SQL statement on a connection
 * from performSuspending, binds arguments by 1-based position, steps the statement, and closes it
 * in a finally block. Reads run read-only outside a transaction, and every write runs in its own
 * write transaction. User rows live in users and per-user permission flags in user_permissions,
 * which are written separately; replacing a user's permissions takes clearPermissions followed by
 * upsertPermissions. Whole-row inserts and updates of UserEntity go through adapters built in
 * init, while login and verifier bookkeeping update single columns in place.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import kotlin.reflect.KClass

/**
 * Silences the listed Kotlin warning categories for the whole class; it has no effect on what the
 * code does at runtime.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  /**
   * Database whose connections every method borrows through performSuspending; it is assigned once
   * in init and never reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Writes a whole UserEntity row. Only insert uses it.
   */
  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>

  /**
   * Built in init as an anonymous adapter whose INSERT OR REPLACE statement binds userId,
   * permissionKey and allowed. Only upsertPermissions uses it.
   */
  private val __insertAdapterOfUserPermissionEntity: EntityInsertAdapter<UserPermissionEntity>

  /**
   * Writes a whole UserEntity through handle. Only update uses it.
   */
  private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity>
  /**
   * Assigns every field exactly once, so all four are set before any suspend method can run on
   * this object.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfUserEntity = UserInsertAdapter()
    this.__insertAdapterOfUserPermissionEntity = object : EntityInsertAdapter<UserPermissionEntity>() {
      // INSERT OR REPLACE makes SQLite delete any existing row that the new one would collide with
      // on a primary key or unique constraint, then insert the new row. If the table's keys make a
      // second write of the same permission collide, the old row is replaced and the newer allowed
      // value wins instead of the insert failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_permissions` (`userId`,`permissionKey`,`allowed`) VALUES (?,?,?)"

      // Placeholders are 1-based and follow the column list of the statement: 1 is userId, 2 is
      // permissionKey, 3 is allowed.
      protected override fun bind(statement: SQLiteStatement, entity: UserPermissionEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.permissionKey)
        // SQLite has no boolean type, so true is stored as 1 and false as 0. getPermissions reads
        // any non-zero value back as true.
        val _tmp: Int = if (entity.allowed) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
    this.__updateAdapterOfUserEntity = UserUpdateAdapter()
  }

  /**
   * Runs with read-only false and transaction true, so the insert is part of a write transaction.
   * The SQL and binding come from the adapter created in init. An exception inside the block rolls
   * the transaction back and propagates to the caller.
   */
  public override suspend fun insert(user: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, user)
  }

  /**
   * handle reports how many rows changed, but the Unit return type discards that number. Updating
   * a user whose row does not exist therefore neither fails nor tells the caller.
   */
  public override suspend fun update(user: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfUserEntity.handle(_connection, user)
  }

  /**
   * Lists every user of one business, admins first, then by name. upper(role) makes the admin test
   * case-insensitive, and COLLATE NOCASE folds ASCII case when comparing names. Example: rows
   * (zoe, admin), (Ann, Cashier) and (bob, CASHIER) sort as zoe, Ann, bob. zoe's CASE key is 0 and
   * the others get 1, and Ann precedes bob once case is ignored. An unknown businessId gives an
   * empty list.
   */
  public override suspend fun getUsers(businessId: String): List<UserEntity> {
    val _sql: String = "SELECT * FROM users WHERE businessId = ? ORDER BY CASE upper(role) WHEN 'ADMIN' THEN 0 ELSE 1 END, displayName COLLATE NOCASE ASC"
    // Read-only and outside a transaction; the value of the lambda becomes the method's result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try covers binding and every read, so the finally closes the prepared statement even
      // when a column lookup or a read throws.
      try {
        var _argIndex = 1
        // businessId is the only placeholder, at index 1. It is bound as a value, so the id needs
        // no quoting or escaping inside the SQL.
        _stmt.bindText(_argIndex, businessId)
        // Column positions are looked up by name once, before the loop, so SELECT * may return the
        // columns in any order. getColumnIndexOrThrow throws if the users table lacks any of these
        // 25 names, and no row is read in that case.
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
        // Starts empty and stays empty when no row matches.
        val _result: MutableList<UserEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: UserEntity
          val _tmpId: String
          // Columns that UserEntity declares non-null are read directly with getText or getLong,
          // with no isNull check.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          // Nullable columns are checked with isNull before reading, so an SQL NULL becomes a
          // Kotlin null instead of being read as text.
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
          // Stored as an integer and read as a Long, then as an Int. Any non-zero value gives true
          // (for example 2), and only 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpLastLoginAt: Long?
          if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
            _tmpLastLoginAt = null
          } else {
            _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
          }
          val _tmpFailedLoginAttempts: Int
          // toInt keeps the low 32 bits, so a stored value beyond the Int range would wrap. Counts
          // written by recordFailedLogin start as an Int and fit.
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
          // Read without a null check because the entity field is non-null.
          // clearUnifiedOfflineVerifier leaves this column untouched.
          val _tmpCloudCredentialAuthority: String
          _tmpCloudCredentialAuthority = _stmt.getText(_columnIndexOfCloudCredentialAuthority)
          val _tmpCloudPasswordVersion: Int
          // Widened to Long when stored by storeUnifiedOfflineVerifier and narrowed back to Int
          // here.
          _tmpCloudPasswordVersion = _stmt.getLong(_columnIndexOfCloudPasswordVersion).toInt()
          val _tmpCloudMustChangePassword: Boolean
          val _tmp_1: Int
          // Same 1/0 convention as isActive: any non-zero stored value reads as true.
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
          // A non-null Int read without isNull. clearUnifiedOfflineVerifier writes 0 here rather
          // than NULL, so cleared rows read back as 0.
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
          // Named arguments bind each value to its parameter, so this call does not depend on the
          // order of UserEntity's constructor parameters.
          _item =
              UserEntity(id=_tmpId,businessId=_tmpBusinessId,username=_tmpUsername,displayName=_tmpDisplayName,passwordHash=_tmpPasswordHash,pinHash=_tmpPinHash,role=_tmpRole,isActive=_tmpIsActive,lastLoginAt=_tmpLastLoginAt,failedLoginAttempts=_tmpFailedLoginAttempts,lastFailedLoginAt=_tmpLastFailedLoginAt,lockedUntil=_tmpLockedUntil,credentialState=_tmpCredentialState,cloudRecordId=_tmpCloudRecordId,cloudCredentialAuthority=_tmpCloudCredentialAuthority,cloudPasswordVersion=_tmpCloudPasswordVersion,cloudMustChangePassword=_tmpCloudMustChangePassword,cloudVerifierSaltHex=_tmpCloudVerifierSaltHex,cloudVerifierHashHex=_tmpCloudVerifierHashHex,cloudVerifierIterations=_tmpCloudVerifierIterations,cloudVerifierExpiresAt=_tmpCloudVerifierExpiresAt,cloudVerifiedAt=_tmpCloudVerifiedAt,createdAt=_tmpCreatedAt,updatedAt=_tmpUpdatedAt,syncState=_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs on both normal return and exceptions, so each call releases the statement it
        // prepared.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the earliest-created active admin of a business, or null. isActive = 1 matches only
   * rows stored as exactly 1, while the mapping below treats any non-zero value as active.
   * Example: admins created at 100 (inactive), 200 (active) and 300 (active) yield the one created
   * at 200. Rows with equal createdAt come back in an order SQLite does not fix.
   */
  public override suspend fun getActiveAdmin(businessId: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE businessId = ? AND isActive = 1 AND upper(role) = 'ADMIN' ORDER BY createdAt ASC LIMIT 1"
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, businessId)
          // Same name-to-position lookups as getUsers. A missing column throws before the row is
          // read.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(
              _stmt,
              "id"
          )
          val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(
              _stmt,
              "businessId"
          )
          val _columnIndexOfUsername: Int = getColumnIndexOrThrow(
              _stmt,
              "username"
          )
          val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(
              _stmt,
              "displayName"
          )
          val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(
              _stmt,
              "passwordHash"
          )
          val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(
              _stmt,
              "pinHash"
          )
          val _columnIndexOfRole: Int = getColumnIndexOrThrow(
              _stmt,
              "role"
          )
          val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(
              _stmt,
              "isActive"
          )
          val _columnIndexOfLastLoginAt: Int = getColumnIndexOrThrow(
              _stmt,
              "lastLoginAt"
          )
          val _columnIndexOfFailedLoginAttempts: Int = getColumnIndexOrThrow(
              _stmt,
              "failedLoginAttempts"
          )
          val _columnIndexOfLastFailedLoginAt: Int = getColumnIndexOrThrow(
              _stmt,
              "lastFailedLoginAt"
          )
          val _columnIndexOfLockedUntil: Int = getColumnIndexOrThrow(
              _stmt,
              "lockedUntil"
          )
          val _columnIndexOfCredentialState: Int = getColumnIndexOrThrow(
              _stmt,
              "credentialState"
          )
          val _columnIndexOfCloudRecordId: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudRecordId"
          )
          val _columnIndexOfCloudCredentialAuthority: Int =
              getColumnIndexOrThrow(_stmt, "cloudCredentialAuthority")
          val _columnIndexOfCloudPasswordVersion: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudPasswordVersion"
          )
          val _columnIndexOfCloudMustChangePassword: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudMustChangePassword"
          )
          val _columnIndexOfCloudVerifierSaltHex: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudVerifierSaltHex"
          )
          val _columnIndexOfCloudVerifierHashHex: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudVerifierHashHex"
          )
          val _columnIndexOfCloudVerifierIterations: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudVerifierIterations"
          )
          val _columnIndexOfCloudVerifierExpiresAt: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudVerifierExpiresAt"
          )
          val _columnIndexOfCloudVerifiedAt: Int = getColumnIndexOrThrow(
              _stmt,
              "cloudVerifiedAt"
          )
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(
              _stmt,
              "createdAt"
          )
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(
              _stmt,
              "updatedAt"
          )
          val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(
              _stmt,
              "syncState"
          )
          // LIMIT 1 means at most one row, so a single step replaces the loop. When step returns
          // false, nothing matched and the result is null.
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
              _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
              _tmpIsActive = _tmp != 0
              val _tmpLastLoginAt: Long?
              if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
                  _tmpLastLoginAt = null
              } else {
                  _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
              }
              val _tmpFailedLoginAttempts: Int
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
              // Named arguments, as in getUsers, so constructor parameter order does not matter in
              // this call.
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
              _result = null
          }
          // Becomes the lambda's value. The finally block still closes the statement before the
          // method returns it.
          _result
      } finally {
          _stmt.close()
      }
    }
  }

  /**
   * Counts active admins of one business using the same filter as getActiveAdmin. Role is compared
   * after upper, so 'Admin' and 'ADMIN' both count. Example: three admin rows, one with isActive
   * 0, give 2. Only the number is read; no UserEntity is built.
   */
  public override suspend fun countActiveAdmins(businessId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM users WHERE businessId = ? AND isActive = 1 AND upper(role) = 'ADMIN'"
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, businessId)
          val _result: Int
          // COUNT(*) without GROUP BY always yields exactly one row, holding 0 when nothing
          // matches, so step is true here. The else branch also gives 0 if no row arrives.
          if (_stmt.step()) {
              val _tmp: Int
              // The aggregate is the only result column, at index 0. Result columns are numbered
              // from 0, while bind placeholders are numbered from 1.
              _tmp = _stmt.getLong(0).toInt()
              _result = _tmp
          } else {
              _result = 0
          }
          _result
      } finally {
          _stmt.close()
      }
    }
  }

  /**
   * Looks up one user by id regardless of business or active flag. LIMIT 1 stops after the first
   * match, and an unknown id gives null.
   */
  public override suspend fun getById(userId: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // userId fills the single placeholder in the WHERE clause.
        _stmt.bindText(_argIndex, userId)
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
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpLastLoginAt: Long?
          if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
            _tmpLastLoginAt = null
          } else {
            _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
          }
          val _tmpFailedLoginAttempts: Int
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
          // Arguments are positional here, so they must stay in exactly the order of UserEntity's
          // constructor. Many neighbours share a type (String, Long?), so reordering that
          // constructor could still compile while putting values into the wrong fields.
          _result =
              UserEntity(_tmpId,_tmpBusinessId,_tmpUsername,_tmpDisplayName,_tmpPasswordHash,_tmpPinHash,_tmpRole,_tmpIsActive,_tmpLastLoginAt,_tmpFailedLoginAttempts,_tmpLastFailedLoginAt,_tmpLockedUntil,_tmpCredentialState,_tmpCloudRecordId,_tmpCloudCredentialAuthority,_tmpCloudPasswordVersion,_tmpCloudMustChangePassword,_tmpCloudVerifierSaltHex,_tmpCloudVerifierHashHex,_tmpCloudVerifierIterations,_tmpCloudVerifierExpiresAt,_tmpCloudVerifiedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a user by cloudRecordId with no business or active filter. Rows whose cloudRecordId is
   * NULL never match, because = against NULL is not true in SQL. If several rows share a value,
   * LIMIT 1 returns one of them with no defined order.
   */
  public override suspend fun getByCloudRecordId(cloudRecordId: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE cloudRecordId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The non-null String parameter means this lookup can never search for NULL.
        _stmt.bindText(_argIndex, cloudRecordId)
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
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpLastLoginAt: Long?
          if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
            _tmpLastLoginAt = null
          } else {
            _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
          }
          val _tmpFailedLoginAttempts: Int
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
          // Positional like getById, so the same constructor-order rule applies.
          _result =
              UserEntity(_tmpId,_tmpBusinessId,_tmpUsername,_tmpDisplayName,_tmpPasswordHash,_tmpPinHash,_tmpRole,_tmpIsActive,_tmpLastLoginAt,_tmpFailedLoginAttempts,_tmpLastFailedLoginAt,_tmpLockedUntil,_tmpCredentialState,_tmpCloudRecordId,_tmpCloudCredentialAuthority,_tmpCloudPasswordVersion,_tmpCloudMustChangePassword,_tmpCloudVerifierSaltHex,_tmpCloudVerifierHashHex,_tmpCloudVerifierIterations,_tmpCloudVerifierExpiresAt,_tmpCloudVerifiedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getUsers, but keeps only rows with isActive exactly 1 and sorts only by displayName,
   * ignoring ASCII case, with no admins-first key. Example: active 'carl', active 'Bea' and
   * inactive 'Al' give Bea, then carl.
   */
  public override suspend fun getActiveUsers(businessId: String): List<UserEntity> {
    val _sql: String = "SELECT * FROM users WHERE businessId = ? AND isActive = 1 ORDER BY displayName COLLATE NOCASE ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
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
        // Empty when the business has no active users or does not exist; the two cases look the
        // same to the caller.
        val _result: MutableList<UserEntity> = mutableListOf()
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
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpLastLoginAt: Long?
          if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
            _tmpLastLoginAt = null
          } else {
            _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
          }
          val _tmpFailedLoginAttempts: Int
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
          // Positional constructor call; it must stay in step with UserEntity's parameter order.
          _item =
              UserEntity(_tmpId,_tmpBusinessId,_tmpUsername,_tmpDisplayName,_tmpPasswordHash,_tmpPinHash,_tmpRole,_tmpIsActive,_tmpLastLoginAt,_tmpFailedLoginAttempts,_tmpLastFailedLoginAt,_tmpLockedUntil,_tmpCredentialState,_tmpCloudRecordId,_tmpCloudCredentialAuthority,_tmpCloudPasswordVersion,_tmpCloudMustChangePassword,_tmpCloudVerifierSaltHex,_tmpCloudVerifierHashHex,_tmpCloudVerifierIterations,_tmpCloudVerifierExpiresAt,_tmpCloudVerifiedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Normalises only the argument. trim removes leading and trailing spaces and lower folds ASCII
   * letters, but the stored username is compared as-is under SQLite's default binary collation.
   * Example: '  Alice ' becomes 'alice', which matches a stored 'alice' but not a stored 'Alice'.
   * The businessId filter keeps the same username in two businesses separate.
   */
  public override suspend fun getByUsername(businessId: String, username: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE businessId = ? AND username = lower(trim(?)) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, businessId)
        // Placeholders are numbered by where they appear in the SQL: businessId first, then the
        // username inside lower(trim(?)).
        _argIndex = 2
        _stmt.bindText(_argIndex, username)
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
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpLastLoginAt: Long?
          if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
            _tmpLastLoginAt = null
          } else {
            _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
          }
          val _tmpFailedLoginAttempts: Int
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
          // Named arguments, so this mapping does not depend on constructor order.
          _result =
              UserEntity(id=_tmpId,businessId=_tmpBusinessId,username=_tmpUsername,displayName=_tmpDisplayName,passwordHash=_tmpPasswordHash,pinHash=_tmpPinHash,role=_tmpRole,isActive=_tmpIsActive,lastLoginAt=_tmpLastLoginAt,failedLoginAttempts=_tmpFailedLoginAttempts,lastFailedLoginAt=_tmpLastFailedLoginAt,lockedUntil=_tmpLockedUntil,credentialState=_tmpCredentialState,cloudRecordId=_tmpCloudRecordId,cloudCredentialAuthority=_tmpCloudCredentialAuthority,cloudPasswordVersion=_tmpCloudPasswordVersion,cloudMustChangePassword=_tmpCloudMustChangePassword,cloudVerifierSaltHex=_tmpCloudVerifierSaltHex,cloudVerifierHashHex=_tmpCloudVerifierHashHex,cloudVerifierIterations=_tmpCloudVerifierIterations,cloudVerifierExpiresAt=_tmpCloudVerifierExpiresAt,cloudVerifiedAt=_tmpCloudVerifiedAt,createdAt=_tmpCreatedAt,updatedAt=_tmpUpdatedAt,syncState=_tmpSyncState)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every permission row of one user in its own write transaction. An unknown userId
   * deletes nothing and raises no error. upsertPermissions runs a separate transaction, so calling
   * the two one after the other is not atomic on its own.
   */
  public override suspend fun clearPermissions(userId: String) {
    val _sql: String = "DELETE FROM user_permissions WHERE userId = ?"
    return performSuspending(__db, false, true) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, userId)
          // A DELETE produces no result rows, so one step runs it to completion and its return
          // value is not needed.
          _stmt.step()
      } finally {
          _stmt.close()
      }
    }
  }

  /**
   * Writes the whole list through the INSERT OR REPLACE adapter in one write transaction. If any
   * row throws, the transaction rolls back and none of the list is kept. An empty list writes no
   * rows. Stored permissions absent from the list stay in place; clearPermissions is what removes
   * them.
   */
  public override suspend fun upsertPermissions(permissions: List<UserPermissionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserPermissionEntity.insert(_connection, permissions)
  }

  /**
   * Returns the user's permission rows sorted by permissionKey in SQLite's default binary order,
   * so upper-case keys come before lower-case ones, for example 'Refund' before 'discount'. No
   * rows gives an empty list, which looks the same as an unknown user.
   */
  public override suspend fun getPermissions(userId: String): List<UserPermissionEntity> {
    val _sql: String = "SELECT * FROM user_permissions WHERE userId = ? ORDER BY permissionKey ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, userId)
        // Only three columns are mapped, each located by name so column order in the table does
        // not matter.
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfPermissionKey: Int = getColumnIndexOrThrow(_stmt, "permissionKey")
        val _columnIndexOfAllowed: Int = getColumnIndexOrThrow(_stmt, "allowed")
        val _result: MutableList<UserPermissionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserPermissionEntity
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpPermissionKey: String
          _tmpPermissionKey = _stmt.getText(_columnIndexOfPermissionKey)
          val _tmpAllowed: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowed).toInt()
          // Non-zero means allowed, reading back the 1 or 0 that the insert adapter writes.
          _tmpAllowed = _tmp != 0
          _item =
              UserPermissionEntity(userId=_tmpUserId,permissionKey=_tmpPermissionKey,allowed=_tmpAllowed)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the login time and clears both the failure count and any lock in a single UPDATE, but
   * leaves lastFailedLoginAt as it was; unlock is the call that also clears that column. An
   * unknown userId changes no row and raises no error.
   */
  public override suspend fun markSuccessfulLogin(userId: String, loggedInAt: Long) {
    val _sql: String = "UPDATE users SET lastLoginAt = ?, failedLoginAttempts = 0, lockedUntil = NULL WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // loggedInAt fills the first placeholder (lastLoginAt) and userId the second (the WHERE
        // id).
        var _argIndex = 1
        _stmt.bindLong(_argIndex, loggedInAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the values the caller computed instead of incrementing in SQL, so attempts is the new
   * total, not a delta. Example: a user at 4 failures who fails again is recorded by passing 5;
   * passing 1 would set the count to 1. Without a surrounding transaction, two concurrent callers
   * reading 4 would both write 5.
   */
  public override suspend fun recordFailedLogin(
    userId: String,
    attempts: Int,
    failedAt: Long,
    lockedUntil: Long?,
  ) {
    val _sql: String = "UPDATE users SET failedLoginAttempts = ?, lastFailedLoginAt = ?, lockedUntil = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
          var _argIndex = 1
          _stmt.bindLong(_argIndex, attempts.toLong())
          _argIndex = 2
          _stmt.bindLong(_argIndex, failedAt)
          _argIndex = 3
          // A null lockedUntil binds SQL NULL, which removes any lock already on the row; a value
          // sets or replaces it. Example: attempts 5, failedAt 1000 and lockedUntil null leave the
          // user unlocked with 5 failures and lastFailedLoginAt 1000.
          if (lockedUntil == null) {
              _stmt.bindNull(_argIndex)
          } else {
              _stmt.bindLong(_argIndex, lockedUntil)
          }
          _argIndex = 4
          // userId fills the fourth and last placeholder, in the WHERE clause.
          _stmt.bindText(_argIndex, userId)
          _stmt.step()
      } finally {
          _stmt.close()
      }
    }
  }

  /**
   * Clears all lockout state: the failure count becomes 0, and lockedUntil and lastFailedLoginAt
   * become NULL. lastLoginAt is left alone, whereas markSuccessfulLogin sets it. An unknown userId
   * changes nothing.
   */
  public override suspend fun unlock(userId: String) {
    val _sql: String = "UPDATE users SET failedLoginAttempts = 0, lockedUntil = NULL, lastFailedLoginAt = NULL WHERE id = ?"
    return performSuspending(__db, false, true) { connection ->
      val statement = connection.prepare(_sql)
      try {
          // Index 1 is the only placeholder, the id in the WHERE clause.
          statement.bindText(1, userId)
          statement.step()
      } finally {
          statement.close()
      }
    }
  }

  /**
   * Erases the stored verifier salt, hash and both timestamps, but keeps cloudCredentialAuthority,
   * cloudPasswordVersion and cloudMustChangePassword. cloudVerifierIterations is set to 0 rather
   * than NULL, which the row mapping reads back as a plain Int without a null check.
   */
  public override suspend fun clearUnifiedOfflineVerifier(userId: String) {
    val _sql: String = "UPDATE users SET cloudVerifierHashHex = NULL, cloudVerifierSaltHex = NULL, cloudVerifierIterations = 0, cloudVerifierExpiresAt = NULL, cloudVerifiedAt = NULL WHERE id = ?"
    return performSuspending(__db, false, true) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, userId)
          _stmt.step()
      } finally {
          _stmt.close()
      }
    }
  }

  /**
   * Binds nine values by position, so sql must list its placeholders in this order, with userId
   * ninth. mustChangePassword is stored as 1 or 0.
   *
   * The statement is closed even when a bind or step throws.
   */
  public override suspend fun storeUnifiedOfflineVerifier(
    userId: String,
    authority: String,
    passwordVersion: Int,
    mustChangePassword: Boolean,
    saltHex: String,
    hashHex: String,
    iterations: Int,
    expiresAt: Long,
    verifiedAt: Long,
  ) {
    // Overwrites all eight verifier columns in one statement inside a write transaction, so once
    // it commits the row never holds an old salt next to a new hash. An unknown userId changes no
    // row.
    val _sql: String = "UPDATE users SET cloudCredentialAuthority = ?, cloudPasswordVersion = ?, cloudMustChangePassword = ?, cloudVerifierSaltHex = ?, cloudVerifierHashHex = ?, cloudVerifierIterations = ?, cloudVerifierExpiresAt = ?, cloudVerifiedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { connection ->
      val statement = connection.prepare(_sql)
      try {
          statement.bindText(1, authority)
          statement.bindLong(2, passwordVersion.toLong())
          statement.bindLong(3, if (mustChangePassword) 1 else 0)
          statement.bindText(4, saltHex)
          statement.bindText(5, hashHex)
          // iterations and passwordVersion are widened from Int to Long for binding; the row
          // mapping narrows them back with toInt.
          statement.bindLong(6, iterations.toLong())
          statement.bindLong(7, expiresAt)
          statement.bindLong(8, verifiedAt)
          statement.bindText(9, userId)
          statement.step()
      } finally {
          statement.close()
      }
    }
  }

  /**
   * Static helpers that return class lists; neither one touches the database.
   */
  public companion object {
    /**
     * Empty because every column in this class is bound and read with the statement's own text and
     * long accessors, booleans as 0 or 1 integers, so no converter classes are involved.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
