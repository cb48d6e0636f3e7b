package com.evvetro.pos.data.local.database

import androidx.room3.RoomOpenDelegate
import androidx.room3.util.TableInfo
import androidx.sqlite.SQLiteConnection

/**
 * These suppressions silence warnings for the casts and the underscore-prefixed locals used
 * throughout. They do not change behaviour.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Each call builds a new delegate object, and nothing is cached in this class.
   */
  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is schema version 8, and the two strings are identity hashes for this
    // exact layout. Room compares them with what is stored in the database when it opens, so they
    // belong with every table, column, key and index checked below and must not be edited apart
    // from them.
    val _openDelegate = object : RoomOpenDelegate(8,
        "1f7f4e7f375fee4f9602b841af6b8150", "9a73e3b5471edb459f82ec823eaf56d6") {
      // Compares the expected layout of each table with the one stored in the database, from
      // businesses through sale_return_items; the remaining tables are checked by
      // onValidateSchema2 and onValidateSchema3.
      public override suspend fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Each block builds the expected columns, foreign keys and indices, reads the live layout
        // with TableInfo.read and returns on the first mismatch. Tables after a failing one are
        // never read, so one failure message names exactly one table. The map key must equal the
        // column's own name.
        val _columnsBusinesses = mutableMapOf<String, TableInfo.Column>()
        // Column arguments are the name, the declared type, not-null, and the primary-key position
        // (0 when not in the key, otherwise 1, 2 and so on within a composite key). Next comes the
        // default as SQL text, or null for none.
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
        // businesses has no foreign keys of its own and is the parent that the others point at.
        // Deleting a business cascades to branches, users, products, inventory_movements, sales,
        // customers, customer_ledger_entries and sale_returns, and further through their children.
        val _foreignKeysBusinesses = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesBusinesses = mutableSetOf<TableInfo.Index>()
        val _infoBusinesses = TableInfo("businesses", _columnsBusinesses, _foreignKeysBusinesses,
            _indicesBusinesses)
        val _existingBusinesses = TableInfo.read(connection, "businesses")
        if (_infoBusinesses != _existingBusinesses) {
          // The message holds both the Expected and the Found layout, so the differing column, key
          // or index shows up by comparing the two.
          return RoomOpenDelegate.ValidationResult(false,
              "businesses(com.evvetro.pos.data.local.entity.BusinessEntity).\n Expected:\n" +
              _infoBusinesses + "\n Found:\n" + _existingBusinesses)
        }

        val _columnsBranches = mutableMapOf<String, TableInfo.Column>()
        _columnsBranches.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsBranches.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsBranches.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsBranches.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        // isDefault has no unique constraint, so nothing here stops several branches of one
        // business from all holding 1.
        _columnsBranches.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0, null, 1))
        _columnsBranches.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsBranches.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsBranches.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, 1))
        val _foreignKeysBranches = mutableSetOf<TableInfo.ForeignKey>()
        // Deleting a business deletes its branches. Through the branch foreign keys below, this
        // also removes the user_branch_assignments and device_branch_access rows for those
        // branches.
        _foreignKeysBranches.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesBranches = mutableSetOf<TableInfo.Index>()
        // Columns run in the order businessId, status, name. The index serves filters on
        // businessId, on businessId with status, or on all three, with rows ordered by name inside
        // each group. A filter on status alone cannot use it.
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

        val _columnsBranchContext = mutableMapOf<String, TableInfo.Column>()
        _columnsBranchContext.put("businessId", TableInfo.Column("businessId", "TEXT", true, 1,
            null, 1))
        _columnsBranchContext.put("activeBranchId", TableInfo.Column("activeBranchId", "TEXT", true,
            0, null, 1))
        _columnsBranchContext.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, 1))
        // Defaults are compared as SQL text, quotes included, so 'branch' here must match the text
        // stored in the database. Changing the entity default without a matching schema change
        // fails validation.
        _columnsBranchContext.put("viewScope", TableInfo.Column("viewScope", "TEXT", true, 0,
            "'branch'", 1))
        _columnsBranchContext.put("viewBranchId", TableInfo.Column("viewBranchId", "TEXT", false, 0,
            null, 1))
        val _foreignKeysBranchContext = mutableSetOf<TableInfo.ForeignKey>()
        // branch_context keys on businessId alone and declares no foreign keys, so it holds at
        // most one row per business. That row is not removed when the business is deleted.
        val _indicesBranchContext = mutableSetOf<TableInfo.Index>()
        val _infoBranchContext = TableInfo("branch_context", _columnsBranchContext,
            _foreignKeysBranchContext, _indicesBranchContext)
        val _existingBranchContext = TableInfo.read(connection, "branch_context")
        if (_infoBranchContext != _existingBranchContext) {
          return RoomOpenDelegate.ValidationResult(false,
              "branch_context(com.evvetro.pos.data.local.entity.BranchContextEntity).\n Expected:\n" +
              _infoBranchContext + "\n Found:\n" + _existingBranchContext)
        }

        val _columnsUserBranchAssignments = mutableMapOf<String, TableInfo.Column>()
        _columnsUserBranchAssignments.put("userId", TableInfo.Column("userId", "TEXT", true, 1,
            null, 1))
        // Positions 1 and 2 make userId then branchId a composite primary key. Each user can be
        // assigned to a given branch once, so a second assignment of the same pair must update the
        // existing row rather than add one.
        _columnsUserBranchAssignments.put("branchId", TableInfo.Column("branchId", "TEXT", true, 2,
            null, 1))
        _columnsUserBranchAssignments.put("assignedByUserId", TableInfo.Column("assignedByUserId",
            "TEXT", false, 0, null, 1))
        _columnsUserBranchAssignments.put("assignedAt", TableInfo.Column("assignedAt", "INTEGER",
            true, 0, null, 1))
        _columnsUserBranchAssignments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysUserBranchAssignments = mutableSetOf<TableInfo.ForeignKey>()
        // Deleting a user removes that user's branch assignments. assignedByUserId is not a
        // foreign key, so it may keep naming a user who no longer exists.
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

        val _columnsDeviceBranchAccess = mutableMapOf<String, TableInfo.Column>()
        _columnsDeviceBranchAccess.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 1,
            null, 1))
        _columnsDeviceBranchAccess.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0,
            null, 1))
        // The primary key is deviceId then branchId. businessId is not part of the key and has no
        // foreign key, so nothing here ties it to a row in businesses.
        _columnsDeviceBranchAccess.put("branchId", TableInfo.Column("branchId", "TEXT", true, 2,
            null, 1))
        _columnsDeviceBranchAccess.put("isPrimary", TableInfo.Column("isPrimary", "INTEGER", true,
            0, null, 1))
        _columnsDeviceBranchAccess.put("assignedAt", TableInfo.Column("assignedAt", "INTEGER", true,
            0, null, 1))
        _columnsDeviceBranchAccess.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true,
            0, null, 1))
        val _foreignKeysDeviceBranchAccess = mutableSetOf<TableInfo.ForeignKey>()
        // branchId is the only foreign key here. Rows go when their branch is deleted, and reach a
        // deleted business only through the branch cascade.
        _foreignKeysDeviceBranchAccess.add(TableInfo.ForeignKey("branches", "CASCADE", "NO ACTION",
            listOf("branchId"), listOf("id")))
        val _indicesDeviceBranchAccess = mutableSetOf<TableInfo.Index>()
        _indicesDeviceBranchAccess.add(TableInfo.Index(
            "index_device_branch_access_businessId_deviceId_branchId", false,
            listOf("businessId", "deviceId", "branchId"), listOf("ASC", "ASC", "ASC")))
        // The composite index starts with businessId, so it cannot serve lookups by branchId
        // alone. This separate index covers those, including the cascade from branches.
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

        val _columnsUsers = mutableMapOf<String, TableInfo.Column>()
        _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsUsers.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsUsers.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
        _columnsUsers.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, 1))
        // passwordHash is required and pinHash is nullable, so a user can exist without a PIN but
        // not without a password hash.
        _columnsUsers.put("passwordHash", TableInfo.Column("passwordHash", "TEXT", true, 0, null, 1))
        _columnsUsers.put("pinHash", TableInfo.Column("pinHash", "TEXT", false, 0, null, 1))
        _columnsUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, 1))
        _columnsUsers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, 1))
        _columnsUsers.put("lastLoginAt", TableInfo.Column("lastLoginAt", "INTEGER", false, 0, null,
            1))
        // failedLoginAttempts is NOT NULL with no default, so every insert must supply it. The
        // same holds for cloudVerifierIterations, cloudPasswordVersion and the other NOT NULL
        // columns here that have no default. lastFailedLoginAt and lockedUntil may be null.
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
        // Usernames are unique per business. Two businesses may each have a user "admin", but one
        // business cannot have two.
        _indicesUsers.add(TableInfo.Index("index_users_businessId_username", true,
            listOf("businessId", "username"), listOf("ASC", "ASC")))
        val _infoUsers = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        val _existingUsers = TableInfo.read(connection, "users")
        if (_infoUsers != _existingUsers) {
          return RoomOpenDelegate.ValidationResult(false,
              "users(com.evvetro.pos.data.local.entity.UserEntity).\n Expected:\n" +
              _infoUsers + "\n Found:\n" + _existingUsers)
        }

        val _columnsProducts = mutableMapOf<String, TableInfo.Column>()
        _columnsProducts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsProducts.put("businessId", TableInfo.Column("businessId", "TEXT", true, 0, null, 1))
        _columnsProducts.put("sku", TableInfo.Column("sku", "TEXT", true, 0, null, 1))
        _columnsProducts.put("barcode", TableInfo.Column("barcode", "TEXT", false, 0, null, 1))
        _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsProducts.put("categoryName", TableInfo.Column("categoryName", "TEXT", false, 0,
            null, 1))
        _columnsProducts.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null, 1))
        // Columns ending in Minor are INTEGER, while quantities such as lowStockThreshold,
        // packQuantity and packsPerBox are REAL. Quantities can therefore be fractional, such as
        // 0.5, while amounts are whole numbers.
        _columnsProducts.put("costPriceMinor", TableInfo.Column("costPriceMinor", "INTEGER", true,
            0, null, 1))
        _columnsProducts.put("retailPriceMinor", TableInfo.Column("retailPriceMinor", "INTEGER",
            true, 0, null, 1))
        _columnsProducts.put("wholesalePriceMinor", TableInfo.Column("wholesalePriceMinor",
            "INTEGER", false, 0, null, 1))
        _columnsProducts.put("wholesaleEnabled", TableInfo.Column("wholesaleEnabled", "INTEGER",
            true, 0, null, 1))
        // lowStockThreshold is NOT NULL with no default, while lowStockUsesDefault defaults to 0.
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
        // packQuantity and boxQuantity default to 1.0 and the price columns default to 0.
        // packsPerBox defaults to 0.0, not 1.0, so a row that omits it holds zero.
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
        // The default is the SQL string '{}', and the column is NOT NULL, so a row written without
        // a value still holds that text rather than null.
        _columnsProducts.put("unitPricingConfigJson", TableInfo.Column("unitPricingConfigJson",
            "TEXT", true, 0, "'{}'", 1))
        val _foreignKeysProducts = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysProducts.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
            listOf("businessId"), listOf("id")))
        val _indicesProducts = mutableSetOf<TableInfo.Index>()
        _indicesProducts.add(TableInfo.Index("index_products_businessId", false,
            listOf("businessId"), listOf("ASC")))
        // sku is NOT NULL and unique within a business, so every product needs one. The same sku
        // may appear in different businesses.
        _indicesProducts.add(TableInfo.Index("index_products_businessId_sku", true,
            listOf("businessId", "sku"), listOf("ASC", "ASC")))
        // Unique over businessId and barcode, where barcode may be null. SQLite treats nulls as
        // distinct in a unique index, so one business can have any number of products with no
        // barcode. Two products in the same business with barcode "123" would conflict.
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
        // branchId is NOT NULL but has a literal default, so an insert that leaves it out still
        // passes the not-null check. The same column and default appear on sales, customers,
        // customer_ledger_entries and sale_returns.
        _columnsInventoryMovements.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0,
            "''", 1))
        val _foreignKeysInventoryMovements = mutableSetOf<TableInfo.ForeignKey>()
        _foreignKeysInventoryMovements.add(TableInfo.ForeignKey("businesses", "CASCADE",
            "NO ACTION", listOf("businessId"), listOf("id")))
        // Deleting a product deletes its inventory movements. stockBatchId has no foreign key and
        // no index.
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
        // businessId, productId, occurredAt in that order serves one product's movement history
        // within a business, read in time order. A query filtering on productId alone does not
        // start with the leading column.
        _indicesInventoryMovements.add(TableInfo.Index(
            "index_inventory_movements_businessId_productId_occurredAt", false,
            listOf("businessId", "productId", "occurredAt"), listOf("ASC", "ASC", "ASC")))
        // referenceType leads this index, so it serves lookups by type and id together. A lookup
        // by referenceId alone cannot use it.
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
        // taxMinor, totalCostMinor and grossProfitMinor default to 0, so a sale written without
        // them reads back as zero tax, cost and profit.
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
        // saleNumber is unique within a business. Inserting a second sale with the same number in
        // the same business violates this index.
        _indicesSales.add(TableInfo.Index("index_sales_businessId_saleNumber", true,
            listOf("businessId", "saleNumber"), listOf("ASC", "ASC")))
        // businessId then completedAt serves a completedAt range within one business, such as the
        // sales completed between two instants.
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
        // unitMultiplier defaults to 1.0, saleUnit to 'piece' and priceTier to 'retail'. The same
        // three columns and defaults appear on sale_return_items.
        _columnsSaleItems.put("unitMultiplier", TableInfo.Column("unitMultiplier", "REAL", true, 0,
            "1.0", 1))
        _columnsSaleItems.put("priceTier", TableInfo.Column("priceTier", "TEXT", true, 0,
            "'retail'", 1))
        val _foreignKeysSaleItems = mutableSetOf<TableInfo.ForeignKey>()
        // Deleting a sale deletes its lines. sale_returns and sale_return_items also cascade from
        // sales, so deleting a sale removes its returns and their lines as well.
        _foreignKeysSaleItems.add(TableInfo.ForeignKey("sales", "CASCADE", "NO ACTION",
            listOf("saleId"), listOf("id")))
        val _indicesSaleItems = mutableSetOf<TableInfo.Index>()
        _indicesSaleItems.add(TableInfo.Index("index_sale_items_saleId", false, listOf("saleId"),
            listOf("ASC")))
        _indicesSaleItems.add(TableInfo.Index("index_sale_items_businessId", false,
            listOf("businessId"), listOf("ASC")))
        // productId on sale lines is indexed but is not a foreign key, so deleting a product
        // leaves its sale lines in place. The line carries its own productName, sku and unitName
        // columns.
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
        // balanceAfterMinor and the other Minor columns added with default 0 read as zero on rows
        // written without them.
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
        // Deleting a customer deletes the customer's ledger entries. saleId on an entry has
        // neither a foreign key nor an index, while referenceId has its own index.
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
        // customerId then occurredAt serves one customer's ledger read in time order.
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
        // financialStatus defaults to 'COMPLETED' exactly as written. The default is compared as
        // SQL text, so the case must match.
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
        // returnNumber is unique within a business, the same rule sales follow for saleNumber.
        _indicesSaleReturns.add(TableInfo.Index("index_sale_returns_businessId_returnNumber", true,
            listOf("businessId", "returnNumber"), listOf("ASC", "ASC")))
        // This index covers occurredAt alone and is not prefixed by businessId.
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
        // returnToStock defaults to 1 and disposition to 'SELLABLE', so a return line written
        // without them counts as restockable.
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
        // A return line has three cascading parents. It is removed when its return, its sale or
        // its sale line is deleted, whichever comes first.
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

        // This runs only after every table above has matched. The first invalid result from either
        // helper is returned unchanged, so the order of the two calls decides which table is
        // reported when several differ.
        val _result = onValidateSchema2(connection)
        if (!_result.isValid) {
          return _result
        }
        val _result_1 = onValidateSchema3(connection)
        if (!_result_1.isValid) {
          return _result_1
        }
        // Validation reports success, with no message, only when all three stages pass.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }
}
