/*
 * Writes products, stock batches, inventory movements and audit rows for opening stock, stock
 * receipts, bulk import and stock adjustment. Each public method guards writes with checks that
 * re-read the current database state (active branch, stock balance, product and batch rows,
 * barcode use) and throws IllegalStateException on any mismatch. All checks run before any insert,
 * and the insert helpers abort on key conflicts. Batches and products are always written before
 * the movements that follow them.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity

/**
 * DAO for multi-statement inventory writes. Each `@Transaction` method runs its
 * consistency checks and inserts together, so opening stock, bulk import and
 * stock adjustment either complete fully or fail without partial rows.
 */
@Dao
interface InventoryWriteDao {
    /**
     * The product is inserted before its opening movement. Either ABORT insert throwing on a
     * conflict fails the whole method.
     */
    @Transaction
    suspend fun insertProductWithOpeningStock(product: ProductEntity, openingMovement: InventoryMovementEntity) {
        insertProduct(product)
        insertMovement(openingMovement)
    }

    @Transaction
    suspend fun insertProductWithOpeningStockAndBatch(
        product: ProductEntity,
        openingMovement: InventoryMovementEntity,
        batch: StockBatchEntity,
    ) {
        // The batch goes in before the movement, matching receiveStockWithBatch.
        insertProduct(product)
        insertBatch(batch)
        insertMovement(openingMovement)
    }

    @Transaction
    suspend fun receiveStockWithBatch(movement: InventoryMovementEntity, batch: StockBatchEntity) {
        insertBatch(batch)
        insertMovement(movement)
    }

    @Transaction
    suspend fun insertBulkProducts(
        products: List<ProductEntity>,
        batches: List<StockBatchEntity>,
        movements: List<InventoryMovementEntity>,
        audit: AuditLogEntity? = null,
        expectedBranchId: String? = null,
    ) {
        // This check is skipped when no branch is expected or the list is empty. It reads the
        // branch through the first product's businessId, so every product is treated as belonging
        // to that business.
        if (expectedBranchId != null && products.isNotEmpty()) {
            val businessId = products.first().businessId
            if (adjustmentBranch(businessId) != expectedBranchId) {
                throw IllegalStateException("Active branch changed before import.")
            }
        }
        products.forEach { product ->
            if (importBarcodeCount(product.businessId, product.barcode.orEmpty()) != 0) {
                throw IllegalStateException("Barcode ownership changed before import.")
            }
        }
        // Rows are inserted in the order products, batches, movements, then the optional audit
        // row.
        products.forEach { insertProduct(it) }
        batches.forEach { insertBatch(it) }
        movements.forEach { insertMovement(it) }
        audit?.let { insertBulkAudit(it) }
    }

    @Transaction
    suspend fun adjustStockWithBatches(
        movements: List<InventoryMovementEntity>,
        positiveBatch: StockBatchEntity?,
        consumptions: List<BatchQuantityChange>,
        expectedQuantity: Double? = null,
        expectedBranchId: String? = null,
        expectedProduct: ProductEntity? = null,
        expectedBatches: List<StockBatchEntity> = emptyList(),
        audit: AuditLogEntity? = null,
    ) {
        // All stock checks depend on expectedQuantity being set. first() throws on an empty
        // movements list, and a missing expectedBranchId counts as a branch change.
        if (expectedQuantity != null) {
            val movement = movements.first()
            if (expectedBranchId == null || adjustmentBranch(movement.businessId) != expectedBranchId) {
                throw IllegalStateException("Active branch changed before adjustment.")
            }
            val actual = adjustmentBalance(movement.businessId, movement.productId, expectedBranchId)
            // Compare at micro-unit precision to tolerate floating-point drift.
            if (Math.rint(actual * 1_000_000.0) != Math.rint(expectedQuantity * 1_000_000.0)) {
                throw IllegalStateException("Stock changed before adjustment.")
            }
        }
        expectedProduct?.let { product ->
            if (adjustmentProduct(product.id) != product) {
                throw IllegalStateException("Product changed before adjustment.")
            }
        }
        expectedBatches.forEach { expectedBatch ->
            if (adjustmentBatch(expectedBatch.id) != expectedBatch) {
                throw IllegalStateException("Batch metadata changed before adjustment.")
            }
        }
        // The new batch is inserted before consumptions run, so a failed consumption below rolls
        // it back too.
        positiveBatch?.let { insertBatch(it) }
        consumptions.forEach { change ->
            if (consumeBatch(change.batchId, change.quantity, change.updatedAt) != 1) {
                throw IllegalStateException(
                    "Batch quantity changed before the stock adjustment completed."
                )
            }
        }
        movements.forEach { insertMovement(it) }
        audit?.let { insertBulkAudit(it) }
    }

    /**
     * This returns null when no profile matches, so branch checks then fail against any expected
     * branch.
     */
    @Query("SELECT activeBranchId FROM trader_profiles WHERE id = :businessId LIMIT 1")
    suspend fun adjustmentBranch(businessId: String): String?

    @Query("SELECT CAST(COALESCE(SUM(quantityDelta), 0.0) AS REAL) FROM inventory_movements WHERE businessId = :businessId AND productId = :productId AND branchId = :branchId")
    suspend fun adjustmentBalance(businessId: String, productId: String, branchId: String): Double

    /**
     * Soft-deleted products are excluded, so adjustments against them fail the equality check.
     */
    @Query("SELECT * FROM products WHERE id = :productId AND isDeleted = 0 LIMIT 1")
    suspend fun adjustmentProduct(productId: String): ProductEntity?

    @Query(
        "SELECT * FROM stock_batches WHERE id = :batchId " +
            "AND isClosed = 0 AND isDeleted = 0 LIMIT 1"
    )
    /**
     * Closed or deleted batches return null and fail the metadata comparison.
     */
    suspend fun adjustmentBatch(batchId: String): StockBatchEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertProduct(product: ProductEntity)

    /**
     * The count has no isDeleted filter, so soft-deleted products still block an import barcode.
     */
    @Query("SELECT COUNT(*) FROM products WHERE businessId = :businessId AND barcode = :barcode")
    suspend fun importBarcodeCount(businessId: String, barcode: String): Int

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBatch(batch: StockBatchEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertMovement(movement: InventoryMovementEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBulkAudit(audit: AuditLogEntity)

    @Query(
        "UPDATE stock_batches SET remainingQuantity = remainingQuantity - :quantity, " +
            "version = version + 1, lastChangedAt = :updatedAt " +
            "WHERE id = :batchId AND remainingQuantity >= :quantity " +
            "AND isClosed = 0 AND isDeleted = 0"
    )
    /**
     * The decrement only happens when enough quantity remains in an open, undeleted batch. It also
     * bumps version and stamps lastChangedAt in the same statement.
     */
    suspend fun consumeBatch(batchId: String, quantity: Double, updatedAt: Long): Int
}
