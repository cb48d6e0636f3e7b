/*
 * Reads and writes stock batches and the per-item allocations that link sales and returns to
 * batches. Batches with a deleted_at value are treated as gone by every batch listing query. The
 * listings order batches first-expiry-first-out: dated batches come first, earliest expiry
 * leading, then older receipts. reconcileLegacyBalances recomputes remaining_quantity from
 * allocation totals through legacyBatchBalances and setDerivedLegacyRemaining inside one
 * transaction.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.model.InventoryBatchRow
import kotlin.math.abs

@Dao
interface BatchDao {
    /**
     * REPLACE writes the whole entity, overwriting any existing batch with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertBatch(value: StockBatchEntity)

    /**
     * In SQLite "expiry_date IS NULL" sorts false (0) before true (1), so batches with no expiry
     * come last. When lot_code is null the final tiebreak uses batch_number.
     */
    @Query("""
        SELECT * FROM stock_batches
        WHERE business_id = :businessId
        AND deleted_at IS NULL
        ORDER BY expiry_date IS NULL, expiry_date ASC, received_at ASC, COALESCE(lot_code, batch_number) ASC
    """)
    suspend fun currentBatchesForBusiness(businessId: String): List<StockBatchEntity>

    /**
     * Fills the InventoryBatchRow columns that stock_batches lacks with constants or copies of
     * batch columns. A product that no longer exists gives an empty name because of the LEFT JOIN.
     * Batches whose quantity is at or below zero sort after the rest.
     */
    @Query("""
        SELECT b.*,
               COALESCE(p.name, '') AS product_name,
               0.0 AS selling_price,
               b.id AS selected_batch_id,
               b.batch_number AS selected_batch_number,
               b.expiry_date AS selected_expiry_date,
               b.purchase_cost AS selected_cost_price,
               b.lot_code AS selected_lot_code,
               0.0 AS deleted,
               NULL AS legacy_product_id
        FROM stock_batches b
        LEFT JOIN products p ON p.id = b.product_id
        WHERE b.business_id = :businessId
        AND b.product_id = :productId
        AND b.deleted_at IS NULL
        ORDER BY b.quantity <= 0.0 ASC, b.expiry_date IS NULL ASC, b.expiry_date ASC, b.received_at ASC, COALESCE(b.lot_code, b.batch_number) ASC
    """)
    suspend fun currentInventoryBatches(businessId: String, productId: String): List<InventoryBatchRow>

    /**
     * Oldest receipt first, with no filter on expiry or remaining quantity.
     */
    @Query("SELECT * FROM stock_batches WHERE business_id = :businessId AND deleted_at IS NULL ORDER BY received_at ASC")
    suspend fun operationalBatchesForBusiness(businessId: String): List<StockBatchEntity>

    @Query("""
        SELECT * FROM stock_batches
        WHERE business_id = :businessId
        AND product_id = :productId
        AND remaining_quantity > 0
        AND deleted_at IS NULL
        ORDER BY expiry_date IS NULL, expiry_date ASC, received_at ASC
    """)
    /**
     * Includes expired batches; only batches with stock left are returned.
     */
    suspend fun availableBatchesFefo(businessId: String, productId: String): List<StockBatchEntity>

    /**
     * A batch whose expiry_date equals todayStartMillis or later is still sellable. For example, a
     * batch expiring at today's start is kept, and one expiring a millisecond earlier is dropped.
     */
    @Query("""
        SELECT * FROM stock_batches
        WHERE business_id = :businessId
        AND product_id = :productId
        AND remaining_quantity > 0
        AND deleted_at IS NULL
        AND (expiry_date IS NULL OR expiry_date >= :todayStartMillis)
        ORDER BY expiry_date IS NULL, expiry_date ASC, received_at ASC
    """)
    suspend fun sellableBatchesFefo(
        businessId: String,
        productId: String,
        todayStartMillis: Long
    ): List<StockBatchEntity>

    @Query("SELECT * FROM stock_batches WHERE id = :id")
    suspend fun getBatch(id: String): StockBatchEntity?

    @Update
    suspend fun updateBatch(value: StockBatchEntity)

    /**
     * linked_delta is the total quantity used in sale allocations minus the total returned for
     * that batch. Each subquery falls back to 0.0 when it has no rows.
     */
    @Query("""
        SELECT b.id AS batch_id,
               b.quantity AS original_quantity,
               b.remaining_quantity AS remaining_quantity,
               (
                   COALESCE((
                       SELECT SUM(a.quantity_used)
                       FROM sale_item_batch_allocations a
                       WHERE a.stock_batch_id = b.id
                   ), 0.0)
                   - COALESCE((
                       SELECT SUM(ra.quantity_returned)
                       FROM sale_return_item_batch_allocations ra
                       WHERE ra.stock_batch_id = b.id
                   ), 0.0)
               ) AS linked_delta
        FROM stock_batches b
        WHERE b.business_id = :businessId
        AND b.deleted_at IS NULL
    """)
    suspend fun legacyBatchBalances(businessId: String): List<LegacyBatchBalanceRow>

    @Query("""
        UPDATE stock_batches
        SET remaining_quantity = :remainingQuantity
        WHERE id = :batchId
        AND deleted_at IS NULL
        AND ABS(remaining_quantity - :remainingQuantity) > 0.000001
    """)
    /**
     * Returns the number of rows changed, which is 0 for a deleted batch or when the stored value
     * is already within 0.000001 of the new one.
     */
    suspend fun setDerivedLegacyRemaining(batchId: String, remainingQuantity: Double): Int

    // Rewrites each batch's remaining quantity from its original quantity plus linked allocation deltas.
    @Transaction
    suspend fun reconcileLegacyBalances(businessId: String): Int {
        // Adds up the update counts, so the result is how many batches were rewritten. Example:
        // original 10 and linkedDelta -4 give 6; a stored 6.0000005 is left alone and adds 0. A
        // total below zero is clamped to 0.
        return legacyBatchBalances(businessId).sumOf { row ->
            val corrected = (row.originalQuantity + row.linkedDelta).coerceAtLeast(0.0)
            if (abs(corrected - row.remainingQuantity) > 0.000001) {
                setDerivedLegacyRemaining(row.batchId, corrected)
            } else {
                0
            }
        }
    }

    /**
     * COALESCE returns 0.0 when the product has no live batches, instead of null.
     */
    @Query("SELECT COALESCE(SUM(remaining_quantity),0.0) FROM stock_batches WHERE business_id = :businessId AND product_id = :productId AND deleted_at IS NULL")
    suspend fun batchQuantityOnHand(businessId: String, productId: String): Double

    /**
     * Default ABORT strategy, so a duplicate id throws here, while upsertBatch overwrites.
     */
    @Insert
    suspend fun insertBatch(value: StockBatchEntity)

    /**
     * REPLACE, so saving an allocation with an existing key overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertSaleAllocation(value: SaleItemBatchAllocationEntity)
    @Query("SELECT * FROM sale_item_batch_allocations WHERE sale_item_id = :saleItemId")
    suspend fun saleAllocations(saleItemId: String): List<SaleItemBatchAllocationEntity>

    /**
     * Same overwrite-on-key behaviour as upsertSaleAllocation, for return allocations.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertReturnAllocation(value: SaleReturnItemBatchAllocationEntity)
    @Query("SELECT * FROM sale_return_item_batch_allocations WHERE sale_return_item_id = :saleReturnItemId")
    suspend fun returnAllocations(saleReturnItemId: String): List<SaleReturnItemBatchAllocationEntity>
}
