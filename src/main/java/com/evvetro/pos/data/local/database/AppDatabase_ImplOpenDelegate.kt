package com.evvetro.pos.data.local.database

import androidx.room3.RoomOpenDelegate
import androidx.room3.util.TableInfo
import androidx.sqlite.SQLiteConnection

// Schema validation that checks each table's columns, foreign keys and indexes against what is expected.
@Suppress("ClassName")
internal class AppDatabase_ImplOpenDelegate(
  version: Int,
  identityHash: String,
  legacyIdentityHash: String,
) : RoomOpenDelegate(version, identityHash, legacyIdentityHash) {
  /**
   * Checks each table below against the table found on the connection, in this fixed order, and
   * returns a failed result for the first table that differs. Tables after a mismatch are never
   * read, so the message names one table only. A true result with a null message is returned only
   * when every table matched.
   */
  private suspend fun onValidateSchema2(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
    // Keys are column names. Each Column holds the declared type, the not-null flag, the primary
    // key position (0 means not part of the key) and the SQL default, where null means none is
    // expected.
    val _columnsExpenseCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
    // Position 1 with no other positive position makes id the whole primary key.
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
    // Deleting a business deletes its expense categories (ON DELETE CASCADE). A change to
    // businesses.id is not carried over (ON UPDATE NO ACTION).
    _foreignKeysExpenseCategories.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    val _indicesExpenseCategories: MutableSet<TableInfo.Index> = mutableSetOf()
    // Index names are compared as well as their columns, order and uniqueness. Renaming an index
    // in the table without renaming it here fails validation.
    _indicesExpenseCategories.add(TableInfo.Index("index_expense_categories_businessId", false,
        listOf("businessId"), listOf("ASC")))
    // This index is unique. Within one business two categories cannot share a name, and an insert
    // repeating the (businessId, name) pair fails with a constraint error. The same name is
    // allowed in different businesses.
    _indicesExpenseCategories.add(TableInfo.Index("index_expense_categories_businessId_name", true,
        listOf("businessId", "name"), listOf("ASC", "ASC")))
    val _infoExpenseCategories: TableInfo = TableInfo("expense_categories", _columnsExpenseCategories,
        _foreignKeysExpenseCategories, _indicesExpenseCategories)
    // read gathers columns, foreign keys and indexes from the table on this connection. A table
    // that does not exist reads as having no columns, so it never equals the expected info.
    val _existingExpenseCategories: TableInfo = TableInfo.read(connection, "expense_categories")
    // equals compares the table name, columns, foreign keys and indexes together, so a difference
    // in any one of them fails the whole table.
    if (!_infoExpenseCategories.equals(_existingExpenseCategories)) {
      // The message gives the table, then the entity class in parentheses, then the expected info
      // under " Expected:" and what was read under " Found:". trimMargin strips everything up to
      // each '|' and drops the empty first line.
      return RoomOpenDelegate.ValidationResult(false, """
            |expense_categories(com.evvetro.pos.data.local.entity.ExpenseCategoryEntity).
            | Expected:
            |""".trimMargin() + _infoExpenseCategories + """
            |
            | Found:
            |""".trimMargin() + _existingExpenseCategories)
    }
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
    // A non-null default is compared with the DEFAULT clause of the existing column. Here it is
    // the quoted SQL literal 'ACTIVE', so an insert that omits status stores ACTIVE.
    _columnsExpenses.put("status", TableInfo.Column("status", "TEXT", true, 0, "'ACTIVE'",
        TableInfo.CREATED_FROM_ENTITY))
    // The reversal columns are all nullable, so a row can be stored with none of them set.
    _columnsExpenses.put("reversalOfExpenseId", TableInfo.Column("reversalOfExpenseId", "TEXT",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversedByUserId", TableInfo.Column("reversedByUserId", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversedAt", TableInfo.Column("reversedAt", "INTEGER", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsExpenses.put("reversalReason", TableInfo.Column("reversalReason", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    // branchId is NOT NULL and also has a default. That default lets the column be added with
    // ALTER TABLE to a table that already has rows, because SQLite requires a non-null default for
    // a NOT NULL column added that way. The default must match the DEFAULT clause recorded in the
    // table.
    _columnsExpenses.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, "''",
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysExpenses.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    val _indicesExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesExpenses.add(TableInfo.Index("index_expenses_businessId", false, listOf("businessId"),
        listOf("ASC")))
    // businessId leads this index, so it serves filters on businessId, or on businessId with
    // branchId. A filter on branchId alone cannot use it.
    _indicesExpenses.add(TableInfo.Index("index_expenses_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesExpenses.add(TableInfo.Index("index_expenses_categoryId", false, listOf("categoryId"),
        listOf("ASC")))
    // (businessId, spentAt) serves a per-business range such as businessId = ? AND spentAt BETWEEN
    // ? AND ?, with rows read in spentAt order.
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
    // This index is not unique, unlike those on expense categories and purchases. Two suppliers in
    // one business may share a name, and likewise a phone.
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
    // balanceAfterMinor is NOT NULL with no default, so every ledger entry must supply it on
    // insert.
    _columnsSupplierLedgerEntries.put("balanceAfterMinor", TableInfo.Column("balanceAfterMinor",
        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSupplierLedgerEntries.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0,
        "''", TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSupplierLedgerEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    _foreignKeysSupplierLedgerEntries.add(TableInfo.ForeignKey("businesses", "CASCADE", "NO ACTION",
        listOf("businessId"), listOf("id")))
    // Deleting a supplier cascades to its ledger entries; deleting a business does the same
    // through the other key.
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
    // RESTRICT here means a supplier still referenced by any purchase cannot be deleted. This
    // holds even though that supplier's ledger entries would otherwise cascade, so the delete
    // fails as a whole.
    _foreignKeysPurchases.add(TableInfo.ForeignKey("suppliers", "RESTRICT", "NO ACTION",
        listOf("supplierId"), listOf("id")))
    val _indicesPurchases: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesPurchases.add(TableInfo.Index("index_purchases_businessId", false, listOf("businessId"),
        listOf("ASC")))
    _indicesPurchases.add(TableInfo.Index("index_purchases_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesPurchases.add(TableInfo.Index("index_purchases_supplierId", false, listOf("supplierId"),
        listOf("ASC")))
    // This index is unique per business. The same purchaseNumber may appear in two businesses but
    // not twice in one, and a duplicate insert fails.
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
    // receivedUnit and unitMultiplier are NOT NULL with defaults 'piece' and 1.0, so an insert
    // that omits them stores those values. Both defaults must match what the table declares.
    _columnsPurchaseItems.put("receivedUnit", TableInfo.Column("receivedUnit", "TEXT", true, 0,
        "'piece'", TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("unitMultiplier", TableInfo.Column("unitMultiplier", "REAL", true, 0,
        "1.0", TableInfo.CREATED_FROM_ENTITY))
    // purchaseQuantity and purchaseUnitCostMinor are nullable, unlike quantity and unitCostMinor
    // above.
    _columnsPurchaseItems.put("purchaseQuantity", TableInfo.Column("purchaseQuantity", "REAL",
        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("purchaseUnitCostMinor", TableInfo.Column("purchaseUnitCostMinor",
        "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsPurchaseItems.put("stockBatchId", TableInfo.Column("stockBatchId", "TEXT", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysPurchaseItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    // The purchase is the only parent. Deleting a purchase removes its items, while productId and
    // stockBatchId are not tied to other tables by a foreign key.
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
    val _columnsUserPermissions: MutableMap<String, TableInfo.Column> = mutableMapOf()
    // Positions 1 and 2 make (userId, permissionKey) a composite primary key, allowing one allowed
    // flag per user and key. The position numbers are compared, so swapping the key order in the
    // table fails validation.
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
    // This index on userId is separate from the primary key. Its name must still exist in the
    // table for validation to pass.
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
    val _columnsSyncRecordVersions: MutableMap<String, TableInfo.Column> = mutableMapOf()
    // entityType and recordId at positions 1 and 2 form the primary key, so a record has at most
    // one version row per entity type.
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
    // Both sets are empty, so the existing table must also have no foreign keys and no indexes. An
    // index added to it outside these definitions makes validation fail.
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
    // There are no foreign keys, so conflict rows are not removed when a business is deleted.
    val _foreignKeysSyncConflicts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesSyncConflicts: MutableSet<TableInfo.Index> = mutableSetOf()
    // Column order lets a query fix businessId and status and then read rows in createdAt order. A
    // query without businessId cannot use this index.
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
    // Both quantities are NOT NULL REAL columns with no default, so every batch insert must supply
    // them.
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
    // RESTRICT means a product that still has any stock batch cannot be deleted.
    _foreignKeysStockBatches.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION",
        listOf("productId"), listOf("id")))
    val _indicesStockBatches: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_businessId", false,
        listOf("businessId"), listOf("ASC")))
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_businessId_branchId", false,
        listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    _indicesStockBatches.add(TableInfo.Index("index_stock_batches_productId", false,
        listOf("productId"), listOf("ASC")))
    // The equality filters on businessId, productId and status come first and expiryAt last. For
    // example, one product's batches in a given status can be read in expiry order.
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
    // Deleting a sale deletes its payments by cascade.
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
    // A stock batch referenced by any sale item allocation cannot be deleted. Deleting the sale
    // item itself removes its allocations by cascade.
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
    // Same rule as the sale allocations: deleting a return item removes its allocations, but a
    // batch they reference cannot be deleted.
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
    // Settlements cascade with their sale return. They have no foreign key to businesses, even
    // though businessId is NOT NULL.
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
    val _columnsCustomerStoreCreditAccounts: MutableMap<String, TableInfo.Column> = mutableMapOf()
    // customerId alone is the primary key, so a customer has at most one store credit account row.
    // Deleting that customer or its business removes the row by cascade.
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
    val _columnsCustomerStoreCreditTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCustomerStoreCreditTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("businessId", TableInfo.Column("businessId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCustomerStoreCreditTransactions.put("customerId", TableInfo.Column("customerId", "TEXT",
        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    // returnId and saleId are nullable and have no foreign keys. Each has its own index further
    // down for lookups.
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
    // Deleting a customer or its business removes these transactions by cascade, the same as the
    // account row.
    _foreignKeysCustomerStoreCreditTransactions.add(TableInfo.ForeignKey("customers", "CASCADE",
        "NO ACTION", listOf("customerId"), listOf("id")))
    val _indicesCustomerStoreCreditTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_businessId",
        false, listOf("businessId"), listOf("ASC")))
    _indicesCustomerStoreCreditTransactions.add(TableInfo.Index("index_customer_store_credit_transactions_businessId_branchId",
        false, listOf("businessId", "branchId"), listOf("ASC", "ASC")))
    // (customerId, createdAt) serves one customer's transactions in createdAt order.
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
    // taxMinor defaults to 0, so an insert that omits it stores zero.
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
    // This index is unique per business, so holdNumber may repeat only across businesses.
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_businessId_holdNumber", true,
        listOf("businessId", "holdNumber"), listOf("ASC", "ASC")))
    // This index serves one cashier's holds in a given status within a business.
    _indicesHeldSales.add(TableInfo.Index("index_held_sales_businessId_cashierUserId_status", false,
        listOf("businessId", "cashierUserId", "status"), listOf("ASC", "ASC", "ASC")))
    // expiresAt alone leads this index, so a scan by expiry across all businesses can use it.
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
    // This is reached only after every table above matched.
    return RoomOpenDelegate.ValidationResult(true, null)
  }
}
