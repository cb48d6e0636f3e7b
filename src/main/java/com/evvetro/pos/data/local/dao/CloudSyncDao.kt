/*
 * Serves cloud sync in both directions: each table keeps a changeState column, where local edits
 * are set to PENDING, the pending* queries read them in LIMIT-sized batches with counts to size
 * the backlog, and mark*Synced flips each row to SYNCED once pushed. Incoming records go through
 * plain @Upsert methods or through the applyRemote* helpers, which add checks and side effects.
 * Those side effects consume or restore stock batch quantities the first time an allocation or
 * movement id is seen, rebuild customer-ledger running balances, and recompute store credit.
 * applyRemoteSale, applyRemotePayment and applyRemoteReturn all end in reconcileRemoteStoreCredit.
 * The sync_conflicts table records apply failures, which move from OPEN to RETRYING and then to
 * RESOLVED or SUPERSEDED.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SyncConflictEntity
import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity

/**
 * Persistence used by cloud sync to read pending local rows and to apply remote ones.
 */
@Dao
interface CloudSyncDao {

    // ---- Businesses ----
    @Query("SELECT * FROM businesses WHERE id = :businessId AND changeState = 'PENDING'")
    suspend fun pendingBusiness(businessId: String): BusinessEntity?

    @Query("UPDATE businesses SET changeState = 'PENDING' WHERE id = :id")
    suspend fun markBusinessPending(id: String)

