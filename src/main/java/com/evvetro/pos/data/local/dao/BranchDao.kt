/*
 * Reads and writes branches and the per-business branch context in Room. Removal is soft:
 * deactivate sets deleted_at, and most listing queries filter on it. Branches are listed default
 * first, then by name.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BranchDao {
    /**
     * Same query as observeForBusiness, returned once instead of as a stream.
     */
    @Query("SELECT * FROM branches WHERE business_id = :businessId AND is_active = 1 AND deleted_at IS NULL ORDER BY is_default DESC, name ASC")
    suspend fun activeForBusiness(businessId: String): List<BranchEntity>

    /**
     * Includes inactive branches but still leaves out soft-deleted ones.
     */
    @Query("SELECT * FROM branches WHERE business_id = :businessId AND deleted_at IS NULL ORDER BY is_default DESC, name ASC")
    suspend fun allForBusiness(businessId: String): List<BranchEntity>

    /**
     * Room re-runs the query and emits a new list whenever the branches table changes.
     */
    @Query("SELECT * FROM branches WHERE business_id = :businessId AND is_active = 1 AND deleted_at IS NULL ORDER BY is_default DESC, name ASC")
    fun observeForBusiness(businessId: String): Flow<List<BranchEntity>>

    /**
     * If more than one active branch is marked default, the most recently updated one wins.
     */
    @Query("SELECT * FROM branches WHERE business_id = :businessId AND is_active = 1 AND deleted_at IS NULL AND is_default = 1 ORDER BY updated_at DESC LIMIT 1")
    suspend fun defaultBranch(businessId: String): BranchEntity?

    @Query("SELECT * FROM branches WHERE business_id = :businessId AND id = :branchId LIMIT 1")
    suspend fun get(businessId: String, branchId: String): BranchEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(branch: BranchEntity)

    /**
     * Overwrites rows that share a key with an incoming branch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(branches: List<BranchEntity>)

    /**
     * Resets the default flag on every live branch of the business, so a branch written as default
     * afterwards is the only one flagged.
     */
    @Query("UPDATE branches SET is_default = 0, is_synced = 0, updated_at = :updatedAt WHERE business_id = :businessId AND deleted_at IS NULL")
    suspend fun clearDefaultFlags(businessId: String, updatedAt: Long)

    /**
     * Also clears is_default, so defaultBranch stops returning this branch. The is_synced reset
     * queues the change for upload.
     */
    @Query("UPDATE branches SET is_active = 0, is_default = 0, deleted_at = :updatedAt, is_synced = 0, updated_at = :updatedAt WHERE business_id = :businessId AND id = :branchId")
    suspend fun deactivate(businessId: String, branchId: String, updatedAt: Long)

    /**
     * Reads at most one context row per business and returns null when none exists.
     */
    @Query("SELECT * FROM branch_context WHERE business_id = :businessId LIMIT 1")
    suspend fun context(businessId: String): BranchContextEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertContext(context: BranchContextEntity)
}
