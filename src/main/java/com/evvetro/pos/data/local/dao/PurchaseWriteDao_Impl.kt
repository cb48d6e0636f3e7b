/*
 * Writes a received purchase and its related rows, and answers the lookups a receiving flow needs,
 * on a Room database. Each single-table write takes a writable connection inside a transaction
 * through performSuspending and passes its entity or list to an adapter built once in init.
 * insertPurchaseBundle instead runs the interface's own body inside
 * performInTransactionSuspending, so the writes made there commit or roll back together. Each read
 * keeps its SQL in a local string, takes a read-only connection, and hands the query to a private
 * top-level helper of the same name. That helper binds the arguments, reads at most one row and
 * closes the statement.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import kotlin.reflect.KClass

/**
 * Holds only the database handle and seven adapters, all set once in init. No query result is kept
 * between calls, so every read goes back to the database.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PurchaseWriteDao_Impl(
  __db: RoomDatabase,
) : PurchaseWriteDao {
  /**
   * Every method hands this handle to performSuspending or performInTransactionSuspending to get a
   * connection. The adapters are given that connection on each call rather than keeping one.
   */
  private val __db: RoomDatabase

  /**
   * Backs insertPurchase, which passes a single entity per call.
   */
  private val __insertAdapterOfPurchaseEntity: EntityInsertAdapter<PurchaseEntity>

  /**
   * Backs insertItems. The list overload of insert writes each element in turn on the connection
   * it is given, and an empty list writes nothing.
   */
  private val __insertAdapterOfPurchaseItemEntity: EntityInsertAdapter<PurchaseItemEntity>

  private val __insertAdapterOfSupplierLedgerEntryEntity: EntityInsertAdapter<SupplierLedgerEntryEntity>

  private val __insertAdapterOfInventoryMovementEntity: EntityInsertAdapter<InventoryMovementEntity>

  /**
   * Backs insertBatches. Its SQL and binding are written out inline in init below.
   */
  private val __insertAdapterOfStockBatchEntity: EntityInsertAdapter<StockBatchEntity>

  /**
   * Backs insertReceivingAudit, which writes one row per call.
   */
  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>

  /**
   * Backs updateProducts. handleMultiple runs the update once for each product in the list, on the
   * connection it is given.
   */
  private val __updateAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>
  /**
   * Runs once per DAO instance, so one instance of each adapter is reused by every call. Only the
   * stock batch adapter is written out here; the others are instances of named adapter classes.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPurchaseEntity = PurchaseEntityInsertAdapter()
    this.__insertAdapterOfPurchaseItemEntity = PurchaseItemEntityInsertAdapter()
    this.__insertAdapterOfSupplierLedgerEntryEntity = SupplierLedgerEntryInsertAdapter()
    this.__insertAdapterOfInventoryMovementEntity = InventoryMovementInsertAbortAdapter()
    // insertBatches is OnConflictStrategy.REPLACE: a batch whose key exists replaces the stored row.
    this.__insertAdapterOfStockBatchEntity = object : EntityInsertAdapter<StockBatchEntity>() {
      // There are seventeen columns and seventeen placeholders, in the same order as the bind
      // positions below: id is 1, sourceId 5, unitCostMinor 9 and branchId 17. Adding a column
      // needs a new name here, a new ? and a new bind at the matching position.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `stock_batches` (`id`,`businessId`,`productId`,`sourceType`,`sourceId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`originalQuantity`,`remainingQuantity`,`receivedAt`,`status`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Writes each field at its fixed position. The four optional fields, sourceId, lotNumber,
      // manufacturedAt and expiryAt, are bound with bindNull when absent, so SQL stores NULL
      // rather than an empty string or 0. Every other field is non-null and is bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: StockBatchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.productId)
        statement.bindText(4, entity.sourceType)
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSourceId)
        }
        val _tmpLotNumber: String? = entity.lotNumber
        if (_tmpLotNumber == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLotNumber)
        }
        val _tmpManufacturedAt: Long? = entity.manufacturedAt
        if (_tmpManufacturedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpManufacturedAt)
        }
        val _tmpExpiryAt: Long? = entity.expiryAt
        if (_tmpExpiryAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpExpiryAt)
        }
        // Cost is an integer count of minor units and is bound as Long. originalQuantity and
        // remainingQuantity are bound as doubles, so a remaining quantity of 2.5 keeps its
        // fraction.
        statement.bindLong(9, entity.unitCostMinor)
        statement.bindDouble(10, entity.originalQuantity)
        statement.bindDouble(11, entity.remainingQuantity)
        // receivedAt, createdAt and updatedAt are bound as plain Long values; no unit or time zone
        // is applied here.
        statement.bindLong(12, entity.receivedAt)
        statement.bindText(13, entity.status)
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
        statement.bindText(16, entity.syncState)
        statement.bindText(17, entity.branchId)
      }
    }
    this.__insertAdapterOfAuditLogEntity = AuditLogInsertAdapter()
    this.__updateAdapterOfProductEntity = ProductUpdateAdapter()
  }

  /**
   * Passing false, true asks for a writable connection inside a transaction. If the adapter
   * throws, nothing written by this call is kept.
   */
  public override suspend fun insertPurchase(purchase: PurchaseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseEntity.insert(_connection, purchase)
  }

  /**
   * All items go through one adapter call on one connection. A failure on any item rolls back the
   * items already written by this call, and an empty list writes nothing.
   */
  public override suspend fun insertItems(items: List<PurchaseItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseItemEntity.insert(_connection, items)
  }

  /**
   * Ledger entries are written exactly as given; nothing here adds them up. receivingPayable later
   * sums their amountMinor per supplier and branch.
   */
  public override suspend fun insertLedger(entries: List<SupplierLedgerEntryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierLedgerEntryEntity.insert(_connection, entries)
  }

  public override suspend fun insertMovements(movements: List<InventoryMovementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInventoryMovementEntity.insert(_connection, movements)
  }

  /**
   * Because the adapter uses INSERT OR REPLACE, passing the same id twice in one list leaves only
   * the later element's values in the table.
   */
  public override suspend fun insertBatches(batches: List<StockBatchEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockBatchEntity.insert(_connection, batches)
  }

  /**
   * The adapter is called once with the whole list. handleMultiple then runs the update for each
   * product in turn, inside this call's transaction.
   */
  public override suspend fun updateProducts(products: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProductEntity.handleMultiple(_connection, products)
  }

  public override suspend fun insertReceivingAudit(audit: AuditLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, audit)
  }

  /**
   * Returns the earliest purchase whose id starts with prefix and ends in ":1", with id breaking
   * createdAt ties; purchases carry no separate operation id column.
   */
  public override suspend fun receivingReplay(businessId: String, prefix: String): PurchaseEntity? {
    // prefix is joined to '%' inside SQL, so it matches the start of id. A % or _ inside prefix
    // also acts as a LIKE wildcard, and ASCII letters match regardless of case. Example: with
    // prefix 'op7' and ids 'op7:2', 'op7:1' and 'op70:1', both ids ending in ':1' match, and the
    // one with the earlier createdAt wins.
    val _sql: String =
        "SELECT * FROM purchases WHERE businessId = ? AND id LIKE ? || '%' AND id LIKE '%:1' ORDER BY createdAt ASC, id ASC LIMIT 1"
    // Passing true, false asks for a read-only connection without a transaction. Binding and
    // mapping happen in the top-level receivingReplay helper.
    return performSuspending(__db, true, false) { _connection ->
      receivingReplay(_connection, _sql, businessId, prefix)
    }
  }

  /**
   * The operating branch (active, else default) while its status is 'active'; null otherwise.
   */
  public override suspend fun receivingBranch(businessId: String): String? {
    // COALESCE takes branch_context.activeBranchId when that row exists with a non-null value, and
    // the default branch otherwise. Example: if activeBranchId is 'b2' and b2's status is
    // 'Inactive', the result is null even when the default branch is active, because b2 is chosen
    // first and then fails the status test. lower() lets 'ACTIVE' or 'Active' pass.
    val _sql: String =
        "SELECT id FROM branches WHERE businessId=? AND lower(status)='active' AND id=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1)) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      receivingBranch(_connection, _sql, businessId)
    }
  }

  public override suspend fun receivingSupplier(businessId: String, supplierId: String): SupplierEntity? {
    // Both ids must match, so a supplier id that belongs to another business gives null.
    val _sql: String =
        "SELECT * FROM suppliers WHERE businessId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      receivingSupplier(_connection, _sql, businessId, supplierId)
    }
  }

  public override suspend fun receivingProduct(productId: String): ProductEntity? {
    // Matches on id alone, with no business filter and no LIMIT. The helper reads only the first
    // row.
    val _sql: String =
        "SELECT * FROM products WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      receivingProduct(_connection, _sql, productId)
    }
  }

  /**
   * The supplier's payable in the branch: the sum of its ledger amounts there, as SupplierDao
   * computes a supplier's balance. Returns 0 when the supplier has no entries.
   */
  public override suspend fun receivingPayable(
    businessId: String,
    supplierId: String,
    branchId: String,
  ): Long {
    // SUM adds the amounts with their signs: entries of 5000 and -2000 give 3000. COALESCE turns
    // the NULL that SUM returns over zero rows into 0.
    val _sql: String =
        "SELECT COALESCE(SUM(amountMinor), 0) FROM supplier_ledger_entries WHERE businessId = ? AND supplierId = ? AND branchId = ?"
    return performSuspending(__db, true, false) { _connection ->
      receivingPayable(_connection, _sql, businessId, supplierId, branchId)
    }
  }

  /**
   * The nine arguments are passed unchanged to the interface's own insertPurchaseBundle body,
   * which performInTransactionSuspending runs as one transaction. If that body throws, every write
   * it made is rolled back and the exception reaches the caller.
   */
  public override suspend fun insertPurchaseBundle(
    purchase: PurchaseEntity,
    items: List<PurchaseItemEntity>,
    ledgerEntries: List<SupplierLedgerEntryEntity>,
    stockMovements: List<InventoryMovementEntity>,
    batches: List<StockBatchEntity>,
    productUpdates: List<ProductEntity>,
    expectedProducts: List<ProductEntity>,
    expectedSupplier: SupplierEntity?,
    receivingAudit: AuditLogEntity?,
  ): Unit = performInTransactionSuspending(__db) {
    // super@PurchaseWriteDao_Impl selects the interface's implementation. Calling
    // insertPurchaseBundle without it would recurse into this override.
    super@PurchaseWriteDao_Impl.insertPurchaseBundle(purchase, items, ledgerEntries, stockMovements,
        batches, productUpdates, expectedProducts, expectedSupplier, receivingAudit)
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO declares no column converter classes.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Binds businessId, then prefix, and returns the first matching purchase or null when none
 * matches. How prefix is matched is up to sql.
 */
private fun receivingReplay(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  prefix: String,
): PurchaseEntity? {
  // prepare runs before try. If prepare throws, there is no statement to close, and the exception
  // goes straight to the caller.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // businessId goes to position 1 and prefix to position 2, the order of the ? in
    // receivingReplay's SQL. This helper does not add the '%' itself.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, prefix)
    // Every listed column name must be in sql's result, or getColumnIndexOrThrow throws before any
    // row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
    val _columnIndexOfSupplierName: Int = getColumnIndexOrThrow(_stmt, "supplierName")
    val _columnIndexOfPurchaseNumber: Int = getColumnIndexOrThrow(_stmt, "purchaseNumber")
    val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // Only the first row is read. With the SQL's ORDER BY createdAt, id and its LIMIT 1, that row
    // is the earliest match.
    val _result: PurchaseEntity?
    if (_stmt.step()) {
      // Only invoiceNumber and note are checked for NULL. The other columns are read directly into
      // non-null fields.
      _result = PurchaseEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        supplierId = _stmt.getText(_columnIndexOfSupplierId),
        supplierName = _stmt.getText(_columnIndexOfSupplierName),
        purchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber),
        invoiceNumber = if (_stmt.isNull(_columnIndexOfInvoiceNumber)) null else _stmt.getText(_columnIndexOfInvoiceNumber),
        totalMinor = _stmt.getLong(_columnIndexOfTotalMinor),
        amountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor),
        paymentMethod = _stmt.getText(_columnIndexOfPaymentMethod),
        note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
        receivedAt = _stmt.getLong(_columnIndexOfReceivedAt),
        createdByUserId = _stmt.getText(_columnIndexOfCreatedByUserId),
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        branchId = _stmt.getText(_columnIndexOfBranchId),
      )
    } else {
      _result = null
    }
    return _result
  } finally {
    // Closing in finally releases the statement on both the return path and the exception path.
    _stmt.close()
  }
}