    /**
     * Same PENDING/SYNCED switch that most tables below repeat: mark*Synced clears one row by id
     * once it has been sent, and any later local edit must set PENDING again for the row to be
     * picked up.
     */
    @Query("UPDATE businesses SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markBusinessSynced(id: String)

    // ---- Products ----
    @Query("SELECT COUNT(*) FROM products WHERE id = :id")
    suspend fun productExists(id: String): Int

    /**
     * Matches by id alone, without a deletedAt filter, so upsertProduct's guards also see
     * soft-deleted products; returns null when no row has this id.
     */
    @Query("SELECT * FROM products WHERE id = :recordId LIMIT 1")
    suspend fun syncProductById(recordId: String): ProductEntity?

    @Query(
        "SELECT id FROM products WHERE businessId = :businessId " +
            "AND barcode = :barcode AND deletedAt IS NULL LIMIT 1",
    )
    /**
     * Only live products count, because deletedAt IS NULL is required; if several live rows share
     * the barcode, LIMIT 1 returns just one of them, and null means no live match.
     */
    suspend fun productIdByBarcode(businessId: String, barcode: String): String?

    @Query(
        "SELECT id FROM products WHERE businessId = :businessId " +
            "AND sku = :sku AND deletedAt IS NULL LIMIT 1",
    )
    /**
     * Same rules as the barcode lookup: soft-deleted rows are ignored, one id is returned when
     * several match, and null means none.
     */
    suspend fun productIdBySku(businessId: String, sku: String): String?

    @Query("SELECT * FROM products WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingProducts(businessId: String, limit: Int): List<ProductEntity>

    /**
     * Counts every pending product, not capped by any limit; with 250 pending and a batch limit of
     * 100, pendingProducts returns 100 while this returns 250.
     */
    @Query("SELECT COUNT(*) FROM products WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingProductCount(businessId: String): Int

    /**
     * Writes a product row, refusing to move it to another business or to change its stock tracking mode.
     */
    suspend fun upsertProduct(value: ProductEntity) {
        // Read before writing so the incoming row can be compared against what is already stored,
        // including a soft-deleted row with the same id.
        val existing = syncProductById(value.id)
        // A business mismatch throws before any write; when no row exists yet, both guards are
        // skipped and the product is inserted as given.
        if (existing != null && existing.businessId != value.businessId) {
            throw IllegalArgumentException("Stock tracking compatibility: product belongs to another business.")
        }
        // trackStock must not flip on an existing id; for example stored true and incoming false
        // throws, leaving the stored row unchanged.
        if (existing != null && existing.trackStock != value.trackStock) {
            throw IllegalArgumentException(
                "Stock tracking compatibility: product tracking mode cannot be changed. Create a separate product identity.",
            )
        }
        // Reached only when the id is new or both businessId and trackStock match the stored row.
        upsertProductRow(value)
    }

    /**
     * Raw insert-or-update with none of the guards above; code that needs the business and
     * tracking-mode checks must go through upsertProduct.
     */
    @Upsert
    suspend fun upsertProductRow(value: ProductEntity)

    @Query("UPDATE products SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markProductSynced(id: String)

    /**
     * Soft delete: deletedAt and updatedAt receive the same timestamp and the row is queued as
     * PENDING so the deletion is pushed; the row stays, so syncProductById still finds it while
     * the barcode and SKU lookups stop matching it.
     */
    @Query("UPDATE products SET deletedAt = :updatedAt, updatedAt = :updatedAt, changeState = 'PENDING' WHERE id = :id")
    suspend fun deactivateProduct(id: String, updatedAt: Long)

    // ---- Suppliers ----
    @Query("SELECT COUNT(*) FROM suppliers WHERE id = :id")
    suspend fun supplierExists(id: String): Int

    /**
     * Batch of pending suppliers for one business; the LIMIT caps the batch, and rows drop out of
     * later batches only after markSupplierSynced.
     */
    @Query("SELECT * FROM suppliers WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSuppliers(businessId: String, limit: Int): List<SupplierEntity>

    @Query("SELECT COUNT(*) FROM suppliers WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSupplierCount(businessId: String): Int

    /**
     * Plain insert-or-update by primary key, with no cross-business check like the one
     * upsertProduct applies.
     */
    @Upsert
    suspend fun upsertSupplier(value: SupplierEntity)

    @Query("UPDATE suppliers SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSupplierSynced(id: String)

    /**
     * Same soft-delete pattern as products: one timestamp for deletedAt and updatedAt, and the row
     * is queued as PENDING.
     */
    @Query("UPDATE suppliers SET deletedAt = :updatedAt, updatedAt = :updatedAt, changeState = 'PENDING' WHERE id = :id")
    suspend fun deactivateSupplier(id: String, updatedAt: Long)

    /**
     * Pending supplier ledger entries for one business, read in the same LIMIT batches as the
     * other tables.
     */
    @Query("SELECT * FROM supplier_ledger WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSupplierLedger(businessId: String, limit: Int): List<SupplierLedgerEntryEntity>

    @Query("SELECT COUNT(*) FROM supplier_ledger WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSupplierLedgerCount(businessId: String): Int

    /**
     * Stores the entry as received; unlike applyRemoteCustomerLedger, no running balance is
     * recomputed here.
     */
    @Upsert
    suspend fun upsertSupplierLedger(value: SupplierLedgerEntryEntity)

    @Query("UPDATE supplier_ledger SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSupplierLedgerSynced(id: String)

    // ---- Expenses ----
    @Query("SELECT * FROM expense_categories WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingExpenseCategories(businessId: String, limit: Int): List<ExpenseCategoryEntity>

    /**
     * Plain insert-or-update of an expense category, with no checks.
     */
    @Upsert
    suspend fun upsertExpenseCategory(value: ExpenseCategoryEntity)

    @Query("SELECT COUNT(*) FROM expense_categories WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingExpenseCategoryCount(businessId: String): Int

    @Query("UPDATE expense_categories SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markExpenseCategorySynced(id: String)

    /**
     * Soft delete of a category, queued as PENDING with deletedAt equal to updatedAt.
     */
    @Query("UPDATE expense_categories SET deletedAt = :updatedAt, updatedAt = :updatedAt, changeState = 'PENDING' WHERE id = :id")
    suspend fun deactivateExpenseCategory(id: String, updatedAt: Long)

    /**
     * Pending expenses for one business, in LIMIT-sized batches.
     */
    @Query("SELECT * FROM expenses WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingExpenses(businessId: String, limit: Int): List<ExpenseEntity>

    @Query("SELECT COUNT(*) FROM expenses WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingExpenseCount(businessId: String): Int

    @Upsert
    suspend fun upsertExpense(value: ExpenseEntity)

    @Query("UPDATE expenses SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markExpenseSynced(id: String)

    // ---- Purchases ----
    @Query("SELECT COUNT(*) FROM purchases WHERE id = :id")
    suspend fun purchaseExists(id: String): Boolean

    /**
     * Pending purchase headers; the items are read separately by pendingPurchaseItems, so headers
     * and lines are pushed as independent batches.
     */
    @Query("SELECT * FROM purchases WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingPurchases(businessId: String, limit: Int): List<PurchaseEntity>

    /**
     * Full pending count, independent of any batch limit.
     */
    @Query("SELECT COUNT(*) FROM purchases WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingPurchaseCount(businessId: String): Int

    /**
     * Plain insert-or-update of a purchase header.
     */
    @Upsert
    suspend fun upsertPurchase(value: PurchaseEntity)

    @Query("UPDATE purchases SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markPurchaseSynced(id: String)

    /**
     * Filters on the item row's own businessId column, not through a join to purchases.
     */
    @Query("SELECT * FROM purchase_items WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingPurchaseItems(businessId: String, limit: Int): List<PurchaseItemEntity>

    @Query("SELECT COUNT(*) FROM purchase_items WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingPurchaseItemCount(businessId: String): Int

    @Upsert
    suspend fun upsertPurchaseItem(value: PurchaseItemEntity)

    @Query("UPDATE purchase_items SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markPurchaseItemSynced(id: String)

    // ---- Sales and returns ----
    @Query("SELECT COUNT(*) FROM sales WHERE id = :id")
    suspend fun saleExists(id: String): Boolean

    /**
     * Plain lookup by sale id, used by applyRemoteReturn and reconcileRemoteStoreCredit to read
     * the sale's customerId, businessId and branchId; returns null when the sale is not stored.
     */
    @Query("SELECT * FROM sales WHERE id = :saleId LIMIT 1")
    suspend fun returnSale(saleId: String): SaleEntity?

    @Query("SELECT * FROM sales WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSales(businessId: String, limit: Int): List<SaleEntity>

    /**
     * Backlog size for sales, uncapped by the batch limit.
     */
    @Query("SELECT COUNT(*) FROM sales WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSaleCount(businessId: String): Int

    /**
     * Raw write with no store-credit side effects; applyRemoteSale wraps it with reconciliation.
     */
    @Upsert
    suspend fun upsertSale(value: SaleEntity)

    /**
     * Applies a cloud sale and rebuilds the customer's store credit from it.
     */
    suspend fun applyRemoteSale(value: SaleEntity) {
        // The sale is written first so that returnSale inside the reconcile step finds it.
        upsertSale(value)
        // Recomputes redemption, running balances and the account balance for this sale's customer
        // and branch.
        reconcileRemoteStoreCredit(value.id)
    }

    @Query("UPDATE sales SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSaleSynced(id: String)

    /**
     * Room maps the COUNT result to a Boolean: true when at least one row has this id.
     */
    @Query("SELECT COUNT(*) FROM sale_items WHERE id = :id")
    suspend fun saleItemExists(id: String): Boolean

    @Query("SELECT * FROM sale_items WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSaleItems(businessId: String, limit: Int): List<SaleItemEntity>

    @Query("SELECT COUNT(*) FROM sale_items WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSaleItemCount(businessId: String): Int

    /**
     * Plain insert-or-update of a sale line, with no stock side effects; batch consumption happens
     * in applyRemoteSaleBatchAllocation.
     */
    @Upsert
    suspend fun upsertSaleItem(value: SaleItemEntity)

    @Query("UPDATE sale_items SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSaleItemSynced(id: String)

    @Query("SELECT * FROM sale_payments WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSalePayments(businessId: String, limit: Int): List<SalePaymentEntity>

    @Query("SELECT COUNT(*) FROM sale_payments WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSalePaymentCount(businessId: String): Int

    /**
     * Raw write; applyRemotePayment adds the store-credit reconciliation.
     */
    @Upsert
    suspend fun upsertSalePayment(value: SalePaymentEntity)

    /**
     * Applies a cloud payment and rebuilds the store credit of its sale's customer.
     */
    suspend fun applyRemotePayment(value: SalePaymentEntity) {
        // The payment is stored before reconciling; the reconcile step reads store-credit
        // transactions and the sale, not this payment row.
        upsertSalePayment(value)
        // Keyed by the payment's saleId; if that sale is not stored yet,
        // reconcileRemoteStoreCredit returns without changing anything.
        reconcileRemoteStoreCredit(value.saleId)
    }

    @Query("UPDATE sale_payments SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSalePaymentSynced(id: String)

    /**
     * Used by applyRemoteReturn right after its upsert to confirm a row with the expected id
     * exists.
     */
    @Query("SELECT COUNT(*) FROM sale_returns WHERE id = :id")
    suspend fun saleReturnExists(id: String): Boolean

    @Query("SELECT * FROM sale_returns WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSaleReturns(businessId: String, limit: Int): List<SaleReturnEntity>

    @Query("SELECT COUNT(*) FROM sale_returns WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSaleReturnCount(businessId: String): Int

    /**
     * Raw write; applyRemoteReturn adds the sale check, branch copying and store-credit handling
     * around it.
     */
    @Upsert
    suspend fun upsertSaleReturn(value: SaleReturnEntity)

    @Query("UPDATE sale_returns SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSaleReturnSynced(id: String)

    @Query("SELECT * FROM sale_return_items WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSaleReturnItems(businessId: String, limit: Int): List<SaleReturnItemEntity>

    @Query("SELECT COUNT(*) FROM sale_return_items WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSaleReturnItemCount(businessId: String): Int

    @Upsert
    suspend fun upsertSaleReturnItem(value: SaleReturnItemEntity)

    @Query("UPDATE sale_return_items SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSaleReturnItemSynced(id: String)

    /**
     * Settlements of one return, ordered by id so repeated reads list them in the same order.
     */
    @Query("SELECT * FROM refund_settlements WHERE returnId = :returnId ORDER BY id")
    suspend fun returnSettlements(returnId: String): List<RefundSettlementEntity>

    /**
     * Writes each settlement row by primary key in one call.
     */
    @Upsert
    suspend fun upsertReturnSettlements(rows: List<RefundSettlementEntity>)

    /**
     * Removes every settlement of the return; applyRemoteReturn calls it before re-inserting, so
     * lines no longer in the incoming set do not remain.
     */
    @Query("DELETE FROM refund_settlements WHERE returnId = :returnId")
    suspend fun clearReturnSettlements(returnId: String)

    // ---- Stock identity and movement ----
    @Query("SELECT * FROM stock_batches WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingStockBatches(businessId: String, limit: Int): List<StockBatchEntity>

    @Query("SELECT COUNT(*) FROM stock_batches WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingStockBatchCount(businessId: String): Int

    /**
     * Lookup by batch id; null when the batch is not stored, which applyRemoteInventoryMovement
     * and applyRemoteStockBatch both handle.
     */
    @Query("SELECT * FROM stock_batches WHERE id = :id LIMIT 1")
    suspend fun stockBatchById(id: String): StockBatchEntity?

    @Query("SELECT * FROM stock_batches WHERE businessId = :businessId AND productId = :productId AND sourceType = 'legacy_balance' LIMIT 1")
    suspend fun legacyBatch(businessId: String, productId: String): StockBatchEntity?

    @Upsert
    suspend fun upsertStockBatch(value: StockBatchEntity)

    /**
     * Marks the batch row as pushed.
     */
    @Query("UPDATE stock_batches SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markStockBatchSynced(id: String)

    /**
     * Returns a count; applyRemoteInventoryMovement treats 0 as the first time this movement id is
     * seen.
     */
    @Query("SELECT COUNT(*) FROM inventory_movements WHERE id = :id")
    suspend fun inventoryMovementExists(id: String): Int

    @Query("SELECT * FROM inventory_movements WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingInventoryMovements(businessId: String, limit: Int): List<InventoryMovementEntity>

    @Query("SELECT COUNT(*) FROM inventory_movements WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingInventoryMovementCount(businessId: String): Int

    /**
     * Raw write with no stock effect; applyRemoteInventoryMovement decides whether any quantity
     * changes first.
     */
    @Upsert
    suspend fun upsertInventoryMovement(value: InventoryMovementEntity)

    @Query("UPDATE inventory_movements SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markInventoryMovementSynced(id: String)

    /**
     * Pending sale batch allocations for one business, in LIMIT-sized batches.
     */
    @Query("SELECT * FROM sale_item_batch_allocations WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingSaleBatchAllocations(businessId: String, limit: Int): List<SaleItemBatchAllocationEntity>

    @Query("SELECT COUNT(*) FROM sale_item_batch_allocations WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingSaleBatchAllocationCount(businessId: String): Int

    /**
     * A count of 0 means the allocation is new, which is the only case where
     * applyRemoteSaleBatchAllocation consumes stock.
     */
    @Query("SELECT COUNT(*) FROM sale_item_batch_allocations WHERE id = :id")
    suspend fun saleBatchAllocationExists(id: String): Int

    /**
     * Raw write that does not touch batch quantities.
     */
    @Upsert
    suspend fun upsertSaleBatchAllocation(value: SaleItemBatchAllocationEntity)

    @Query("UPDATE sale_item_batch_allocations SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markSaleBatchAllocationSynced(id: String)

    @Query("SELECT * FROM sale_return_item_batch_allocations WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingReturnBatchAllocations(businessId: String, limit: Int): List<SaleReturnItemBatchAllocationEntity>

    @Query("SELECT COUNT(*) FROM sale_return_item_batch_allocations WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingReturnBatchAllocationCount(businessId: String): Int

    @Query("SELECT COUNT(*) FROM sale_return_item_batch_allocations WHERE id = :id")
    suspend fun returnBatchAllocationExists(id: String): Int

    /**
     * Raw write that does not restore batch quantities.
     */
    @Upsert
    suspend fun upsertReturnBatchAllocation(value: SaleReturnItemBatchAllocationEntity)

    @Query("UPDATE sale_return_item_batch_allocations SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markReturnBatchAllocationSynced(id: String)

    /**
     * Guarded decrement: the WHERE clause only matches when enough remains, and the Int result is
     * the number of rows changed. For example, remainingQuantity 4.0 with quantity 5.0 matches no
     * row and returns 0, leaving the batch untouched; a missing batch id also returns 0. On
     * success the batch is set to PENDING so the new quantity is pushed.
     */
    @Query(
        "UPDATE stock_batches SET remainingQuantity = remainingQuantity - :quantity, " +
            "changeState = 'PENDING', updatedAt = :updatedAt " +
            "WHERE id = :batchId AND remainingQuantity >= :quantity",
    )
    suspend fun consumeRemoteBatch(batchId: String, quantity: Double, updatedAt: Long): Int

    /**
     * Increment with no upper bound; it returns 0 only when no batch has this id.
     */
    @Query(
        "UPDATE stock_batches SET remainingQuantity = remainingQuantity + :quantity, " +
            "changeState = 'PENDING', updatedAt = :updatedAt WHERE id = :batchId",
    )
    suspend fun restoreRemoteBatch(batchId: String, quantity: Double, updatedAt: Long): Int

    /**
     * Grows legacyReconciledQuantity, not remainingQuantity, and only on rows whose sourceType is
     * legacy_balance; other batches match nothing and return 0.
     */
    @Query(
        "UPDATE stock_batches SET legacyReconciledQuantity = legacyReconciledQuantity + :quantity, " +
            "changeState = 'PENDING', updatedAt = :updatedAt WHERE id = :batchId AND sourceType = 'legacy_balance'",
    )
    suspend fun addLegacyQuantity(batchId: String, quantity: Double, updatedAt: Long): Int

    /**
     * Mirror of addLegacyQuantity that will not go below zero: legacyReconciledQuantity 2.0 with
     * quantity 3.0 matches no row and returns 0.
     */
    @Query(
        "UPDATE stock_batches SET legacyReconciledQuantity = legacyReconciledQuantity - :quantity, " +
            "changeState = 'PENDING', updatedAt = :updatedAt " +
            "WHERE id = :batchId AND sourceType = 'legacy_balance' AND legacyReconciledQuantity >= :quantity",
    )
    suspend fun consumeLegacyQuantity(batchId: String, quantity: Double, updatedAt: Long): Int

    // ---- Customers and customer ledger ----
    @Upsert
    suspend fun upsertCustomer(value: CustomerEntity)

    /**
     * Count of customers with this id; non-zero means present.
     */
    @Query("SELECT COUNT(*) FROM customers WHERE id = :id")
    suspend fun customerExists(id: String): Int

    @Query("SELECT * FROM customers WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingCustomers(businessId: String, limit: Int): List<CustomerEntity>

    @Query("SELECT COUNT(*) FROM customers WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingCustomerCount(businessId: String): Int

    /**
     * Single customer by id, including soft-deleted rows because there is no deletedAt filter.
     */
    @Query("SELECT * FROM customers WHERE id = :id LIMIT 1")
    suspend fun customerById(id: String): CustomerEntity?

    @Query("UPDATE customers SET deletedAt = :updatedAt, updatedAt = :updatedAt, changeState = 'PENDING' WHERE id = :id")
    suspend fun deactivateCustomer(id: String, updatedAt: Long)

    /**
     * Raw write; applyRemoteCustomerLedger wraps it with a running-balance rebuild.
     */
    @Upsert
    suspend fun upsertCustomerLedger(value: CustomerLedgerEntryEntity)

    @Query("SELECT * FROM customer_ledger WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingCustomerLedger(businessId: String, limit: Int): List<CustomerLedgerEntryEntity>

    @Query("SELECT COUNT(*) FROM customer_ledger WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingCustomerLedgerCount(businessId: String): Int

    /**
     * createdAt orders the entries and id breaks ties between equal timestamps, giving a fixed
     * order that the running balance in applyRemoteCustomerLedger depends on.
     */
    @Query("SELECT * FROM customer_ledger WHERE businessId = :businessId AND customerId = :customerId ORDER BY createdAt, id")
    suspend fun customerLedgerChronological(businessId: String, customerId: String): List<CustomerLedgerEntryEntity>

    @Query("UPDATE customer_ledger SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markCustomerLedgerSynced(id: String)

    /**
     * Marks the customer row as pushed.
     */
    @Query("UPDATE customers SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markCustomerSynced(id: String)

    /**
     * Writes a recomputed running balance and sets the row to SYNCED in the same statement, so the
     * rewrite is not queued as a local change.
     */
    @Query("UPDATE customer_store_credit_transactions SET runningBalanceMinor = :balance, changeState = 'SYNCED' WHERE id = :id")
    suspend fun updateStoreCreditHistoryBalance(id: String, balance: Long)

    /**
     * Stores a recomputed balance and marks the entry SYNCED, so derived balances are not queued
     * for push.
     */
    @Query("UPDATE customer_ledger SET balanceAfterMinor = :balanceAfterMinor, changeState = 'SYNCED' WHERE id = :id")
    suspend fun updateCustomerLedgerBalanceAfter(id: String, balanceAfterMinor: Long)

    // ---- Stock transfer identity and state ----
    @Query("SELECT * FROM stock_transfers WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingStockTransfers(businessId: String, limit: Int): List<StockTransferEntity>

    /**
     * Backlog size for stock transfer headers.
     */
    @Query("SELECT COUNT(*) FROM stock_transfers WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingStockTransferCount(businessId: String): Int

    /**
     * Plain insert-or-update of a transfer header.
     */
    @Upsert
    suspend fun upsertStockTransfer(value: StockTransferEntity)

    @Query("UPDATE stock_transfers SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markStockTransferSynced(id: String)

    /**
     * Read by applyRemoteStockTransferItem to carry over the stored destinationStockBatchId.
     */
    @Query("SELECT * FROM stock_transfer_items WHERE id = :id LIMIT 1")
    suspend fun stockTransferItemById(id: String): StockTransferItemEntity?

    @Query("SELECT * FROM stock_transfer_items WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingStockTransferItems(businessId: String, limit: Int): List<StockTransferItemEntity>

    @Query("SELECT COUNT(*) FROM stock_transfer_items WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingStockTransferItemCount(businessId: String): Int

    /**
     * Raw write that replaces every column, including destinationStockBatchId;
     * applyRemoteStockTransferItem fills that column first.
     */
    @Upsert
    suspend fun upsertStockTransferItemRaw(value: StockTransferItemEntity)

    @Query("UPDATE stock_transfer_items SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markStockTransferItemSynced(id: String)

    /**
     * Pending transfer events for one business, in LIMIT-sized batches.
     */
    @Query("SELECT * FROM stock_transfer_events WHERE businessId = :businessId AND changeState = 'PENDING' LIMIT :limit")
    suspend fun pendingStockTransferEvents(businessId: String, limit: Int): List<StockTransferEventEntity>

    @Query("SELECT COUNT(*) FROM stock_transfer_events WHERE businessId = :businessId AND changeState = 'PENDING'")
    suspend fun pendingStockTransferEventCount(businessId: String): Int

    /**
     * Plain insert-or-update of a transfer event.
     */
    @Upsert
    suspend fun upsertStockTransferEvent(value: StockTransferEventEntity)

    @Query("UPDATE stock_transfer_events SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markStockTransferEventSynced(id: String)

    // ---- Sync bookkeeping ----
    @Query("SELECT * FROM sync_record_versions WHERE entityType = :entityType AND recordId = :recordId LIMIT 1")
    suspend fun getVersion(entityType: String, recordId: String): SyncRecordVersionEntity?

    @Upsert
    suspend fun upsertVersion(value: SyncRecordVersionEntity)

    /**
     * Counts only OPEN conflicts; RETRYING, RESOLVED and SUPERSEDED rows are excluded.
     */
    @Query("SELECT COUNT(*) FROM sync_conflicts WHERE status = 'OPEN' AND businessId = :businessId")
    suspend fun openConflictCount(businessId: String): Int

    /**
     * Ordered by id so repeated calls return the same first page; the default page size is 50.
     */
    @Query("SELECT * FROM sync_conflicts WHERE status = 'OPEN' AND businessId = :businessId ORDER BY id LIMIT :limit")
    suspend fun openConflicts(businessId: String, limit: Int = 50): List<SyncConflictEntity>

    @Query(
        "SELECT COUNT(*) FROM sync_conflicts WHERE status = 'OPEN' AND businessId = :businessId " +
            "AND entityType = :entityType AND recordId = :recordId",
    )
    /**
     * Non-zero when this exact record already has an OPEN conflict in the business.
     */
    suspend fun openConflictForRecord(businessId: String, entityType: String, recordId: String): Int

    /**
     * Counts only OPEN conflicts of type LOCAL_APPLY_FAILURE, the kind that
     * markLocalApplyFailuresRetrying moves into a retry.
     */
    @Query("SELECT COUNT(*) FROM sync_conflicts WHERE status = 'OPEN' AND businessId = :businessId AND conflictType = 'LOCAL_APPLY_FAILURE'")
    suspend fun openLocalApplyFailureCount(businessId: String): Int

    /**
     * Starts a retry round by moving all OPEN apply failures to RETRYING; this must run first,
     * because the resolve and supersede updates below only touch RETRYING rows.
     */
    @Query("UPDATE sync_conflicts SET status = 'RETRYING' WHERE status = 'OPEN' AND businessId = :businessId AND conflictType = 'LOCAL_APPLY_FAILURE'")
    suspend fun markLocalApplyFailuresRetrying(businessId: String)

    @Query(
        "UPDATE sync_conflicts SET status = 'RESOLVED', resolvedAt = :resolvedAt WHERE status = 'RETRYING' " +
            "AND businessId = :businessId AND entityType = :entityType AND recordId = :recordId",
    )
    /**
     * Closes only RETRYING conflicts of one record as RESOLVED; OPEN conflicts of that record are
     * left alone.
     */
    suspend fun resolveRetryingConflictsForRecord(businessId: String, entityType: String, recordId: String, resolvedAt: Long)

    @Query(
        "UPDATE sync_conflicts SET status = 'SUPERSEDED', resolvedAt = :resolvedAt WHERE status = 'RETRYING' " +
            "AND businessId = :businessId AND entityType = :entityType AND recordId = :recordId",
    )
    /**
     * Same selection as the resolve call, but the rows end as SUPERSEDED; for a given record only
     * one of the two applies, since both require RETRYING.
     */
    suspend fun supersedeRetryingConflictsForRecord(businessId: String, entityType: String, recordId: String, resolvedAt: Long)

    /**
     * IGNORE means a conflict whose key already exists is skipped, keeping the first stored row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertConflict(value: SyncConflictEntity)

    // ---- Users and permissions ----
    @Query("SELECT * FROM users WHERE changeState = 'PENDING' AND businessId = :businessId LIMIT :limit")
    suspend fun pendingUsers(businessId: String, limit: Int): List<UserEntity>

    /**
     * Backlog count for users of one business.
     */
    @Query("SELECT COUNT(*) FROM users WHERE changeState = 'PENDING' AND businessId = :businessId")
    suspend fun pendingUserCount(businessId: String): Int

    /**
     * Plain insert-or-update of a user row.
     */
    @Upsert
    suspend fun upsertUser(value: UserEntity)

    /**
     * Matches the local id; syncUserByCloudRecordId matches the cloud id instead.
     */
    @Query("SELECT * FROM users WHERE id = :recordId LIMIT 1")
    suspend fun syncUserById(recordId: String): UserEntity?

    @Query("SELECT * FROM users WHERE cloudRecordId = :recordId LIMIT 1")
    suspend fun syncUserByCloudRecordId(recordId: String): UserEntity?

    @Query("SELECT * FROM users WHERE businessId = :businessId AND LOWER(username) = LOWER(:username) LIMIT 1")
    suspend fun syncUserByUsername(businessId: String, username: String): UserEntity?

    @Query("UPDATE users SET changeState = 'SYNCED' WHERE id = :recordId")
    suspend fun markUserSynced(recordId: String)

    /**
     * Revokes access through isActive = 0 rather than deletedAt, and queues the change as PENDING.
     */
    @Query("UPDATE users SET isActive = 0, changeState = 'PENDING', updatedAt = :updatedAt WHERE id = :recordId")
    suspend fun deactivateUserAccess(recordId: String, updatedAt: Long)

    /**
     * Returns only SYNCED permission rows; PENDING local grants are excluded.
     */
    @Query("SELECT * FROM user_permissions WHERE userId = :userId AND changeState = 'SYNCED'")
    suspend fun syncUserPermissions(userId: String): List<UserPermissionEntity>

    /**
     * Deletes only SYNCED permissions, so PENDING local grants survive a refresh from the cloud.
     */
    @Query("DELETE FROM user_permissions WHERE userId = :userId AND changeState = 'SYNCED'")
    suspend fun clearSyncUserPermissions(userId: String)

    /**
     * REPLACE overwrites any row whose key conflicts with an incoming permission.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSyncUserPermissions(values: List<UserPermissionEntity>)

    // ---- Audit ----
    @Query(
        "SELECT * FROM audit_logs WHERE businessId = :businessId AND changeState = 'PENDING' " +
            "AND id NOT IN (SELECT recordId FROM sync_conflicts WHERE entityType = 'audit_logs' AND status = 'OPEN') " +
            "ORDER BY timestamp, id LIMIT :limit",
    )
    /**
     * Skips audit rows that already have an OPEN audit_logs conflict, so a failing entry does not
     * block later ones; timestamp then id sets the push order.
     */
    suspend fun pendingAuditLogs(businessId: String, limit: Int): List<AuditLogEntity>

    /**
     * Uses the same exclusion as pendingAuditLogs, so the count matches what can actually be read.
     */
    @Query("SELECT COUNT(*) FROM audit_logs WHERE businessId = :businessId AND changeState = 'PENDING' AND id NOT IN (SELECT recordId FROM sync_conflicts WHERE entityType = 'audit_logs' AND status = 'OPEN')")
    suspend fun pendingAuditLogCount(businessId: String): Int

    /**
     * With IGNORE, an audit row whose key already exists is not written, and the returned row id
     * is -1 in that case.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRemoteAuditLog(value: AuditLogEntity): Long

    /**
     * Marks the audit entry as pushed.
     */
    @Query("UPDATE audit_logs SET changeState = 'SYNCED' WHERE id = :id")
    suspend fun markAuditLogSynced(id: String)

    // ---- Lookups ----
    @Query("SELECT name FROM products WHERE id = :id LIMIT 1")
    suspend fun productNameById(id: String): String?

    /**
     * Applies a financially-protected cloud return without allowing an event to overtake its sale or
     * to replace a return with the same local id.
     */
    suspend fun applyRemoteReturn(value: SaleReturnEntity, rows: List<RefundSettlementEntity>?) {
        // The sale must be stored; when it is missing, this throws before anything for the return
        // is written.
        val sale = returnSale(value.saleId)
            ?: throw IllegalArgumentException("Return arrived before its sale")
        // branchId is always taken from the sale, replacing whatever branch the incoming return
        // carried.
        upsertSaleReturn(value.copy(branchId = sale.branchId))
        // Checked after the upsert: if no row with the incoming id exists, this throws before
        // settlements or store credit are touched.
        if (!saleReturnExists(value.id)) {
            throw IllegalStateException(
                "Protected identity collision: return number belongs to another identity. Review financial history.",
            )
        }
        // A null list leaves the stored settlements as they are; a non-null list replaces the
        // whole set.
        rows?.let {
            clearReturnSettlements(value.id)
            // An empty list only clears; for example, an empty list on a return that had two
            // settlements leaves none.
            if (it.isNotEmpty()) {
                // Each settlement is stamped with the sale's branch, just like the return row.
                upsertReturnSettlements(it.map { settlement -> settlement.copy(branchId = sale.branchId) })
            }
        }
        // Only positive store credit creates or checks an issue row; a return with 0 credit goes
        // straight to reconciliation.
        if (value.storeCreditMinor > 0L) {
            // The customer comes from the sale; a sale with no customer cannot receive store
            // credit and throws here.
            val customerId = sale.customerId
                ?: throw IllegalArgumentException("Store credit requires a customer")
            // Finds any store-credit transaction linked to this return id.
            val existingIssue = storeCreditIssueForReturn(value.id)
            // An existing issue of 500 with incoming 500 writes nothing new; incoming 450 throws,
            // so the amount of an existing issue is never changed here.
            if (existingIssue != null && existingIssue.amountDeltaMinor != value.storeCreditMinor) {
                throw IllegalArgumentException("Conflicting store credit issue")
            }
            if (existingIssue == null) {
                // The id is derived from the return id, so one return yields at most one issue
                // row. balanceAfterMinor starts at 0 because the reconcile call below rewrites
                // it.
                upsertRemoteStoreCreditTransaction(
                    CustomerStoreCreditTransactionEntity(
                        id = "${value.id}:STORE_CREDIT_ISSUE",
                        businessId = value.businessId,
                        customerId = customerId,
                        returnId = value.id,
                        transactionType = "RETURN_STORE_CREDIT",
                        amountDeltaMinor = value.storeCreditMinor,
                        balanceAfterMinor = 0L,
                        referenceNumber = value.returnNumber,
                        createdAt = value.createdAt,
                        syncState = "SYNCED",
                        branchId = sale.branchId,
                    ),
                )
            }
        }
        // Runs after the issue row is written, so the new credit is included in the running
        // balances and the account total.
        reconcileRemoteStoreCredit(value.saleId)
    }

    /**
     * Applies a cloud-authored return allocation, restoring its batch quantity only the first time
     * the allocation id is seen.
     */
    suspend fun applyRemoteReturnBatchAllocation(value: SaleReturnItemBatchAllocationEntity) {
        // Defaults to restoring and is switched off when the allocation id is already stored.
        var shouldRestore = true
        // A replayed allocation only refreshes its row, so the batch quantity is restored once per
        // allocation id.
        if (returnBatchAllocationExists(value.id) != 0) {
            shouldRestore = false
        }
        if (shouldRestore) {
            // The allocation's createdAt becomes the batch's updatedAt.
            val restored = restoreRemoteBatch(value.stockBatchId, value.quantity, value.createdAt)
            // 0 rows means the batch id is not stored; this throws before the allocation is
            // written, so a retry still sees the id as new and restores again.
            if (restored != 1) {
                throw IllegalStateException("Return allocation batch is unavailable.")
            }
        }
        // Written after the restore, so its presence is the marker that the restore has been
        // applied.
        upsertReturnBatchAllocation(value)
    }

    /**
     * Recomputes the customer-ledger running balances after a cloud entry arrives.
     */
    suspend fun applyRemoteCustomerLedger(value: CustomerLedgerEntryEntity) {
        // Upserted first so the new or changed entry is part of the chronological list.
        upsertCustomerLedger(value)
        // The running balance restarts from 0 over the customer's whole ledger each time.
        var balance = 0L
        // Entries of +100 then -30 give balances 100 then 70; if an earlier entry is inserted
        // later, every following balance shifts.
        customerLedgerChronological(value.businessId, value.customerId).forEach { entry ->
            balance += entry.amountMinor
            // Only entries whose stored balance differs are rewritten, and each rewrite marks the
            // entry SYNCED.
            if (entry.balanceAfterMinor != balance) {
                updateCustomerLedgerBalanceAfter(entry.id, balance)
            }
        }
    }

    /**
     * Applies a cloud transfer line while preserving this device's local destination receipt link.
     */
    suspend fun applyRemoteStockTransferItem(value: StockTransferItemEntity) {
        // Keeps the destinationStockBatchId already stored for this id; when no row exists yet,
        // the column becomes null whatever the incoming value was.
        upsertStockTransferItemRaw(
            value.copy(destinationStockBatchId = stockTransferItemById(value.id)?.destinationStockBatchId),
        )
    }

    /**
     * Applies a movement, reconciling legacy capacity before the stable movement id is recorded as seen.
     */
    suspend fun applyRemoteInventoryMovement(value: InventoryMovementEntity) {
        // Decided before any write; a movement id that is already stored causes no stock change
        // and is only re-upserted at the end.
        val isNew = inventoryMovementExists(value.id) == 0
        // Copied to a local val so the null checks below smart-cast.
        val stockBatchId = value.stockBatchId
        if (isNew && stockBatchId == null) {
            // Movement without a batch: adjust the product's legacy balance batch.
            val quantity = value.quantityDelta
            // The product's single legacy_balance batch, or null if it has none.
            val legacy = legacyBatch(value.businessId, value.productId)
            // Deltas within ±1.0E-6 count as zero: 0.0000005 changes no batch but is still
            // recorded as a movement.
            if (quantity > 1.0E-6) {
                if (legacy == null) {
                    // First positive delta without a legacy batch: creates LEGACY-<productId> with
                    // original and remaining quantity both equal to the delta (5.0 gives 5.0 and
                    // 5.0), a unit cost of 0 when none is given, and state SYNCED.
                    upsertStockBatch(
                        StockBatchEntity(
                            id = "LEGACY-${value.productId}",
                            businessId = value.businessId,
                            productId = value.productId,
                            sourceType = "legacy_balance",
                            sourceId = value.productId,
                            unitCostMinor = value.unitCostMinor ?: 0L,
                            originalQuantity = quantity,
                            remainingQuantity = quantity,
                            receivedAt = value.occurredAt,
                            status = "ACTIVE",
                            createdAt = value.createdAt,
                            updatedAt = value.createdAt,
                            syncState = "SYNCED",
                        ),
                    )
                } else {
                    // With a legacy batch present, the delta goes into legacyReconciledQuantity
                    // and remainingQuantity is not changed.
                    addLegacyQuantity(legacy.id, quantity, value.createdAt)
                }
            } else if (quantity < -1.0E-6 && legacy != null) {
                // A delta of -3.0 asks for 3.0 out of legacyReconciledQuantity, which only
                // succeeds when at least 3.0 is there; a negative delta with no legacy batch
                // changes nothing.
                consumeLegacyQuantity(legacy.id, -quantity, value.createdAt)
            }
        } else if (isNew && stockBatchId != null) {
            // The movement names a batch; load it to decide between legacy handling and the
            // regular outbound case.
            val stockBatch = stockBatchById(stockBatchId)
            // A missing batch gives null, and equals on a null receiver is false here, so such a
            // movement falls through to the non-legacy branch.
            if (stockBatch?.sourceType.equals("legacy_balance", ignoreCase = true)) {
                if (value.quantityDelta < -1.0E-6) {
                    // On a legacy batch a reduction comes out of remainingQuantity; for example
                    // remainingQuantity 2.0 with delta -3.0 updates no row and throws.
                    if (consumeRemoteBatch(stockBatchId, -value.quantityDelta, value.createdAt) != 1) {
                        throw IllegalStateException(
                            "Legacy batch quantity is unavailable for this stock reduction.",
                        )
                    }
                } else if (value.quantityDelta > 1.0E-6) {
                    // On a legacy batch an increase goes back into remainingQuantity; it throws
                    // only when the batch row is gone.
                    if (restoreRemoteBatch(stockBatchId, value.quantityDelta, value.createdAt) != 1) {
                        throw IllegalStateException("Legacy batch could not be restored for this stock movement.")
                    }
                }
            } else if (value.quantityDelta < -1.0E-6 &&
                setOf(
                    "ADJUSTMENT",
                    "ADJUSTMENT_OUT",
                    "ADJUST_DOWN",
                    "OUT",
                    "PURCHASE_RETURN",
                    "TRANSFER_OUT",
                ).contains(value.movementType)
            ) {
                // Non-legacy batches are reduced only for the listed outbound types; positive
                // deltas and other types, such as sales, leave the batch as it is here.
                if (consumeRemoteBatch(stockBatchId, -value.quantityDelta, value.createdAt) != 1) {
                    throw IllegalStateException("Batch quantity is unavailable for this stock reduction.")
                }
            }
        }
        // Recorded last: if any step above throws, no movement row is written and the same id is
        // treated as new on the next attempt.
        upsertInventoryMovement(value)
    }

    /**
     * Applies a lot identity without overwriting the locally tracked remaining quantity.
     */
    suspend fun applyRemoteStockBatch(value: StockBatchEntity) {
        // Existing batch, if any, whose remainingQuantity has to survive the incoming write.
        val existing = stockBatchById(value.id)
        // A new batch takes the incoming remainingQuantity; an existing one keeps its local value,
        // which the consume and restore calls already adjust, so overwriting it would count those
        // changes twice or drop them.
        upsertStockBatch(
            if (existing == null) value else value.copy(remainingQuantity = existing.remainingQuantity),
        )
    }

    /**
     * Applies a cloud allocation, consuming its batch quantity only the first time the allocation id is seen.
     */
    suspend fun applyRemoteSaleBatchAllocation(value: SaleItemBatchAllocationEntity) {
        // Consumes stock only when the allocation id has not been stored before, so a replay does
        // not consume again.
        if (saleBatchAllocationExists(value.id) == 0) {
            val consumed = consumeRemoteBatch(value.stockBatchId, value.quantity, value.createdAt)
            // 0 rows means the batch is missing or holds less than the allocation; this throws
            // before the allocation is stored, so a retry tries again.
            if (consumed != 1) {
                throw IllegalStateException("Sale allocation batch quantity is unavailable.")
            }
        }
        // Stored after consumption, acting as the marker that the quantity has already been taken.
        upsertSaleBatchAllocation(value)
    }

    /**
     * Rebuilds the sale's store-credit redemption, the customer's running store-credit balances and
     * the customer's store-credit account balance.
     */
    suspend fun reconcileRemoteStoreCredit(saleId: String) {
        // Without the sale there is no customer or branch to reconcile, so nothing changes.
        val sale = returnSale(saleId) ?: return
        val customerId = sale.customerId
        // A sale with a null or blank customer has no store credit to rebuild.
        if (customerId == null || customerId.isBlank()) {
            return
        }
        // The sum of this sale's negative store-credit deltas, negated: rows of -200 and -50 give
        // 250, and no rows give 0.
        val redeemed = saleStoreCreditRedemption(saleId)
        // Existing redemption row, reused so a sale keeps one redemption id.
        val current = storeCreditRedemptionForSale(saleId)
        // When no redemption applies, no redemption row is created or changed, but the balances
        // below are still rebuilt.
        if (redeemed > 0L) {
            // A new row uses the id <saleId>:STORE_CREDIT_REDEMPTION and a placeholder balance of
            // 0, which the loop below overwrites.
            val redemption = if (current == null) {
                CustomerStoreCreditTransactionEntity(
                    id = "$saleId:STORE_CREDIT_REDEMPTION",
                    businessId = sale.businessId,
                    customerId = customerId,
                    saleId = saleId,
                    transactionType = "SALE_REDEMPTION",
                    amountDeltaMinor = -redeemed,
                    balanceAfterMinor = 0L,
                    createdAt = sale.createdAt,
                    syncState = "SYNCED",
                    branchId = sale.branchId
                )
            } else {
                // An existing row keeps its id and date; only the amount is set to the recomputed
                // total.
                current.copy(amountDeltaMinor = -redeemed)
            }
            // REPLACE overwrites the row with the same key, so repeated reconciles update one
            // redemption row instead of adding more.
            upsertRemoteStoreCreditTransaction(redemption)
        }
        // Running balance over the customer's history in this business and branch, starting from
        // 0.
        var running = 0L
        storeCreditHistory(sale.businessId, customerId, sale.branchId).forEach { transaction ->
            running += transaction.amountDeltaMinor
            // Every row is rewritten, unlike the ledger rebuild, and each is marked SYNCED.
            updateStoreCreditHistoryBalance(transaction.id, running)
        }
        // While any of the customer's sales in this branch still has a pending payment and is not
        // failed or voided, the account balance is set to 0.
        val balance = if (incompleteStoreCreditSales(sale.businessId, customerId, sale.branchId) > 0) {
            0L
        } else {
            // Issued 500 and redeemed 200 give 300; redeemed 700 would give -200, which is raised
            // to 0.
            val issued = issuedStoreCredit(sale.businessId, customerId, sale.branchId)
            val redeemedTotal = redeemedStoreCredit(sale.businessId, customerId, sale.branchId)
            (issued - redeemedTotal).coerceAtLeast(0L)
        }
        // REPLACE stores one account row per key, stamped with the device clock rather than a sale
        // time.
        upsertRemoteStoreCreditAccount(
            CustomerStoreCreditAccountEntity(
                customerId = customerId,
                businessId = sale.businessId,
                currentBalanceMinor = balance,
                updatedAt = System.currentTimeMillis(),
                branchId = sale.branchId,
            )
        )
    }

    // ---- Store credit ----
    @Query("SELECT * FROM customer_store_credit_transactions WHERE returnId = :returnId LIMIT 1")
    suspend fun storeCreditIssueForReturn(returnId: String): CustomerStoreCreditTransactionEntity?

    @Query("SELECT * FROM customer_store_credit_transactions WHERE saleId = :saleId AND transactionType = 'SALE_REDEMPTION' LIMIT 1")
    suspend fun storeCreditRedemptionForSale(saleId: String): CustomerStoreCreditTransactionEntity?

    @Query("SELECT COALESCE(-SUM(amountDeltaMinor), 0) FROM customer_store_credit_transactions WHERE saleId = :saleId AND amountDeltaMinor < 0")
    suspend fun saleStoreCreditRedemption(saleId: String): Long

    /**
     * Counts this customer's sales in the branch with localPaymentStatus PAYMENT_PENDING whose
     * status is neither PAYMENT_FAILED nor VOIDED.
     */
    @Query("SELECT COUNT(*) FROM sales WHERE businessId = :businessId AND customerId = :customerId AND branchId = :branchId AND localPaymentStatus = 'PAYMENT_PENDING' AND status NOT IN ('PAYMENT_FAILED','VOIDED')")
    suspend fun incompleteStoreCreditSales(businessId: String, customerId: String, branchId: String): Int

    /**
     * Sum of positive deltas only, which gives 0 rather than null when there are none.
     */
    @Query("SELECT COALESCE(SUM(amountDeltaMinor), 0) FROM customer_store_credit_transactions WHERE businessId = :businessId AND customerId = :customerId AND branchId = :branchId AND amountDeltaMinor > 0")
    suspend fun issuedStoreCredit(businessId: String, customerId: String, branchId: String): Long

    /**
     * Negated sum of negative deltas, so redemptions come back as a positive amount, or 0.
     */
    @Query("SELECT COALESCE(-SUM(amountDeltaMinor), 0) FROM customer_store_credit_transactions WHERE businessId = :businessId AND customerId = :customerId AND branchId = :branchId AND amountDeltaMinor < 0")
    suspend fun redeemedStoreCredit(businessId: String, customerId: String, branchId: String): Long

    /**
     * createdAt then id gives the fixed order in which the running balances are accumulated.
     */
    @Query("SELECT * FROM customer_store_credit_transactions WHERE businessId = :businessId AND customerId = :customerId AND branchId = :branchId ORDER BY createdAt, id")
    suspend fun storeCreditHistory(businessId: String, customerId: String, branchId: String): List<CustomerStoreCreditTransactionEntity>

    /**
     * REPLACE removes any row with a conflicting key and inserts this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRemoteStoreCreditTransaction(value: CustomerStoreCreditTransactionEntity)

    /**
     * One REPLACE write per account key, used by reconcileRemoteStoreCredit to store the
     * recomputed balance.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRemoteStoreCreditAccount(value: CustomerStoreCreditAccountEntity)

    // ---- Conflict preservation ----
    @Query("SELECT * FROM sync_conflicts WHERE id = :id LIMIT 1")
    suspend fun conflictById(id: String): SyncConflictEntity?

    @Query("UPDATE sync_conflicts SET status = 'RESOLVED', resolvedAt = :resolvedAt WHERE id = :id")
    suspend fun resolveConflict(id: String, resolvedAt: Long)
}
