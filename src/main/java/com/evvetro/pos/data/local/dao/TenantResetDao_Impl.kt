/*
 * Counts rows whose syncState is 'PENDING' in two dozen tables and empties many tables outright,
 * all through the one RoomDatabase kept in __db. Each count prepares a fixed SELECT COUNT(*) on a
 * read-only connection outside any transaction, reads column 0 as a Long, narrows it to Int and
 * closes the statement in finally. Each delete runs an unconditional DELETE on a writable
 * connection inside a transaction, so every row of that table goes. clearTenantData and
 * pendingCriticalWrites add no SQL of their own. They run the interface's default bodies inside
 * one suspending transaction, so the work of those bodies happens under that single transaction.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.RoomDatabase
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Every query goes through __db. The Room helpers choose the connection and the transaction mode
 * from the two Boolean flags each method passes.
 */
class TenantResetDao_Impl(private val __db: RoomDatabase) : TenantResetDao {
  /**
   * Runs the interface's default clearTenantData body inside one suspending transaction. If that
   * body throws, the transaction is rolled back instead of committed.
   */
  public override suspend fun clearTenantData() {
    return performInTransactionSuspending(__db, {
        // The qualified super reference is required, because a plain call would resolve to this
        // override and recurse forever.
        super@TenantResetDao_Impl.clearTenantData()
      })
  }

  /**
   * Wraps the default body the same way clearTenantData does, and returns its Int out of the
   * transaction. Any reads that body makes therefore happen within this one transaction, not as
   * separate ones.
   */
  public override suspend fun pendingCriticalWrites(): Int = performInTransactionSuspending(__db, {
      super@TenantResetDao_Impl.pendingCriticalWrites()
  })