/**
 * Binds businessId to all three placeholders. Returns the first row's first column, or null when
 * there is no row or the value is NULL.
 */
private fun receivingBranch(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
): String? {
  // All three positions take the same businessId: the outer filter, the branch_context lookup and
  // the default-branch lookup.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    val _result: String?
    if (_stmt.step()) {
      // Column 0 is the only selected column, the branch id.
      _result = if (_stmt.isNull(0)) null else _stmt.getText(0)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Looks up one supplier by businessId and supplierId, bound in that order. Returns the first row,
 * or null when none matches.
 */
private fun receivingSupplier(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  supplierId: String,
): SupplierEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Position 1 is businessId and position 2 is supplierId, matching 'businessId = ? AND id = ?'
    // in receivingSupplier's SQL.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, supplierId)
    // Indexes are resolved by name, so the select list may be in any order but must include all
    // thirteen names.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: SupplierEntity?
    if (_stmt.step()) {
      // Phone, email, address, contactPerson and note map SQL NULL to Kotlin null. isActive is
      // true for any non-zero value.
      _result = SupplierEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        name = _stmt.getText(_columnIndexOfName),
        phone = if (_stmt.isNull(_columnIndexOfPhone)) null else _stmt.getText(_columnIndexOfPhone),
        email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail),
        address = if (_stmt.isNull(_columnIndexOfAddress)) null else _stmt.getText(_columnIndexOfAddress),
        contactPerson = if (_stmt.isNull(_columnIndexOfContactPerson)) null else _stmt.getText(_columnIndexOfContactPerson),
        note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
        isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        branchId = _stmt.getText(_columnIndexOfBranchId),
      )
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Loads at most one product for productId. Any further rows are ignored, and null means no row
 * matched.
 */
private fun receivingProduct(
  _connection: SQLiteConnection,
  sql: String,
  productId: String,
): ProductEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Only productId is bound, at position 1; no businessId is applied to this lookup.
    _stmt.bindText(_argIndex, productId)
    // Columns are resolved by name before stepping. If sql omits any of these names, the lookup
    // throws even when no row would match.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
    val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfCostPriceMinor: Int = getColumnIndexOrThrow(_stmt, "costPriceMinor")
    val _columnIndexOfRetailPriceMinor: Int = getColumnIndexOrThrow(_stmt, "retailPriceMinor")
    val _columnIndexOfWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt, "wholesalePriceMinor")
    val _columnIndexOfWholesaleEnabled: Int = getColumnIndexOrThrow(_stmt, "wholesaleEnabled")
    val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
    val _columnIndexOfLowStockUsesDefault: Int = getColumnIndexOrThrow(_stmt, "lowStockUsesDefault")
    val _columnIndexOfTrackStock: Int = getColumnIndexOrThrow(_stmt, "trackStock")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfPackQuantity: Int = getColumnIndexOrThrow(_stmt, "packQuantity")
    val _columnIndexOfPackPriceMinor: Int = getColumnIndexOrThrow(_stmt, "packPriceMinor")
    val _columnIndexOfBoxQuantity: Int = getColumnIndexOrThrow(_stmt, "boxQuantity")
    val _columnIndexOfBoxPriceMinor: Int = getColumnIndexOrThrow(_stmt, "boxPriceMinor")
    val _columnIndexOfDefaultSaleUnit: Int = getColumnIndexOrThrow(_stmt, "defaultSaleUnit")
    val _columnIndexOfPackWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt,
        "packWholesalePriceMinor")
    val _columnIndexOfBoxWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt,
        "boxWholesalePriceMinor")
    val _columnIndexOfPacksPerBox: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
    val _columnIndexOfUnitPricingConfigJson: Int = getColumnIndexOrThrow(_stmt,
        "unitPricingConfigJson")
    // Booleans are stored as integers and read with getLong(...).toInt() != 0, so 0 reads as false
    // and 1 or any other value reads as true. Quantities and packsPerBox are read as doubles,
    // prices as Long minor units, and unitPricingConfigJson as plain text that is not parsed here.
    val _result: ProductEntity?
    if (_stmt.step()) {
      // Only barcode, categoryName, wholesalePriceMinor and expiryAt are checked with isNull and
      // can become Kotlin null. The other columns are read without that check.
      _result = ProductEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        sku = _stmt.getText(_columnIndexOfSku),
        barcode = if (_stmt.isNull(_columnIndexOfBarcode)) null else _stmt.getText(_columnIndexOfBarcode),
        name = _stmt.getText(_columnIndexOfName),
        categoryName = if (_stmt.isNull(_columnIndexOfCategoryName)) null else _stmt.getText(_columnIndexOfCategoryName),
        unitName = _stmt.getText(_columnIndexOfUnitName),
        costPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinor),
        retailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinor),
        wholesalePriceMinor = if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) null else _stmt.getLong(_columnIndexOfWholesalePriceMinor),
        wholesaleEnabled = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt() != 0,
        lowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold),
        lowStockUsesDefault = _stmt.getLong(_columnIndexOfLowStockUsesDefault).toInt() != 0,
        trackStock = _stmt.getLong(_columnIndexOfTrackStock).toInt() != 0,
        isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        expiryAt = if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),
        packQuantity = _stmt.getDouble(_columnIndexOfPackQuantity),
        packPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinor),
        boxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantity),
        boxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinor),
        defaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnit),
        packWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinor),
        boxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinor),
        packsPerBox = _stmt.getDouble(_columnIndexOfPacksPerBox),
        unitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson),
      )
    } else {
      // An empty result yields null rather than throwing.
      _result = null
    }
    return _result
  } finally {
    // Closing in finally releases the statement even when a column lookup or read throws.
    _stmt.close()
  }
}

/**
 * Binds the business, supplier and branch ids in that order. Returns the first row's first column
 * as a long, or 0 when no row matches.
 */
private fun receivingPayable(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  supplierId: String,
  branchId: String,
): Long {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    // Positions 1, 2 and 3 take businessId, supplierId and branchId, the order of the ? in
    // receivingPayable's SQL.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, supplierId)
    _argIndex = 3
    _stmt.bindText(_argIndex, branchId)
    val _result: Long
    // An aggregate query without GROUP BY yields one row even when nothing matches. With
    // receivingPayable's SQL, step is therefore true, and the 0 for a supplier without entries
    // comes from COALESCE in SQL.
    if (_stmt.step()) {
      _result = _stmt.getLong(0)
    } else {
      _result = 0L
    }
    return _result
  } finally {
    _stmt.close()
  }
}
