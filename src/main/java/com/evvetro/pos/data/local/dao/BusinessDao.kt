/*
 * Creates, counts, reads and updates business records in Room. The read queries hide soft-deleted
 * rows, and getById and getActiveBusinesses also hide inactive ones.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evvetro.pos.data.local.entity.BusinessEntity

@Dao
interface BusinessDao {
    /**
     * ABORT makes a duplicate key throw instead of replacing the existing business.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(business: BusinessEntity)

    /**
     * Counts inactive businesses too; only soft-deleted rows are left out.
     */
    @Query("SELECT COUNT(*) FROM businesses WHERE deleted_at IS NULL")
    suspend fun countBusinesses(): Int

    /**
     * Returns null for an inactive or deleted business, even when the id exists.
     */
    @Query("SELECT * FROM businesses WHERE id = :businessId AND is_active = 1 AND deleted_at IS NULL LIMIT 1")
    suspend fun getById(businessId: String): BusinessEntity?

    @Query("SELECT * FROM businesses WHERE is_active = 1 AND deleted_at IS NULL ORDER BY updated_at DESC")
    suspend fun getActiveBusinesses(): List<BusinessEntity>

    /**
     * Room matches the row by its primary key and changes nothing if no row has that key.
     */
    @Update
    suspend fun update(business: BusinessEntity)
}
