/*
 * Inserts a new business row and its first admin user row into a Room database as one unit of
 * work. Two insert adapters are built once in init. Each one supplies an INSERT OR ABORT statement
 * and binds an entity's fields to its positional placeholders. createInitialBusiness runs both
 * adapters on one connection, the business first and then the user. Nullable fields are written as
 * SQL NULL and booleans as 1 or 0.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.UserEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate", "PrivatePropertyName", "LocalVariableName", "RedundantVisibilityModifier", "unused", "USELESS_CAST", "RemoveRedundantQualifierName", "UNNECESSARY_NOT_NULL_ASSERTION")
public class SetupDao_Impl(
  __db: RoomDatabase,
) : SetupDao {
  /**
   * Held only so createInitialBusiness can hand it to performSuspending, which gets a connection
   * from it.
   */
  private val __db: RoomDatabase

  /**
   * Reused on every call, so the statement text and binding logic are defined once per DAO
   * instance rather than per insert.
   */
  private val __insertAdapterOfBusinessEntity: EntityInsertAdapter<BusinessEntity>

  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBusinessEntity = object : EntityInsertAdapter<BusinessEntity>() {
      // OR ABORT means a constraint conflict, such as an id that already exists, fails the
      // statement with an error instead of replacing or skipping the row. The ten columns match
      // the ten placeholders by position.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `businesses` (`id`,`name`,`phone`,`email`,`address`,`currencyCode`,`isActive`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and must follow the column order in createQuery, so adding
      // a column means shifting every later index.
      protected override fun bind(statement: SQLiteStatement, entity: BusinessEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // A nullable field is read once into a local so the null check and the bind see the same
        // value. Null takes the bindNull branch.
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEmail)
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddress)
        }
        statement.bindText(6, entity.currencyCode)
        // SQLite has no boolean type, so true is stored as 1L and false as 0L.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        statement.bindText(10, entity.syncState)
      }
    }
    this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      // Twenty-five columns against twenty-five placeholders. Any new UserEntity field needs a
      // column here, a placeholder, and a bind call at the matching index.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `users` (`id`,`businessId`,`username`,`displayName`,`passwordHash`,`pinHash`,`role`,`isActive`,`lastLoginAt`,`failedLoginAttempts`,`lastFailedLoginAt`,`lockedUntil`,`credentialState`,`cloudRecordId`,`cloudCredentialAuthority`,`cloudPasswordVersion`,`cloudMustChangePassword`,`cloudVerifierSaltHex`,`cloudVerifierHashHex`,`cloudVerifierIterations`,`cloudVerifierExpiresAt`,`cloudVerifiedAt`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpLastLoginAt: Long? = entity.lastLoginAt
        if (_tmpLastLoginAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpLastLoginAt)
        }
        // The Int count is widened to Long because bindLong is the only integer binder used. For
        // example, 3 is stored as 3L.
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
        // Bound with bindText and no null branch, so the field must hold a value. The same applies
        // to credentialState and syncState.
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
      }
    }
  }

  /**
   * The false and true arguments ask for a writable connection inside a transaction. If the user
   * insert throws, the business insert is rolled back too, and the exception reaches the caller.
   */
  public override suspend fun createInitialBusiness(business: BusinessEntity, adminUser: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBusinessEntity.insert(_connection, business)
    // Runs only after the business insert has succeeded on the same connection, so both rows are
    // committed together or not at all.
    __insertAdapterOfUserEntity.insert(_connection, adminUser)
  }

  public companion object {
    /**
     * An empty list reports that this DAO's columns need no type converter classes.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    /**
     * Likewise empty, because the only return type here is Unit.
     */
    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