  /**
   * Counts businesses rows marked PENDING and returns the count as an Int. The other count methods
   * below follow this same prepare, step, read and close sequence.
   */
  public override suspend fun pendingBusinesses(): Int {
    // The state value is a literal in the SQL, so nothing is bound. A row whose syncState is NULL
    // or any other value is not counted, because NULL = 'PENDING' is not true.
    val _sql: String = "SELECT COUNT(*) FROM businesses WHERE syncState='PENDING'"
    // The flags true, false request a read-only connection and no transaction. A lone COUNT needs
    // neither a writer nor atomicity with other statements.
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        // The finally block closes the prepared statement whether the read returns or throws, so a
        // failing step does not leave the statement open.
        try {
          val _result: Int
          // step() moves to the first result row. COUNT(*) without GROUP BY yields one row even
          // for an empty table, so an empty table gives 0 through column 0 here.
          if (_stmt.step()) {
            val _tmp: Int
            // Column 0 holds the count, read as a Long and then narrowed. For example, 3 pending
            // rows give 3L and then 3.
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            // This branch is used only when step() finds no row. The method then reports 0 rather
            // than throwing.
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts products flagged PENDING. If the products table is empty, the count is 0.
   */
  public override suspend fun pendingProducts(): Int {
    val _sql: String = "SELECT COUNT(*) FROM products WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Reads customers on a read-only connection with no transaction. Two count calls made one after
   * another can therefore see different data if a write lands between them.
   */
  public override suspend fun pendingCustomers(): Int {
    val _sql: String = "SELECT COUNT(*) FROM customers WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Returns the number of suppliers rows whose syncState equals 'PENDING'. Suppliers in any other
   * state add nothing.
   */
  public override suspend fun pendingSuppliers(): Int {
    val _sql: String = "SELECT COUNT(*) FROM suppliers WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts users rows awaiting sync. The query has no filter other than syncState, so it counts
   * every user row in that state.
   */
  public override suspend fun pendingUsers(): Int {
    val _sql: String = "SELECT COUNT(*) FROM users WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Pending sales header rows only. Their line items are counted separately by pendingSaleItems,
   * so one sale with 4 pending lines shows as 1 here and 4 there.
   */
  public override suspend fun pendingSales(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sales WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts sale_items rows in the PENDING state, independently of whether their parent sale is
   * itself pending.
   */
  public override suspend fun pendingSaleItems(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sale_items WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts sale_payments rows marked PENDING. Several payments on one sale each count once.
   */
  public override suspend fun pendingSalePayments(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sale_payments WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts sale_returns rows marked PENDING. The items belonging to returns are counted by
   * pendingReturnItems instead.
   */
  public override suspend fun pendingReturns(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sale_returns WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts sale_return_items rows whose syncState is 'PENDING', reading the Long count and
   * narrowing it to Int.
   */
  public override suspend fun pendingReturnItems(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sale_return_items WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts pending rows in sale_item_batch_allocations. Like every count here, it runs with no
   * transaction and returns 0 for an empty table.
   */
  public override suspend fun pendingSaleAllocations(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sale_item_batch_allocations WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts pending rows in sale_return_item_batch_allocations. The SQL literal is split across two
   * lines, but it is a single statement.
   */
  public override suspend fun pendingReturnAllocations(): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM sale_return_item_batch_allocations WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts inventory_movements rows still in the PENDING state.
   */
  public override suspend fun pendingMovements(): Int {
    val _sql: String = "SELECT COUNT(*) FROM inventory_movements WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts stock_batches rows marked PENDING. The read uses a read-only connection, so it cannot
   * change the table.
   */
  public override suspend fun pendingBatches(): Int {
    val _sql: String = "SELECT COUNT(*) FROM stock_batches WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts expenses rows marked PENDING. Its categories are counted separately by
   * pendingExpenseCategories.
   */
  public override suspend fun pendingExpenses(): Int {
    val _sql: String = "SELECT COUNT(*) FROM expenses WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts expense_categories rows awaiting sync.
   */
  public override suspend fun pendingExpenseCategories(): Int {
    val _sql: String = "SELECT COUNT(*) FROM expense_categories WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts purchases header rows in the PENDING state. Their items are counted separately by
   * pendingPurchaseItems.
   */
  public override suspend fun pendingPurchases(): Int {
    val _sql: String = "SELECT COUNT(*) FROM purchases WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts purchase_items rows marked PENDING.
   */
  public override suspend fun pendingPurchaseItems(): Int {
    val _sql: String = "SELECT COUNT(*) FROM purchase_items WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts customer_ledger_entries rows marked PENDING. Each ledger entry counts once, however
   * many entries belong to the same customer.
   */
  public override suspend fun pendingCustomerLedger(): Int {
    val _sql: String = "SELECT COUNT(*) FROM customer_ledger_entries WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts supplier_ledger_entries rows marked PENDING. It works the same way as
   * pendingCustomerLedger, but on the supplier table.
   */
  public override suspend fun pendingSupplierLedger(): Int {
    val _sql: String = "SELECT COUNT(*) FROM supplier_ledger_entries WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts stock_transfers header rows marked PENDING.
   */
  public override suspend fun pendingStockTransfers(): Int {
    val _sql: String = "SELECT COUNT(*) FROM stock_transfers WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts stock_transfer_items rows marked PENDING.
   */
  public override suspend fun pendingStockTransferItems(): Int {
    val _sql: String = "SELECT COUNT(*) FROM stock_transfer_items WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts stock_transfer_events rows marked PENDING.
   */
  public override suspend fun pendingStockTransferEvents(): Int {
    val _sql: String = "SELECT COUNT(*) FROM stock_transfer_events WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Counts audit_logs rows still in the PENDING state. deleteAuditLogs below removes all rows of
   * this table, pending or not.
   */
  public override suspend fun pendingAuditLogs(): Int {
    val _sql: String = "SELECT COUNT(*) FROM audit_logs WHERE syncState='PENDING'"
    return performSuspending(__db, true, false, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          _result
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Removes every row of receipt_cloud_anchors, since the DELETE has no WHERE clause. The flags
   * false, true request a writable connection and wrap the statement in a transaction.
   */
  public override suspend fun deleteReceiptCloudAnchors() {
    val _sql: String = "DELETE FROM receipt_cloud_anchors"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          // step() executes the DELETE, and its Boolean result is ignored because a DELETE returns
          // no rows. An already empty table is left empty without error.
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Removes every row of receipt_security_records in its own write transaction.
   */
  public override suspend fun deleteReceiptSecurityRecords() {
    val _sql: String = "DELETE FROM receipt_security_records"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Empties audit_logs completely, including any rows that pendingAuditLogs would still report as
   * PENDING.
   */
  public override suspend fun deleteAuditLogs() {
    val _sql: String = "DELETE FROM audit_logs"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all stock_transfer_events rows.
   */
  public override suspend fun deleteStockTransferEvents() {
    val _sql: String = "DELETE FROM stock_transfer_events"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all stock_transfer_items rows. Its parent table is cleared separately by
   * deleteStockTransfers.
   */
  public override suspend fun deleteStockTransferItems() {
    val _sql: String = "DELETE FROM stock_transfer_items"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all stock_transfers rows. This does not touch the items or events tables, which have
   * their own delete methods.
   */
  public override suspend fun deleteStockTransfers() {
    val _sql: String = "DELETE FROM stock_transfers"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes every held_sale_items row. The held_sales header table is cleared separately by
   * deleteHeldSales.
   */
  public override suspend fun deleteHeldSaleItems() {
    val _sql: String = "DELETE FROM held_sale_items"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes every held_sales row.
   */
  public override suspend fun deleteHeldSales() {
    val _sql: String = "DELETE FROM held_sales"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes every sync_conflicts row.
   */
  public override suspend fun deleteSyncConflicts() {
    val _sql: String = "DELETE FROM sync_conflicts"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes every row of sync_record_versions.
   */
  public override suspend fun deleteSyncVersions() {
    val _sql: String = "DELETE FROM sync_record_versions"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes every row of sale_return_item_batch_allocations.
   */
  public override suspend fun deleteReturnAllocations() {
    val _sql: String = "DELETE FROM sale_return_item_batch_allocations"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes every row of sale_item_batch_allocations.
   */
  public override suspend fun deleteSaleAllocations() {
    val _sql: String = "DELETE FROM sale_item_batch_allocations"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all sale_payments rows, whatever their syncState, even though pendingSalePayments may
   * still report some of them as unsent.
   */
  public override suspend fun deleteSalePayments() {
    val _sql: String = "DELETE FROM sale_payments"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all sale_return_items rows.
   */
  public override suspend fun deleteReturnItems() {
    val _sql: String = "DELETE FROM sale_return_items"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all sale_returns rows.
   */
  public override suspend fun deleteReturns() {
    val _sql: String = "DELETE FROM sale_returns"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all supplier_ledger_entries rows.
   */
  public override suspend fun deleteSupplierLedger() {
    val _sql: String = "DELETE FROM supplier_ledger_entries"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all customer_ledger_entries rows.
   */
  public override suspend fun deleteCustomerLedger() {
    val _sql: String = "DELETE FROM customer_ledger_entries"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all purchase_items rows.
   */
  public override suspend fun deletePurchaseItems() {
    val _sql: String = "DELETE FROM purchase_items"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all purchases rows.
   */
  public override suspend fun deletePurchases() {
    val _sql: String = "DELETE FROM purchases"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all sale_items rows.
   */
  public override suspend fun deleteSaleItems() {
    val _sql: String = "DELETE FROM sale_items"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all sales rows. Each delete method commits on its own transaction, so a failure in a
   * later delete does not undo this one unless an outer transaction is active.
   */
  public override suspend fun deleteSales() {
    val _sql: String = "DELETE FROM sales"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all inventory_movements rows.
   */
  public override suspend fun deleteMovements() {
    val _sql: String = "DELETE FROM inventory_movements"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all stock_batches rows.
   */
  public override suspend fun deleteBatches() {
    val _sql: String = "DELETE FROM stock_batches"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all expenses rows.
   */
  public override suspend fun deleteExpenses() {
    val _sql: String = "DELETE FROM expenses"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all expense_categories rows.
   */
  public override suspend fun deleteExpenseCategories() {
    val _sql: String = "DELETE FROM expense_categories"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all user_permissions rows. This table has no matching pending count.
   */
  public override suspend fun deletePermissions() {
    val _sql: String = "DELETE FROM user_permissions"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all users rows.
   */
  public override suspend fun deleteUsers() {
    val _sql: String = "DELETE FROM users"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all customers rows.
   */
  public override suspend fun deleteCustomers() {
    val _sql: String = "DELETE FROM customers"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all suppliers rows.
   */
  public override suspend fun deleteSuppliers() {
    val _sql: String = "DELETE FROM suppliers"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all products rows.
   */
  public override suspend fun deleteProducts() {
    val _sql: String = "DELETE FROM products"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deletes all businesses rows, with no filter, on a writable connection inside its own
   * transaction.
   */
  public override suspend fun deleteBusinesses() {
    val _sql: String = "DELETE FROM businesses"
    performSuspending(__db, false, true, { connection ->
        val _stmt: SQLiteStatement = connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Declares the converter classes this DAO relies on. Both lists are empty, so no type converter
   * has to be registered for its columns or its return types.
   */
  public companion object {
    /**
     * Empty because every column read here is a plain Long from COUNT(*).
     */
    public val requiredColumnConverters: List<KClass<*>>
      get() = emptyList()

    /**
     * Empty because the methods return only Int or Unit.
     */
    public val requiredDaoReturnTypeConverters: List<KClass<*>>
      get() = emptyList()
  }
}
