/*
 * Manages which branches a user or device may use, backed by two assignment tables. The clear
 * methods soft-delete rows by setting deleted_at and updated_at to the current epoch time in
 * milliseconds, truncated to whole seconds. They also set is_synced to 0 so the change is picked
 * up for upload. The read queries skip inactive or soft-deleted rows.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvetro.pos.data.local.entity.DeviceBranchAccessEntity
import com.evvetro.pos.data.local.entity.UserBranchAssignmentEntity

@Dao
interface BranchAccessDao {
    /**
     * Sorted by branch id so results come back in a stable order.
     */
    @Query("SELECT branch_id FROM user_branch_assignments WHERE user_id = :userId AND is_active = 1 AND deleted_at IS NULL ORDER BY branch_id")
    suspend fun userBranchIds(userId: String): List<String>

    /**
     * The primary branch is listed first, then the rest by id.
     */
    @Query("SELECT branch_id FROM device_branch_access WHERE business_id = :businessId AND device_id = :deviceId AND is_active = 1 AND deleted_at IS NULL ORDER BY is_primary DESC, branch_id ASC")
    suspend fun deviceBranchIds(businessId: String, deviceId: String): List<String>

    /**
     * Returns null when no active primary row exists. If several rows are primary, which one comes
     * back is not defined.
     */
    @Query("SELECT branch_id FROM device_branch_access WHERE business_id = :businessId AND device_id = :deviceId AND is_active = 1 AND deleted_at IS NULL AND is_primary = 1 LIMIT 1")
    suspend fun primaryDeviceBranchId(businessId: String, deviceId: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertUserAssignments(values: List<UserBranchAssignmentEntity>)

    /**
     * strftime('%s') gives seconds, and multiplying by 1000 turns them into milliseconds. There is
     * no deleted_at filter, so rows already deleted get their timestamps moved forward too.
     */
    @Query("UPDATE user_branch_assignments SET deleted_at = CAST(strftime('%s','now') AS INTEGER) * 1000, updated_at = CAST(strftime('%s','now') AS INTEGER) * 1000, is_synced = 0 WHERE user_id = :userId")
    suspend fun clearUserBranches(userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDeviceAccess(values: List<DeviceBranchAccessEntity>)

    /**
     * Soft-deletes every access row for this device in the business, using the same
     * second-resolution timestamp.
     */
    @Query("UPDATE device_branch_access SET deleted_at = CAST(strftime('%s','now') AS INTEGER) * 1000, updated_at = CAST(strftime('%s','now') AS INTEGER) * 1000, is_synced = 0 WHERE business_id = :businessId AND device_id = :deviceId")
    suspend fun clearDeviceBranches(businessId: String, deviceId: String)

    /**
     * Soft-deletes every user assignment to the branch, whatever user it belongs to.
     */
    @Query("UPDATE user_branch_assignments SET deleted_at = CAST(strftime('%s','now') AS INTEGER) * 1000, updated_at = CAST(strftime('%s','now') AS INTEGER) * 1000, is_synced = 0 WHERE branch_id = :branchId")
    suspend fun clearBranchUserAssignments(branchId: String)

    /**
     * Builds each new id as user_id, ':' and the new branch id, so user "u1" copied to branch "b2"
     * gets "u1:b2". INSERT OR IGNORE skips a user whose row already exists instead of failing the
     * statement.
     */
    @Query("INSERT OR IGNORE INTO user_branch_assignments (id, user_id, branch_id, is_active, created_at, updated_at, is_synced) SELECT user_id || ':' || :newBranchId, user_id, :newBranchId, is_active, :updatedAt, :updatedAt, 0 FROM user_branch_assignments WHERE branch_id = :oldBranchId AND is_active = 1 AND deleted_at IS NULL")
    suspend fun copyUserAssignments(oldBranchId: String, newBranchId: String, updatedAt: Long)
}
