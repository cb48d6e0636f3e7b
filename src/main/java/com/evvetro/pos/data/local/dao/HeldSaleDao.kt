/*
 * Stores and queries held sales, each owned by one business and cashier. insertBundle writes a
 * sale header and its items in one transaction. The count, list, lookup, cancel and expire queries
 * filter on the owning business and cashier, while items are fetched by held-sale id alone. Status
 * leaves 'held' only through the cancel and expire updates, and both of them require the row still
 * to be 'held'.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvetro.pos.data.local.entity.HeldSaleEntity
import com.evvetro.pos.data.local.entity.HeldSaleItemEntity

@Dao
interface HeldSaleDao {
    /**
     * ABORT makes a duplicate key throw instead of overwriting an existing held sale.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertHeldSale(sale: HeldSaleEntity)
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertHeldSaleItems(items: List<HeldSaleItemEntity>)
    /**
     * The header goes in first, then the items. Because both run in one transaction, a failure in
     * either rolls back both.
     */
    @androidx.room.Transaction
    suspend fun insertBundle(sale: HeldSaleEntity, items: List<HeldSaleItemEntity>) { insertHeldSale(sale); insertHeldSaleItems(items) }

    @Query("SELECT COUNT(*) FROM held_sales WHERE businessId = :businessId AND cashierUserId = :cashierUserId AND status = 'held'")
    suspend fun countActive(businessId: String, cashierUserId: String): Int

    @Query("SELECT * FROM held_sales WHERE id = :heldSaleId AND businessId = :businessId AND cashierUserId = :cashierUserId")
    suspend fun getOwned(heldSaleId: String, businessId: String, cashierUserId: String): HeldSaleEntity?

    @Query("SELECT * FROM held_sale_items WHERE heldSaleId = :heldSaleId ORDER BY id ASC")
    suspend fun getItems(heldSaleId: String): List<HeldSaleItemEntity>

    @Query("SELECT * FROM held_sales WHERE businessId = :businessId AND cashierUserId = :cashierUserId AND status = 'held' ORDER BY createdAt DESC")
    suspend fun listActive(businessId: String, cashierUserId: String): List<HeldSaleEntity>

    /**
     * Returns the count of changed rows, which is 0 when the sale is not owned by this cashier or
     * is no longer 'held'.
     */
    @Query("UPDATE held_sales SET status = 'cancelled' WHERE id = :heldSaleId AND businessId = :businessId AND cashierUserId = :cashierUserId AND status = 'held'")
    suspend fun cancel(heldSaleId: String, businessId: String, cashierUserId: String): Int

    /**
     * The test is strict less-than, so a sale with expiresAt equal to now stays held. Returns how
     * many rows were expired.
     */
    @Query("UPDATE held_sales SET status = 'expired', updatedAt = :now WHERE businessId = :businessId AND cashierUserId = :cashierUserId AND status = 'held' AND expiresAt < :now")
    suspend fun expireDue(businessId: String, cashierUserId: String, now: Long): Int
}
