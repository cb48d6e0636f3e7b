package com.evvetro.pos.data.local.database

import androidx.room3.RoomOpenDelegate
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection

// Room open delegate for AppDatabase; createAllTables creates every table, index and the
// room master record.
class AppDatabaseOpenDelegate(
    private val database: AppDatabase_Impl,
) : RoomOpenDelegate(27, "db7bfbc87206d64fef7d01c44c652af7", "bd32f64393a48615454ea01adabac31b") {
    /**
     * Every statement uses IF NOT EXISTS, so a table or index that already exists is skipped as it
     * is. Columns it lacks or has extra are not added or removed here.
     */
    override suspend fun createAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `businesses` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `email` TEXT, `address` TEXT, `currencyCode` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Branches cascade from their business, which in turn removes their user and device
        // assignments. The index orders a business's branches of one status by name.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `branches` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_branches_businessId_status_name` ON `branches` (`businessId`, `status`, `name`)")
        // There is one row per business, keyed by businessId. There is no foreign key, so the row
        // stays after the business is deleted. viewBranchId is nullable, and viewScope falls back
        // to 'branch' when an insert omits it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `branch_context` (`businessId` TEXT NOT NULL, `activeBranchId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `viewScope` TEXT NOT NULL DEFAULT 'branch', `viewBranchId` TEXT, PRIMARY KEY(`businessId`))")
        // This table names users before the users table is created. SQLite checks foreign key
        // targets when rows are written, not at CREATE TABLE, so this order is accepted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `user_branch_assignments` (`userId` TEXT NOT NULL, `branchId` TEXT NOT NULL, `assignedByUserId` TEXT, `assignedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `branchId`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`branchId`) REFERENCES `branches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_user_branch_assignments_userId` ON `user_branch_assignments` (`userId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_user_branch_assignments_branchId` ON `user_branch_assignments` (`branchId`)")
        // The key is deviceId plus branchId, without businessId, so a device has at most one row
        // per branch. The composite index below leads with businessId for per-business lookups.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `device_branch_access` (`deviceId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `branchId` TEXT NOT NULL, `isPrimary` INTEGER NOT NULL, `assignedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `branchId`), FOREIGN KEY(`branchId`) REFERENCES `branches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_device_branch_access_businessId_deviceId_branchId` ON `device_branch_access` (`businessId`, `deviceId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_device_branch_access_branchId` ON `device_branch_access` (`branchId`)")
        // Deleting a business removes its users, and that cascades on to each user's permissions
        // and branch assignments.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `username` TEXT NOT NULL, `displayName` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `pinHash` TEXT, `role` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `lastLoginAt` INTEGER, `failedLoginAttempts` INTEGER NOT NULL, `lastFailedLoginAt` INTEGER, `lockedUntil` INTEGER, `credentialState` TEXT NOT NULL, `cloudRecordId` TEXT, `cloudCredentialAuthority` TEXT NOT NULL, `cloudPasswordVersion` INTEGER NOT NULL, `cloudMustChangePassword` INTEGER NOT NULL, `cloudVerifierSaltHex` TEXT, `cloudVerifierHashHex` TEXT, `cloudVerifierIterations` INTEGER NOT NULL, `cloudVerifierExpiresAt` INTEGER, `cloudVerifiedAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_users_businessId` ON `users` (`businessId`)")
        // TEXT columns compare with the default BINARY collation, so "Admin" and "admin" are
        // different usernames here. The same holds for the other unique TEXT keys, such as sku,
        // expense category name and the document numbers.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_users_businessId_username` ON `users` (`businessId`, `username`)")
        // Columns ending in Minor are INTEGER, so they hold no fractional part. Quantities,
        // thresholds and multipliers are REAL. packsPerBox defaults to 0.0, while packQuantity and
        // boxQuantity default to 1.0, so a zero packsPerBox can reach any code that divides by it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `sku` TEXT NOT NULL, `barcode` TEXT, `name` TEXT NOT NULL, `categoryName` TEXT, `unitName` TEXT NOT NULL, `costPriceMinor` INTEGER NOT NULL, `retailPriceMinor` INTEGER NOT NULL, `wholesalePriceMinor` INTEGER, `wholesaleEnabled` INTEGER NOT NULL, `lowStockThreshold` REAL NOT NULL, `lowStockUsesDefault` INTEGER NOT NULL DEFAULT 0, `trackStock` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `expiryAt` INTEGER, `packQuantity` REAL NOT NULL DEFAULT 1.0, `packPriceMinor` INTEGER NOT NULL DEFAULT 0, `boxQuantity` REAL NOT NULL DEFAULT 1.0, `boxPriceMinor` INTEGER NOT NULL DEFAULT 0, `defaultSaleUnit` TEXT NOT NULL DEFAULT 'piece', `packWholesalePriceMinor` INTEGER NOT NULL DEFAULT 0, `boxWholesalePriceMinor` INTEGER NOT NULL DEFAULT 0, `packsPerBox` REAL NOT NULL DEFAULT 0.0, `unitPricingConfigJson` TEXT NOT NULL DEFAULT '{}', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_products_businessId` ON `products` (`businessId`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_products_businessId_sku` ON `products` (`businessId`, `sku`)")
        // barcode is nullable, and SQLite treats NULLs as distinct in a unique index. Any number
        // of products in one business may have no barcode, but two equal non-null barcodes in the
        // same business conflict.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_products_businessId_barcode` ON `products` (`businessId`, `barcode`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_products_businessId_name` ON `products` (`businessId`, `name`)")
        // Movements cascade from both their business and their product. Deleting a product removes
        // its movement history, unless its stock batches block the delete first.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `inventory_movements` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `movementType` TEXT NOT NULL, `quantityDelta` REAL NOT NULL, `unitCostMinor` INTEGER, `referenceType` TEXT, `referenceId` TEXT, `note` TEXT, `createdByUserId` TEXT, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `stockBatchId` TEXT, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_inventory_movements_businessId` ON `inventory_movements` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_inventory_movements_businessId_branchId` ON `inventory_movements` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_inventory_movements_productId` ON `inventory_movements` (`productId`)")
        // This composite index serves lookups by businessId, or by businessId and productId,
        // ordered by occurredAt. A lookup on productId alone uses the separate productId index
        // instead.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_inventory_movements_businessId_productId_occurredAt` ON `inventory_movements` (`businessId`, `productId`, `occurredAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_inventory_movements_referenceType_referenceId` ON `inventory_movements` (`referenceType`, `referenceId`)")
        // saleNumber is unique per business. Two businesses may reuse a number, but a duplicate
        // inside one business is rejected. Returns, purchases, holds and transfers follow the same
        // rule.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sales` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `saleNumber` TEXT NOT NULL, `cashierUserId` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL, `discountMinor` INTEGER NOT NULL, `totalMinor` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `amountPaidMinor` INTEGER NOT NULL, `changeDueMinor` INTEGER NOT NULL, `status` TEXT NOT NULL, `note` TEXT, `completedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `customerId` TEXT, `taxMinor` INTEGER NOT NULL DEFAULT 0, `totalCostMinor` INTEGER NOT NULL DEFAULT 0, `grossProfitMinor` INTEGER NOT NULL DEFAULT 0, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_businessId` ON `sales` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_businessId_branchId` ON `sales` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_businessId_saleNumber` ON `sales` (`businessId`, `saleNumber`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_businessId_completedAt` ON `sales` (`businessId`, `completedAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_cashierUserId` ON `sales` (`cashierUserId`)")
        // A sale line has no foreign key to products and carries its own productName, sku and
        // unitName, so editing or deleting a product leaves sold lines unchanged. Deleting the
        // sale cascades to its items, and from there to their batch allocations and return items.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_items` (`id` TEXT NOT NULL, `saleId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `sku` TEXT NOT NULL, `unitName` TEXT NOT NULL, `quantity` REAL NOT NULL, `unitPriceMinor` INTEGER NOT NULL, `unitCostMinor` INTEGER NOT NULL, `lineSubtotalMinor` INTEGER NOT NULL, `discountMinor` INTEGER NOT NULL, `lineTotalMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `lineTaxMinor` INTEGER NOT NULL DEFAULT 0, `lineProfitMinor` INTEGER NOT NULL DEFAULT 0, `saleUnit` TEXT NOT NULL DEFAULT 'piece', `unitMultiplier` REAL NOT NULL DEFAULT 1.0, `priceTier` TEXT NOT NULL DEFAULT 'retail', PRIMARY KEY(`id`), FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_items_saleId` ON `sale_items` (`saleId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_items_businessId` ON `sale_items` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_items_productId` ON `sale_items` (`productId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `email` TEXT, `address` TEXT, `note` TEXT, `creditLimitMinor` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customers_businessId` ON `customers` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customers_businessId_branchId` ON `customers` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customers_businessId_name` ON `customers` (`businessId`, `name`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customers_businessId_phone` ON `customers` (`businessId`, `phone`)")
        // Ledger entries cascade from the customer. saleId and referenceId are plain columns, so
        // deleting a sale leaves its ledger entries in place.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer_ledger_entries` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `customerId` TEXT NOT NULL, `entryType` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentMethod` TEXT, `referenceType` TEXT, `referenceId` TEXT, `note` TEXT, `createdByUserId` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `saleId` TEXT, `referenceNumber` TEXT, `balanceAfterMinor` INTEGER NOT NULL DEFAULT 0, `saleTotalMinor` INTEGER NOT NULL DEFAULT 0, `initialPaymentMinor` INTEGER NOT NULL DEFAULT 0, `openingCreditBalanceMinor` INTEGER NOT NULL DEFAULT 0, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_businessId` ON `customer_ledger_entries` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_businessId_branchId` ON `customer_ledger_entries` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_customerId` ON `customer_ledger_entries` (`customerId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_customerId_occurredAt` ON `customer_ledger_entries` (`customerId`, `occurredAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_ledger_entries_referenceId` ON `customer_ledger_entries` (`referenceId`)")
        // Returns cascade from their sale. Deleting a sale therefore removes its returns, their
        // refund settlements and their return lines.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_returns` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `saleId` TEXT NOT NULL, `returnNumber` TEXT NOT NULL, `returnType` TEXT NOT NULL, `refundMethod` TEXT NOT NULL, `refundAmountMinor` INTEGER NOT NULL, `reason` TEXT NOT NULL, `createdByUserId` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL DEFAULT 0, `discountMinor` INTEGER NOT NULL DEFAULT 0, `taxMinor` INTEGER NOT NULL DEFAULT 0, `financialStatus` TEXT NOT NULL DEFAULT 'COMPLETED', `approvedByUserId` TEXT, `refundReference` TEXT, `creditReversalMinor` INTEGER NOT NULL DEFAULT 0, `settledRefundMinor` INTEGER NOT NULL DEFAULT 0, `storeCreditMinor` INTEGER NOT NULL DEFAULT 0, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_returns_businessId` ON `sale_returns` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_returns_businessId_branchId` ON `sale_returns` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_returns_saleId` ON `sale_returns` (`saleId`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_sale_returns_businessId_returnNumber` ON `sale_returns` (`businessId`, `returnNumber`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_returns_occurredAt` ON `sale_returns` (`occurredAt`)")
        // A return line has three cascading parents, so deleting the return, the sale or the
        // original sale item removes it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_return_items` (`id` TEXT NOT NULL, `returnId` TEXT NOT NULL, `saleId` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `unitName` TEXT NOT NULL, `quantity` REAL NOT NULL, `unitPriceMinor` INTEGER NOT NULL, `refundMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL DEFAULT 0, `discountMinor` INTEGER NOT NULL DEFAULT 0, `taxMinor` INTEGER NOT NULL DEFAULT 0, `costMinor` INTEGER NOT NULL DEFAULT 0, `returnToStock` INTEGER NOT NULL DEFAULT 1, `disposition` TEXT NOT NULL DEFAULT 'SELLABLE', `saleUnit` TEXT NOT NULL DEFAULT 'piece', `unitMultiplier` REAL NOT NULL DEFAULT 1.0, `priceTier` TEXT NOT NULL DEFAULT 'retail', PRIMARY KEY(`id`), FOREIGN KEY(`returnId`) REFERENCES `sale_returns`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saleItemId`) REFERENCES `sale_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_items_returnId` ON `sale_return_items` (`returnId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_items_saleId` ON `sale_return_items` (`saleId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_items_saleItemId` ON `sale_return_items` (`saleItemId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_items_productId` ON `sale_return_items` (`productId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `expense_categories` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_expense_categories_businessId` ON `expense_categories` (`businessId`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_expense_categories_businessId_name` ON `expense_categories` (`businessId`, `name`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `description` TEXT, `reference` TEXT, `note` TEXT, `spentAt` INTEGER NOT NULL, `createdByUserId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `status` TEXT NOT NULL DEFAULT 'ACTIVE', `reversalOfExpenseId` TEXT, `reversedByUserId` TEXT, `reversedAt` INTEGER, `reversalReason` TEXT, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_expenses_businessId` ON `expenses` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_expenses_businessId_branchId` ON `expenses` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_expenses_categoryId` ON `expenses` (`categoryId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_expenses_businessId_spentAt` ON `expenses` (`businessId`, `spentAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_expenses_createdByUserId` ON `expenses` (`createdByUserId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `suppliers` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `email` TEXT, `address` TEXT, `contactPerson` TEXT, `note` TEXT, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_suppliers_businessId` ON `suppliers` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_suppliers_businessId_branchId` ON `suppliers` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_suppliers_businessId_name` ON `suppliers` (`businessId`, `name`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_suppliers_businessId_phone` ON `suppliers` (`businessId`, `phone`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `supplier_ledger_entries` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `entryType` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentMethod` TEXT, `referenceType` TEXT, `referenceId` TEXT, `note` TEXT, `createdByUserId` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `purchaseId` TEXT, `referenceNumber` TEXT, `balanceAfterMinor` INTEGER NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_businessId` ON `supplier_ledger_entries` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_businessId_branchId` ON `supplier_ledger_entries` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_supplierId` ON `supplier_ledger_entries` (`supplierId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_supplierId_occurredAt` ON `supplier_ledger_entries` (`supplierId`, `occurredAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_supplier_ledger_entries_referenceId` ON `supplier_ledger_entries` (`referenceId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `supplierName` TEXT NOT NULL, `purchaseNumber` TEXT NOT NULL, `invoiceNumber` TEXT, `totalMinor` INTEGER NOT NULL, `amountPaidMinor` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `note` TEXT, `receivedAt` INTEGER NOT NULL, `createdByUserId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchases_businessId` ON `purchases` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchases_businessId_branchId` ON `purchases` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchases_supplierId` ON `purchases` (`supplierId`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_purchases_businessId_purchaseNumber` ON `purchases` (`businessId`, `purchaseNumber`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchases_businessId_receivedAt` ON `purchases` (`businessId`, `receivedAt`)")
        // Purchase lines cascade only from their purchase. productId and stockBatchId have no
        // foreign keys, so product or batch deletes do not touch them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase_items` (`id` TEXT NOT NULL, `purchaseId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `unitName` TEXT NOT NULL, `quantity` REAL NOT NULL, `unitCostMinor` INTEGER NOT NULL, `lineTotalMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `receivedUnit` TEXT NOT NULL DEFAULT 'piece', `unitMultiplier` REAL NOT NULL DEFAULT 1.0, `purchaseQuantity` REAL, `purchaseUnitCostMinor` INTEGER, `stockBatchId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`purchaseId`) REFERENCES `purchases`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_items_purchaseId` ON `purchase_items` (`purchaseId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_items_businessId` ON `purchase_items` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_items_productId` ON `purchase_items` (`productId`)")
        // The composite key allows one row per permission per user, so saving the same permission
        // again conflicts instead of adding a second row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `user_permissions` (`userId` TEXT NOT NULL, `permissionKey` TEXT NOT NULL, `allowed` INTEGER NOT NULL, PRIMARY KEY(`userId`, `permissionKey`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_user_permissions_userId` ON `user_permissions` (`userId`)")
        // The key is entityType plus recordId, with no businessId. Each record of a type has
        // exactly one version row, and an upsert replaces the previous revision and payloadHash.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sync_record_versions` (`entityType` TEXT NOT NULL, `recordId` TEXT NOT NULL, `remoteRevision` INTEGER NOT NULL, `payloadHash` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `recordId`))")
        // Conflicts have no foreign keys and stay until removed explicitly. The index below lets
        // one business's conflicts be listed by status in createdAt order.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sync_conflicts` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `entityType` TEXT NOT NULL, `recordId` TEXT NOT NULL, `reason` TEXT NOT NULL, `localPayloadJson` TEXT NOT NULL, `remotePayloadJson` TEXT NOT NULL, `remoteRevision` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sync_conflicts_businessId_status_createdAt` ON `sync_conflicts` (`businessId`, `status`, `createdAt`)")
        // RESTRICT means a product that still has any batch cannot be deleted. Products cascade
        // from businesses, so deleting a business also fails while any of its products still has a
        // batch. This table has no foreign key to businesses.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stock_batches` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `sourceType` TEXT NOT NULL, `sourceId` TEXT, `lotNumber` TEXT, `manufacturedAt` INTEGER, `expiryAt` INTEGER, `unitCostMinor` INTEGER NOT NULL, `originalQuantity` REAL NOT NULL, `remainingQuantity` REAL NOT NULL, `receivedAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_batches_businessId` ON `stock_batches` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_batches_businessId_branchId` ON `stock_batches` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_batches_productId` ON `stock_batches` (`productId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_batches_businessId_productId_status_expiryAt` ON `stock_batches` (`businessId`, `productId`, `status`, `expiryAt`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_payments` (`id` TEXT NOT NULL, `saleId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `paymentMethod` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `referenceNumber` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`saleId`) REFERENCES `sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_payments_saleId` ON `sale_payments` (`saleId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_payments_businessId` ON `sale_payments` (`businessId`)")
        // A batch that any sale allocation still points at cannot be deleted. Deleting the sale
        // item, or its sale through the sale_items cascade, removes the allocation row instead.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_item_batch_allocations` (`id` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `stockBatchId` TEXT NOT NULL, `quantity` REAL NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`saleItemId`) REFERENCES `sale_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`stockBatchId`) REFERENCES `stock_batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_item_batch_allocations_saleItemId` ON `sale_item_batch_allocations` (`saleItemId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_item_batch_allocations_stockBatchId` ON `sale_item_batch_allocations` (`stockBatchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_item_batch_allocations_businessId` ON `sale_item_batch_allocations` (`businessId`)")
        // Return allocations block batch deletion the same way. They go when their return item
        // goes, and that happens when the return, the sale or the sale item is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sale_return_item_batch_allocations` (`id` TEXT NOT NULL, `saleReturnItemId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `stockBatchId` TEXT NOT NULL, `quantity` REAL NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`saleReturnItemId`) REFERENCES `sale_return_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`stockBatchId`) REFERENCES `stock_batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_item_batch_allocations_saleReturnItemId` ON `sale_return_item_batch_allocations` (`saleReturnItemId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_item_batch_allocations_stockBatchId` ON `sale_return_item_batch_allocations` (`stockBatchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sale_return_item_batch_allocations_businessId` ON `sale_return_item_batch_allocations` (`businessId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `refund_settlements` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `returnId` TEXT NOT NULL, `settlementType` TEXT NOT NULL, `paymentMethod` TEXT, `amountMinor` INTEGER NOT NULL, `referenceNumber` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`returnId`) REFERENCES `sale_returns`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_refund_settlements_businessId` ON `refund_settlements` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_refund_settlements_businessId_branchId` ON `refund_settlements` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_refund_settlements_returnId` ON `refund_settlements` (`returnId`)")
        // The primary key is customerId alone, so a customer has one balance row whatever its
        // branchId. Deleting the customer or its business removes the row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer_store_credit_accounts` (`customerId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `currentBalanceMinor` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`customerId`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_accounts_businessId` ON `customer_store_credit_accounts` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_accounts_businessId_branchId` ON `customer_store_credit_accounts` (`businessId`, `branchId`)")
        // Transactions cascade from the customer, but returnId and saleId are plain columns
        // without foreign keys. Deleting a sale or return leaves these rows in place.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer_store_credit_transactions` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `customerId` TEXT NOT NULL, `returnId` TEXT, `saleId` TEXT, `transactionType` TEXT NOT NULL, `amountDeltaMinor` INTEGER NOT NULL, `balanceAfterMinor` INTEGER NOT NULL, `referenceNumber` TEXT, `note` TEXT, `createdByUserId` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_businessId` ON `customer_store_credit_transactions` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_businessId_branchId` ON `customer_store_credit_transactions` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_customerId_createdAt` ON `customer_store_credit_transactions` (`customerId`, `createdAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_returnId` ON `customer_store_credit_transactions` (`returnId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_customer_store_credit_transactions_saleId` ON `customer_store_credit_transactions` (`saleId`)")
        // Held sales cascade from their business. The expiresAt index spans all businesses, so
        // expired holds can be found without filtering by business.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `held_sales` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `holdNumber` TEXT NOT NULL, `cashierUserId` TEXT NOT NULL, `customerId` TEXT, `paymentMethod` TEXT NOT NULL, `discountMode` TEXT NOT NULL, `discountValueText` TEXT NOT NULL, `subtotalMinor` INTEGER NOT NULL, `discountMinor` INTEGER NOT NULL, `taxMinor` INTEGER NOT NULL DEFAULT 0, `totalMinor` INTEGER NOT NULL, `note` TEXT, `status` TEXT NOT NULL, `heldAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `resumedAt` INTEGER, `branchId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`), FOREIGN KEY(`businessId`) REFERENCES `businesses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sales_businessId` ON `held_sales` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sales_businessId_branchId` ON `held_sales` (`businessId`, `branchId`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_held_sales_businessId_holdNumber` ON `held_sales` (`businessId`, `holdNumber`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sales_businessId_cashierUserId_status` ON `held_sales` (`businessId`, `cashierUserId`, `status`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sales_expiresAt` ON `held_sales` (`expiresAt`)")
        // Held lines have no foreign key to products, so a held line can point at a product that
        // no longer exists.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `held_sale_items` (`id` TEXT NOT NULL, `heldSaleId` TEXT NOT NULL, `businessId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `sku` TEXT NOT NULL, `quantity` REAL NOT NULL, `saleUnit` TEXT NOT NULL, `priceTier` TEXT NOT NULL, `unitMultiplier` REAL NOT NULL, `unitTotalPriceMinor` INTEGER NOT NULL, `lineTotalMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`heldSaleId`) REFERENCES `held_sales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sale_items_heldSaleId` ON `held_sale_items` (`heldSaleId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sale_items_businessId` ON `held_sale_items` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_held_sale_items_productId` ON `held_sale_items` (`productId`)")
        // audit_logs has no foreign key to businesses, so entries stay after their business is
        // deleted. Actor and entity columns are nullable for events without them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `audit_logs` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `actorUserId` TEXT, `actorUsername` TEXT, `eventType` TEXT NOT NULL, `eventMessage` TEXT NOT NULL, `actionCode` TEXT, `entityType` TEXT, `entityId` TEXT, `metadataJson` TEXT NOT NULL DEFAULT '{}', `deviceId` TEXT, `deviceName` TEXT, `originPlatform` TEXT NOT NULL DEFAULT 'android', `syncState` TEXT NOT NULL DEFAULT 'PENDING', `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_createdAt` ON `audit_logs` (`businessId`, `createdAt`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_eventType` ON `audit_logs` (`businessId`, `eventType`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_entityType` ON `audit_logs` (`businessId`, `entityType`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_audit_logs_businessId_actorUsername` ON `audit_logs` (`businessId`, `actorUsername`)")
        // With AUTOINCREMENT, ids only grow and a deleted row's id is never handed out again,
        // because SQLite keeps the high-water mark in sqlite_sequence. sealedAt is TEXT, unlike
        // the INTEGER timestamps in the other tables, so it sorts as text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `receipt_security_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `businessId` TEXT NOT NULL, `receiptType` TEXT NOT NULL, `entityRef` TEXT NOT NULL, `receiptNumber` TEXT NOT NULL, `payloadVersion` INTEGER NOT NULL, `payloadHash` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `signatureB64` TEXT NOT NULL, `publicKeyB64` TEXT NOT NULL, `keyId` TEXT NOT NULL, `previousChainHash` TEXT NOT NULL, `chainHash` TEXT NOT NULL, `sealOrigin` TEXT NOT NULL, `sealedAt` TEXT NOT NULL)")
        // Within one business, a receipt number can appear only once.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_security_records_businessId_receiptNumber` ON `receipt_security_records` (`businessId`, `receiptNumber`)")
        // Each receiptType and entityRef pair can be sealed only once per business.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_security_records_businessId_receiptType_entityRef` ON `receipt_security_records` (`businessId`, `receiptType`, `entityRef`)")
        // chainHash is unique only within one business here.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_security_records_businessId_chainHash` ON `receipt_security_records` (`businessId`, `chainHash`)")
        // The primary key is the record id, so each receipt record has at most one anchor row, and
        // that row is removed with the record. Every column is NOT NULL, lastError included, so an
        // insert must supply a value for each one.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `receipt_cloud_anchors` (`receiptSecurityRecordId` INTEGER NOT NULL, `keyId` TEXT NOT NULL, `chainHash` TEXT NOT NULL, `cloudAnchorId` TEXT NOT NULL, `anchoredAt` TEXT NOT NULL, `lastAttemptAt` TEXT NOT NULL, `lastError` TEXT NOT NULL, PRIMARY KEY(`receiptSecurityRecordId`), FOREIGN KEY(`receiptSecurityRecordId`) REFERENCES `receipt_security_records`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unlike in receipt_security_records, chainHash is unique across all businesses in this
        // table.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_receipt_cloud_anchors_chainHash` ON `receipt_cloud_anchors` (`chainHash`)")
        // The transfer tables declare no foreign keys. Branch, product, batch and transfer ids are
        // plain TEXT, so deletes elsewhere neither cascade into these rows nor are blocked by
        // them. The database does not check that any referenced row exists.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stock_transfers` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `transferNumber` TEXT NOT NULL, `sourceBranchId` TEXT NOT NULL, `destinationBranchId` TEXT NOT NULL, `status` TEXT NOT NULL, `note` TEXT, `dispatchedByUserId` TEXT, `dispatchedAt` INTEGER NOT NULL, `receivedByUserId` TEXT, `receivedAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId` ON `stock_transfers` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId_sourceBranchId` ON `stock_transfers` (`businessId`, `sourceBranchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId_destinationBranchId` ON `stock_transfers` (`businessId`, `destinationBranchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfers_businessId_status` ON `stock_transfers` (`businessId`, `status`)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_stock_transfers_businessId_transferNumber` ON `stock_transfers` (`businessId`, `transferNumber`)")
        // sourceStockBatchId and destinationStockBatchId are nullable and unchecked. An item can
        // exist with neither batch set.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stock_transfer_items` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `transferId` TEXT NOT NULL, `productId` TEXT NOT NULL, `quantity` REAL NOT NULL, `sourceStockBatchId` TEXT, `destinationStockBatchId` TEXT, `lotNumber` TEXT, `manufacturedAt` INTEGER, `expiryAt` INTEGER, `unitCostMinor` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_businessId` ON `stock_transfer_items` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_transferId` ON `stock_transfer_items` (`transferId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_productId` ON `stock_transfer_items` (`productId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_sourceStockBatchId` ON `stock_transfer_items` (`sourceStockBatchId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_items_destinationStockBatchId` ON `stock_transfer_items` (`destinationStockBatchId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stock_transfer_events` (`id` TEXT NOT NULL, `businessId` TEXT NOT NULL, `transferId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `branchId` TEXT NOT NULL, `actorUserId` TEXT, `note` TEXT, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_events_businessId` ON `stock_transfer_events` (`businessId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_events_transferId` ON `stock_transfer_events` (`transferId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_transfer_events_branchId` ON `stock_transfer_events` (`branchId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The hash written here must stay identical to the identity hash passed to
        // RoomOpenDelegate above. Room compares the stored value with that one when it opens the
        // database, so changing one without the other makes later opens fail validation. INSERT OR
        // REPLACE with a fixed id keeps this table at a single row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db7bfbc87206d64fef7d01c44c652af7')")
    }

}
