/*
 * Implements AppDatabase on Room's SQLite driver API. It creates a schema of 38 tables for
 * businesses, branches, users, products, stock, sales, returns, customers, suppliers, expenses,
 * sync data, audit logs and receipts, and checks an existing database against that schema when it
 * opens. Room gets the callbacks from createOpenDelegate: createAllTables builds an empty
 * database, onOpen turns on foreign keys and starts change tracking, and onValidateSchema checks
 * the tables in turn through onValidateSchema2 and onValidateSchema3, stopping at the first
 * mismatch. The same table names recur in dropAllTables, the validators, createInvalidationTracker
 * and clearAllTables, so adding or renaming a table touches every one of them. DAO objects are
 * built lazily and all run against this one database instance.
 */
package com.evvetro.pos.data.local.database

import androidx.room3.InvalidationTracker
import androidx.room3.RoomOpenDelegate
import androidx.room3.RoomOpenDelegate.ValidationResult
import androidx.room3.migration.AutoMigrationSpec
import androidx.room3.migration.Migration
import androidx.room3.util.TableInfo
import androidx.room3.util.dropFtsSyncTriggers
import androidx.room3.util.performClear
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.evvetro.pos.data.local.dao.AuditDao
import com.evvetro.pos.data.local.dao.AuditDao_Impl
import com.evvetro.pos.data.local.dao.BatchDao
import com.evvetro.pos.data.local.dao.BatchDao_Impl
import com.evvetro.pos.data.local.dao.BranchAccessDao
import com.evvetro.pos.data.local.dao.BranchAccessDao_Impl
import com.evvetro.pos.data.local.dao.BranchDao
import com.evvetro.pos.data.local.dao.BranchDao_Impl
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.BusinessDao_Impl
import com.evvetro.pos.data.local.dao.CloudSyncDao
import com.evvetro.pos.data.local.dao.CloudSyncDao_Impl
import com.evvetro.pos.data.local.dao.CustomerDao
import com.evvetro.pos.data.local.dao.CustomerDao_Impl
import com.evvetro.pos.data.local.dao.ExpenseDao
import com.evvetro.pos.data.local.dao.ExpenseDao_Impl
import com.evvetro.pos.data.local.dao.HeldSaleDao
import com.evvetro.pos.data.local.dao.HeldSaleDao_Impl
import com.evvetro.pos.data.local.dao.InventoryMovementDao
import com.evvetro.pos.data.local.dao.InventoryMovementDao_Impl
import com.evvetro.pos.data.local.dao.InventoryWriteDao
import com.evvetro.pos.data.local.dao.InventoryWriteDao_Impl
import com.evvetro.pos.data.local.dao.ProductDao
import com.evvetro.pos.data.local.dao.ProductDao_Impl
import com.evvetro.pos.data.local.dao.PurchaseWriteDao
import com.evvetro.pos.data.local.dao.PurchaseWriteDao_Impl
import com.evvetro.pos.data.local.dao.ReceiptSecurityDao
import com.evvetro.pos.data.local.dao.ReceiptSecurityDao_Impl
import com.evvetro.pos.data.local.dao.SaleDao
import com.evvetro.pos.data.local.dao.SaleDao_Impl
import com.evvetro.pos.data.local.dao.SaleReturnDao
import com.evvetro.pos.data.local.dao.SaleReturnDao_Impl
import com.evvetro.pos.data.local.dao.SalesWriteDao
import com.evvetro.pos.data.local.dao.SalesWriteDao_Impl
import com.evvetro.pos.data.local.dao.SetupDao
import com.evvetro.pos.data.local.dao.SetupDao_Impl
import com.evvetro.pos.data.local.dao.StockTransferDao
import com.evvetro.pos.data.local.dao.StockTransferDao_Impl
import com.evvetro.pos.data.local.dao.SupplierDao
import com.evvetro.pos.data.local.dao.SupplierDao_Impl
import com.evvetro.pos.data.local.dao.TenantResetDao
import com.evvetro.pos.data.local.dao.TenantResetDao_Impl
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.dao.UserDao_Impl
import kotlin.reflect.KClass

