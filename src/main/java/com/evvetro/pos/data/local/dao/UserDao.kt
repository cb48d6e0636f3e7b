/*
 * Room data access for a users table and its user_permissions table, mostly scoped by businessId.
 * Lookups cover sorted listings, the active admin, and single rows by id, cloud record id or
 * normalized username. Login bookkeeping lives on the user row: a success clears the failure
 * counter and lock, and a failure stores a caller-computed count and lock deadline. Replacing a
 * user's permissions takes clearPermissions before upsertPermissions, since upserting alone keeps
 * rows missing from the new list.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity

@Dao
interface UserDao {
    /**
     * ABORT makes a conflicting insert throw instead of overwriting the existing user.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(user: UserEntity)

    @Update
    suspend fun update(user: UserEntity)

    /**
     * Admins sort first, then names case-insensitively, so admin "zoe" precedes user "Adam".
     */
    @Query("SELECT * FROM users WHERE businessId = :businessId ORDER BY CASE role WHEN 'admin' THEN 0 ELSE 1 END, name COLLATE NOCASE ASC")
    suspend fun getUsers(businessId: String): List<UserEntity>

    /**
     * If several active admins exist, the earliest createdAt wins; none yields null.
     */
    @Query("SELECT * FROM users WHERE businessId = :businessId AND isActive = 1 AND role = 'admin' ORDER BY createdAt ASC")
    suspend fun getActiveAdmin(businessId: String): UserEntity?

    @Query("SELECT COUNT(*) FROM users WHERE businessId = :businessId AND isActive = 1 AND role = 'admin'")
    suspend fun countActiveAdmins(businessId: String): Int

    @Query("SELECT * FROM users WHERE id = :userId LIMIT 1")
    suspend fun getById(userId: String): UserEntity?

    @Query("SELECT * FROM users WHERE cloudRecordId = :cloudRecordId LIMIT 1")
    suspend fun getByCloudRecordId(cloudRecordId: String): UserEntity?

    @Query("SELECT * FROM users WHERE businessId = :businessId AND isActive = 1 ORDER BY name COLLATE NOCASE ASC")
    suspend fun getActiveUsers(businessId: String): List<UserEntity>

    /**
     * The argument is trimmed and lowercased in SQL, so " Alice " matches a stored "alice";
     * usernameNormalized must already hold that form.
     */
    @Query("SELECT * FROM users WHERE businessId = :businessId AND usernameNormalized = lower(trim(:username)) LIMIT 1")
    suspend fun getByUsername(businessId: String, username: String): UserEntity?

    @Query("DELETE FROM user_permissions WHERE userId = :userId")
    suspend fun clearPermissions(userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPermissions(permissions: List<UserPermissionEntity>)

    @Query("SELECT * FROM user_permissions WHERE userId = :userId ORDER BY permission ASC")
    suspend fun getPermissions(userId: String): List<UserPermissionEntity>

    /**
     * A success also lifts any lock and resets failedAttempts to 0.
     */
    @Query("UPDATE users SET lastLoginAt = :loggedInAt, failedAttempts = 0, lockedUntilMillis=NULL WHERE id = :userId")
    suspend fun markSuccessfulLogin(userId: String, loggedInAt: Long)

    /**
     * A null lockedUntil leaves the account unlocked.
     */
    @Query("UPDATE users SET failedAttempts = :attempts, lastFailedAtMillis=:failedAt, lockedUntilMillis=:lockedUntil WHERE id = :userId")
    suspend fun recordFailedLogin(userId: String, attempts: Int, failedAt: Long, lockedUntil: Long?)

    /**
     * Also clears the admin-unlock markers, not only the lockout counters.
     */
    @Query("UPDATE users SET failedAttempts=0,lockedUntilMillis=NULL,lastFailedAtMillis=NULL,adminUnlockedAtMillis=NULL,adminUnlockedLocalOpId=NULL WHERE id=:userId")
    suspend fun unlock(userId: String)

    /**
     * Iterations become 0 rather than NULL while the other verifier columns become NULL.
     */
    @Query("UPDATE users SET unifiedPasswordHashHex=NULL,unifiedPasswordSaltHex=NULL,unifiedPasswordIterations=0,unifiedVerifierUserVersion=NULL,unifiedVerifierCloudAuthority=NULL,unifiedVerifierMustChangePassword=NULL,unifiedVerifierExpiresAtMillis=NULL,unifiedVerifierRefreshedAtMillis=NULL WHERE id=:userId")
    suspend fun clearUnifiedOfflineVerifier(userId: String)

    /**
     * passwordVersion fills unifiedVerifierUserVersion, and verifiedAt fills
     * unifiedVerifierRefreshedAtMillis.
     */
    @Query("UPDATE users SET unifiedPasswordHashHex=:hashHex,unifiedPasswordSaltHex=:saltHex,unifiedPasswordIterations=:iterations,unifiedVerifierUserVersion=:passwordVersion,unifiedVerifierCloudAuthority=:authority,unifiedVerifierMustChangePassword=:mustChangePassword,unifiedVerifierExpiresAtMillis=:expiresAt,unifiedVerifierRefreshedAtMillis=:verifiedAt WHERE id=:userId")
    suspend fun storeUnifiedOfflineVerifier(
        userId: String,
        authority: String,
        passwordVersion: Int,
        mustChangePassword: Boolean,
        saltHex: String,
        hashHex: String,
        iterations: Int,
        expiresAt: Long,
        verifiedAt: Long,
    )

}
