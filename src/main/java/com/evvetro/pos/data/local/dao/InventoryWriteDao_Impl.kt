/*
 * Writes and reads products, stock batches, inventory movements and audit log rows in a SQLite
 * database through Room. Each single-row insert binds an entity's fields to a fixed INSERT OR
 * ABORT statement held by one of four adapters, which the constructor builds once. Methods that
 * combine several writes run the interface's own bodies inside one Room transaction, so whatever
 * those bodies call on this DAO commits or rolls back as a unit. Lookups use read-only connections
 * and map result columns back to entities by column name. consumeBatch lowers a batch only through
 * a guarded UPDATE and reports how many rows it changed.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.getTotalChangedRows
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import kotlin.reflect.KClass

/**
 * Receives the database once and builds every insert adapter up front in init, so each DAO call
 * reuses the same SQL text and binding logic instead of rebuilding them.
 */
@Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier", "UNUSED_PARAMETER")
public class InventoryWriteDao_Impl(
  __db: RoomDatabase,
) : InventoryWriteDao {
  /**
   * Database handle that every insert, query and transaction below runs on; init assigns it once
   * and nothing reassigns it.
   */
  private val __db: RoomDatabase

  /**
   * Product insert definition. Its SQL column list and the indices used in its bind method must
   * stay in the same order, because parameters are matched by position, not by name.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity>

  /**
   * Movement insert definition; insertMovement uses it, and so does anything the transactional
   * interface bodies route through insertMovement.
   */
  private val __insertAdapterOfInventoryMovementEntity: EntityInsertAdapter<InventoryMovementEntity>

  /**
   * Stock batch insert definition; remainingQuantity written here is the value consumeBatch later
   * lowers.
   */
  private val __insertAdapterOfStockBatchEntity: EntityInsertAdapter<StockBatchEntity>

  /**
   * Audit log insert definition, used one row at a time by insertBulkAudit.
   */
  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfProductEntity = object : EntityInsertAdapter<ProductEntity>() {
      // With OR ABORT, a constraint violation such as a duplicate id makes the statement throw and
      // undoes that statement, so an existing row is never replaced silently. Inside a transaction
      // the exception also rolls back the surrounding work.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `products` (`id`,`businessId`,`sku`,`barcode`,`name`,`categoryName`,`unitName`,`costPriceMinor`,`retailPriceMinor`,`wholesalePriceMinor`,`wholesaleEnabled`,`lowStockThreshold`,`lowStockUsesDefault`,`trackStock`,`isActive`,`createdAt`,`updatedAt`,`syncState`,`expiryAt`,`packQuantity`,`packPriceMinor`,`boxQuantity`,`boxPriceMinor`,`defaultSaleUnit`,`packWholesalePriceMinor`,`boxWholesalePriceMinor`,`packsPerBox`,`unitPricingConfigJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 28 in the column order of createQuery. Adding a column means
      // adding it to both lists at the same position.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.sku)
        val _tmpBarcode: String? = entity.barcode
        // Nullable fields get an explicit NULL rather than being skipped, so every placeholder is
        // bound on each call, including when the statement is reused.
        if (_tmpBarcode == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBarcode)
        }
        statement.bindText(5, entity.name)
        val _tmpCategoryName: String? = entity.categoryName
        if (_tmpCategoryName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCategoryName)
        }
        statement.bindText(7, entity.unitName)
        statement.bindLong(8, entity.costPriceMinor)
        statement.bindLong(9, entity.retailPriceMinor)
        val _tmpWholesalePriceMinor: Long? = entity.wholesalePriceMinor
        if (_tmpWholesalePriceMinor == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpWholesalePriceMinor)
        }
        // SQLite has no boolean type, so flags are stored as integers: true becomes 1 and false
        // becomes 0. adjustmentProduct reads any non-zero value back as true.
        val _tmp: Int = if (entity.wholesaleEnabled) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        // The threshold is a Double and is stored as REAL, so fractional thresholds such as 2.5
        // are kept exactly as given.
        statement.bindDouble(12, entity.lowStockThreshold)
        val _tmp_1: Int = if (entity.lowStockUsesDefault) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.trackStock) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isActive) 1 else 0
        statement.bindLong(15, _tmp_3.toLong())
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
        statement.bindText(18, entity.syncState)
        val _tmpExpiryAt: Long? = entity.expiryAt
        if (_tmpExpiryAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpExpiryAt)
        }
        // Pack and box quantities and packsPerBox are stored as REAL, while their prices stay
        // integer minor-unit columns.
        statement.bindDouble(20, entity.packQuantity)
        statement.bindLong(21, entity.packPriceMinor)
        statement.bindDouble(22, entity.boxQuantity)
        statement.bindLong(23, entity.boxPriceMinor)
        statement.bindText(24, entity.defaultSaleUnit)
        statement.bindLong(25, entity.packWholesalePriceMinor)
        statement.bindLong(26, entity.boxWholesalePriceMinor)
        statement.bindDouble(27, entity.packsPerBox)
        statement.bindText(28, entity.unitPricingConfigJson)
      }
    }
    this.__insertAdapterOfInventoryMovementEntity = object :
        EntityInsertAdapter<InventoryMovementEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 15. quantityDelta is stored as REAL, and adjustmentBalance adds
      // these values up per product and branch.
      protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.productId)
        statement.bindText(4, entity.movementType)
        statement.bindDouble(5, entity.quantityDelta)
        val _tmpUnitCostMinor: Long? = entity.unitCostMinor
        if (_tmpUnitCostMinor == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpUnitCostMinor)
        }
        val _tmpReferenceType: String? = entity.referenceType
        if (_tmpReferenceType == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpReferenceType)
        }
        val _tmpReferenceId: String? = entity.referenceId
        if (_tmpReferenceId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpReferenceId)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNote)
        }
        val _tmpCreatedByUserId: String? = entity.createdByUserId
        if (_tmpCreatedByUserId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCreatedByUserId)
        }
        statement.bindLong(11, entity.occurredAt)
        statement.bindLong(12, entity.createdAt)
        statement.bindText(13, entity.syncState)
        val _tmpStockBatchId: String? = entity.stockBatchId
        if (_tmpStockBatchId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpStockBatchId)
        }
        // branchId is non-null here, unlike stockBatchId, so a movement row always carries a
        // branch. adjustmentBalance filters on that branch.
        statement.bindText(15, entity.branchId)
      }
    }
    this.__insertAdapterOfStockBatchEntity = object : EntityInsertAdapter<StockBatchEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `stock_batches` (`id`,`businessId`,`productId`,`sourceType`,`sourceId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`originalQuantity`,`remainingQuantity`,`receivedAt`,`status`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 17. sourceId, lotNumber, manufacturedAt and expiryAt may be NULL;
      // the other fields are bound directly.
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
        statement.bindLong(9, entity.unitCostMinor)
        // Both quantities are stored as REAL. remainingQuantity starts at whatever the caller
        // passes, and this method does not check it against originalQuantity.
        statement.bindDouble(10, entity.originalQuantity)
        statement.bindDouble(11, entity.remainingQuantity)
        statement.bindLong(12, entity.receivedAt)
        statement.bindText(13, entity.status)
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
        statement.bindText(16, entity.syncState)
        statement.bindText(17, entity.branchId)
      }
    }
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 15. Actor, action, target entity and device fields may be NULL.
      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        val _tmpActorUserId: String? = entity.actorUserId
        if (_tmpActorUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpActorUserId)
        }
        val _tmpActorUsername: String? = entity.actorUsername
        if (_tmpActorUsername == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpActorUsername)
        }
        statement.bindText(5, entity.eventType)
        statement.bindText(6, entity.eventMessage)
        val _tmpActionCode: String? = entity.actionCode
        if (_tmpActionCode == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpActionCode)
        }
        val _tmpEntityType: String? = entity.entityType
        if (_tmpEntityType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEntityType)
        }
        val _tmpEntityId: String? = entity.entityId
        if (_tmpEntityId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEntityId)
        }
        // metadataJson is bound as plain text without parsing, so its content is whatever the
        // caller built.
        statement.bindText(10, entity.metadataJson)
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDeviceName)
        }
        statement.bindText(13, entity.originPlatform)
        statement.bindText(14, entity.syncState)
        statement.bindLong(15, entity.createdAt)
      }
    }
  }

  /**
   * Runs on a writable connection (isReadOnly = false) inside a transaction (inTransaction = true)
   * and inserts exactly one product row. A duplicate id throws because of OR ABORT.
   */
  public override suspend fun insertProduct(product: ProductEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, product)
  }

  /**
   * Inserts one movement row using the same writable, transactional connection mode as
   * insertProduct.
   */
  public override suspend fun insertMovement(movement: InventoryMovementEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInventoryMovementEntity.insert(_connection, movement)
  }

  /**
   * Inserts one stock batch row; its remainingQuantity becomes the stock that consumeBatch can
   * later draw from.
   */
  public override suspend fun insertBatch(batch: StockBatchEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfStockBatchEntity.insert(_connection, batch)
  }

  /**
   * Inserts exactly one audit row per call, whatever the method name suggests.
   */
  public override suspend fun insertBulkAudit(audit: AuditLogEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, audit)
  }

  /**
   * Runs the interface's default body inside one transaction. If that body throws, everything it
   * wrote through this DAO rolls back, and nested insert calls join this transaction instead of
   * committing on their own.
   */
  public override suspend fun insertProductWithOpeningStock(product: ProductEntity,
      openingMovement: InventoryMovementEntity): Unit = performInTransactionSuspending(__db) {
    super@InventoryWriteDao_Impl.insertProductWithOpeningStock(product, openingMovement)
  }

  /**
   * Same transactional wrapping as insertProductWithOpeningStock, but passes the extra batch
   * through to the interface body.
   */
  public override suspend fun insertProductWithOpeningStockAndBatch(product: ProductEntity,
      openingMovement: InventoryMovementEntity, batch: StockBatchEntity): Unit =
      performInTransactionSuspending(__db) {
    super@InventoryWriteDao_Impl.insertProductWithOpeningStockAndBatch(product, openingMovement,
        batch)
  }

  /**
   * Hands all four lists and the optional audit entry to the interface body within a single
   * transaction, so a failure partway through leaves none of the rows behind.
   */
  public override suspend fun insertBulkProducts(products: List<ProductEntity>,
      batches: List<StockBatchEntity>, movements: List<InventoryMovementEntity>, audit: AuditLogEntity?,
      expectedBranchId: String?): Unit = performInTransactionSuspending(__db) {
    super@InventoryWriteDao_Impl.insertBulkProducts(products, batches, movements, audit,
        expectedBranchId)
  }

  /**
   * Wraps the interface body in a transaction so that the movement and the batch it receives are
   * stored together or not at all.
   */
  public override suspend fun receiveStockWithBatch(movement: InventoryMovementEntity,
      batch: StockBatchEntity): Unit = performInTransactionSuspending(__db) {
    super@InventoryWriteDao_Impl.receiveStockWithBatch(movement, batch)
  }

  /**
   * Every expected* argument and the consumption list go unchanged to the interface body, which
   * runs inside one transaction. Any reads it makes through this DAO see the same data as its
   * writes, and an exception rolls all of its writes back.
   */
  public override suspend fun adjustStockWithBatches(movements: List<InventoryMovementEntity>,
      positiveBatch: StockBatchEntity?, consumptions: List<BatchQuantityChange>,
      expectedQuantity: Double?, expectedBranchId: String?, expectedProduct: ProductEntity?,
      expectedBatches: List<StockBatchEntity>, audit: AuditLogEntity?): Unit =
      performInTransactionSuspending(__db) {
    super@InventoryWriteDao_Impl.adjustStockWithBatches(movements, positiveBatch, consumptions,
        expectedQuantity, expectedBranchId, expectedProduct, expectedBatches, audit)
  }

  /**
   * Counts the products in a business whose barcode matches case-insensitively. For example, a
   * stored "AbC123" matches the input "abc123". Rows with a NULL barcode never match, because
   * LOWER(NULL) = ... is not true.
   */
  public override suspend fun importBarcodeCount(businessId: String, barcode: String): Int {
    // The ?<>'' term makes an empty input barcode match nothing, so the count is 0. Otherwise
    // every product with an empty barcode would be counted. The barcode is bound twice because
    // each ? is a separate parameter.
    val _sql: String =
        "SELECT COUNT(*) FROM products WHERE businessId=? AND ?<>'' AND LOWER(barcode)=LOWER(?)"
    // Read-only connection with no transaction. This is a plain lookup and holds no write lock.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, barcode)
        _argIndex = 3
        _stmt.bindText(_argIndex, barcode)
        // A COUNT(*) query always returns one row, so the result comes from the first step. The 0
        // branch only covers step returning false.
        if (_stmt.step()) {
          val _result: Int
          _result = _stmt.getLong(0).toInt()
          _result
        } else  {
          0
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds up every movement delta for one product in one business and branch. Movements in other
   * branches do not count.
   */
  public override suspend fun adjustmentBalance(
    businessId: String,
    productId: String,
    branchId: String,
  ): Double {
    // COALESCE turns the NULL that SUM gives over zero rows into 0.0. Example: deltas 10, -3 and
    // -2.5 give 4.5, and no rows give 0.0.
    val _sql: String =
        "SELECT COALESCE(SUM(quantityDelta),0.0) FROM inventory_movements WHERE businessId=? AND productId=? AND branchId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, branchId)
        // The aggregate query yields a single row, which getDouble reads as the running balance.
        if (_stmt.step()) {
          val _result: Double
          _result = _stmt.getDouble(0)
          _result
        } else  {
          0.0
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Chooses the branch to use for a business: first the active branch from branch_context, then
   * the branch flagged isDefault=1, and if neither exists, an empty string.
   */
  public override suspend fun adjustmentBranch(businessId: String): String {
    // Each subquery takes only its first row via LIMIT 1. A branch_context row whose
    // activeBranchId is NULL falls through to the default branch because of COALESCE. businessId
    // is bound twice, once per subquery.
    val _sql: String =
        "SELECT COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        // The outer SELECT has no FROM clause, so it yields one row, and the COALESCE chain makes
        // its value non-null.
        if (_stmt.step()) {
          val _result: String
          _result = _stmt.getText(0)
          _result
        } else  {
          // error() throws IllegalStateException; this is the path taken if step returns no row.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'kotlin.String'.")
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one product by id on a read-only connection. It returns null when no row matches and
   * does not check the business.
   */
  public override suspend fun adjustmentProduct(productId: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE id=? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        // Column positions are looked up by name before stepping, so the column order of SELECT *
        // does not matter. A missing column makes the call throw instead of reading the wrong
        // field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfCostPriceMinor: Int = getColumnIndexOrThrow(_stmt, "costPriceMinor")
        val _columnIndexOfRetailPriceMinor: Int = getColumnIndexOrThrow(_stmt, "retailPriceMinor")
        val _columnIndexOfWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt,
            "wholesalePriceMinor")
        val _columnIndexOfWholesaleEnabled: Int = getColumnIndexOrThrow(_stmt, "wholesaleEnabled")
        val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt, "lowStockThreshold")
        val _columnIndexOfLowStockUsesDefault: Int = getColumnIndexOrThrow(_stmt,
            "lowStockUsesDefault")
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
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: String
          // Non-null text columns are read with getText and no NULL check. Only the columns tested
          // with isNull below may be NULL.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          }
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpCostPriceMinor: Long
          _tmpCostPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinor)
          val _tmpRetailPriceMinor: Long
          _tmpRetailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinor)
          val _tmpWholesalePriceMinor: Long?
          if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) {
            _tmpWholesalePriceMinor = null
          } else {
            _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinor)
          }
          val _tmpWholesaleEnabled: Boolean
          val _tmp: Int
          // Flags come back as integers. Any non-zero value is true, so 1 or 2 both give true and
          // only 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          _tmpLowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold)
          val _tmpLowStockUsesDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLowStockUsesDefault).toInt()
          _tmpLowStockUsesDefault = _tmp_1 != 0
          val _tmpTrackStock: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfTrackStock).toInt()
          _tmpTrackStock = _tmp_2 != 0
          val _tmpIsActive: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_3 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpExpiryAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiryAt)) {
            _tmpExpiryAt = null
          } else {
            _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAt)
          }
          val _tmpPackQuantity: Double
          _tmpPackQuantity = _stmt.getDouble(_columnIndexOfPackQuantity)
          val _tmpPackPriceMinor: Long
          _tmpPackPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinor)
          val _tmpBoxQuantity: Double
          _tmpBoxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantity)
          val _tmpBoxPriceMinor: Long
          _tmpBoxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinor)
          val _tmpDefaultSaleUnit: String
          _tmpDefaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnit)
          val _tmpPackWholesalePriceMinor: Long
          _tmpPackWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinor)
          val _tmpBoxWholesalePriceMinor: Long
          _tmpBoxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinor)
          val _tmpPacksPerBox: Double
          _tmpPacksPerBox = _stmt.getDouble(_columnIndexOfPacksPerBox)
          val _tmpUnitPricingConfigJson: String
          _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson)
          _result = ProductEntity(
              id = _tmpId,
              businessId = _tmpBusinessId,
              sku = _tmpSku,
              barcode = _tmpBarcode,
              name = _tmpName,
              categoryName = _tmpCategoryName,
              unitName = _tmpUnitName,
              costPriceMinor = _tmpCostPriceMinor,
              retailPriceMinor = _tmpRetailPriceMinor,
              wholesalePriceMinor = _tmpWholesalePriceMinor,
              wholesaleEnabled = _tmpWholesaleEnabled,
              lowStockThreshold = _tmpLowStockThreshold,
              lowStockUsesDefault = _tmpLowStockUsesDefault,
              trackStock = _tmpTrackStock,
              isActive = _tmpIsActive,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              syncState = _tmpSyncState,
              expiryAt = _tmpExpiryAt,
              packQuantity = _tmpPackQuantity,
              packPriceMinor = _tmpPackPriceMinor,
              boxQuantity = _tmpBoxQuantity,
              boxPriceMinor = _tmpBoxPriceMinor,
              defaultSaleUnit = _tmpDefaultSaleUnit,
              packWholesalePriceMinor = _tmpPackWholesalePriceMinor,
              boxWholesalePriceMinor = _tmpBoxWholesalePriceMinor,
              packsPerBox = _tmpPacksPerBox,
              unitPricingConfigJson = _tmpUnitPricingConfigJson,
            )
        } else {
          // No product has this id, so the caller gets null instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one stock batch by id on a read-only connection, with the same by-name column mapping as
   * adjustmentProduct. It returns null when the id is unknown.
   */
  public override suspend fun adjustmentBatch(batchId: String): StockBatchEntity? {
    val _sql: String = "SELECT * FROM stock_batches WHERE id=? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
        val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt, "manufacturedAt")
        val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfOriginalQuantity: Int = getColumnIndexOrThrow(_stmt, "originalQuantity")
        val _columnIndexOfRemainingQuantity: Int = getColumnIndexOrThrow(_stmt, "remainingQuantity")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: StockBatchEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpSourceType: String
          _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpLotNumber: String?
          if (_stmt.isNull(_columnIndexOfLotNumber)) {
            _tmpLotNumber = null
          } else {
            _tmpLotNumber = _stmt.getText(_columnIndexOfLotNumber)
          }
          val _tmpManufacturedAt: Long?
          if (_stmt.isNull(_columnIndexOfManufacturedAt)) {
            _tmpManufacturedAt = null
          } else {
            _tmpManufacturedAt = _stmt.getLong(_columnIndexOfManufacturedAt)
          }
          val _tmpExpiryAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiryAt)) {
            _tmpExpiryAt = null
          } else {
            _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAt)
          }
          val _tmpUnitCostMinor: Long
          _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
          val _tmpOriginalQuantity: Double
          _tmpOriginalQuantity = _stmt.getDouble(_columnIndexOfOriginalQuantity)
          val _tmpRemainingQuantity: Double
          // remainingQuantity is read as stored, after any rounding consumeBatch applied to it.
          _tmpRemainingQuantity = _stmt.getDouble(_columnIndexOfRemainingQuantity)
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _result = StockBatchEntity(
              id = _tmpId,
              businessId = _tmpBusinessId,
              productId = _tmpProductId,
              sourceType = _tmpSourceType,
              sourceId = _tmpSourceId,
              lotNumber = _tmpLotNumber,
              manufacturedAt = _tmpManufacturedAt,
              expiryAt = _tmpExpiryAt,
              unitCostMinor = _tmpUnitCostMinor,
              originalQuantity = _tmpOriginalQuantity,
              remainingQuantity = _tmpRemainingQuantity,
              receivedAt = _tmpReceivedAt,
              status = _tmpStatus,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
              syncState = _tmpSyncState,
              branchId = _tmpBranchId,
            )
        } else {
          // Unknown batch id; the caller receives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes quantity out of a batch's remainingQuantity and stamps updatedAt, only when the guard in
   * the WHERE clause holds. It returns the number of rows changed: 1 on success, 0 otherwise.
   */
  public override suspend fun consumeBatch(
    batchId: String,
    quantity: Double,
    updatedAt: Long,
  ): Int {
    // Both sides are compared in millionths, rounded. With remainingQuantity 5.0 and quantity
    // 2.3333333, the values are 2333333 > 0 and 5000000 >= 2333333, so remainingQuantity becomes
    // ROUND(2.6666667,6) = 2.666667. A quantity of 0.0000004 rounds to 0 and is rejected. Float
    // noise such as 0.30000000000000004 against 0.3 still compares equal, since both become
    // 300000.
    val _sql: String =
        "UPDATE stock_batches SET remainingQuantity=ROUND(remainingQuantity-?,6),updatedAt=? WHERE id=? AND ROUND(?*1000000)>0 AND ROUND(remainingQuantity*1000000)>=ROUND(?*1000000)"
    // The write runs on a writable connection inside a transaction. When called from
    // adjustStockWithBatches, it joins that outer transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the ? order in the SQL: quantity goes to positions 1, 4 and 5, updatedAt
        // to 2, and batchId to 3. Reordering the SQL requires renumbering these.
        _stmt.bindDouble(_argIndex, quantity)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, batchId)
        _argIndex = 4
        _stmt.bindDouble(_argIndex, quantity)
        _argIndex = 5
        _stmt.bindDouble(_argIndex, quantity)
        // An UPDATE produces no result rows, so a single step executes it. The outcome is read
        // afterwards from the connection.
        _stmt.step()
        // Reads SQLite's changes() for this connection. It gives 0 when the batch id is unknown,
        // the quantity rounds to zero or below, or the remaining stock is too small; otherwise it
        // gives 1.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every column maps straight to SQLite text, integer or real values, so no type converters are
   * needed for columns or for return types, and both lists are empty.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
