/*
 * Room DAO for wiping a device's tenant data and for checking beforehand how much of it is still
 * unsynced. Each count query tallies one table's rows whose sync column is anything but 'SYNCED',
 * and pendingCriticalWrites sums them in one transaction. Each delete query empties one table with
 * no WHERE clause, and clearTenantData runs every delete in a fixed order inside one transaction.
 * clearTenantData never calls the counts itself, so a caller that wants to keep unsynced work must
 * check pendingCriticalWrites first and read zero.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TenantResetDao {
    /**
     * In SQL, NULL != 'SYNCED' yields NULL rather than true, so a row with a NULL syncStatus is
     * not counted as pending here or in the queries below.
     */
    @Query("SELECT COUNT(*) FROM businesses WHERE syncStatus != 'SYNCED'")
    suspend fun pendingBusinesses(): Int

    @Query("SELECT COUNT(*) FROM products WHERE syncStatus != 'SYNCED'")
    suspend fun pendingProducts(): Int

    @Query("SELECT COUNT(*) FROM customers WHERE syncStatus != 'SYNCED'")
    suspend fun pendingCustomers(): Int

    /**
     * Suppliers keep their state in a column named syncState, not syncStatus, so this query must
     * name that column or Room rejects it when it checks the query against the table.
     */
    @Query("SELECT COUNT(*) FROM suppliers WHERE syncState != 'SYNCED'")
    suspend fun pendingSuppliers(): Int

    @Query("SELECT COUNT(*) FROM users WHERE syncStatus != 'SYNCED'")
    suspend fun pendingUsers(): Int

    @Query("SELECT COUNT(*) FROM sales WHERE syncStatus != 'SYNCED'")
    suspend fun pendingSales(): Int

    @Query("SELECT COUNT(*) FROM sale_items WHERE syncStatus != 'SYNCED'")
    suspend fun pendingSaleItems(): Int

    @Query("SELECT COUNT(*) FROM sale_payments WHERE syncStatus != 'SYNCED'")
    suspend fun pendingSalePayments(): Int

    @Query("SELECT COUNT(*) FROM returns WHERE syncStatus != 'SYNCED'")
    suspend fun pendingReturns(): Int

    @Query("SELECT COUNT(*) FROM return_items WHERE syncStatus != 'SYNCED'")
    suspend fun pendingReturnItems(): Int

    @Query("SELECT COUNT(*) FROM sale_allocations WHERE syncStatus != 'SYNCED'")
    suspend fun pendingSaleAllocations(): Int

    @Query("SELECT COUNT(*) FROM return_allocations WHERE syncStatus != 'SYNCED'")
    suspend fun pendingReturnAllocations(): Int

    @Query("SELECT COUNT(*) FROM inventory_movements WHERE syncStatus != 'SYNCED'")
    suspend fun pendingMovements(): Int

    @Query("SELECT COUNT(*) FROM product_batches WHERE syncStatus != 'SYNCED'")
    suspend fun pendingBatches(): Int

    @Query("SELECT COUNT(*) FROM expenses WHERE syncStatus != 'SYNCED'")
    suspend fun pendingExpenses(): Int

    @Query("SELECT COUNT(*) FROM expense_categories WHERE syncStatus != 'SYNCED'")
    suspend fun pendingExpenseCategories(): Int

    @Query("SELECT COUNT(*) FROM purchases WHERE syncStatus != 'SYNCED'")
    suspend fun pendingPurchases(): Int

    @Query("SELECT COUNT(*) FROM purchase_items WHERE syncStatus != 'SYNCED'")
    suspend fun pendingPurchaseItems(): Int

    @Query("SELECT COUNT(*) FROM customer_ledger_entries WHERE syncStatus != 'SYNCED'")
    suspend fun pendingCustomerLedger(): Int

    /**
     * Supplier ledger entries also use the syncState column, matching the suppliers table.
     */
    @Query("SELECT COUNT(*) FROM supplier_ledger_entries WHERE syncState != 'SYNCED'")
    suspend fun pendingSupplierLedger(): Int

    @Query("SELECT COUNT(*) FROM stock_transfers WHERE syncStatus != 'SYNCED'")
    suspend fun pendingStockTransfers(): Int

    @Query("SELECT COUNT(*) FROM stock_transfer_items WHERE syncStatus != 'SYNCED'")
    suspend fun pendingStockTransferItems(): Int

    @Query("SELECT COUNT(*) FROM stock_transfer_events WHERE syncStatus != 'SYNCED'")
    suspend fun pendingStockTransferEvents(): Int

    @Query("SELECT COUNT(*) FROM audit_logs WHERE syncStatus != 'SYNCED'")
    suspend fun pendingAuditLogs(): Int

    @Transaction
    suspend fun pendingCriticalWrites(): Int = pendingBusinesses() +
        pendingProducts() +
        pendingCustomers() +
        pendingSuppliers() +
        pendingUsers() +
        pendingSales() +
        pendingSaleItems() +
        pendingSalePayments() +
        pendingReturns() +
        pendingReturnItems() +
        pendingSaleAllocations() +
        pendingReturnAllocations() +
        pendingMovements() +
        pendingBatches() +
        pendingExpenses() +
        pendingExpenseCategories() +
        pendingPurchases() +
        pendingPurchaseItems() +
        pendingCustomerLedger() +
        pendingSupplierLedger() +
        pendingStockTransfers() +
        pendingStockTransferItems() +
        pendingStockTransferEvents() +
        pendingAuditLogs()

    /**
     * Each delete from here down empties its whole table, and each is meant to be called through
     * clearTenantData rather than on its own.
     */
    @Query("DELETE FROM receipt_cloud_anchors")
    suspend fun deleteReceiptCloudAnchors()

    @Query("DELETE FROM receipt_security_records")
    suspend fun deleteReceiptSecurityRecords()

    @Query("DELETE FROM audit_logs")
    suspend fun deleteAuditLogs()

    @Query("DELETE FROM stock_transfer_events")
    suspend fun deleteStockTransferEvents()

    @Query("DELETE FROM stock_transfer_items")
    suspend fun deleteStockTransferItems()

    @Query("DELETE FROM stock_transfers")
    suspend fun deleteStockTransfers()

    @Query("DELETE FROM held_sale_items")
    suspend fun deleteHeldSaleItems()

    @Query("DELETE FROM held_sales")
    suspend fun deleteHeldSales()

    @Query("DELETE FROM sync_conflicts")
    suspend fun deleteSyncConflicts()

    @Query("DELETE FROM sync_versions")
    suspend fun deleteSyncVersions()

    @Query("DELETE FROM return_allocations")
    suspend fun deleteReturnAllocations()

    @Query("DELETE FROM sale_allocations")
    suspend fun deleteSaleAllocations()

    @Query("DELETE FROM sale_payments")
    suspend fun deleteSalePayments()

    @Query("DELETE FROM return_items")
    suspend fun deleteReturnItems()

    @Query("DELETE FROM returns")
    suspend fun deleteReturns()

    @Query("DELETE FROM supplier_ledger_entries")
    suspend fun deleteSupplierLedger()

    @Query("DELETE FROM customer_ledger_entries")
    suspend fun deleteCustomerLedger()

    @Query("DELETE FROM purchase_items")
    suspend fun deletePurchaseItems()

    @Query("DELETE FROM purchases")
    suspend fun deletePurchases()

    @Query("DELETE FROM sale_items")
    suspend fun deleteSaleItems()

    @Query("DELETE FROM sales")
    suspend fun deleteSales()

    @Query("DELETE FROM inventory_movements")
    suspend fun deleteMovements()

    @Query("DELETE FROM product_batches")
    suspend fun deleteBatches()

    @Query("DELETE FROM expenses")
    suspend fun deleteExpenses()

    @Query("DELETE FROM expense_categories")
    suspend fun deleteExpenseCategories()

    @Query("DELETE FROM permissions")
    suspend fun deletePermissions()

    @Query("DELETE FROM users")
    suspend fun deleteUsers()

    @Query("DELETE FROM customers")
    suspend fun deleteCustomers()

    @Query("DELETE FROM suppliers")
    suspend fun deleteSuppliers()

    @Query("DELETE FROM products")
    suspend fun deleteProducts()

    @Query("DELETE FROM businesses")
    suspend fun deleteBusinesses()

    @Transaction
    suspend fun clearTenantData() {
        // Receipt tables go first because no count query covers them, so they hold no pending
        // state to lose.
        deleteReceiptCloudAnchors()
        deleteReceiptSecurityRecords()
        deleteAuditLogs()
        deleteStockTransferEvents()
        deleteStockTransferItems()
        deleteStockTransfers()
        // Held sales and the sync_conflicts and sync_versions bookkeeping are removed even though
        // they are not counted as pending, so a later tenant starts with no leftover sync
        // metadata.
        deleteHeldSaleItems()
        deleteHeldSales()
        deleteSyncConflicts()
        deleteSyncVersions()
        // Item, allocation and payment tables are cleared before their headers, for example
        // sale_items before sales and purchase_items before purchases. If foreign keys without
        // cascade link these tables, a reversed order would fail inside the transaction and roll
        // the whole wipe back.
        deleteReturnAllocations()
        deleteSaleAllocations()
        deleteSalePayments()
        deleteReturnItems()
        deleteReturns()
        deleteSupplierLedger()
        deleteCustomerLedger()
        deletePurchaseItems()
        deletePurchases()
        deleteSaleItems()
        deleteSales()
        deleteMovements()
        deleteBatches()
        deleteExpenses()
        deleteExpenseCategories()
        // Permissions are deleted before users, and users, customers, suppliers and products come
        // after every table that names them. Businesses are deleted last, after everything else.
        deletePermissions()
        deleteUsers()
        deleteCustomers()
        deleteSuppliers()
        deleteProducts()
        deleteBusinesses()
    }
}
