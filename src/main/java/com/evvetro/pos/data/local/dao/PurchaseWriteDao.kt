/*
 * Records a received purchase in one Room transaction, checking first and then writing.
 * insertPurchaseBundle re-reads the business's active branch, the supplier and each snapshotted
 * product, and compares them with the caller's snapshots and the purchase totals. It then rebases
 * the supplier ledger balances on the current payable. Only after that does it insert the
 * purchase, batches, items, ledger, movements, product updates and audit row. The receiving*
 * queries supply these reads, and receivingReplay finds an earlier purchase by client operation
 * id.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

@Dao
interface PurchaseWriteDao {
    /**
     * ABORT makes a duplicate key throw, and inside insertPurchaseBundle that rolls back every
     * write in the bundle.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertPurchase(purchase: PurchaseEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertItems(items: List<PurchaseItemEntity>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertLedger(entries: List<SupplierLedgerEntryEntity>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertMovements(movements: List<InventoryMovementEntity>)

    /**
     * REPLACE overwrites an existing batch row with the same key instead of failing, unlike the
     * other inserts.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatches(batches: List<StockBatchEntity>)

    /**
     * Rows are matched by primary key.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateProducts(products: List<ProductEntity>)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertReceivingAudit(audit: AuditLogEntity)

    /**
     * Returns the oldest purchase whose client_operation_id starts with prefix and ends with ":1".
     * createdAt then id breaks ties, and the result is null when nothing matches.
     */
    @Query(
        """
        SELECT * FROM purchases
        WHERE businessId = :businessId
            AND client_operation_id LIKE :prefix || '%'
            AND client_operation_id LIKE '%:1'
        ORDER BY createdAt ASC, id ASC LIMIT 1
        """
    )
    suspend fun receivingReplay(businessId: String, prefix: String): PurchaseEntity?

    @Query(
        """
        SELECT activeBranchId FROM businesses
        WHERE id = :businessId AND isDeleted = 0
        """
    )
    /**
     * Null when the business is missing or soft-deleted, or when its activeBranchId is null.
     */
    suspend fun receivingBranch(businessId: String): String?

    @Query(
        """
        SELECT * FROM suppliers
        WHERE businessId = :businessId AND id = :supplierId AND isDeleted = 0
        LIMIT 1
        """
    )
    suspend fun receivingSupplier(businessId: String, supplierId: String): SupplierEntity?

    @Query("SELECT * FROM products WHERE id = :productId")
    suspend fun receivingProduct(productId: String): ProductEntity?

    @Query(
        """
        SELECT COALESCE((
            SELECT balanceAfterMinor FROM supplier_ledger_entries
            WHERE businessId = :businessId AND supplierId = :supplierId
                AND isDeleted = 0
                AND (branchId IS NULL OR branchId = :branchId)
            ORDER BY createdAt DESC, id DESC LIMIT 1
        ), 0)
        """
    )
    /**
     * Takes balanceAfterMinor from the newest live entry that is either branchless or in this
     * branch, and yields 0 when there is none.
     */
    suspend fun receivingPayable(
        businessId: String,
        supplierId: String,
        branchId: String,
    ): Long

    /**
     * Every read and write below runs in one transaction, so a failed check or insert leaves
     * nothing behind.
     */
    @Transaction
    suspend fun insertPurchaseBundle(
        purchase: PurchaseEntity,
        items: List<PurchaseItemEntity>,
        ledgerEntries: List<SupplierLedgerEntryEntity>,
        stockMovements: List<InventoryMovementEntity>,
        batches: List<StockBatchEntity> = emptyList(),
        productUpdates: List<ProductEntity> = emptyList(),
        expectedProducts: List<ProductEntity> = emptyList(),
        expectedSupplier: SupplierEntity? = null,
        receivingAudit: AuditLogEntity? = null,
    ) {
        val activeBranchId = receivingBranch(purchase.businessId)
        // The purchase must target the business's current active branch, which must be non-blank.
        check(!activeBranchId.isNullOrBlank() && purchase.branchId == activeBranchId) {
            "Receiving branch changed. Refresh the purchase."
        }
        val supplier = receivingSupplier(purchase.businessId, purchase.supplierId)
        // The supplier must still exist, be active, belong to that branch and, when a snapshot is
        // given, equal it.
        check(
            supplier != null &&
                supplier.isActive &&
                supplier.branchId == activeBranchId &&
                (expectedSupplier == null || supplier == expectedSupplier)
        ) { "Receiving supplier changed or is inactive." }

        check(
            items.isNotEmpty() &&
                purchase.totalMinor >= 0 &&
                purchase.amountPaidMinor >= 0 &&
                purchase.amountPaidMinor <= purchase.totalMinor
        ) { "Invalid purchase totals." }
        // addExact throws on Long overflow rather than wrapping. For example, lines of 1500 and
        // 2500 sum to 4000, which must equal totalMinor.
        val itemTotal = items.fold(0L) { sum, row -> Math.addExact(sum, row.lineTotalMinor) }
        check(itemTotal == purchase.totalMinor) { "Purchase line totals do not reconcile." }
        items.forEach { row ->
            check(
                row.businessId == purchase.businessId &&
                    row.purchaseId == purchase.id &&
                    row.quantity.isFinite() && row.quantity > 0.0 &&
                    row.lineTotalMinor >= 0L
            ) { "Invalid receiving line." }
        }
        val expectedProductIds = expectedProducts.map { it.id }.toSet()
        // Every product being updated needs a snapshot, but snapshots without an update are still
        // verified below.
        check(productUpdates.all { it.id in expectedProductIds }) {
            "Original product snapshots are required."
        }
        expectedProducts.forEach { expected ->
            check(expected.businessId == purchase.businessId && expected.isActive) {
                "Product changed during receiving. Refresh and review."
            }
            // A product that has since been deleted reads as null and fails this equality.
            check(receivingProduct(expected.id) == expected) {
                "Product changed during receiving. Refresh and review."
            }
        }
        // Rebase the running balances on the supplier's current payable in this branch.
        var nextBalance = receivingPayable(
            purchase.businessId,
            purchase.supplierId,
            activeBranchId,
        )
        // Each entry's incoming balance is replaced. With a payable of 10000 and amounts +5000 and
        // -2000, the balances become 15000 and then 13000, and branchId is forced to the active
        // branch.
        val repairedLedger = ledgerEntries.map { raw ->
            check(
                raw.businessId == purchase.businessId &&
                    raw.supplierId == purchase.supplierId &&
                    raw.purchaseId == purchase.id
            ) { "Supplier ledger does not match this purchase." }
            nextBalance = Math.addExact(nextBalance, raw.amountMinor)
            raw.copy(branchId = activeBranchId, balanceAfterMinor = nextBalance)
        }

        // All checks have already passed, so a failed check writes nothing.
        insertPurchase(purchase)
        if (batches.isNotEmpty()) {
            // Batches and movements are likewise moved to the active branch, whatever branch they
            // came with.
            insertBatches(batches.map { it.copy(branchId = activeBranchId) })
        }
        if (items.isNotEmpty()) insertItems(items)
        // repairedLedger has the same size as ledgerEntries, so testing the raw list is enough.
        if (ledgerEntries.isNotEmpty()) insertLedger(repairedLedger)
        if (stockMovements.isNotEmpty()) {
            insertMovements(stockMovements.map { it.copy(branchId = activeBranchId) })
        }
        if (productUpdates.isNotEmpty()) updateProducts(productUpdates)
        if (receivingAudit != null) insertReceivingAudit(receivingAudit)
    }
}
