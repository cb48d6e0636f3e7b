package com.evvetro.pos.data.local.database

import androidx.room3.RoomOpenDelegate
import androidx.room3.util.DBUtil
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection

@Suppress("UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Builds the callbacks Room invokes when the database is opened, migrated or rebuilt.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate() {
      // Drops every table by name. IF EXISTS means a table that was never created is skipped
      // instead of raising an error, so this also runs against a partial or older schema.
      public override suspend fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `businesses`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `branches`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `branch_context`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `user_branch_assignments`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `device_branch_access`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `users`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `products`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `inventory_movements`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sales`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_items`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customers`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer_ledger_entries`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_returns`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_return_items`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `expense_categories`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `expenses`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `suppliers`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `supplier_ledger_entries`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchases`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase_items`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `user_permissions`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sync_record_versions`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sync_conflicts`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `stock_batches`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_payments`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_item_batch_allocations`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sale_return_item_batch_allocations`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `refund_settlements`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer_store_credit_accounts`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer_store_credit_transactions`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `held_sales`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `held_sale_items`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `audit_logs`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `receipt_security_records`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `receipt_cloud_anchors`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `stock_transfers`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `stock_transfer_items`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `stock_transfer_events`")
      }

      public override suspend fun onCreate(connection: SQLiteConnection) {
      }

      public override suspend fun onOpen(connection: SQLiteConnection) {
        // SQLite leaves foreign key enforcement off by default, and the setting lasts only for one
        // connection. So it is switched on each time a connection opens, not once when the schema
        // is created.
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Removes the full-text-search content sync triggers before any migration steps run, so they
      // cannot fire against tables that are being altered.
      public override suspend fun onPreMigrate(connection: SQLiteConnection) {
        DBUtil.dropFtsSyncTriggers(connection)
      }

      public override suspend fun onPostMigrate(connection: SQLiteConnection) {
      }

    }
    return _openDelegate
  }
}