/**
 * The suppression covers unchecked casts and the underscore-prefixed local names used throughout.
 * It silences compiler warnings only and has no effect at run time.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Every DAO field uses Kotlin's lazy, whose default mode is synchronized. The first call to the
   * matching accessor constructs the object, and every later call, from any thread, returns that
   * same instance. Passing this ties the DAO to this database, so its statements run on the
   * connections this class manages. No DAO object exists until its accessor is first called, so
   * only the DAOs in use are ever built.
   */
  private val _auditDao: Lazy<AuditDao> = lazy {
    AuditDao_Impl(this)
  }

  private val _branchAccessDao: Lazy<BranchAccessDao> = lazy {
    BranchAccessDao_Impl(this)
  }

  private val _heldSaleDao: Lazy<HeldSaleDao> = lazy {
    HeldSaleDao_Impl(this)
  }

  private val _inventoryMovementDao: Lazy<InventoryMovementDao> = lazy {
    InventoryMovementDao_Impl(this)
  }

  private val _receiptSecurityDao: Lazy<ReceiptSecurityDao> = lazy {
    ReceiptSecurityDao_Impl(this)
  }

  private val _tenantResetDao: Lazy<TenantResetDao> = lazy {
    TenantResetDao_Impl(this)
  }

  /**
   * This field and the fifteen after it, BusinessDao through ExpenseDao, have no entry in the two
   * converter maps near the end of the class. The six fields above do have entries. Their lazy
   * construction works the same way.
   */
  private val _businessDao: Lazy<BusinessDao> = lazy {
    BusinessDao_Impl(this)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _branchDao: Lazy<BranchDao> = lazy {
    BranchDao_Impl(this)
  }

  private val _productDao: Lazy<ProductDao> = lazy {
    ProductDao_Impl(this)
  }

  private val _batchDao: Lazy<BatchDao> = lazy {
    BatchDao_Impl(this)
  }

  private val _customerDao: Lazy<CustomerDao> = lazy {
    CustomerDao_Impl(this)
  }

  private val _supplierDao: Lazy<SupplierDao> = lazy {
    SupplierDao_Impl(this)
  }

  private val _saleDao: Lazy<SaleDao> = lazy {
    SaleDao_Impl(this)
  }

  private val _saleReturnDao: Lazy<SaleReturnDao> = lazy {
    SaleReturnDao_Impl(this)
  }

  private val _salesWriteDao: Lazy<SalesWriteDao> = lazy {
    SalesWriteDao_Impl(this)
  }

  private val _inventoryWriteDao: Lazy<InventoryWriteDao> = lazy {
    InventoryWriteDao_Impl(this)
  }

  private val _purchaseWriteDao: Lazy<PurchaseWriteDao> = lazy {
    PurchaseWriteDao_Impl(this)
  }

  private val _cloudSyncDao: Lazy<CloudSyncDao> = lazy {
    CloudSyncDao_Impl(this)
  }

  private val _setupDao: Lazy<SetupDao> = lazy {
    SetupDao_Impl(this)
  }

  private val _stockTransferDao: Lazy<StockTransferDao> = lazy {
    StockTransferDao_Impl(this)
  }

  private val _expenseDao: Lazy<ExpenseDao> = lazy {
    ExpenseDao_Impl(this)
  }

  /**
   * Builds the callbacks Room invokes when the database is opened, migrated or rebuilt. Each call
   * builds a new delegate object; the delegate is not cached in this class.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is schema version 27, and the two strings are identity hashes for this
    // exact layout. Room compares them with what is stored in the database when it opens, so they
    // belong with every table, column, key and index checked below and must not be edited apart
    // from them.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(27,
        "db7bfbc87206d64fef7d01c44c652af7", "bd49f6e5d5e9f92a673086ea1abfb49f") {
    // Builds the whole schema on a database with no tables, one CREATE TABLE per entity followed
    // by that table's indexes. Every statement uses IF NOT EXISTS, so running it over a table that
    // already exists leaves that table and its rows untouched instead of raising an error. The
    // statements do not follow foreign key order. SQLite only looks for a parent table when rows
    // are written, so user_branch_assignments can reference users before the users table is
    // created a few lines later.
    override suspend fun createAllTables(connection: SQLiteConnection) {
        // businesses is the parent that most tables point to through a businessId column with ON
        // DELETE CASCADE. Its id is TEXT, so keys are strings supplied by the caller rather than
        // numbers assigned by SQLite. The same holds for every table except the two receipt
        // tables, whose keys are INTEGER. SQLite has no boolean type, so flags such as isActive
        // are INTEGER columns, and createdAt and updatedAt are INTEGER timestamps.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `businesses` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `email` TEXT, `address` TEXT, `currencyCode` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Once foreign keys are on, deleting a businesses row removes its branches, and that
        // cascade carries on into user_branch_assignments and device_branch_access. The
        // three-column index serves queries that filter on businessId, optionally on status as
        // well, and can return rows already ordered by name. A query that filters on status or
        // name alone cannot use it, because businessId is the leftmost column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `branches` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_branches_businessId_status_name` ON `branches` (`businessId`, `status`, `name`)")
        // The primary key is businessId alone, so a business has at most one branch_context row. A
        // second insert for the same business conflicts unless it replaces the first row. The
        // table has no foreign key, so this row is not removed when its business is deleted. An
        // insert that omits viewScope stores 'branch'. activeBranchId is required, while
        // viewBranchId may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `branch_context` (`businessId` TEXT NOT NULL, `activeBranchId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `viewScope` TEXT NOT NULL DEFAULT 'branch', `viewBranchId` TEXT, PRIMARY KEY(`businessId`))")
        // The composite key (userId, branchId) allows each user-branch pair only once. Assigning
        // user U to branch B a second time collides with the existing row, while U can still hold
        // any number of other branches. Rows cascade away when either the user or the branch is
        // deleted. The branchId index lets such a cascade find child rows without a full table
        // scan.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_branch_assignments` (`userId` TEXT NOT NULL, `branchId` TEXT NOT NULL, `assignedByUserId` TEXT, `assignedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `branchId`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`branchId`) REFERENCES `branches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_branch_assignments_userId` ON `user_branch_assignments` (`userId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_branch_assignments_branchId` ON `user_branch_assignments` (`branchId`)")
        // The key (deviceId, branchId) gives one row per device and branch. Only branchId has a
        // foreign key, which cascades from branches. businessId is stored and indexed but is not
        // tied to businesses, so deleting a business reaches these rows only through its branches.
        // The index leads with businessId, so "branches for this device in this business" is
        // answered from the index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `device_branch_access` (`deviceId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `branchId` TEXT NOT NULL, `isPrimary` INTEGER NOT NULL, `assignedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `branchId`), FOREIGN KEY(`branchId`) REFERENCES `branches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_device_branch_access_businessId_deviceId_branchId` ON `device_branch_access` (`businessId`, `deviceId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_device_branch_access_branchId` ON `device_branch_access` (`branchId`)")
        // The unique index on (businessId, username) lets two businesses each have a user named
        // "admin" but stops one business from having two. Nullable columns such as pinHash,
        // lastLoginAt, lockedUntil and the cloud verifier salt and hash may be absent.
        // failedLoginAttempts, cloudPasswordVersion and cloudVerifierIterations are NOT NULL with
        // no default, so every insert must supply them. Users cascade from businesses and are the
        // parent of user_branch_assignments and user_permissions.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `username` TEXT NOT NULL, `displayName` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `pinHash` TEXT, `role` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `lastLoginAt` INTEGER, `failedLoginAttempts` INTEGER NOT NULL, `lastFailedLoginAt` INTEGER, `lockedUntil` INTEGER, `credentialState` TEXT NOT NULL, `cloudRecordId` TEXT, `cloudCredentialAuthority` TEXT NOT NULL, `cloudPasswordVersion` INTEGER NOT NULL, `cloudMustChangePassword` INTEGER NOT NULL, `cloudVerifierSaltHex` TEXT, `cloudVerifierHashHex` TEXT, `cloudVerifierIterations` INTEGER NOT NULL, `cloudVerifierExpiresAt` INTEGER, `cloudVerifiedAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_users_businessId` ON `users` (`businessId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_businessId_username` ON `users` (`businessId`, `username`)")
        // sku is unique per business. barcode is unique per business as well, but SQLite treats
        // NULLs as distinct in a UNIQUE index, so any number of products may have no barcode while
        // two equal non-null barcodes in one business conflict. An insert that omits the pack and
        // box columns gets packQuantity 1.0, boxQuantity 1.0, packsPerBox 0.0, prices 0,
        // defaultSaleUnit 'piece' and unitPricingConfigJson '{}'. Quantities and thresholds are
        // REAL, and prices are INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `sku` TEXT NOT NULL, `barcode` TEXT, `name` TEXT NOT NULL, `categoryName` TEXT, `unitName` TEXT NOT NULL, `costPriceMinor` INTEGER NOT NULL, `retailPriceMinor` INTEGER NOT NULL, `wholesalePriceMinor` INTEGER, `wholesaleEnabled` INTEGER NOT NULL, `lowStockThreshold` REAL NOT NULL, `lowStockUsesDefault` INTEGER NOT NULL DEFAULT 0, `trackStock` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `expiryAt` INTEGER, `packQuantity` REAL NOT NULL DEFAULT 1.0, `packPriceMinor` INTEGER NOT NULL DEFAULT 0, `boxQuantity` REAL NOT NULL DEFAULT 1.0, `boxPriceMinor` INTEGER NOT NULL DEFAULT 0, `defaultSaleUnit` TEXT NOT NULL DEFAULT 'piece', `packWholesalePriceMinor` INTEGER NOT NULL DEFAULT 0, `boxWholesalePriceMinor` INTEGER NOT NULL DEFAULT 0, `packsPerBox` REAL NOT NULL DEFAULT 0.0, `unitPricingConfigJson` TEXT NOT NULL DEFAULT '{}', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_businessId` ON `products` (`businessId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_products_businessId_sku` ON `products` (`businessId`, `sku`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_products_businessId_barcode` ON `products` (`businessId`, `barcode`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_businessId_name` ON `products` (`businessId`, `name`)")
        // Movements cascade from both businesses and products, so deleting a product removes its
        // movement history. quantityDelta is REAL, so a fractional quantity such as 0.25 is stored
        // as given. stockBatchId has no foreign key. Of the indexes, (businessId, productId,
        // occurredAt) returns one product's movements in time order, and (referenceType,
        // referenceId) finds every movement tied to one referenced record.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `inventory_movements` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `movementType` TEXT NOT NULL, `quantityDelta` REAL NOT NULL, `unitCostMinor` INTEGER, `referenceType` TEXT, `referenceId` TEXT, `note` TEXT, `createdByUserId` TEXT, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `stockBatchId` TEXT, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_movements_businessId` ON `inventory_movements` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_movements_businessId_branchId` ON `inventory_movements` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_movements_productId` ON `inventory_movements` (`productId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_movements_businessId_productId_occurredAt` ON `inventory_movements` (`businessId`, `productId`, `occurredAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_movements_referenceType_referenceId` ON `inventory_movements` (`referenceType`, `referenceId`)")
        // saleNumber is unique per business, so two businesses can both use the same sale number
        // but one business cannot reuse it. Money columns ending in Minor are INTEGER, which keeps
        // amounts as whole numbers. taxMinor, totalCostMinor and grossProfitMinor default to 0
        // when an insert omits them. cashierUserId and customerId are plain columns with no
        // foreign key, so deleting a user or customer leaves past sales in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sales` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `saleNumber` TEXT NOT NULL, `cashierUserId` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL, `discountMinor` INTEGER NOT NULL, `totalMinor` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `amountPaidMinor` INTEGER NOT NULL, `changeDueMinor` INTEGER NOT NULL, `status` TEXT NOT NULL, `note` TEXT, `completedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `customerId` TEXT, `taxMinor` INTEGER NOT NULL DEFAULT 0, `totalCostMinor` INTEGER NOT NULL DEFAULT 0, `grossProfitMinor` INTEGER NOT NULL DEFAULT 0, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_businessId` ON `sales` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_businessId_branchId` ON `sales` (`businessId`, `branchId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_businessId_saleNumber` ON `sales` (`businessId`, `saleNumber`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_businessId_completedAt` ON `sales` (`businessId`, `completedAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_cashierUserId` ON `sales` (`cashierUserId`)")
        // Lines cascade from sales: deleting a sale removes its items, and from there any
        // sale_return_items and sale_item_batch_allocations that point at them. productId has no
        // foreign key, and the line carries its own productName, sku and unitName, so it can still
        // be read after the product row is gone. An insert that omits them gets saleUnit 'piece',
        // unitMultiplier 1.0 and priceTier 'retail'.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sale_items` (`id` TEXT NOT NULL, `saleId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `sku` TEXT NOT NULL, `unitName` TEXT NOT NULL, `quantity` REAL NOT NULL, `unitPriceMinor` INTEGER NOT NULL, `unitCostMinor` INTEGER NOT NULL, `lineSubtotalMinor` INTEGER NOT NULL, `discountMinor` INTEGER NOT NULL, `lineTotalMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `lineTaxMinor` INTEGER NOT NULL DEFAULT 0, `lineProfitMinor` INTEGER NOT NULL DEFAULT 0, `saleUnit` TEXT NOT NULL DEFAULT 'piece', `unitMultiplier` REAL NOT NULL DEFAULT 1.0, `priceTier` TEXT NOT NULL DEFAULT 'retail', PRIMARY KEY(`id`), FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_items_saleId` ON `sale_items` (`saleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_items_businessId` ON `sale_items` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_items_productId` ON `sale_items` (`productId`)")
        // Customers cascade from businesses and are the parent of customer_ledger_entries and both
        // store credit tables. creditLimitMinor is NOT NULL with no default, so every insert must
        // give it. Rows inserted without branchId get an empty text value, which keeps the NOT
        // NULL rule satisfied. The (businessId, name) and (businessId, phone) indexes serve
        // per-business lookups by name or phone.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `email` TEXT, `address` TEXT, `note` TEXT, `creditLimitMinor` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customers_businessId` ON `customers` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customers_businessId_branchId` ON `customers` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customers_businessId_name` ON `customers` (`businessId`, `name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customers_businessId_phone` ON `customers` (`businessId`, `phone`)")
        // Entries cascade from both businesses and customers. saleId and referenceId are plain
        // text columns with no foreign key, so removing a sale does not remove ledger entries that
        // mention it. balanceAfterMinor, saleTotalMinor, initialPaymentMinor and
        // openingCreditBalanceMinor default to 0. The (customerId, occurredAt) index returns one
        // customer's entries in time order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customer_ledger_entries` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `customerId` TEXT NOT NULL, `entryType` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentMethod` TEXT, `referenceType` TEXT, `referenceId` TEXT, `note` TEXT, `createdByUserId` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `saleId` TEXT, `referenceNumber` TEXT, `balanceAfterMinor` INTEGER NOT NULL DEFAULT 0, `saleTotalMinor` INTEGER NOT NULL DEFAULT 0, `initialPaymentMinor` INTEGER NOT NULL DEFAULT 0, `openingCreditBalanceMinor` INTEGER NOT NULL DEFAULT 0, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_businessId` ON `customer_ledger_entries` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_businessId_branchId` ON `customer_ledger_entries` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_customerId` ON `customer_ledger_entries` (`customerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_customerId_occurredAt` ON `customer_ledger_entries` (`customerId`, `occurredAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_referenceId` ON `customer_ledger_entries` (`referenceId`)")
        // A return cascades from its sale, so deleting a sale removes its returns and, through
        // returnId, their items and refund settlements. returnNumber is unique per business,
        // following the same rule as saleNumber. financialStatus defaults to 'COMPLETED', and the
        // split amounts creditReversalMinor, settledRefundMinor and storeCreditMinor default to 0.
        // approvedByUserId and refundReference may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sale_returns` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `saleId` TEXT NOT NULL, `returnNumber` TEXT NOT NULL, `returnType` TEXT NOT NULL, `refundMethod` TEXT NOT NULL, `refundAmountMinor` INTEGER NOT NULL, `reason` TEXT NOT NULL, `createdByUserId` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL DEFAULT 0, `discountMinor` INTEGER NOT NULL DEFAULT 0, `taxMinor` INTEGER NOT NULL DEFAULT 0, `financialStatus` TEXT NOT NULL DEFAULT 'COMPLETED', `approvedByUserId` TEXT, `refundReference` TEXT, `creditReversalMinor` INTEGER NOT NULL DEFAULT 0, `settledRefundMinor` INTEGER NOT NULL DEFAULT 0, `storeCreditMinor` INTEGER NOT NULL DEFAULT 0, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_returns_businessId` ON `sale_returns` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_returns_businessId_branchId` ON `sale_returns` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_returns_saleId` ON `sale_returns` (`saleId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sale_returns_businessId_returnNumber` ON `sale_returns` (`businessId`, `returnNumber`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_returns_occurredAt` ON `sale_returns` (`occurredAt`)")
        // Each item has three cascading parents: its return, its sale and the sale line it
        // returns. Deleting a sale reaches these rows both directly through saleId and through
        // sale_returns, and either path removes them. An insert that omits them gets returnToStock
        // 1, disposition 'SELLABLE', saleUnit 'piece', unitMultiplier 1.0 and priceTier 'retail'.
        // productId is indexed but has no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sale_return_items` (`id` TEXT NOT NULL, `returnId` TEXT NOT NULL, `saleId` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `unitName` TEXT NOT NULL, `quantity` REAL NOT NULL, `unitPriceMinor` INTEGER NOT NULL, `refundMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL DEFAULT 0, `discountMinor` INTEGER NOT NULL DEFAULT 0, `taxMinor` INTEGER NOT NULL DEFAULT 0, `costMinor` INTEGER NOT NULL DEFAULT 0, `returnToStock` INTEGER NOT NULL DEFAULT 1, `disposition` TEXT NOT NULL DEFAULT 'SELLABLE', `saleUnit` TEXT NOT NULL DEFAULT 'piece', `unitMultiplier` REAL NOT NULL DEFAULT 1.0, `priceTier` TEXT NOT NULL DEFAULT 'retail', PRIMARY KEY(`id`), FOREIGN KEY(`returnId`) REFERENCES `sale_returns`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saleItemId`) REFERENCES `sale_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_items_returnId` ON `sale_return_items` (`returnId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_items_saleId` ON `sale_return_items` (`saleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_items_saleItemId` ON `sale_return_items` (`saleItemId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_items_productId` ON `sale_return_items` (`productId`)")
        // Category names are unique per business. SQLite's default BINARY collation compares text
        // exactly, so "Rent" and "rent" count as different names and can both exist. Categories
        // cascade from businesses.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expense_categories` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expense_categories_businessId` ON `expense_categories` (`businessId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_expense_categories_businessId_name` ON `expense_categories` (`businessId`, `name`)")
        // categoryId is indexed but has no foreign key to expense_categories, and each expense
        // stores categoryName as its own copy. status defaults to 'ACTIVE'. The reversal columns
        // (reversalOfExpenseId, reversedByUserId, reversedAt, reversalReason) are all nullable.
        // The (businessId, spentAt) index returns a business's expenses in spending-date order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `description` TEXT, `reference` TEXT, `note` TEXT, `spentAt` INTEGER NOT NULL, `createdByUserId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `status` TEXT NOT NULL DEFAULT 'ACTIVE', `reversalOfExpenseId` TEXT, `reversedByUserId` TEXT, `reversedAt` INTEGER, `reversalReason` TEXT, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_businessId` ON `expenses` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_businessId_branchId` ON `expenses` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_categoryId` ON `expenses` (`categoryId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_businessId_spentAt` ON `expenses` (`businessId`, `spentAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_createdByUserId` ON `expenses` (`createdByUserId`)")
        // Suppliers cascade from businesses and are the parent of supplier_ledger_entries
        // (cascading) and purchases (restricting). Contact fields other than name may be NULL. The
        // name and phone indexes lead with businessId, as do the customer indexes.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `suppliers` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `email` TEXT, `address` TEXT, `contactPerson` TEXT, `note` TEXT, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_suppliers_businessId` ON `suppliers` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_suppliers_businessId_branchId` ON `suppliers` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_suppliers_businessId_name` ON `suppliers` (`businessId`, `name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_suppliers_businessId_phone` ON `suppliers` (`businessId`, `phone`)")
        // Entries cascade from both businesses and suppliers. Unlike customer_ledger_entries,
        // balanceAfterMinor here is NOT NULL with no default, so an insert that omits it fails.
        // purchaseId and referenceId have no foreign key. The (supplierId, occurredAt) index
        // returns one supplier's entries in time order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `supplier_ledger_entries` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `entryType` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentMethod` TEXT, `referenceType` TEXT, `referenceId` TEXT, `note` TEXT, `createdByUserId` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `purchaseId` TEXT, `referenceNumber` TEXT, `balanceAfterMinor` INTEGER NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_businessId` ON `supplier_ledger_entries` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_businessId_branchId` ON `supplier_ledger_entries` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_supplierId` ON `supplier_ledger_entries` (`supplierId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_supplierId_occurredAt` ON `supplier_ledger_entries` (`supplierId`, `occurredAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_referenceId` ON `supplier_ledger_entries` (`referenceId`)")
        // supplierId uses ON DELETE RESTRICT. While foreign keys are on, SQLite refuses to delete
        // a supplier that any purchase still names, even though that supplier's ledger entries
        // would cascade. purchaseNumber is unique per business. supplierName is stored on the
        // purchase itself. The (businessId, receivedAt) index returns purchases by receipt date.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `supplierName` TEXT NOT NULL, `purchaseNumber` TEXT NOT NULL, `invoiceNumber` TEXT, `totalMinor` INTEGER NOT NULL, `amountPaidMinor` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `note` TEXT, `receivedAt` INTEGER NOT NULL, `createdByUserId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_businessId` ON `purchases` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_businessId_branchId` ON `purchases` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_supplierId` ON `purchases` (`supplierId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_purchases_businessId_purchaseNumber` ON `purchases` (`businessId`, `purchaseNumber`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_businessId_receivedAt` ON `purchases` (`businessId`, `receivedAt`)")
        // Items cascade from purchases. receivedUnit defaults to 'piece' and unitMultiplier to
        // 1.0. purchaseQuantity, purchaseUnitCostMinor and stockBatchId may be NULL. quantity and
        // unitCostMinor are required. productId is indexed but has no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `purchase_items` (`id` TEXT NOT NULL, `purchaseId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `unitName` TEXT NOT NULL, `quantity` REAL NOT NULL, `unitCostMinor` INTEGER NOT NULL, `lineTotalMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `receivedUnit` TEXT NOT NULL DEFAULT 'piece', `unitMultiplier` REAL NOT NULL DEFAULT 1.0, `purchaseQuantity` REAL, `purchaseUnitCostMinor` INTEGER, `stockBatchId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`purchaseId`) REFERENCES `purchases`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchase_items_purchaseId` ON `purchase_items` (`purchaseId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchase_items_businessId` ON `purchase_items` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_purchase_items_productId` ON `purchase_items` (`productId`)")
        // The key (userId, permissionKey) allows one row per permission per user. Writing the same
        // key twice for a user conflicts unless the row is replaced. allowed is an INTEGER. Rows
        // cascade from users, so deleting a business removes its users and, through them, their
        // permissions.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_permissions` (`userId` TEXT NOT NULL, `permissionKey` TEXT NOT NULL, `allowed` INTEGER NOT NULL, PRIMARY KEY(`userId`, `permissionKey`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_permissions_userId` ON `user_permissions` (`userId`)")
        // The key (entityType, recordId) keeps one version row per record of each type. The table
        // has no businessId and no foreign key, so no delete elsewhere removes these rows. Only
        // clearAllTables or an explicit delete clears them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_record_versions` (`entityType` TEXT NOT NULL, `recordId` TEXT NOT NULL, `remoteRevision` INTEGER NOT NULL, `payloadHash` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `recordId`))")
        // Conflicts have no foreign key and survive the deletion of anything they describe. Both
        // payloads are required TEXT. resolvedAt stays NULL until it is set. The (businessId,
        // status, createdAt) index returns a business's conflicts of one status in creation order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_conflicts` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `entityType` TEXT NOT NULL, `recordId` TEXT NOT NULL, `reason` TEXT NOT NULL, `localPayloadJson` TEXT NOT NULL, `remotePayloadJson` TEXT NOT NULL, `remoteRevision` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_conflicts_businessId_status_createdAt` ON `sync_conflicts` (`businessId`, `status`, `createdAt`)")
        // productId uses ON DELETE RESTRICT, so a product that still has any batch cannot be
        // deleted while foreign keys are on. This also stops a business delete whose cascade
        // reaches such a product. The table has no foreign key to businesses. In the last index,
        // rows for one business, product and status sort by expiryAt, and SQLite places NULL
        // expiry values first in ascending order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_batches` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `sourceType` TEXT NOT NULL, `sourceId` TEXT, `lotNumber` TEXT, `manufacturedAt` INTEGER, `expiryAt` INTEGER, `unitCostMinor` INTEGER NOT NULL, `originalQuantity` REAL NOT NULL, `remainingQuantity` REAL NOT NULL, `receivedAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_batches_businessId` ON `stock_batches` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_batches_businessId_branchId` ON `stock_batches` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_batches_productId` ON `stock_batches` (`productId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_batches_businessId_productId_status_expiryAt` ON `stock_batches` (`businessId`, `productId`, `status`, `expiryAt`)")
        // Payments cascade from sales. There is no unique index on saleId, so one sale can have
        // several payment rows, for example a cash part and a card part. referenceNumber may be
        // NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sale_payments` (`id` TEXT NOT NULL, `saleId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `paymentMethod` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `referenceNumber` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_payments_saleId` ON `sale_payments` (`saleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_payments_businessId` ON `sale_payments` (`businessId`)")
        // Each row ties a sale line to a stock batch with a REAL quantity. Deleting the sale line
        // removes the allocation. A batch that still has allocations cannot be deleted, because
        // stockBatchId uses ON DELETE RESTRICT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sale_item_batch_allocations` (`id` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `stockBatchId` TEXT NOT NULL, `quantity` REAL NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`saleItemId`) REFERENCES `sale_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`stockBatchId`) REFERENCES `stock_batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_item_batch_allocations_saleItemId` ON `sale_item_batch_allocations` (`saleItemId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_item_batch_allocations_stockBatchId` ON `sale_item_batch_allocations` (`stockBatchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_item_batch_allocations_businessId` ON `sale_item_batch_allocations` (`businessId`)")
        // This has the same shape as sale_item_batch_allocations but hangs off sale_return_items.
        // It cascades from the return item and restricts deletion of any batch it names.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sale_return_item_batch_allocations` (`id` TEXT NOT NULL, `saleReturnItemId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `stockBatchId` TEXT NOT NULL, `quantity` REAL NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`saleReturnItemId`) REFERENCES `sale_return_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`stockBatchId`) REFERENCES `stock_batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_item_batch_allocations_saleReturnItemId` ON `sale_return_item_batch_allocations` (`saleReturnItemId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_item_batch_allocations_stockBatchId` ON `sale_return_item_batch_allocations` (`stockBatchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_return_item_batch_allocations_businessId` ON `sale_return_item_batch_allocations` (`businessId`)")
        // Settlements cascade from sale_returns, so they go when their return or its sale is
        // deleted. paymentMethod and referenceNumber are nullable, and settlementType is required.
        // Nothing limits the number of settlements per return.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `refund_settlements` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `returnId` TEXT NOT NULL, `settlementType` TEXT NOT NULL, `paymentMethod` TEXT, `amountMinor` INTEGER NOT NULL, `referenceNumber` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`returnId`) REFERENCES `sale_returns`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_refund_settlements_businessId` ON `refund_settlements` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_refund_settlements_businessId_branchId` ON `refund_settlements` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_refund_settlements_returnId` ON `refund_settlements` (`returnId`)")
        // The primary key is customerId, so each customer has at most one account row holding
        // currentBalanceMinor. The account cascades from both its customer and its business.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customer_store_credit_accounts` (`customerId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `currentBalanceMinor` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`customerId`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_accounts_businessId` ON `customer_store_credit_accounts` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_accounts_businessId_branchId` ON `customer_store_credit_accounts` (`businessId`, `branchId`)")
        // Transactions cascade from businesses and customers. returnId and saleId are nullable and
        // have no foreign key. amountDeltaMinor and balanceAfterMinor are both required, and the
        // (customerId, createdAt) index returns a customer's history in creation order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customer_store_credit_transactions` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `customerId` TEXT NOT NULL, `returnId` TEXT, `saleId` TEXT, `transactionType` TEXT NOT NULL, `amountDeltaMinor` INTEGER NOT NULL, `balanceAfterMinor` INTEGER NOT NULL, `referenceNumber` TEXT, `note` TEXT, `createdByUserId` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_businessId` ON `customer_store_credit_transactions` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_businessId_branchId` ON `customer_store_credit_transactions` (`businessId`, `branchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_customerId_createdAt` ON `customer_store_credit_transactions` (`customerId`, `createdAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_returnId` ON `customer_store_credit_transactions` (`returnId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_saleId` ON `customer_store_credit_transactions` (`saleId`)")
        // holdNumber is unique per business. The expiresAt index lets a query find held sales past
        // a cutoff time without scanning the table. discountValueText is stored as TEXT, and
        // taxMinor defaults to 0. The (businessId, cashierUserId, status) index serves a cashier's
        // held sales of one status.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `held_sales` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `holdNumber` TEXT NOT NULL, `cashierUserId` TEXT NOT NULL, `customerId` TEXT, `paymentMethod` TEXT NOT NULL, `discountMode` TEXT NOT NULL, `discountValueText` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL, `discountMinor` INTEGER NOT NULL, `taxMinor` INTEGER NOT NULL DEFAULT 0, `totalMinor` INTEGER NOT NULL, `note` TEXT, `status` TEXT NOT NULL, `heldAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `resumedAt` INTEGER, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sales_businessId` ON `held_sales` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sales_businessId_branchId` ON `held_sales` (`businessId`, `branchId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_held_sales_businessId_holdNumber` ON `held_sales` (`businessId`, `holdNumber`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sales_businessId_cashierUserId_status` ON `held_sales` (`businessId`, `cashierUserId`, `status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sales_expiresAt` ON `held_sales` (`expiresAt`)")
        // Items cascade from held_sales. Unlike sale_items, saleUnit, priceTier and unitMultiplier
        // have no defaults here, so every insert must supply all three. The table has no syncState
        // column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `held_sale_items` (`id` TEXT NOT NULL, `heldSaleId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `sku` TEXT NOT NULL, `quantity` REAL NOT NULL, `saleUnit` TEXT NOT NULL, `priceTier` TEXT NOT NULL, `unitMultiplier` REAL NOT NULL, `unitTotalPriceMinor` INTEGER NOT NULL, `lineTotalMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`heldSaleId`) REFERENCES `held_sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sale_items_heldSaleId` ON `held_sale_items` (`heldSaleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sale_items_businessId` ON `held_sale_items` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_held_sale_items_productId` ON `held_sale_items` (`productId`)")
        // Audit logs have no foreign key, so they remain after the business or user they name is
        // deleted. Omitted columns default to metadataJson '{}', originPlatform 'android' and
        // syncState 'PENDING'. The four indexes all lead with businessId, pairing it with
        // createdAt, eventType, entityType or actorUsername.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit_logs` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `actorUserId` TEXT, `actorUsername` TEXT, `eventType` TEXT NOT NULL, `eventMessage` TEXT NOT NULL, `actionCode` TEXT, `entityType` TEXT, `entityId` TEXT, `metadataJson` TEXT NOT NULL DEFAULT '{}', `deviceId` TEXT, `deviceName` TEXT, `originPlatform` TEXT NOT NULL DEFAULT 'android', `syncState` TEXT NOT NULL DEFAULT 'PENDING', `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_createdAt` ON `audit_logs` (`businessId`, `createdAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_eventType` ON `audit_logs` (`businessId`, `eventType`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_entityType` ON `audit_logs` (`businessId`, `entityType`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_actorUsername` ON `audit_logs` (`businessId`, `actorUsername`)")
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it, never reuses a value even
        // after rows are deleted, and keeps the counter in sqlite_sequence. Three unique indexes
        // each allow a value once per business: receiptNumber, the (receiptType, entityRef) pair
        // and chainHash. Storing a second record for the same receiptType and entityRef fails.
        // sealedAt is TEXT, unlike the INTEGER timestamps elsewhere.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `receipt_security_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `businessId` TEXT NOT NULL, `receiptType` TEXT NOT NULL, `entityRef` TEXT NOT NULL, `receiptNumber` TEXT NOT NULL, `payloadVersion` INTEGER NOT NULL, `payloadHash` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `signatureB64` TEXT NOT NULL, `publicKeyB64` TEXT NOT NULL, `keyId` TEXT NOT NULL, `previousChainHash` TEXT NOT NULL, `chainHash` TEXT NOT NULL, `sealOrigin` TEXT NOT NULL, `sealedAt` TEXT NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_security_records_businessId_receiptNumber` ON `receipt_security_records` (`businessId`, `receiptNumber`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_security_records_businessId_receiptType_entityRef` ON `receipt_security_records` (`businessId`, `receiptType`, `entityRef`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_security_records_businessId_chainHash` ON `receipt_security_records` (`businessId`, `chainHash`)")
        // The primary key is also the foreign key to receipt_security_records, so a record has at
        // most one anchor, and the anchor is removed with it. chainHash is unique across the whole
        // table, not per business. Every column is NOT NULL, including lastError and anchoredAt,
        // so a row must carry some text value in each.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `receipt_cloud_anchors` (`receiptSecurityRecordId` INTEGER NOT NULL, `keyId` TEXT NOT NULL, `chainHash` TEXT NOT NULL, `cloudAnchorId` TEXT NOT NULL, `anchoredAt` TEXT NOT NULL, `lastAttemptAt` TEXT NOT NULL, `lastError` TEXT NOT NULL, PRIMARY KEY(`receiptSecurityRecordId`), FOREIGN KEY(`receiptSecurityRecordId`) REFERENCES `receipt_security_records`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_cloud_anchors_chainHash` ON `receipt_cloud_anchors` (`chainHash`)")
        // Transfers have no foreign keys. sourceBranchId, destinationBranchId and the user columns
        // are not tied to other tables, and deleting a branch or business leaves transfers in
        // place. transferNumber is unique per business. dispatchedAt is required, while receivedAt
        // and receivedByUserId may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_transfers` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `transferNumber` TEXT NOT NULL, `sourceBranchId` TEXT NOT NULL, `destinationBranchId` TEXT NOT NULL, `status` TEXT NOT NULL, `note` TEXT, `dispatchedByUserId` TEXT, `dispatchedAt` INTEGER NOT NULL, `receivedByUserId` TEXT, `receivedAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId` ON `stock_transfers` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId_sourceBranchId` ON `stock_transfers` (`businessId`, `sourceBranchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId_destinationBranchId` ON `stock_transfers` (`businessId`, `destinationBranchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId_status` ON `stock_transfers` (`businessId`, `status`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stock_transfers_businessId_transferNumber` ON `stock_transfers` (`businessId`, `transferNumber`)")
        // Items have no foreign key to stock_transfers, so deleting a transfer does not delete its
        // items. The transferId index serves per-transfer lookups. Both batch id columns are
        // nullable and indexed, with no foreign key to stock_batches.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_transfer_items` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `transferId` TEXT NOT NULL, `productId` TEXT NOT NULL, `quantity` REAL NOT NULL, `sourceStockBatchId` TEXT, `destinationStockBatchId` TEXT, `lotNumber` TEXT, `manufacturedAt` INTEGER, `expiryAt` INTEGER, `unitCostMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_businessId` ON `stock_transfer_items` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_transferId` ON `stock_transfer_items` (`transferId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_productId` ON `stock_transfer_items` (`productId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_sourceStockBatchId` ON `stock_transfer_items` (`sourceStockBatchId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_destinationStockBatchId` ON `stock_transfer_items` (`destinationStockBatchId`)")
        // Events have no foreign keys. branchId is required and has no default, unlike the
        // branchId columns elsewhere that default to empty text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_transfer_events` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `transferId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `branchId` TEXT NOT NULL, `actorUserId` TEXT, `note` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_events_businessId` ON `stock_transfer_events` (`businessId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_events_transferId` ON `stock_transfer_events` (`transferId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_transfer_events_branchId` ON `stock_transfer_events` (`branchId`)")
        // Room's own bookkeeping table, which holds the identity hash. It is not among the 38
        // entity tables, so dropAllTables, clearAllTables and the invalidation tracker do not name
        // it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE rewrites the row under the same id instead of adding a second one. The
        // hash text here is the same as the first hash given to the RoomOpenDelegate constructor,
        // so changing one without the other leaves them out of step.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db7bfbc87206d64fef7d01c44c652af7')")
    }

      // Drops each of the 38 entity tables by name, which in SQLite also drops their indexes. IF
      // EXISTS skips a table that is already missing instead of failing. room_master_table is not
      // dropped.
      public override suspend fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `businesses`")
        connection.execSQL("DROP TABLE IF EXISTS `branches`")
        connection.execSQL("DROP TABLE IF EXISTS `branch_context`")
        connection.execSQL("DROP TABLE IF EXISTS `user_branch_assignments`")
        connection.execSQL("DROP TABLE IF EXISTS `device_branch_access`")
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `inventory_movements`")
        connection.execSQL("DROP TABLE IF EXISTS `sales`")
        connection.execSQL("DROP TABLE IF EXISTS `sale_items`")
        connection.execSQL("DROP TABLE IF EXISTS `customers`")
        connection.execSQL("DROP TABLE IF EXISTS `customer_ledger_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `sale_returns`")
        connection.execSQL("DROP TABLE IF EXISTS `sale_return_items`")
        connection.execSQL("DROP TABLE IF EXISTS `expense_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `expenses`")
        connection.execSQL("DROP TABLE IF EXISTS `suppliers`")
        connection.execSQL("DROP TABLE IF EXISTS `supplier_ledger_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `purchases`")
        connection.execSQL("DROP TABLE IF EXISTS `purchase_items`")
        connection.execSQL("DROP TABLE IF EXISTS `user_permissions`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_record_versions`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_conflicts`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_batches`")
        connection.execSQL("DROP TABLE IF EXISTS `sale_payments`")
        connection.execSQL("DROP TABLE IF EXISTS `sale_item_batch_allocations`")
        connection.execSQL("DROP TABLE IF EXISTS `sale_return_item_batch_allocations`")
        connection.execSQL("DROP TABLE IF EXISTS `refund_settlements`")
        connection.execSQL("DROP TABLE IF EXISTS `customer_store_credit_accounts`")
        connection.execSQL("DROP TABLE IF EXISTS `customer_store_credit_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `held_sales`")
        connection.execSQL("DROP TABLE IF EXISTS `held_sale_items`")
        connection.execSQL("DROP TABLE IF EXISTS `audit_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `receipt_security_records`")
        connection.execSQL("DROP TABLE IF EXISTS `receipt_cloud_anchors`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_transfers`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_transfer_items`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_transfer_events`")
      }

      public override suspend fun onCreate(connection: SQLiteConnection) {
      }

      public override suspend fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection after foreign keys are on. Writes to the
        // tables listed in createInvalidationTracker can then notify observers.
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's full-text-search sync triggers before any migration runs. None of the
      // CREATE statements in createAllTables make a full-text table.
      public override suspend fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override suspend fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares the expected layout of each table with the one stored in the database, from
      // businesses through sale_return_items; the remaining tables are checked by
      // onValidateSchema2 and onValidateSchema3.
      public override suspend fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Each map entry describes one column of the businesses CREATE statement. The arguments
        // are the name, the declared type, whether it is NOT NULL, its position in the primary key
        // (0 when outside it), its default as SQL text, and the createdFrom slot. id gets 1
        // because it alone forms the key. A composite key numbers its columns 1, 2 in key order.
        val _columnsBusinesses = mutableMapOf<String, TableInfo.Column>()
        _columnsBusinesses.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsBusinesses.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsBusinesses.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, 1))
        _columnsBusinesses.put("email", TableInfo.Column("email", "TEXT", false, 0, null, 1))
        _columnsBusinesses.put("address", TableInfo.Column("address", "TEXT", false, 0, null, 1))
        _columnsBusinesses.put("currencyCode", TableInfo.Column("currencyCode", "TEXT", true, 0,
            null, 1))
        _columnsBusinesses.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            1))
        _columnsBusinesses.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsBusinesses.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            1))
        _columnsBusinesses.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        // Empty sets state that businesses should have no foreign keys and no indexes, matching
        // its CREATE statement, which declares neither.
        val _foreignKeysBusinesses = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesBusinesses = mutableSetOf<TableInfo.Index>()
        val _infoBusinesses = TableInfo("businesses", _columnsBusinesses, _foreignKeysBusinesses,
            _indicesBusinesses)
        // Reads the description of the businesses table as it exists in the open database, in the
        // same TableInfo form as the expected value, so the two can be compared directly.
        val _existingBusinesses = TableInfo.read(connection, "businesses")
        // When the descriptions differ, the method returns at once and the tables after businesses
        // are not checked. The message names the table and entity class, followed by both
        // descriptions, so the difference can be read from the failure.
        if (_infoBusinesses != _existingBusinesses) {
          return RoomOpenDelegate.ValidationResult(false,
              "businesses(com.evvetro.pos.data.local.entity.BusinessEntity).\n Expected:\n" +
              _infoBusinesses + "\n Found:\n" + _existingBusinesses)
        }

        // The branches description repeats its CREATE statement. The ForeignKey arguments are the
        // parent table, the on-delete action, the on-update action, the child columns and the
        // parent columns, so "CASCADE" then "NO ACTION" matches "ON UPDATE NO ACTION ON DELETE
        // CASCADE" even though the SQL lists them the other way round. Each index gives one sort
        // order per column, here three "ASC".
        val _columnsBranches = mutableMapOf<String, TableInfo.Column>()
        _columnsBranches.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsBranches.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsBranches.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsBranches.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsBranches.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0, null, 1))
        _columnsBranches.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsBranches.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsBranches.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        val _foreignKeysBranches = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysBranches.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesBranches = mutableSetOf<TableInfo.Index>()
        _indicesBranches.add(TableInfo.Index("index_branches_businessId_status_name", false,
            listOf("businessId", "status", "name"), listOf("ASC", "ASC", "ASC")))
        val _infoBranches = TableInfo("branches", _columnsBranches, _foreignKeysBranches,
            _indicesBranches)
        val _existingBranches = TableInfo.read(connection, "branches")
        if (_infoBranches != _existingBranches) {
          return RoomOpenDelegate.ValidationResult(false,
              "branches(com.evvetro.pos.data.local.entity.BranchEntity).\n Expected:\n" +
              _infoBranches + "\n Found:\n" + _existingBranches)
        }

        // The viewScope default is written as "'branch'", quotes included, matching the DEFAULT
        // 'branch' text in the CREATE statement. viewBranchId is the only nullable column. Both
        // sets stay empty because branch_context declares no keys to other tables and no indexes.
        val _columnsBranchContext = mutableMapOf<String, TableInfo.Column>()
        _columnsBranchContext.put("businessId", TableInfo.Column("businessId", "TEXT", true, 1,
            null, 1))
        _columnsBranchContext.put("activeBranchId", TableInfo.Column("activeBranchId", "TEXT", true,
            0, null, 1))
        _columnsBranchContext.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, 1))
        _columnsBranchContext.put("viewScope", TableInfo.Column("viewScope", "TEXT", true, 0,
            "'branch'", 1))
        _columnsBranchContext.put("viewBranchId", TableInfo.Column("viewBranchId", "TEXT", false, 0,
            null, 1))
        val _foreignKeysBranchContext = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesBranchContext = mutableSetOf<TableInfo.Index>()
        val _infoBranchContext = TableInfo("branch_context", _columnsBranchContext,
            _foreignKeysBranchContext, _indicesBranchContext)
        val _existingBranchContext = TableInfo.read(connection, "branch_context")
        if (_infoBranchContext != _existingBranchContext) {
          return RoomOpenDelegate.ValidationResult(false,
              "branch_context(com.evvetro.pos.data.local.entity.BranchContextEntity).\n Expected:\n" +
              _infoBranchContext + "\n Found:\n" + _existingBranchContext)
        }

        // userId has key position 1 and branchId position 2, matching PRIMARY KEY(`userId`,
        // `branchId`). Swapping the two numbers would describe a key in the opposite column order.
        // Both foreign keys cascade, one to users and one to branches.
        val _columnsUserBranchAssignments = mutableMapOf<String, TableInfo.Column>()
        _columnsUserBranchAssignments.put("userId", TableInfo.Column("userId", "TEXT", true, 1,
            null, 1))
        _columnsUserBranchAssignments.put("branchId", TableInfo.Column("branchId", "TEXT", true, 2,
            null, 1))
        _columnsUserBranchAssignments.put("assignedByUserId", TableInfo.Column("assignedByUserId",
            "TEXT", false, 0, null, 1))
        _columnsUserBranchAssignments.put("assignedAt", TableInfo.Column("assignedAt", "INTEGER",
            true, 0, null, 1))
        _columnsUserBranchAssignments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysUserBranchAssignments = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysUserBranchAssignments.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("userId"), listOf("id")))
        _foreignKeysUserBranchAssignments.add(TableInfo.ForeignKey("branches", "CASCADE",
            "NO ACTION", listOf("branchId"), listOf("id")))
        val _indicesUserBranchAssignments = mutableSetOf<TableInfo.Index>()
        _indicesUserBranchAssignments.add(TableInfo.Index("index_user_branch_assignments_userId",
            false, listOf("userId"), listOf("ASC")))
        _indicesUserBranchAssignments.add(TableInfo.Index("index_user_branch_assignments_branchId",
            false, listOf("branchId"), listOf("ASC")))
        val _infoUserBranchAssignments = TableInfo("user_branch_assignments",
            _columnsUserBranchAssignments, _foreignKeysUserBranchAssignments,
            _indicesUserBranchAssignments)
        val _existingUserBranchAssignments = TableInfo.read(connection, "user_branch_assignments")
        if (_infoUserBranchAssignments != _existingUserBranchAssignments) {
          return RoomOpenDelegate.ValidationResult(false,
              "user_branch_assignments(com.evvetro.pos.data.local.entity.UserBranchAssignmentEntity).\n Expected:\n" +
              _infoUserBranchAssignments + "\n Found:\n" + _existingUserBranchAssignments)
        }

        // businessId sits between deviceId and branchId in the column list but gets position 0,
        // because the key is (deviceId, branchId). A single foreign key, on branchId, is expected.
        val _columnsDeviceBranchAccess = mutableMapOf<String, TableInfo.Column>()
        _columnsDeviceBranchAccess.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 1,
            null, 1))
        _columnsDeviceBranchAccess.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0,
            null, 1))
        _columnsDeviceBranchAccess.put("branchId", TableInfo.Column("branchId", "TEXT", true, 2,
            null, 1))
        _columnsDeviceBranchAccess.put("isPrimary", TableInfo.Column("isPrimary", "INTEGER", true,
            0, null, 1))
        _columnsDeviceBranchAccess.put("assignedAt", TableInfo.Column("assignedAt", "INTEGER", true,
            0, null, 1))
        _columnsDeviceBranchAccess.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true,
            0, null, 1))
        val _foreignKeysDeviceBranchAccess = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysDeviceBranchAccess.add(TableInfo.ForeignKey("branches", "CASCADE", "NO ACTION",
            listOf("branchId"), listOf("id")))
        val _indicesDeviceBranchAccess = mutableSetOf<TableInfo.Index>()
        _indicesDeviceBranchAccess.add(TableInfo.Index(
            "index_device_branch_access_businessId_deviceId_branchId", false,
            listOf("businessId", "deviceId", "branchId"), listOf("ASC", "ASC", "ASC")))
        _indicesDeviceBranchAccess.add(TableInfo.Index("index_device_branch_access_branchId", false,
            listOf("branchId"), listOf("ASC")))
        val _infoDeviceBranchAccess = TableInfo("device_branch_access", _columnsDeviceBranchAccess,
            _foreignKeysDeviceBranchAccess, _indicesDeviceBranchAccess)
        val _existingDeviceBranchAccess = TableInfo.read(connection, "device_branch_access")
        if (_infoDeviceBranchAccess != _existingDeviceBranchAccess) {
          return RoomOpenDelegate.ValidationResult(false,
              "device_branch_access(com.evvetro.pos.data.local.entity.DeviceBranchAccessEntity).\n Expected:\n" +
              _infoDeviceBranchAccess + "\n Found:\n" + _existingDeviceBranchAccess)
        }

        // Every column declared without NOT NULL in the users CREATE statement is marked false
        // here, for example pinHash, lockedUntil and the cloud verifier fields. The second index
        // is marked unique (true), matching the CREATE UNIQUE INDEX on (businessId, username).
        val _columnsUsers = mutableMapOf<String, TableInfo.Column>()
        _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsUsers.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsUsers.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
        _columnsUsers.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, 1))
        _columnsUsers.put("passwordHash", TableInfo.Column("passwordHash", "TEXT", true, 0, null, 1))
        _columnsUsers.put("pinHash", TableInfo.Column("pinHash", "TEXT", false, 0, null, 1))
        _columnsUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, 1))
        _columnsUsers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("lastLoginAt", TableInfo.Column("lastLoginAt", "INTEGER", false, 0, null,
            1))
        _columnsUsers.put("failedLoginAttempts", TableInfo.Column("failedLoginAttempts", "INTEGER",
            true, 0, null, 1))
        _columnsUsers.put("lastFailedLoginAt", TableInfo.Column("lastFailedLoginAt", "INTEGER",
            false, 0, null, 1))
        _columnsUsers.put("lockedUntil", TableInfo.Column("lockedUntil", "INTEGER", false, 0, null,
            1))
        _columnsUsers.put("credentialState", TableInfo.Column("credentialState", "TEXT", true, 0,
            null, 1))
        _columnsUsers.put("cloudRecordId", TableInfo.Column("cloudRecordId", "TEXT", false, 0, null,
            1))
        _columnsUsers.put("cloudCredentialAuthority", TableInfo.Column("cloudCredentialAuthority",
            "TEXT", true, 0, null, 1))
        _columnsUsers.put("cloudPasswordVersion", TableInfo.Column("cloudPasswordVersion",
            "INTEGER", true, 0, null, 1))
        _columnsUsers.put("cloudMustChangePassword", TableInfo.Column("cloudMustChangePassword",
            "INTEGER", true, 0, null, 1))
        _columnsUsers.put("cloudVerifierSaltHex", TableInfo.Column("cloudVerifierSaltHex", "TEXT",
            false, 0, null, 1))
        _columnsUsers.put("cloudVerifierHashHex", TableInfo.Column("cloudVerifierHashHex", "TEXT",
            false, 0, null, 1))
        _columnsUsers.put("cloudVerifierIterations", TableInfo.Column("cloudVerifierIterations",
            "INTEGER", true, 0, null, 1))
        _columnsUsers.put("cloudVerifierExpiresAt", TableInfo.Column("cloudVerifierExpiresAt",
            "INTEGER", false, 0, null, 1))
        _columnsUsers.put("cloudVerifiedAt", TableInfo.Column("cloudVerifiedAt", "INTEGER", false,
            0, null, 1))
        _columnsUsers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        val _foreignKeysUsers = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysUsers.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesUsers = mutableSetOf<TableInfo.Index>()
        _indicesUsers.add(TableInfo.Index("index_users_businessId", false, listOf("businessId"),
            listOf("ASC")))
        _indicesUsers.add(TableInfo.Index("index_users_businessId_username", true,
            listOf("businessId", "username"), listOf("ASC", "ASC")))
        val _infoUsers = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        val _existingUsers = TableInfo.read(connection, "users")
        if (_infoUsers != _existingUsers) {
          return RoomOpenDelegate.ValidationResult(false,
              "users(com.evvetro.pos.data.local.entity.UserEntity).\n Expected:\n" +
              _infoUsers + "\n Found:\n" + _existingUsers)
        }

        // Defaults appear as SQL text: "0" for the pack and box prices, "1.0" for packQuantity and
        // boxQuantity, "0.0" for packsPerBox, "'piece'" and "'{}'" with their quotes. Two of the
        // four indexes are unique, on sku and on barcode.
        val _columnsProducts = mutableMapOf<String, TableInfo.Column>()
        _columnsProducts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsProducts.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsProducts.put("sku", TableInfo.Column("sku", "TEXT", true, 0, null, 1))
        _columnsProducts.put("barcode", TableInfo.Column("barcode", "TEXT", false, 0, null, 1))
        _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsProducts.put("categoryName", TableInfo.Column("categoryName", "TEXT", false, 0,
            null, 1))
        _columnsProducts.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null, 1))
        _columnsProducts.put("costPriceMinor", TableInfo.Column("costPriceMinor", "INTEGER", true,
            0, null, 1))
        _columnsProducts.put("retailPriceMinor", TableInfo.Column("retailPriceMinor", "INTEGER",
            true, 0, null, 1))
        _columnsProducts.put("wholesalePriceMinor", TableInfo.Column("wholesalePriceMinor",
            "INTEGER", false, 0, null, 1))
        _columnsProducts.put("wholesaleEnabled", TableInfo.Column("wholesaleEnabled", "INTEGER",
            true, 0, null, 1))
        _columnsProducts.put("lowStockThreshold", TableInfo.Column("lowStockThreshold", "REAL",
            true, 0, null, 1))
        _columnsProducts.put("lowStockUsesDefault", TableInfo.Column("lowStockUsesDefault",
            "INTEGER", true, 0, "0", 1))
        _columnsProducts.put("trackStock", TableInfo.Column("trackStock", "INTEGER", true, 0, null,
            1))
        _columnsProducts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, 1))
        _columnsProducts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsProducts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsProducts.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        _columnsProducts.put("expiryAt", TableInfo.Column("expiryAt", "INTEGER", false, 0, null, 1))
        _columnsProducts.put("packQuantity", TableInfo.Column("packQuantity", "REAL", true, 0,
            "1.0", 1))
        _columnsProducts.put("packPriceMinor", TableInfo.Column("packPriceMinor", "INTEGER", true,
            0, "0", 1))
        _columnsProducts.put("boxQuantity", TableInfo.Column("boxQuantity", "REAL", true, 0, "1.0",
            1))
        _columnsProducts.put("boxPriceMinor", TableInfo.Column("boxPriceMinor", "INTEGER", true, 0,
            "0", 1))
        _columnsProducts.put("defaultSaleUnit", TableInfo.Column("defaultSaleUnit", "TEXT", true, 0,
            "'piece'", 1))
        _columnsProducts.put("packWholesalePriceMinor", TableInfo.Column("packWholesalePriceMinor",
            "INTEGER", true, 0, "0", 1))
        _columnsProducts.put("boxWholesalePriceMinor", TableInfo.Column("boxWholesalePriceMinor",
            "INTEGER", true, 0, "0", 1))
        _columnsProducts.put("packsPerBox", TableInfo.Column("packsPerBox", "REAL", true, 0, "0.0",
            1))
        _columnsProducts.put("unitPricingConfigJson", TableInfo.Column("unitPricingConfigJson",
            "TEXT", true, 0, "'{}'", 1))
        val _foreignKeysProducts = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysProducts.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesProducts = mutableSetOf<TableInfo.Index>()
        _indicesProducts.add(TableInfo.Index("index_products_businessId", false,
            listOf("businessId"), listOf("ASC")))
        _indicesProducts.add(TableInfo.Index("index_products_businessId_sku", true,
            listOf("businessId", "sku"), listOf("ASC", "ASC")))
        _indicesProducts.add(TableInfo.Index("index_products_businessId_barcode", true,
            listOf("businessId", "barcode"), listOf("ASC", "ASC")))
        _indicesProducts.add(TableInfo.Index("index_products_businessId_name", false,
            listOf("businessId", "name"), listOf("ASC", "ASC")))
        val _infoProducts = TableInfo("products", _columnsProducts, _foreignKeysProducts,
            _indicesProducts)
        val _existingProducts = TableInfo.read(connection, "products")
        if (_infoProducts != _existingProducts) {
          return RoomOpenDelegate.ValidationResult(false,
              "products(com.evvetro.pos.data.local.entity.ProductEntity).\n Expected:\n" +
              _infoProducts + "\n Found:\n" + _existingProducts)
        }

        // branchId's default is written "''", an empty SQL string literal, as in the CREATE
        // statement. Two foreign keys are expected, both cascading: to businesses and to products.
        // Five indexes are expected, including the three-column one ending in occurredAt.
        val _columnsInventoryMovements = mutableMapOf<String, TableInfo.Column>()
        _columnsInventoryMovements.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsInventoryMovements.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0,
            null, 1))
        _columnsInventoryMovements.put("productId", TableInfo.Column("productId", "TEXT", true, 0,
            null, 1))
        _columnsInventoryMovements.put("movementType", TableInfo.Column("movementType", "TEXT",
            true, 0, null, 1))
        _columnsInventoryMovements.put("quantityDelta", TableInfo.Column("quantityDelta", "REAL",
            true, 0, null, 1))
        _columnsInventoryMovements.put("unitCostMinor", TableInfo.Column("unitCostMinor", "INTEGER",
            false, 0, null, 1))
        _columnsInventoryMovements.put("referenceType", TableInfo.Column("referenceType", "TEXT",
            false, 0, null, 1))
        _columnsInventoryMovements.put("referenceId", TableInfo.Column("referenceId", "TEXT", false,
            0, null, 1))
        _columnsInventoryMovements.put("note", TableInfo.Column("note", "TEXT", false, 0, null, 1))
        _columnsInventoryMovements.put("createdByUserId", TableInfo.Column("createdByUserId",
            "TEXT", false, 0, null, 1))
        _columnsInventoryMovements.put("occurredAt", TableInfo.Column("occurredAt", "INTEGER", true,
            0, null, 1))
        _columnsInventoryMovements.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
            0, null, 1))
        _columnsInventoryMovements.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0,
            null, 1))
        _columnsInventoryMovements.put("stockBatchId", TableInfo.Column("stockBatchId", "TEXT",
            false, 0, null, 1))
        _columnsInventoryMovements.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0,
            "''", 1))
        val _foreignKeysInventoryMovements = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysInventoryMovements.add(TableInfo.ForeignKey("businesses", "CASCADE",
            "NO ACTION", listOf("businessId"), listOf("id")))
        _foreignKeysInventoryMovements.add(TableInfo.ForeignKey("products", "CASCADE", "NO ACTION",
            listOf("productId"), listOf("id")))
        val _indicesInventoryMovements = mutableSetOf<TableInfo.Index>()
        _indicesInventoryMovements.add(TableInfo.Index("index_inventory_movements_businessId",
            false, listOf("businessId"), listOf("ASC")))
        _indicesInventoryMovements.add(TableInfo.Index(
            "index_inventory_movements_businessId_branchId", false,
            listOf("businessId", "branchId"), listOf("ASC", "ASC")))
        _indicesInventoryMovements.add(TableInfo.Index("index_inventory_movements_productId",
            false, listOf("productId"), listOf("ASC")))
        _indicesInventoryMovements.add(TableInfo.Index(
            "index_inventory_movements_businessId_productId_occurredAt", false,
            listOf("businessId", "productId", "occurredAt"), listOf("ASC", "ASC", "ASC")))
        _indicesInventoryMovements.add(TableInfo.Index(
            "index_inventory_movements_referenceType_referenceId", false,
            listOf("referenceType", "referenceId"), listOf("ASC", "ASC")))
        val _infoInventoryMovements = TableInfo("inventory_movements", _columnsInventoryMovements,
            _foreignKeysInventoryMovements, _indicesInventoryMovements)
        val _existingInventoryMovements = TableInfo.read(connection, "inventory_movements")
        if (_infoInventoryMovements != _existingInventoryMovements) {
          return RoomOpenDelegate.ValidationResult(false,
              "inventory_movements(com.evvetro.pos.data.local.entity.InventoryMovementEntity).\n Expected:\n" +
              _infoInventoryMovements + "\n Found:\n" + _existingInventoryMovements)
        }

        // Twenty columns are described. taxMinor, totalCostMinor and grossProfitMinor default to
        // "0", and branchId to "''". Only the saleNumber index is unique.
        val _columnsSales = mutableMapOf<String, TableInfo.Column>()
        _columnsSales.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsSales.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsSales.put("saleNumber", TableInfo.Column("saleNumber", "TEXT", true, 0, null, 1))
        _columnsSales.put("cashierUserId", TableInfo.Column("cashierUserId", "TEXT", true, 0, null,
            1))
        _columnsSales.put("subtotalMinor", TableInfo.Column("subtotalMinor", "INTEGER", true, 0,
            null, 1))
        _columnsSales.put("discountMinor", TableInfo.Column("discountMinor", "INTEGER", true, 0,
            null, 1))
        _columnsSales.put("totalMinor", TableInfo.Column("totalMinor", "INTEGER", true, 0, null, 1))
        _columnsSales.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null,
            1))
        _columnsSales.put("amountPaidMinor", TableInfo.Column("amountPaidMinor", "INTEGER", true, 0,
            null, 1))
        _columnsSales.put("changeDueMinor", TableInfo.Column("changeDueMinor", "INTEGER", true, 0,
            null, 1))
        _columnsSales.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsSales.put("note", TableInfo.Column("note", "TEXT", false, 0, null, 1))
        _columnsSales.put("completedAt", TableInfo.Column("completedAt", "INTEGER", true, 0, null,
            1))
        _columnsSales.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsSales.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        _columnsSales.put("customerId", TableInfo.Column("customerId", "TEXT", false, 0, null, 1))
        _columnsSales.put("taxMinor", TableInfo.Column("taxMinor", "INTEGER", true, 0, "0", 1))
        _columnsSales.put("totalCostMinor", TableInfo.Column("totalCostMinor", "INTEGER", true, 0,
            "0", 1))
        _columnsSales.put("grossProfitMinor", TableInfo.Column("grossProfitMinor", "INTEGER", true,
            0, "0", 1))
        _columnsSales.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''", 1))
        val _foreignKeysSales = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysSales.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesSales = mutableSetOf<TableInfo.Index>()
        _indicesSales.add(TableInfo.Index("index_sales_businessId", false, listOf("businessId"),
            listOf("ASC")))
        _indicesSales.add(TableInfo.Index("index_sales_businessId_branchId", false,
            listOf("businessId", "branchId"), listOf("ASC", "ASC")))
        _indicesSales.add(TableInfo.Index("index_sales_businessId_saleNumber", true,
            listOf("businessId", "saleNumber"), listOf("ASC", "ASC")))
        _indicesSales.add(TableInfo.Index("index_sales_businessId_completedAt", false,
            listOf("businessId", "completedAt"), listOf("ASC", "ASC")))
        _indicesSales.add(TableInfo.Index("index_sales_cashierUserId", false,
            listOf("cashierUserId"), listOf("ASC")))
        val _infoSales = TableInfo("sales", _columnsSales, _foreignKeysSales, _indicesSales)
        val _existingSales = TableInfo.read(connection, "sales")
        if (_infoSales != _existingSales) {
          return RoomOpenDelegate.ValidationResult(false,
              "sales(com.evvetro.pos.data.local.entity.SaleEntity).\n Expected:\n" +
              _infoSales + "\n Found:\n" + _existingSales)
        }

        // Columns that carry defaults in the CREATE statement (lineTaxMinor, lineProfitMinor,
        // saleUnit, unitMultiplier, priceTier) carry the same default text here. The only foreign
        // key is saleId to sales, with cascade.
        val _columnsSaleItems = mutableMapOf<String, TableInfo.Column>()
        _columnsSaleItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsSaleItems.put("saleId", TableInfo.Column("saleId", "TEXT", true, 0, null, 1))
        _columnsSaleItems.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
            1))
        _columnsSaleItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, 1))
        _columnsSaleItems.put("productName", TableInfo.Column("productName", "TEXT", true, 0, null,
            1))
        _columnsSaleItems.put("sku", TableInfo.Column("sku", "TEXT", true, 0, null, 1))
        _columnsSaleItems.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null, 1))
        _columnsSaleItems.put("quantity", TableInfo.Column("quantity", "REAL", true, 0, null, 1))
        _columnsSaleItems.put("unitPriceMinor", TableInfo.Column("unitPriceMinor", "INTEGER", true,
            0, null, 1))
        _columnsSaleItems.put("unitCostMinor", TableInfo.Column("unitCostMinor", "INTEGER", true, 0,
            null, 1))
        _columnsSaleItems.put("lineSubtotalMinor", TableInfo.Column("lineSubtotalMinor", "INTEGER",
            true, 0, null, 1))
        _columnsSaleItems.put("discountMinor", TableInfo.Column("discountMinor", "INTEGER", true, 0,
            null, 1))
        _columnsSaleItems.put("lineTotalMinor", TableInfo.Column("lineTotalMinor", "INTEGER", true,
            0, null, 1))
        _columnsSaleItems.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsSaleItems.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        _columnsSaleItems.put("lineTaxMinor", TableInfo.Column("lineTaxMinor", "INTEGER", true, 0,
            "0", 1))
        _columnsSaleItems.put("lineProfitMinor", TableInfo.Column("lineProfitMinor", "INTEGER",
            true, 0, "0", 1))
        _columnsSaleItems.put("saleUnit", TableInfo.Column("saleUnit", "TEXT", true, 0, "'piece'",
            1))
        _columnsSaleItems.put("unitMultiplier", TableInfo.Column("unitMultiplier", "REAL", true, 0,
            "1.0", 1))
        _columnsSaleItems.put("priceTier", TableInfo.Column("priceTier", "TEXT", true, 0,
            "'retail'", 1))
        val _foreignKeysSaleItems = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysSaleItems.add(TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION",
            listOf("saleId"), listOf("id")))
        val _indicesSaleItems = mutableSetOf<TableInfo.Index>()
        _indicesSaleItems.add(TableInfo.Index("index_sale_items_saleId", false, listOf("saleId"),
            listOf("ASC")))
        _indicesSaleItems.add(TableInfo.Index("index_sale_items_businessId", false,
            listOf("businessId"), listOf("ASC")))
        _indicesSaleItems.add(TableInfo.Index("index_sale_items_productId", false,
            listOf("productId"), listOf("ASC")))
        val _infoSaleItems = TableInfo("sale_items", _columnsSaleItems, _foreignKeysSaleItems,
            _indicesSaleItems)
        val _existingSaleItems = TableInfo.read(connection, "sale_items")
        if (_infoSaleItems != _existingSaleItems) {
          return RoomOpenDelegate.ValidationResult(false,
              "sale_items(com.evvetro.pos.data.local.entity.SaleItemEntity).\n Expected:\n" +
              _infoSaleItems + "\n Found:\n" + _existingSaleItems)
        }

        // Only branchId has a default. The four indexes all lead with businessId, paired with
        // nothing, branchId, name or phone.
        val _columnsCustomers = mutableMapOf<String, TableInfo.Column>()
        _columnsCustomers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCustomers.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
            1))
        _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsCustomers.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, 1))
        _columnsCustomers.put("email", TableInfo.Column("email", "TEXT", false, 0, null, 1))
        _columnsCustomers.put("address", TableInfo.Column("address", "TEXT", false, 0, null, 1))
        _columnsCustomers.put("note", TableInfo.Column("note", "TEXT", false, 0, null, 1))
        _columnsCustomers.put("creditLimitMinor", TableInfo.Column("creditLimitMinor", "INTEGER",
            true, 0, null, 1))
        _columnsCustomers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, 1))
        _columnsCustomers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsCustomers.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            1))
        _columnsCustomers.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        _columnsCustomers.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''", 1))
        val _foreignKeysCustomers = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysCustomers.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesCustomers = mutableSetOf<TableInfo.Index>()
        _indicesCustomers.add(TableInfo.Index("index_customers_businessId", false,
            listOf("businessId"), listOf("ASC")))
        _indicesCustomers.add(TableInfo.Index("index_customers_businessId_branchId", false,
            listOf("businessId", "branchId"), listOf("ASC", "ASC")))
        _indicesCustomers.add(TableInfo.Index("index_customers_businessId_name", false,
            listOf("businessId", "name"), listOf("ASC", "ASC")))
        _indicesCustomers.add(TableInfo.Index("index_customers_businessId_phone", false,
            listOf("businessId", "phone"), listOf("ASC", "ASC")))
        val _infoCustomers = TableInfo("customers", _columnsCustomers, _foreignKeysCustomers,
            _indicesCustomers)
        val _existingCustomers = TableInfo.read(connection, "customers")
        if (_infoCustomers != _existingCustomers) {
          return RoomOpenDelegate.ValidationResult(false,
              "customers(com.evvetro.pos.data.local.entity.CustomerEntity).\n Expected:\n" +
              _infoCustomers + "\n Found:\n" + _existingCustomers)
        }

        // Four amount columns default to "0". createdByUserId is required here. Two cascading
        // foreign keys are expected, to businesses and to customers, and five non-unique indexes.
        val _columnsCustomerLedgerEntries = mutableMapOf<String, TableInfo.Column>()
        _columnsCustomerLedgerEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCustomerLedgerEntries.put("businessId", TableInfo.Column("businessId", "TEXT", true,
            0, null, 1))
        _columnsCustomerLedgerEntries.put("customerId", TableInfo.Column("customerId", "TEXT", true,
            0, null, 1))
        _columnsCustomerLedgerEntries.put("entryType", TableInfo.Column("entryType", "TEXT", true,
            0, null, 1))
        _columnsCustomerLedgerEntries.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER",
            true, 0, null, 1))
        _columnsCustomerLedgerEntries.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT",
            false, 0, null, 1))
        _columnsCustomerLedgerEntries.put("referenceType", TableInfo.Column("referenceType", "TEXT",
            false, 0, null, 1))
        _columnsCustomerLedgerEntries.put("referenceId", TableInfo.Column("referenceId", "TEXT",
            false, 0, null, 1))
        _columnsCustomerLedgerEntries.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
            1))
        _columnsCustomerLedgerEntries.put("createdByUserId", TableInfo.Column("createdByUserId",
            "TEXT", true, 0, null, 1))
        _columnsCustomerLedgerEntries.put("occurredAt", TableInfo.Column("occurredAt", "INTEGER",
            true, 0, null, 1))
        _columnsCustomerLedgerEntries.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
            true, 0, null, 1))
        _columnsCustomerLedgerEntries.put("syncState", TableInfo.Column("syncState", "TEXT", true,
            0, null, 1))
        _columnsCustomerLedgerEntries.put("saleId", TableInfo.Column("saleId", "TEXT", false, 0,
            null, 1))
        _columnsCustomerLedgerEntries.put("referenceNumber", TableInfo.Column("referenceNumber",
            "TEXT", false, 0, null, 1))
        _columnsCustomerLedgerEntries.put("balanceAfterMinor", TableInfo.Column("balanceAfterMinor",
            "INTEGER", true, 0, "0", 1))
        _columnsCustomerLedgerEntries.put("saleTotalMinor", TableInfo.Column("saleTotalMinor",
            "INTEGER", true, 0, "0", 1))
        _columnsCustomerLedgerEntries.put("initialPaymentMinor", TableInfo.Column(
            "initialPaymentMinor", "INTEGER", true, 0, "0", 1))
        _columnsCustomerLedgerEntries.put("openingCreditBalanceMinor", TableInfo.Column(
            "openingCreditBalanceMinor", "INTEGER", true, 0, "0", 1))
        _columnsCustomerLedgerEntries.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0,
            "''", 1))
        val _foreignKeysCustomerLedgerEntries = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysCustomerLedgerEntries.add(TableInfo.ForeignKey("businesses", "CASCADE",
            "NO ACTION", listOf("businessId"), listOf("id")))
        _foreignKeysCustomerLedgerEntries.add(TableInfo.ForeignKey("customers", "CASCADE",
            "NO ACTION", listOf("customerId"), listOf("id")))
        val _indicesCustomerLedgerEntries = mutableSetOf<TableInfo.Index>()
        _indicesCustomerLedgerEntries.add(TableInfo.Index(
            "index_customer_ledger_entries_businessId", false, listOf("businessId"),
            listOf("ASC")))
        _indicesCustomerLedgerEntries.add(TableInfo.Index(
            "index_customer_ledger_entries_businessId_branchId", false,
            listOf("businessId", "branchId"), listOf("ASC", "ASC")))
        _indicesCustomerLedgerEntries.add(TableInfo.Index(
            "index_customer_ledger_entries_customerId", false, listOf("customerId"),
            listOf("ASC")))
        _indicesCustomerLedgerEntries.add(TableInfo.Index(
            "index_customer_ledger_entries_customerId_occurredAt", false,
            listOf("customerId", "occurredAt"), listOf("ASC", "ASC")))
        _indicesCustomerLedgerEntries.add(TableInfo.Index(
            "index_customer_ledger_entries_referenceId", false, listOf("referenceId"),
            listOf("ASC")))
        val _infoCustomerLedgerEntries = TableInfo("customer_ledger_entries",
            _columnsCustomerLedgerEntries, _foreignKeysCustomerLedgerEntries,
            _indicesCustomerLedgerEntries)
        val _existingCustomerLedgerEntries = TableInfo.read(connection, "customer_ledger_entries")
        if (_infoCustomerLedgerEntries != _existingCustomerLedgerEntries) {
          return RoomOpenDelegate.ValidationResult(false,
              "customer_ledger_entries(com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity).\n Expected:\n" +
              _infoCustomerLedgerEntries + "\n Found:\n" + _existingCustomerLedgerEntries)
        }

        // financialStatus defaults to "'COMPLETED'". The returnNumber index is the only unique
        // one. The foreign keys point to businesses and to sales, both with cascade.
        val _columnsSaleReturns = mutableMapOf<String, TableInfo.Column>()
        _columnsSaleReturns.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsSaleReturns.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
            1))
        _columnsSaleReturns.put("saleId", TableInfo.Column("saleId", "TEXT", true, 0, null, 1))
        _columnsSaleReturns.put("returnNumber", TableInfo.Column("returnNumber", "TEXT", true, 0,
            null, 1))
        _columnsSaleReturns.put("returnType", TableInfo.Column("returnType", "TEXT", true, 0, null,
            1))
        _columnsSaleReturns.put("refundMethod", TableInfo.Column("refundMethod", "TEXT", true, 0,
            null, 1))
        _columnsSaleReturns.put("refundAmountMinor", TableInfo.Column("refundAmountMinor",
            "INTEGER", true, 0, null, 1))
        _columnsSaleReturns.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, 1))
        _columnsSaleReturns.put("createdByUserId", TableInfo.Column("createdByUserId", "TEXT", true,
            0, null, 1))
        _columnsSaleReturns.put("occurredAt", TableInfo.Column("occurredAt", "INTEGER", true, 0,
            null, 1))
        _columnsSaleReturns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsSaleReturns.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        _columnsSaleReturns.put("subtotalMinor", TableInfo.Column("subtotalMinor", "INTEGER", true,
            0, "0", 1))
        _columnsSaleReturns.put("discountMinor", TableInfo.Column("discountMinor", "INTEGER", true,
            0, "0", 1))
        _columnsSaleReturns.put("taxMinor", TableInfo.Column("taxMinor", "INTEGER", true, 0, "0",
            1))
        _columnsSaleReturns.put("financialStatus", TableInfo.Column("financialStatus", "TEXT", true,
            0, "'COMPLETED'", 1))
        _columnsSaleReturns.put("approvedByUserId", TableInfo.Column("approvedByUserId", "TEXT",
            false, 0, null, 1))
        _columnsSaleReturns.put("refundReference", TableInfo.Column("refundReference", "TEXT",
            false, 0, null, 1))
        _columnsSaleReturns.put("creditReversalMinor", TableInfo.Column("creditReversalMinor",
            "INTEGER", true, 0, "0", 1))
        _columnsSaleReturns.put("settledRefundMinor", TableInfo.Column("settledRefundMinor",
            "INTEGER", true, 0, "0", 1))
        _columnsSaleReturns.put("storeCreditMinor", TableInfo.Column("storeCreditMinor", "INTEGER",
            true, 0, "0", 1))
        _columnsSaleReturns.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''", 1))
        val _foreignKeysSaleReturns = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysSaleReturns.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        _foreignKeysSaleReturns.add(TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION",
            listOf("saleId"), listOf("id")))
        val _indicesSaleReturns = mutableSetOf<TableInfo.Index>()
        _indicesSaleReturns.add(TableInfo.Index("index_sale_returns_businessId", false,
            listOf("businessId"), listOf("ASC")))
        _indicesSaleReturns.add(TableInfo.Index("index_sale_returns_businessId_branchId", false,
            listOf("businessId", "branchId"), listOf("ASC", "ASC")))
        _indicesSaleReturns.add(TableInfo.Index("index_sale_returns_saleId", false,
            listOf("saleId"), listOf("ASC")))
        _indicesSaleReturns.add(TableInfo.Index("index_sale_returns_businessId_returnNumber", true,
            listOf("businessId", "returnNumber"), listOf("ASC", "ASC")))
        _indicesSaleReturns.add(TableInfo.Index("index_sale_returns_occurredAt", false,
            listOf("occurredAt"), listOf("ASC")))
        val _infoSaleReturns = TableInfo("sale_returns", _columnsSaleReturns,
            _foreignKeysSaleReturns, _indicesSaleReturns)
        val _existingSaleReturns = TableInfo.read(connection, "sale_returns")
        if (_infoSaleReturns != _existingSaleReturns) {
          return RoomOpenDelegate.ValidationResult(false,
              "sale_returns(com.evvetro.pos.data.local.entity.SaleReturnEntity).\n Expected:\n" +
              _infoSaleReturns + "\n Found:\n" + _existingSaleReturns)
        }

        // returnToStock defaults to "1" and disposition to "'SELLABLE'". Three cascading foreign
        // keys are expected: to sale_returns, sales and sale_items.
        val _columnsSaleReturnItems = mutableMapOf<String, TableInfo.Column>()
        _columnsSaleReturnItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsSaleReturnItems.put("returnId", TableInfo.Column("returnId", "TEXT", true, 0, null,
            1))
        _columnsSaleReturnItems.put("saleId", TableInfo.Column("saleId", "TEXT", true, 0, null, 1))
        _columnsSaleReturnItems.put("saleItemId", TableInfo.Column("saleItemId", "TEXT", true, 0,
            null, 1))
        _columnsSaleReturnItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0,
            null, 1))
        _columnsSaleReturnItems.put("productName", TableInfo.Column("productName", "TEXT", true, 0,
            null, 1))
        _columnsSaleReturnItems.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null,
            1))
        _columnsSaleReturnItems.put("quantity", TableInfo.Column("quantity", "REAL", true, 0, null,
            1))
        _columnsSaleReturnItems.put("unitPriceMinor", TableInfo.Column("unitPriceMinor", "INTEGER",
            true, 0, null, 1))
        _columnsSaleReturnItems.put("refundMinor", TableInfo.Column("refundMinor", "INTEGER", true,
            0, null, 1))
        _columnsSaleReturnItems.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, 1))
        _columnsSaleReturnItems.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0,
            null, 1))
        _columnsSaleReturnItems.put("subtotalMinor", TableInfo.Column("subtotalMinor", "INTEGER",
            true, 0, "0", 1))
        _columnsSaleReturnItems.put("discountMinor", TableInfo.Column("discountMinor", "INTEGER",
            true, 0, "0", 1))
        _columnsSaleReturnItems.put("taxMinor", TableInfo.Column("taxMinor", "INTEGER", true, 0,
            "0", 1))
        _columnsSaleReturnItems.put("costMinor", TableInfo.Column("costMinor", "INTEGER", true, 0,
            "0", 1))
        _columnsSaleReturnItems.put("returnToStock", TableInfo.Column("returnToStock", "INTEGER",
            true, 0, "1", 1))
        _columnsSaleReturnItems.put("disposition", TableInfo.Column("disposition", "TEXT", true, 0,
            "'SELLABLE'", 1))
        _columnsSaleReturnItems.put("saleUnit", TableInfo.Column("saleUnit", "TEXT", true, 0,
            "'piece'", 1))
        _columnsSaleReturnItems.put("unitMultiplier", TableInfo.Column("unitMultiplier", "REAL",
            true, 0, "1.0", 1))
        _columnsSaleReturnItems.put("priceTier", TableInfo.Column("priceTier", "TEXT", true, 0,
            "'retail'", 1))
        val _foreignKeysSaleReturnItems = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysSaleReturnItems.add(TableInfo.ForeignKey("sale_returns", "CASCADE",
            "NO ACTION", listOf("returnId"), listOf("id")))
        _foreignKeysSaleReturnItems.add(TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION",
            listOf("saleId"), listOf("id")))
        _foreignKeysSaleReturnItems.add(TableInfo.ForeignKey("sale_items", "CASCADE", "NO ACTION",
            listOf("saleItemId"), listOf("id")))
        val _indicesSaleReturnItems = mutableSetOf<TableInfo.Index>()
        _indicesSaleReturnItems.add(TableInfo.Index("index_sale_return_items_returnId", false,
            listOf("returnId"), listOf("ASC")))
        _indicesSaleReturnItems.add(TableInfo.Index("index_sale_return_items_saleId", false,
            listOf("saleId"), listOf("ASC")))
        _indicesSaleReturnItems.add(TableInfo.Index("index_sale_return_items_saleItemId", false,
            listOf("saleItemId"), listOf("ASC")))
        _indicesSaleReturnItems.add(TableInfo.Index("index_sale_return_items_productId", false,
            listOf("productId"), listOf("ASC")))
        val _infoSaleReturnItems = TableInfo("sale_return_items", _columnsSaleReturnItems,
            _foreignKeysSaleReturnItems, _indicesSaleReturnItems)
        val _existingSaleReturnItems = TableInfo.read(connection, "sale_return_items")
        if (_infoSaleReturnItems != _existingSaleReturnItems) {
          return RoomOpenDelegate.ValidationResult(false,
              "sale_return_items(com.evvetro.pos.data.local.entity.SaleReturnItemEntity).\n Expected:\n" +
              _infoSaleReturnItems + "\n Found:\n" + _existingSaleReturnItems)
        }

        // The remaining 24 tables are checked next. onValidateSchema2 covers expense_categories
        // through held_sales, and onValidateSchema3 covers held_sale_items through
        // stock_transfer_events. The first failure is passed back unchanged.
        val _result = onValidateSchema2(connection)
        if (!_result.isValid) {
          return _result
        }
        val _result_1 = onValidateSchema3(connection)
        if (!_result_1.isValid) {
          return _result_1
        }
        // Reached only when all 38 tables match their descriptions. A valid result carries no
        // message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

  // Checks expense_categories through held_sales, 17 tables, in the same way as onValidateSchema.
  // It declares the local types in full, names the createdFrom value as
  // TableInfo.CREATED_FROM_ENTITY and builds its failure text with raw strings. The text still
  // comes out as the table and entity line, then " Expected:" and " Found:", each followed by its
  // description.
  private suspend fun onValidateSchema2(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
    // Expense categories expect one cascading foreign key to businesses and two indexes, one of
    // them unique on (businessId, name).
    val _columnsExpenseCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsExpenseCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenseCategories.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenseCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenseCategories.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenseCategories.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenseCategories.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenseCategories.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysExpenseCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysExpenseCategories.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    val _indicesExpenseCategories: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesExpenseCategories.add(TableInfo.Index("index_expense_categories_businessId", false,
        listOf("businessId"), listOf("ASC")))
    _indicesExpenseCategories.add(TableInfo.Index("index_expense_categories_businessId_name", true,
        listOf("businessId", "name"), listOf("ASC", "ASC")))
    val _infoExpenseCategories: TableInfo = TableInfo("expense_categories", _columnsExpenseCategories,
        _foreignKeysExpenseCategories, _indicesExpenseCategories)
    val _existingExpenseCategories: TableInfo = TableInfo.read(connection, "expense_categories")
    if (!_infoExpenseCategories.equals(_existingExpenseCategories)) {
      // On the first mismatch the method returns, so suppliers and the later tables in this method
      // are not read.
      return RoomOpenDelegate.ValidationResult(false, """
            |expense_categories(com.evvetro.pos.data.local.entity.ExpenseCategoryEntity).
            | Expected:
            |""".trimMargin() + _infoExpenseCategories + """
            |
            | Found:
            |""".trimMargin() + _existingExpenseCategories)
    }
    // Twenty columns are described. status defaults to "'ACTIVE'" and branchId to "''". The four
    // reversal columns are nullable. The only foreign key is to businesses, and categoryId has an
    // index but no key.
    val _columnsExpenses: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsExpenses.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("categoryName", TableInfo.Column("categoryName", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reference", TableInfo.Column("reference", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("spentAt", TableInfo.Column("spentAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("createdByUserId", TableInfo.Column("createdByUserId", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("status", TableInfo.Column("status", "TEXT", true, 0, "'ACTIVE'",
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversalOfExpenseId", TableInfo.Column("reversalOfExpenseId", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversedByUserId", TableInfo.Column("reversedByUserId", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversedAt", TableInfo.Column("reversedAt", "INTEGER", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversalReason", TableInfo.Column("reversalReason", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysExpenses.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    val _indicesExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesExpenses.add(TableInfo.Index("index_expenses_businessId", false, listOf("businessId"),
        listOf("ASC")))
    _indicesExpenses.add(TableInfo.Index("index_expenses_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesExpenses.add(TableInfo.Index("index_expenses_categoryId", false, listOf("categoryId"),
        listOf("ASC")))
    _indicesExpenses.add(TableInfo.Index("index_expenses_businessId_spentAt", false,
        listOf("businessId", "spentAt"), listOf("ASC", "ASC")))
    _indicesExpenses.add(TableInfo.Index("index_expenses_createdByUserId", false,
        listOf("createdByUserId"), listOf("ASC")))
    val _infoExpenses: TableInfo = TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses,
        _indicesExpenses)
    val _existingExpenses: TableInfo = TableInfo.read(connection, "expenses")
    if (!_infoExpenses.equals(_existingExpenses)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |expenses(com.evvetro.pos.data.local.entity.ExpenseEntity).
            | Expected:
            |""".trimMargin() + _infoExpenses + """
            |
            | Found:
            |""".trimMargin() + _existingExpenses)
    }
    // Suppliers expect one cascading foreign key to businesses and four non-unique indexes, all
    // leading with businessId.
    val _columnsSuppliers: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSuppliers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("address", TableInfo.Column("address", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("contactPerson", TableInfo.Column("contactPerson", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSuppliers.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSuppliers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysSuppliers.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    val _indicesSuppliers: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesSuppliers.add(TableInfo.Index("index_suppliers_businessId", false, listOf("businessId"),
        listOf("ASC")))
    _indicesSuppliers.add(TableInfo.Index("index_suppliers_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesSuppliers.add(TableInfo.Index("index_suppliers_businessId_name", false,
        listOf("businessId", "name"), listOf("ASC", "ASC")))
    _indicesSuppliers.add(TableInfo.Index("index_suppliers_businessId_phone", false,
        listOf("businessId", "phone"), listOf("ASC", "ASC")))
    val _infoSuppliers: TableInfo = TableInfo("suppliers", _columnsSuppliers, _foreignKeysSuppliers,
        _indicesSuppliers)
    val _existingSuppliers: TableInfo = TableInfo.read(connection, "suppliers")
    if (!_infoSuppliers.equals(_existingSuppliers)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |suppliers(com.evvetro.pos.data.local.entity.SupplierEntity).
            | Expected:
            |""".trimMargin() + _infoSuppliers + """
            |
            | Found:
            |""".trimMargin() + _existingSuppliers)
    }
    // balanceAfterMinor has a null default here. This matches the CREATE statement, which gives
    // that column no DEFAULT, unlike the customer ledger. Two cascading foreign keys are expected,
    // to businesses and to suppliers.
    val _columnsSupplierLedgerEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSupplierLedgerEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("entryType", TableInfo.Column("entryType", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("referenceType", TableInfo.Column("referenceType", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("referenceId", TableInfo.Column("referenceId", "TEXT", false,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("createdByUserId", TableInfo.Column("createdByUserId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("occurredAt", TableInfo.Column("occurredAt", "INTEGER", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("purchaseId", TableInfo.Column("purchaseId", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("referenceNumber", TableInfo.Column("referenceNumber", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("balanceAfterMinor", TableInfo.Column("balanceAfterMinor",
        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0,
        "''", TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSupplierLedgerEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysSupplierLedgerEntries.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    _foreignKeysSupplierLedgerEntries.add(TableInfo.ForeignKey("suppliers", "CASCADE", "NO ACTION",
        listOf("supplierId"), listOf("id")))
    val _indicesSupplierLedgerEntries: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesSupplierLedgerEntries.add(TableInfo.Index("index_supplier_ledger_entries_businessId",
        false, listOf("businessId"), listOf("ASC")))
    _indicesSupplierLedgerEntries.add(TableInfo.Index("index_supplier_ledger_entries_businessId_branchId",
        false, listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesSupplierLedgerEntries.add(TableInfo.Index("index_supplier_ledger_entries_supplierId",
        false, listOf("supplierId"), listOf("ASC")))
    _indicesSupplierLedgerEntries.add(TableInfo.Index("index_supplier_ledger_entries_supplierId_occurredAt",
        false, listOf("supplierId", "occurredAt"), listOf("ASC", "ASC")))
    _indicesSupplierLedgerEntries.add(TableInfo.Index("index_supplier_ledger_entries_referenceId",
        false, listOf("referenceId"), listOf("ASC")))
    val _infoSupplierLedgerEntries: TableInfo = TableInfo("supplier_ledger_entries",
        _columnsSupplierLedgerEntries, _foreignKeysSupplierLedgerEntries,
        _indicesSupplierLedgerEntries)
    val _existingSupplierLedgerEntries: TableInfo = TableInfo.read(connection, "supplier_ledger_entries")
    if (!_infoSupplierLedgerEntries.equals(_existingSupplierLedgerEntries)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |supplier_ledger_entries(com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity).
            | Expected:
            |""".trimMargin() + _infoSupplierLedgerEntries + """
            |
            | Found:
            |""".trimMargin() + _existingSupplierLedgerEntries)
    }
    // The supplier foreign key expects "RESTRICT" as its on-delete action. A database where that
    // key cascaded would not match. The purchaseNumber index is unique.
    val _columnsPurchases: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsPurchases.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("supplierName", TableInfo.Column("supplierName", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("purchaseNumber", TableInfo.Column("purchaseNumber", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("totalMinor", TableInfo.Column("totalMinor", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("amountPaidMinor", TableInfo.Column("amountPaidMinor", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("receivedAt", TableInfo.Column("receivedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("createdByUserId", TableInfo.Column("createdByUserId", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchases.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysPurchases: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysPurchases.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    _foreignKeysPurchases.add(TableInfo.ForeignKey("suppliers", "RESTRICT", "NO ACTION",
        listOf("supplierId"), listOf("id")))
    val _indicesPurchases: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesPurchases.add(TableInfo.Index("index_purchases_businessId", false, listOf("businessId"),
        listOf("ASC")))
    _indicesPurchases.add(TableInfo.Index("index_purchases_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesPurchases.add(TableInfo.Index("index_purchases_supplierId", false, listOf("supplierId"),
        listOf("ASC")))
    _indicesPurchases.add(TableInfo.Index("index_purchases_businessId_purchaseNumber", true,
        listOf("businessId", "purchaseNumber"), listOf("ASC", "ASC")))
    _indicesPurchases.add(TableInfo.Index("index_purchases_businessId_receivedAt", false,
        listOf("businessId", "receivedAt"), listOf("ASC", "ASC")))
    val _infoPurchases: TableInfo = TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases,
        _indicesPurchases)
    val _existingPurchases: TableInfo = TableInfo.read(connection, "purchases")
    if (!_infoPurchases.equals(_existingPurchases)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |purchases(com.evvetro.pos.data.local.entity.PurchaseEntity).
            | Expected:
            |""".trimMargin() + _infoPurchases + """
            |
            | Found:
            |""".trimMargin() + _existingPurchases)
    }
    // receivedUnit defaults to "'piece'" and unitMultiplier to "1.0". purchaseQuantity,
    // purchaseUnitCostMinor and stockBatchId are nullable. The only foreign key is to purchases.
    val _columnsPurchaseItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsPurchaseItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("purchaseId", TableInfo.Column("purchaseId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("productName", TableInfo.Column("productName", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("quantity", TableInfo.Column("quantity", "REAL", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("unitCostMinor", TableInfo.Column("unitCostMinor", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("lineTotalMinor", TableInfo.Column("lineTotalMinor", "INTEGER", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("receivedUnit", TableInfo.Column("receivedUnit", "TEXT", true, 0,
        "'piece'", TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("unitMultiplier", TableInfo.Column("unitMultiplier", "REAL", true, 0,
        "1.0", TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("purchaseQuantity", TableInfo.Column("purchaseQuantity", "REAL",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("purchaseUnitCostMinor", TableInfo.Column("purchaseUnitCostMinor",
        "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("stockBatchId", TableInfo.Column("stockBatchId", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysPurchaseItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysPurchaseItems.add(TableInfo.ForeignKey("purchases", "CASCADE", "NO ACTION",
        listOf("purchaseId"), listOf("id")))
    val _indicesPurchaseItems: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesPurchaseItems.add(TableInfo.Index("index_purchase_items_purchaseId", false,
        listOf("purchaseId"), listOf("ASC")))
    _indicesPurchaseItems.add(TableInfo.Index("index_purchase_items_businessId", false,
        listOf("businessId"), listOf("ASC")))
    _indicesPurchaseItems.add(TableInfo.Index("index_purchase_items_productId", false,
        listOf("productId"), listOf("ASC")))
    val _infoPurchaseItems: TableInfo = TableInfo("purchase_items", _columnsPurchaseItems,
        _foreignKeysPurchaseItems, _indicesPurchaseItems)
    val _existingPurchaseItems: TableInfo = TableInfo.read(connection, "purchase_items")
    if (!_infoPurchaseItems.equals(_existingPurchaseItems)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |purchase_items(com.evvetro.pos.data.local.entity.PurchaseItemEntity).
            | Expected:
            |""".trimMargin() + _infoPurchaseItems + """
            |
            | Found:
            |""".trimMargin() + _existingPurchaseItems)
    }
    // userId has key position 1 and permissionKey position 2, matching PRIMARY KEY(`userId`,
    // `permissionKey`). allowed is outside the key.
    val _columnsUserPermissions: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsUserPermissions.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsUserPermissions.put("permissionKey", TableInfo.Column("permissionKey", "TEXT", true, 2,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsUserPermissions.put("allowed", TableInfo.Column("allowed", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysUserPermissions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysUserPermissions.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
        listOf("userId"), listOf("id")))
    val _indicesUserPermissions: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesUserPermissions.add(TableInfo.Index("index_user_permissions_userId", false,
        listOf("userId"), listOf("ASC")))
    val _infoUserPermissions: TableInfo = TableInfo("user_permissions", _columnsUserPermissions,
        _foreignKeysUserPermissions, _indicesUserPermissions)
    val _existingUserPermissions: TableInfo = TableInfo.read(connection, "user_permissions")
    if (!_infoUserPermissions.equals(_existingUserPermissions)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |user_permissions(com.evvetro.pos.data.local.entity.UserPermissionEntity).
            | Expected:
            |""".trimMargin() + _infoUserPermissions + """
            |
            | Found:
            |""".trimMargin() + _existingUserPermissions)
    }
    // entityType and recordId have key positions 1 and 2. Both sets are empty because the table
    // declares no foreign keys or indexes.
    val _columnsSyncRecordVersions: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSyncRecordVersions.put("entityType", TableInfo.Column("entityType", "TEXT", true, 1,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncRecordVersions.put("recordId", TableInfo.Column("recordId", "TEXT", true, 2, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncRecordVersions.put("remoteRevision", TableInfo.Column("remoteRevision", "INTEGER",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncRecordVersions.put("payloadHash", TableInfo.Column("payloadHash", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncRecordVersions.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSyncRecordVersions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesSyncRecordVersions: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoSyncRecordVersions: TableInfo = TableInfo("sync_record_versions",
        _columnsSyncRecordVersions, _foreignKeysSyncRecordVersions, _indicesSyncRecordVersions)
    val _existingSyncRecordVersions: TableInfo = TableInfo.read(connection, "sync_record_versions")
    if (!_infoSyncRecordVersions.equals(_existingSyncRecordVersions)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |sync_record_versions(com.evvetro.pos.data.local.entity.SyncRecordVersionEntity).
            | Expected:
            |""".trimMargin() + _infoSyncRecordVersions + """
            |
            | Found:
            |""".trimMargin() + _existingSyncRecordVersions)
    }
    // No foreign keys are expected. One three-column index on businessId, status and createdAt is
    // expected.
    val _columnsSyncConflicts: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSyncConflicts.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("recordId", TableInfo.Column("recordId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("localPayloadJson", TableInfo.Column("localPayloadJson", "TEXT", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("remotePayloadJson", TableInfo.Column("remotePayloadJson", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("remoteRevision", TableInfo.Column("remoteRevision", "INTEGER", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncConflicts.put("resolvedAt", TableInfo.Column("resolvedAt", "INTEGER", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSyncConflicts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesSyncConflicts: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesSyncConflicts.add(TableInfo.Index("index_sync_conflicts_businessId_status_createdAt",
        false, listOf("businessId", "status", "createdAt"), listOf("ASC", "ASC", "ASC")))
    val _infoSyncConflicts: TableInfo = TableInfo("sync_conflicts", _columnsSyncConflicts,
        _foreignKeysSyncConflicts, _indicesSyncConflicts)
    val _existingSyncConflicts: TableInfo = TableInfo.read(connection, "sync_conflicts")
    if (!_infoSyncConflicts.equals(_existingSyncConflicts)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |sync_conflicts(com.evvetro.pos.data.local.entity.SyncConflictEntity).
            | Expected:
            |""".trimMargin() + _infoSyncConflicts + """
            |
            | Found:
            |""".trimMargin() + _existingSyncConflicts)
    }
    // The only foreign key expected is to products with "RESTRICT". The four-column index lists
    // four "ASC" orders, one per column.
    val _columnsStockBatches: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsStockBatches.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("sourceType", TableInfo.Column("sourceType", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("sourceId", TableInfo.Column("sourceId", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("lotNumber", TableInfo.Column("lotNumber", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("manufacturedAt", TableInfo.Column("manufacturedAt", "INTEGER", false,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("expiryAt", TableInfo.Column("expiryAt", "INTEGER", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("unitCostMinor", TableInfo.Column("unitCostMinor", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("originalQuantity", TableInfo.Column("originalQuantity", "REAL", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("remainingQuantity", TableInfo.Column("remainingQuantity", "REAL", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("receivedAt", TableInfo.Column("receivedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsStockBatches.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysStockBatches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysStockBatches.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION",
        listOf("productId"), listOf("id")))
    val _indicesStockBatches: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_businessId", false,
        listOf("businessId"), listOf("ASC")))
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_productId", false,
        listOf("productId"), listOf("ASC")))
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_businessId_productId_status_expiryAt",
        false, listOf("businessId", "productId", "status", "expiryAt"), listOf("ASC", "ASC", "ASC",
        "ASC")))
    val _infoStockBatches: TableInfo = TableInfo("stock_batches", _columnsStockBatches,
        _foreignKeysStockBatches, _indicesStockBatches)
    val _existingStockBatches: TableInfo = TableInfo.read(connection, "stock_batches")
    if (!_infoStockBatches.equals(_existingStockBatches)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |stock_batches(com.evvetro.pos.data.local.entity.StockBatchEntity).
            | Expected:
            |""".trimMargin() + _infoStockBatches + """
            |
            | Found:
            |""".trimMargin() + _existingStockBatches)
    }
    // One cascading foreign key to sales and two indexes, on saleId and businessId, are expected.
    val _columnsSalePayments: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSalePayments.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("saleId", TableInfo.Column("saleId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("referenceNumber", TableInfo.Column("referenceNumber", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSalePayments.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSalePayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysSalePayments.add(TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION",
        listOf("saleId"), listOf("id")))
    val _indicesSalePayments: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesSalePayments.add(TableInfo.Index("index_sale_payments_saleId", false, listOf("saleId"),
        listOf("ASC")))
    _indicesSalePayments.add(TableInfo.Index("index_sale_payments_businessId", false,
        listOf("businessId"), listOf("ASC")))
    val _infoSalePayments: TableInfo = TableInfo("sale_payments", _columnsSalePayments,
        _foreignKeysSalePayments, _indicesSalePayments)
    val _existingSalePayments: TableInfo = TableInfo.read(connection, "sale_payments")
    if (!_infoSalePayments.equals(_existingSalePayments)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |sale_payments(com.evvetro.pos.data.local.entity.SalePaymentEntity).
            | Expected:
            |""".trimMargin() + _infoSalePayments + """
            |
            | Found:
            |""".trimMargin() + _existingSalePayments)
    }
    // Two foreign keys with different actions are expected: "CASCADE" from sale_items and
    // "RESTRICT" to stock_batches.
    val _columnsSaleItemBatchAllocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSaleItemBatchAllocations.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleItemBatchAllocations.put("saleItemId", TableInfo.Column("saleItemId", "TEXT", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleItemBatchAllocations.put("businessId", TableInfo.Column("businessId", "TEXT", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleItemBatchAllocations.put("stockBatchId", TableInfo.Column("stockBatchId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleItemBatchAllocations.put("quantity", TableInfo.Column("quantity", "REAL", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleItemBatchAllocations.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleItemBatchAllocations.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSaleItemBatchAllocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysSaleItemBatchAllocations.add(TableInfo.ForeignKey("sale_items", "CASCADE",
        "NO ACTION", listOf("saleItemId"), listOf("id")))
    _foreignKeysSaleItemBatchAllocations.add(TableInfo.ForeignKey("stock_batches", "RESTRICT",
        "NO ACTION", listOf("stockBatchId"), listOf("id")))
    val _indicesSaleItemBatchAllocations: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesSaleItemBatchAllocations.add(TableInfo.Index("index_sale_item_batch_allocations_saleItemId",
        false, listOf("saleItemId"), listOf("ASC")))
    _indicesSaleItemBatchAllocations.add(TableInfo.Index("index_sale_item_batch_allocations_stockBatchId",
        false, listOf("stockBatchId"), listOf("ASC")))
    _indicesSaleItemBatchAllocations.add(TableInfo.Index("index_sale_item_batch_allocations_businessId",
        false, listOf("businessId"), listOf("ASC")))
    val _infoSaleItemBatchAllocations: TableInfo = TableInfo("sale_item_batch_allocations",
        _columnsSaleItemBatchAllocations, _foreignKeysSaleItemBatchAllocations,
        _indicesSaleItemBatchAllocations)
    val _existingSaleItemBatchAllocations: TableInfo = TableInfo.read(connection,
        "sale_item_batch_allocations")
    if (!_infoSaleItemBatchAllocations.equals(_existingSaleItemBatchAllocations)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |sale_item_batch_allocations(com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity).
            | Expected:
            |""".trimMargin() + _infoSaleItemBatchAllocations + """
            |
            | Found:
            |""".trimMargin() + _existingSaleItemBatchAllocations)
    }
    // This matches the sale allocation table except that the cascading parent is
    // sale_return_items.
    val _columnsSaleReturnItemBatchAllocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSaleReturnItemBatchAllocations.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleReturnItemBatchAllocations.put("saleReturnItemId", TableInfo.Column("saleReturnItemId",
        "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleReturnItemBatchAllocations.put("businessId", TableInfo.Column("businessId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleReturnItemBatchAllocations.put("stockBatchId", TableInfo.Column("stockBatchId",
        "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleReturnItemBatchAllocations.put("quantity", TableInfo.Column("quantity", "REAL", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleReturnItemBatchAllocations.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSaleReturnItemBatchAllocations.put("syncState", TableInfo.Column("syncState", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSaleReturnItemBatchAllocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysSaleReturnItemBatchAllocations.add(TableInfo.ForeignKey("sale_return_items",
        "CASCADE", "NO ACTION", listOf("saleReturnItemId"), listOf("id")))
    _foreignKeysSaleReturnItemBatchAllocations.add(TableInfo.ForeignKey("stock_batches", "RESTRICT",
        "NO ACTION", listOf("stockBatchId"), listOf("id")))
    val _indicesSaleReturnItemBatchAllocations: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesSaleReturnItemBatchAllocations.add(TableInfo.Index("index_sale_return_item_batch_allocations_saleReturnItemId",
        false, listOf("saleReturnItemId"), listOf("ASC")))
    _indicesSaleReturnItemBatchAllocations.add(TableInfo.Index("index_sale_return_item_batch_allocations_stockBatchId",
        false, listOf("stockBatchId"), listOf("ASC")))
    _indicesSaleReturnItemBatchAllocations.add(TableInfo.Index("index_sale_return_item_batch_allocations_businessId",
        false, listOf("businessId"), listOf("ASC")))
    val _infoSaleReturnItemBatchAllocations: TableInfo = TableInfo("sale_return_item_batch_allocations",
        _columnsSaleReturnItemBatchAllocations, _foreignKeysSaleReturnItemBatchAllocations,
        _indicesSaleReturnItemBatchAllocations)
    val _existingSaleReturnItemBatchAllocations: TableInfo = TableInfo.read(connection,
        "sale_return_item_batch_allocations")
    if (!_infoSaleReturnItemBatchAllocations.equals(_existingSaleReturnItemBatchAllocations)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |sale_return_item_batch_allocations(com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity).
            | Expected:
            |""".trimMargin() + _infoSaleReturnItemBatchAllocations + """
            |
            | Found:
            |""".trimMargin() + _existingSaleReturnItemBatchAllocations)
    }
    // Settlements expect one cascading foreign key to sale_returns and three indexes.
    val _columnsRefundSettlements: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsRefundSettlements.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("returnId", TableInfo.Column("returnId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("settlementType", TableInfo.Column("settlementType", "TEXT", true,
        0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("referenceNumber", TableInfo.Column("referenceNumber", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsRefundSettlements.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysRefundSettlements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysRefundSettlements.add(TableInfo.ForeignKey("sale_returns", "CASCADE", "NO ACTION",
        listOf("returnId"), listOf("id")))
    val _indicesRefundSettlements: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesRefundSettlements.add(TableInfo.Index("index_refund_settlements_businessId", false,
        listOf("businessId"), listOf("ASC")))
    _indicesRefundSettlements.add(TableInfo.Index("index_refund_settlements_businessId_branchId",
        false, listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesRefundSettlements.add(TableInfo.Index("index_refund_settlements_returnId", false,
        listOf("returnId"), listOf("ASC")))
    val _infoRefundSettlements: TableInfo = TableInfo("refund_settlements", _columnsRefundSettlements,
        _foreignKeysRefundSettlements, _indicesRefundSettlements)
    val _existingRefundSettlements: TableInfo = TableInfo.read(connection, "refund_settlements")
    if (!_infoRefundSettlements.equals(_existingRefundSettlements)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |refund_settlements(com.evvetro.pos.data.local.entity.RefundSettlementEntity).
            | Expected:
            |""".trimMargin() + _infoRefundSettlements + """
            |
            | Found:
            |""".trimMargin() + _existingRefundSettlements)
    }
    // customerId has key position 1 and is also a cascading foreign key to customers. businessId
    // is a second cascading key.
    val _columnsCustomerStoreCreditAccounts: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCustomerStoreCreditAccounts.put("customerId", TableInfo.Column("customerId", "TEXT",
        true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditAccounts.put("businessId", TableInfo.Column("businessId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditAccounts.put("currentBalanceMinor", TableInfo.Column("currentBalanceMinor",
        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditAccounts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditAccounts.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0,
        "''", TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCustomerStoreCreditAccounts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysCustomerStoreCreditAccounts.add(TableInfo.ForeignKey("businesses", "CASCADE",
        "NO ACTION", listOf("businessId"), listOf("id")))
    _foreignKeysCustomerStoreCreditAccounts.add(TableInfo.ForeignKey("customers", "CASCADE",
        "NO ACTION", listOf("customerId"), listOf("id")))
    val _indicesCustomerStoreCreditAccounts: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesCustomerStoreCreditAccounts.add(TableInfo.Index("index_customer_store_credit_accounts_businessId",
        false, listOf("businessId"), listOf("ASC")))
    _indicesCustomerStoreCreditAccounts.add(TableInfo.Index("index_customer_store_credit_accounts_businessId_branchId",
        false, listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    val _infoCustomerStoreCreditAccounts: TableInfo = TableInfo("customer_store_credit_accounts",
        _columnsCustomerStoreCreditAccounts, _foreignKeysCustomerStoreCreditAccounts,
        _indicesCustomerStoreCreditAccounts)
    val _existingCustomerStoreCreditAccounts: TableInfo = TableInfo.read(connection,
        "customer_store_credit_accounts")
    if (!_infoCustomerStoreCreditAccounts.equals(_existingCustomerStoreCreditAccounts)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |customer_store_credit_accounts(com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity).
            | Expected:
            |""".trimMargin() + _infoCustomerStoreCreditAccounts + """
            |
            | Found:
            |""".trimMargin() + _existingCustomerStoreCreditAccounts)
    }
    // returnId and saleId are nullable and have indexes but no foreign keys. The five indexes
    // include (customerId, createdAt).
    val _columnsCustomerStoreCreditTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCustomerStoreCreditTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("businessId", TableInfo.Column("businessId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("customerId", TableInfo.Column("customerId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("returnId", TableInfo.Column("returnId", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("saleId", TableInfo.Column("saleId", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("transactionType",
        TableInfo.Column("transactionType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("amountDeltaMinor", TableInfo.Column("amountDeltaMinor",
        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("balanceAfterMinor", TableInfo.Column("balanceAfterMinor",
        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("referenceNumber", TableInfo.Column("referenceNumber",
        "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("note", TableInfo.Column("note", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("createdByUserId",
        TableInfo.Column("createdByUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("syncState", TableInfo.Column("syncState", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("branchId", TableInfo.Column("branchId", "TEXT", true,
        0, "''", TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCustomerStoreCreditTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysCustomerStoreCreditTransactions.add(TableInfo.ForeignKey("businesses", "CASCADE",
        "NO ACTION", listOf("businessId"), listOf("id")))
    _foreignKeysCustomerStoreCreditTransactions.add(TableInfo.ForeignKey("customers", "CASCADE",
        "NO ACTION", listOf("customerId"), listOf("id")))
    val _indicesCustomerStoreCreditTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_businessId",
        false, listOf("businessId"), listOf("ASC")))
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_businessId_branchId",
        false, listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_customerId_createdAt",
        false, listOf("customerId", "createdAt"), listOf("ASC", "ASC")))
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_returnId",
        false, listOf("returnId"), listOf("ASC")))
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_saleId",
        false, listOf("saleId"), listOf("ASC")))
    val _infoCustomerStoreCreditTransactions: TableInfo = TableInfo("customer_store_credit_transactions",
        _columnsCustomerStoreCreditTransactions, _foreignKeysCustomerStoreCreditTransactions,
        _indicesCustomerStoreCreditTransactions)
    val _existingCustomerStoreCreditTransactions: TableInfo = TableInfo.read(connection,
        "customer_store_credit_transactions")
    if (!_infoCustomerStoreCreditTransactions.equals(_existingCustomerStoreCreditTransactions)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |customer_store_credit_transactions(com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity).
            | Expected:
            |""".trimMargin() + _infoCustomerStoreCreditTransactions + """
            |
            | Found:
            |""".trimMargin() + _existingCustomerStoreCreditTransactions)
    }
    // taxMinor defaults to "0" and branchId to "''". The holdNumber index is unique. The expiresAt
    // index is the only one not led by businessId.
    val _columnsHeldSales: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsHeldSales.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("holdNumber", TableInfo.Column("holdNumber", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("cashierUserId", TableInfo.Column("cashierUserId", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("customerId", TableInfo.Column("customerId", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("discountMode", TableInfo.Column("discountMode", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("discountValueText", TableInfo.Column("discountValueText", "TEXT", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("subtotalMinor", TableInfo.Column("subtotalMinor", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("discountMinor", TableInfo.Column("discountMinor", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("taxMinor", TableInfo.Column("taxMinor", "INTEGER", true, 0, "0",
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("totalMinor", TableInfo.Column("totalMinor", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("heldAt", TableInfo.Column("heldAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("resumedAt", TableInfo.Column("resumedAt", "INTEGER", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsHeldSales.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysHeldSales: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysHeldSales.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    val _indicesHeldSales: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_businessId", false, listOf("businessId"),
        listOf("ASC")))
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_businessId_holdNumber", true,
        listOf("businessId", "holdNumber"), listOf("ASC", "ASC")))
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_businessId_cashierUserId_status", false,
        listOf("businessId", "cashierUserId", "status"), listOf("ASC", "ASC", "ASC")))
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_expiresAt", false, listOf("expiresAt"),
        listOf("ASC")))
    val _infoHeldSales: TableInfo = TableInfo("held_sales", _columnsHeldSales, _foreignKeysHeldSales,
        _indicesHeldSales)
    val _existingHeldSales: TableInfo = TableInfo.read(connection, "held_sales")
    if (!_infoHeldSales.equals(_existingHeldSales)) {
      return RoomOpenDelegate.ValidationResult(false, """
            |held_sales(com.evvetro.pos.data.local.entity.HeldSaleEntity).
            | Expected:
            |""".trimMargin() + _infoHeldSales + """
            |
            | Found:
            |""".trimMargin() + _existingHeldSales)
    }
    // Reached only when all 17 tables in this method match.
    return RoomOpenDelegate.ValidationResult(true, null)
  }

    // Reads each table from the open database and compares it with the expected layout.
    private suspend fun onValidateSchema3(connection: SQLiteConnection): ValidationResult {
        // onValidateSchema3 builds the same descriptions with named arguments, which show what
        // each positional argument in the two methods above means. held_sale_items declares no
        // defaults, so every defaultValue here is null.
        val _columnsHeldSaleItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHeldSaleItems.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("heldSaleId", TableInfo.Column(
            name = "heldSaleId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("productId", TableInfo.Column(
            name = "productId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("productName", TableInfo.Column(
            name = "productName",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("sku", TableInfo.Column(
            name = "sku",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("quantity", TableInfo.Column(
            name = "quantity",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("saleUnit", TableInfo.Column(
            name = "saleUnit",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("priceTier", TableInfo.Column(
            name = "priceTier",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("unitMultiplier", TableInfo.Column(
            name = "unitMultiplier",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("unitTotalPriceMinor", TableInfo.Column(
            name = "unitTotalPriceMinor",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("lineTotalMinor", TableInfo.Column(
            name = "lineTotalMinor",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysHeldSaleItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysHeldSaleItems.add(TableInfo.ForeignKey(
            referenceTable = "held_sales",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("heldSaleId"),
            referenceColumnNames = listOf("id")
        ))
        val _indicesHeldSaleItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHeldSaleItems.add(TableInfo.Index(
            name = "index_held_sale_items_heldSaleId",
            unique = false,
            columns = listOf("heldSaleId"),
            orders = listOf("ASC")
        ))
        _indicesHeldSaleItems.add(TableInfo.Index(
            name = "index_held_sale_items_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesHeldSaleItems.add(TableInfo.Index(
            name = "index_held_sale_items_productId",
            unique = false,
            columns = listOf("productId"),
            orders = listOf("ASC")
        ))
        val _infoHeldSaleItems: TableInfo = TableInfo(
            name = "held_sale_items",
            columns = _columnsHeldSaleItems,
            foreignKeys = _foreignKeysHeldSaleItems,
            indices = _indicesHeldSaleItems
        )
        val _existingHeldSaleItems: TableInfo = TableInfo.read(connection, "held_sale_items")
        if (!_infoHeldSaleItems.equals(_existingHeldSaleItems)) {
            // trimMargin drops the blank first line and everything up to each '|'. The message is
            // "held_sale_items(com.evvetro.pos.data.local.entity.HeldSaleItemEntity).", then "
            // Expected:" on its own line with the expected TableInfo text, then a new line "
            // Found:" followed by what the database holds.
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |held_sale_items(com.evvetro.pos.data.local.entity.HeldSaleItemEntity).
                        | Expected:
                        |""".trimMargin() + _infoHeldSaleItems + """
                        |
                        | Found:
                        |""".trimMargin() + _existingHeldSaleItems)
        }
        // Three columns carry defaults: metadataJson "'{}'", originPlatform "'android'" and
        // syncState "'PENDING'". The foreign key set stays empty because audit_logs declares none.
        val _columnsAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAuditLogs.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("actorUserId", TableInfo.Column(
            name = "actorUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("actorUsername", TableInfo.Column(
            name = "actorUsername",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("eventType", TableInfo.Column(
            name = "eventType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("eventMessage", TableInfo.Column(
            name = "eventMessage",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("actionCode", TableInfo.Column(
            name = "actionCode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("entityType", TableInfo.Column(
            name = "entityType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("entityId", TableInfo.Column(
            name = "entityId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("metadataJson", TableInfo.Column(
            name = "metadataJson",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'{}'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("deviceId", TableInfo.Column(
            name = "deviceId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("deviceName", TableInfo.Column(
            name = "deviceName",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("originPlatform", TableInfo.Column(
            name = "originPlatform",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'android'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'PENDING'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_createdAt",
            unique = false,
            columns = listOf("businessId", "createdAt"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_eventType",
            unique = false,
            columns = listOf("businessId", "eventType"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_entityType",
            unique = false,
            columns = listOf("businessId", "entityType"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_actorUsername",
            unique = false,
            columns = listOf("businessId", "actorUsername"),
            orders = listOf("ASC", "ASC")
        ))
        val _infoAuditLogs: TableInfo = TableInfo(
            name = "audit_logs",
            columns = _columnsAuditLogs,
            foreignKeys = _foreignKeysAuditLogs,
            indices = _indicesAuditLogs
        )
        val _existingAuditLogs: TableInfo = TableInfo.read(connection, "audit_logs")
        // On a mismatch in audit_logs, the receipt and stock transfer tables after it are not
        // checked.
        if (!_infoAuditLogs.equals(_existingAuditLogs)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |audit_logs(com.evvetro.pos.data.local.entity.AuditLogEntity).
                        | Expected:
                        |""".trimMargin() + _infoAuditLogs + """
                        |
                        | Found:
                        |""".trimMargin() + _existingAuditLogs)
        }
        // id is an INTEGER key at position 1. The column description has no slot for
        // AUTOINCREMENT, so that part of the CREATE statement is not part of this comparison.
        // Three unique indexes are expected.
        val _columnsReceiptSecurityRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReceiptSecurityRecords.put("id", TableInfo.Column(
            name = "id",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("receiptType", TableInfo.Column(
            name = "receiptType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("entityRef", TableInfo.Column(
            name = "entityRef",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("receiptNumber", TableInfo.Column(
            name = "receiptNumber",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("payloadVersion", TableInfo.Column(
            name = "payloadVersion",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("payloadHash", TableInfo.Column(
            name = "payloadHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("payloadJson", TableInfo.Column(
            name = "payloadJson",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("signatureB64", TableInfo.Column(
            name = "signatureB64",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("publicKeyB64", TableInfo.Column(
            name = "publicKeyB64",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("keyId", TableInfo.Column(
            name = "keyId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("previousChainHash", TableInfo.Column(
            name = "previousChainHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("chainHash", TableInfo.Column(
            name = "chainHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("sealOrigin", TableInfo.Column(
            name = "sealOrigin",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("sealedAt", TableInfo.Column(
            name = "sealedAt",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysReceiptSecurityRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReceiptSecurityRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReceiptSecurityRecords.add(TableInfo.Index(
            name = "index_receipt_security_records_businessId_receiptNumber",
            unique = true,
            columns = listOf("businessId", "receiptNumber"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesReceiptSecurityRecords.add(TableInfo.Index(
            name = "index_receipt_security_records_businessId_receiptType_entityRef",
            unique = true,
            columns = listOf("businessId", "receiptType", "entityRef"),
            orders = listOf("ASC", "ASC", "ASC")
        ))
        _indicesReceiptSecurityRecords.add(TableInfo.Index(
            name = "index_receipt_security_records_businessId_chainHash",
            unique = true,
            columns = listOf("businessId", "chainHash"),
            orders = listOf("ASC", "ASC")
        ))
        val _infoReceiptSecurityRecords: TableInfo = TableInfo(
            name = "receipt_security_records",
            columns = _columnsReceiptSecurityRecords,
            foreignKeys = _foreignKeysReceiptSecurityRecords,
            indices = _indicesReceiptSecurityRecords
        )
        val _existingReceiptSecurityRecords: TableInfo = TableInfo.read(connection, "receipt_security_records")
        if (!_infoReceiptSecurityRecords.equals(_existingReceiptSecurityRecords)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |receipt_security_records(com.evvetro.pos.data.local.entity.ReceiptSecurityRecordEntity).
                        | Expected:
                        |""".trimMargin() + _infoReceiptSecurityRecords + """
                        |
                        | Found:
                        |""".trimMargin() + _existingReceiptSecurityRecords)
        }
        // receiptSecurityRecordId is both the key and the column of the single cascading foreign
        // key. The chainHash index is unique and has one column.
        val _columnsReceiptCloudAnchors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReceiptCloudAnchors.put("receiptSecurityRecordId", TableInfo.Column(
            name = "receiptSecurityRecordId",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("keyId", TableInfo.Column(
            name = "keyId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("chainHash", TableInfo.Column(
            name = "chainHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("cloudAnchorId", TableInfo.Column(
            name = "cloudAnchorId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("anchoredAt", TableInfo.Column(
            name = "anchoredAt",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("lastAttemptAt", TableInfo.Column(
            name = "lastAttemptAt",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("lastError", TableInfo.Column(
            name = "lastError",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysReceiptCloudAnchors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysReceiptCloudAnchors.add(TableInfo.ForeignKey(
            referenceTable = "receipt_security_records",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("receiptSecurityRecordId"),
            referenceColumnNames = listOf("id")
        ))
        val _indicesReceiptCloudAnchors: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReceiptCloudAnchors.add(TableInfo.Index(
            name = "index_receipt_cloud_anchors_chainHash",
            unique = true,
            columns = listOf("chainHash"),
            orders = listOf("ASC")
        ))
        val _infoReceiptCloudAnchors: TableInfo = TableInfo(
            name = "receipt_cloud_anchors",
            columns = _columnsReceiptCloudAnchors,
            foreignKeys = _foreignKeysReceiptCloudAnchors,
            indices = _indicesReceiptCloudAnchors
        )
        val _existingReceiptCloudAnchors: TableInfo = TableInfo.read(connection, "receipt_cloud_anchors")
        if (!_infoReceiptCloudAnchors.equals(_existingReceiptCloudAnchors)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |receipt_cloud_anchors(com.evvetro.pos.data.local.entity.ReceiptCloudAnchorEntity).
                        | Expected:
                        |""".trimMargin() + _infoReceiptCloudAnchors + """
                        |
                        | Found:
                        |""".trimMargin() + _existingReceiptCloudAnchors)
        }
        // The foreign key set is empty, matching the CREATE statement. Of the five indexes, only
        // the one on transferNumber is unique.
        val _columnsStockTransfers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockTransfers.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("transferNumber", TableInfo.Column(
            name = "transferNumber",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("sourceBranchId", TableInfo.Column(
            name = "sourceBranchId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("destinationBranchId", TableInfo.Column(
            name = "destinationBranchId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("status", TableInfo.Column(
            name = "status",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("note", TableInfo.Column(
            name = "note",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("dispatchedByUserId", TableInfo.Column(
            name = "dispatchedByUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("dispatchedAt", TableInfo.Column(
            name = "dispatchedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("receivedByUserId", TableInfo.Column(
            name = "receivedByUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("receivedAt", TableInfo.Column(
            name = "receivedAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("updatedAt", TableInfo.Column(
            name = "updatedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysStockTransfers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockTransfers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_sourceBranchId",
            unique = false,
            columns = listOf("businessId", "sourceBranchId"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_destinationBranchId",
            unique = false,
            columns = listOf("businessId", "destinationBranchId"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_status",
            unique = false,
            columns = listOf("businessId", "status"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_transferNumber",
            unique = true,
            columns = listOf("businessId", "transferNumber"),
            orders = listOf("ASC", "ASC")
        ))
        val _infoStockTransfers: TableInfo = TableInfo(
            name = "stock_transfers",
            columns = _columnsStockTransfers,
            foreignKeys = _foreignKeysStockTransfers,
            indices = _indicesStockTransfers
        )
        val _existingStockTransfers: TableInfo = TableInfo.read(connection, "stock_transfers")
        if (!_infoStockTransfers.equals(_existingStockTransfers)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |stock_transfers(com.evvetro.pos.data.local.entity.StockTransferEntity).
                        | Expected:
                        |""".trimMargin() + _infoStockTransfers + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStockTransfers)
        }
        // Empty foreign keys again. Five single-column indexes are expected, including both
        // nullable batch id columns.
        val _columnsStockTransferItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockTransferItems.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("transferId", TableInfo.Column(
            name = "transferId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("productId", TableInfo.Column(
            name = "productId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("quantity", TableInfo.Column(
            name = "quantity",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("sourceStockBatchId", TableInfo.Column(
            name = "sourceStockBatchId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("destinationStockBatchId", TableInfo.Column(
            name = "destinationStockBatchId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("lotNumber", TableInfo.Column(
            name = "lotNumber",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("manufacturedAt", TableInfo.Column(
            name = "manufacturedAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("expiryAt", TableInfo.Column(
            name = "expiryAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("unitCostMinor", TableInfo.Column(
            name = "unitCostMinor",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("updatedAt", TableInfo.Column(
            name = "updatedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysStockTransferItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockTransferItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_transferId",
            unique = false,
            columns = listOf("transferId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_productId",
            unique = false,
            columns = listOf("productId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_sourceStockBatchId",
            unique = false,
            columns = listOf("sourceStockBatchId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_destinationStockBatchId",
            unique = false,
            columns = listOf("destinationStockBatchId"),
            orders = listOf("ASC")
        ))
        val _infoStockTransferItems: TableInfo = TableInfo(
            name = "stock_transfer_items",
            columns = _columnsStockTransferItems,
            foreignKeys = _foreignKeysStockTransferItems,
            indices = _indicesStockTransferItems
        )
        val _existingStockTransferItems: TableInfo = TableInfo.read(connection, "stock_transfer_items")
        if (!_infoStockTransferItems.equals(_existingStockTransferItems)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |stock_transfer_items(com.evvetro.pos.data.local.entity.StockTransferItemEntity).
                        | Expected:
                        |""".trimMargin() + _infoStockTransferItems + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStockTransferItems)
        }
        // Nine columns, all without defaults, and three single-column indexes. No foreign keys are
        // expected.
        val _columnsStockTransferEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockTransferEvents.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("transferId", TableInfo.Column(
            name = "transferId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("eventType", TableInfo.Column(
            name = "eventType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("branchId", TableInfo.Column(
            name = "branchId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("actorUserId", TableInfo.Column(
            name = "actorUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("note", TableInfo.Column(
            name = "note",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysStockTransferEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockTransferEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockTransferEvents.add(TableInfo.Index(
            name = "index_stock_transfer_events_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferEvents.add(TableInfo.Index(
            name = "index_stock_transfer_events_transferId",
            unique = false,
            columns = listOf("transferId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferEvents.add(TableInfo.Index(
            name = "index_stock_transfer_events_branchId",
            unique = false,
            columns = listOf("branchId"),
            orders = listOf("ASC")
        ))
        val _infoStockTransferEvents: TableInfo = TableInfo(
            name = "stock_transfer_events",
            columns = _columnsStockTransferEvents,
            foreignKeys = _foreignKeysStockTransferEvents,
            indices = _indicesStockTransferEvents
        )
        val _existingStockTransferEvents: TableInfo = TableInfo.read(connection, "stock_transfer_events")
        if (!_infoStockTransferEvents.equals(_existingStockTransferEvents)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |stock_transfer_events(com.evvetro.pos.data.local.entity.StockTransferEventEntity).
                        | Expected:
                        |""".trimMargin() + _infoStockTransferEvents + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStockTransferEvents)
        }
        // Reached only when the last seven tables match. onValidateSchema then returns its own
        // success.
        return ValidationResult(true, null)
    }
    }
    // Each call hands Room a new delegate object that holds the schema version and the two
    // identity hashes given above.
    return _openDelegate
  }

  /**
   * Tells Room which tables to watch, so that a write to one can re-run observing queries that
   * read it. A table left out of the list would not notify anyone of changes. The shadow-table and
   * view maps are empty because the schema has no full-text tables and no views. The 38 names
   * follow the order used in createAllTables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "businesses", "branches",
        "branch_context", "user_branch_assignments", "device_branch_access", "users", "products",
        "inventory_movements", "sales", "sale_items", "customers", "customer_ledger_entries",
        "sale_returns", "sale_return_items", "expense_categories", "expenses", "suppliers",
        "supplier_ledger_entries", "purchases", "purchase_items", "user_permissions",
        "sync_record_versions", "sync_conflicts", "stock_batches", "sale_payments",
        "sale_item_batch_allocations", "sale_return_item_batch_allocations", "refund_settlements",
        "customer_store_credit_accounts", "customer_store_credit_transactions", "held_sales",
        "held_sale_items", "audit_logs", "receipt_security_records", "receipt_cloud_anchors",
        "stock_transfers", "stock_transfer_items", "stock_transfer_events")
  }

  /**
   * Deletes the rows from each listed table but keeps the tables, their indexes and
   * room_master_table, so the identity hash stays in place. The true argument tells performClear
   * that these tables use foreign keys. The list matches the one in createInvalidationTracker, so
   * observers of every cleared table are notified.
   */
  public override suspend fun clearAllTables() {
    performClear(this, true, "businesses", "branches", "branch_context", "user_branch_assignments",
        "device_branch_access", "users", "products", "inventory_movements", "sales", "sale_items",
        "customers", "customer_ledger_entries", "sale_returns", "sale_return_items",
        "expense_categories", "expenses", "suppliers", "supplier_ledger_entries", "purchases",
        "purchase_items", "user_permissions", "sync_record_versions", "sync_conflicts",
        "stock_batches", "sale_payments", "sale_item_batch_allocations",
        "sale_return_item_batch_allocations", "refund_settlements",
        "customer_store_credit_accounts", "customer_store_credit_transactions", "held_sales",
        "held_sale_items", "audit_logs", "receipt_security_records", "receipt_cloud_anchors",
        "stock_transfers", "stock_transfer_items", "stock_transfer_events")
  }

  /**
   * Maps each DAO interface to the converter classes its queries need for columns, as reported by
   * that DAO's own implementation class. Only six DAOs appear. TenantResetDao_Impl provides its
   * list as a property rather than a function. The other sixteen DAOs have no entry.
   */
  protected override fun getRequiredColumnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AuditDao::class, AuditDao_Impl.getRequiredColumnConverters())
    _typeConvertersMap.put(BranchAccessDao::class, BranchAccessDao_Impl.getRequiredColumnConverters())
    _typeConvertersMap.put(HeldSaleDao::class, HeldSaleDao_Impl.getRequiredColumnConverters())
    _typeConvertersMap.put(InventoryMovementDao::class, InventoryMovementDao_Impl.getRequiredColumnConverters())
    _typeConvertersMap.put(ReceiptSecurityDao::class, ReceiptSecurityDao_Impl.getRequiredColumnConverters())
    _typeConvertersMap.put(TenantResetDao::class, TenantResetDao_Impl.requiredColumnConverters)
    return _typeConvertersMap
  }

  /**
   * The same six DAOs are mapped here, this time to the converters they need for return types.
   * Each list again comes from the DAO implementation class.
   */
  protected override fun getRequiredDaoReturnTypeConverterClasses():
      Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AuditDao::class, AuditDao_Impl.getRequiredDaoReturnTypeConverters())
    _typeConvertersMap.put(BranchAccessDao::class, BranchAccessDao_Impl.getRequiredDaoReturnTypeConverters())
    _typeConvertersMap.put(HeldSaleDao::class, HeldSaleDao_Impl.getRequiredDaoReturnTypeConverters())
    _typeConvertersMap.put(InventoryMovementDao::class, InventoryMovementDao_Impl.getRequiredDaoReturnTypeConverters())
    _typeConvertersMap.put(ReceiptSecurityDao::class, ReceiptSecurityDao_Impl.getRequiredDaoReturnTypeConverters())
    _typeConvertersMap.put(TenantResetDao::class, TenantResetDao_Impl.requiredDaoReturnTypeConverters)
    return _typeConvertersMap
  }

  /**
   * Returns a new empty set: this database declares no auto-migration spec classes.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Ignores the specs it is given and returns a new empty list, so no migration for this database
   * comes from auto-migrations.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the value of its lazy field. The first call builds the DAO and every
   * later call returns the same object.
   */
  public override fun auditDao(): AuditDao = _auditDao.value

  public override fun branchAccessDao(): BranchAccessDao = _branchAccessDao.value

  public override fun heldSaleDao(): HeldSaleDao = _heldSaleDao.value

  public override fun inventoryMovementDao(): InventoryMovementDao = _inventoryMovementDao.value

  public override fun receiptSecurityDao(): ReceiptSecurityDao = _receiptSecurityDao.value

  /**
   * TenantResetDao is the last of the six DAOs with entries in the converter maps. The accessors
   * after it serve the sixteen DAOs without entries.
   */
  public override fun tenantResetDao(): TenantResetDao = _tenantResetDao.value

  public override fun businessDao(): BusinessDao = _businessDao.value

  public override fun userDao(): UserDao = _userDao.value

  public override fun branchDao(): BranchDao = _branchDao.value

  public override fun productDao(): ProductDao = _productDao.value

  public override fun batchDao(): BatchDao = _batchDao.value

  public override fun customerDao(): CustomerDao = _customerDao.value

  public override fun supplierDao(): SupplierDao = _supplierDao.value

  public override fun saleDao(): SaleDao = _saleDao.value

  public override fun saleReturnDao(): SaleReturnDao = _saleReturnDao.value

  public override fun salesWriteDao(): SalesWriteDao = _salesWriteDao.value

  public override fun inventoryWriteDao(): InventoryWriteDao = _inventoryWriteDao.value

  public override fun purchaseWriteDao(): PurchaseWriteDao = _purchaseWriteDao.value

  public override fun cloudSyncDao(): CloudSyncDao = _cloudSyncDao.value

  public override fun setupDao(): SetupDao = _setupDao.value

  public override fun stockTransferDao(): StockTransferDao = _stockTransferDao.value

  /**
   * ExpenseDao serves the expense tables, which are validated by onValidateSchema2. Like every
   * accessor here, it hands out one shared lazy instance.
   */
  public override fun expenseDao(): ExpenseDao = _expenseDao.value
}
