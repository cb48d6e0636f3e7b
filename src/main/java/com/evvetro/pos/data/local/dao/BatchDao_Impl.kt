/*
 * Implements BatchDao on a RoomDatabase for stock batches and for the sale-item and return-item
 * allocations that link quantities to a batch. Each method prepares one statement inside
 * performSuspending: reads pass the read-only flag without a transaction, and writes pass the
 * transaction flag. Every statement is closed in a finally block. Branch scoping happens inside
 * the SQL, through lookups in branch_context and branches, so callers pass only business and
 * product ids. Rows are mapped by column name into StockBatchEntity or the allocation entities,
 * and nullable columns are checked with isNull before they are read.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.getTotalChangedRows
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.model.InventoryBatchRow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BatchDao_Impl(
  __db: RoomDatabase,
) : BatchDao {
  private val __db: RoomDatabase

  /**
   * Used by upsertBatch. INSERT OR REPLACE means that a batch whose id already exists is deleted
   * and inserted again as a whole row, not merged field by field.
   */
  private val __insertAdapterOfStockBatchEntity: EntityInsertAdapter<StockBatchEntity>

  /**
   * A second StockBatchEntity insert adapter, used only by insertBatch. Its SQL and binding come
   * from StockBatchInsertAdapter, not from the object literal below.
   */
  private val __insertAdapterOfStockBatchEntity_1: EntityInsertAdapter<StockBatchEntity>

  /**
   * Backs upsertSaleAllocation with INSERT OR REPLACE, so an allocation with an existing id is
   * replaced.
   */
  private val __insertAdapterOfSaleItemBatchAllocationEntity: EntityInsertAdapter<SaleItemBatchAllocationEntity>

  /**
   * Backs upsertReturnAllocation, with the same replace-on-id rule as the sale allocations.
   */
  private val __insertAdapterOfSaleReturnItemBatchAllocationEntity: EntityInsertAdapter<SaleReturnItemBatchAllocationEntity>

  /**
   * Used only by updateBatch; the update itself comes from StockBatchUpdateAdapter.
   */
  private val __updateAdapterOfStockBatchEntity: EntityDeleteOrUpdateAdapter<StockBatchEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfStockBatchEntity = object : EntityInsertAdapter<StockBatchEntity>() {
      // Seventeen columns, matched one-for-one by seventeen placeholders and by the bind indexes
      // below. Adding a field to StockBatchEntity means extending the column list, the
      // placeholders and bind() together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `stock_batches` (`id`,`businessId`,`productId`,`sourceType`,`sourceId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`originalQuantity`,`remainingQuantity`,`receivedAt`,`status`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes are 1-based and follow the column list in createQuery. Nullable fields
      // bind SQL NULL instead of a substitute value.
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
        // Both dates are nullable longs. Binding NULL, not 0, is what lets the FEFO queries sort
        // undated batches last.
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
        // unitCostMinor binds as an integer, while both quantities bind as doubles, so quantities
        // can be fractional, such as 2.5.
        statement.bindLong(9, entity.unitCostMinor)
        statement.bindDouble(10, entity.originalQuantity)
        statement.bindDouble(11, entity.remainingQuantity)
        statement.bindLong(12, entity.receivedAt)
        statement.bindText(13, entity.status)
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
        statement.bindText(16, entity.syncState)
        // branchId is the last column and is non-null; the branch-scoped queries compare it
        // directly against the resolved branch id.
        statement.bindText(17, entity.branchId)
      }
    }
    this.__insertAdapterOfStockBatchEntity_1 = StockBatchInsertAdapter()
    this.__insertAdapterOfSaleItemBatchAllocationEntity = object : EntityInsertAdapter<SaleItemBatchAllocationEntity>() {
      // Seven columns with the allocation id first. The id alone decides which row INSERT OR
      // REPLACE overwrites.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sale_item_batch_allocations` (`id`,`saleItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

      // Binds the quantity as a double, so one sale item can draw fractional amounts from several
      // batches.
      protected override fun bind(statement: SQLiteStatement, entity: SaleItemBatchAllocationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.saleItemId)
        statement.bindText(3, entity.businessId)
        statement.bindText(4, entity.stockBatchId)
        statement.bindDouble(5, entity.quantity)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.syncState)
      }
    }
    this.__insertAdapterOfSaleReturnItemBatchAllocationEntity = object : EntityInsertAdapter<SaleReturnItemBatchAllocationEntity>() {
      // Same shape as the sale allocation query, but keyed to saleReturnItemId instead of
      // saleItemId.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sale_return_item_batch_allocations` (`id`,`saleReturnItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemBatchAllocationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.saleReturnItemId)
        statement.bindText(3, entity.businessId)
        statement.bindText(4, entity.stockBatchId)
        statement.bindDouble(5, entity.quantity)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.syncState)
      }
    }
    this.__updateAdapterOfStockBatchEntity = StockBatchUpdateAdapter()
  }

  /**
   * A write inside a transaction that replaces any stored batch with the same id.
   */
  public override suspend fun upsertBatch(value: StockBatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockBatchEntity.insert(_connection, value)
  }

  /**
   * Returns every batch for the business within the current view scope, dated batches first by
   * earliest expiry, then undated ones.
   */
  public override suspend fun currentBatchesForBusiness(businessId: String): List<StockBatchEntity> {
    // If branch_context.viewScope is 'all', batches from every branch match. Otherwise, including
    // when there is no context row, because COALESCE yields 'branch', the branch is the first
    // non-null of viewBranchId, activeBranchId and the business's default branch, else ''. In the
    // ORDER BY, "expiryAt IS NULL" is 0 for dated and 1 for undated batches, so expiries 10, null
    // and 5 come back as 5, 10, null. receivedAt and then lotNumber break ties.
    val _sql: String = """
        |SELECT * FROM stock_batches WHERE businessId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY expiryAt IS NULL, expiryAt ASC, receivedAt ASC, lotNumber ASC
        """.trimMargin()
    // The read-only flag is true and the transaction flag is false, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // businessId is bound five times because each subquery has its own placeholder; positions
        // 1 to 5 follow the order of the ? marks in the SQL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        // Indexes are looked up by name once, before the loop, so SELECT * still maps correctly if
        // the table's column order differs. A missing column throws instead of reading the wrong
        // field.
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
        val _result: MutableList<StockBatchEntity> = mutableListOf()
        // step() returns false after the last row, so a business with no matching batches yields
        // an empty list, not null.
        while (_stmt.step()) {
          val _item: StockBatchEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpSourceType: String
          _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          // sourceId and lotNumber may be NULL in the table, so they are read only after an isNull
          // check.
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
          // SQLite returns 0 when an integer is read from NULL, so this isNull check is what keeps
          // a missing expiry apart from a time of 0.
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
          // The arguments are positional and must stay in StockBatchEntity's declared parameter
          // order.
          _item = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Batches of one product in the current view scope, each with the purchase it came from. Batches
   * that still have stock come before empty ones.
   */
  public override suspend fun currentInventoryBatches(businessId: String, productId: String): List<InventoryBatchRow> {
    // The LEFT JOIN keeps batches that no purchase_items row points at, leaving the three purchase
    // fields NULL. The LIMIT 1 subquery picks a single purchase even when several purchase items
    // name the same batch. "remainingQuantity <= 0.0 ASC" sorts a batch with 3 left ahead of one
    // with 0, whatever their expiry; expiry, receipt time and lot number then order each group.
    val _sql: String = """
        |SELECT b.*, p.purchaseNumber AS purchaseNumber, p.invoiceNumber AS invoiceNumber, p.supplierName AS supplierName
        |FROM stock_batches b
        |LEFT JOIN purchases p ON p.id=(SELECT pi.purchaseId FROM purchase_items pi WHERE pi.stockBatchId=b.id LIMIT 1)
        |WHERE b.businessId=? AND b.productId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR b.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY b.remainingQuantity <= 0.0 ASC, b.expiryAt IS NULL ASC, b.expiryAt ASC, b.receivedAt ASC, b.lotNumber ASC
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The bind order is businessId, productId, then businessId again for each of the four
        // branch subqueries.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // The b.* columns keep their plain names, so the same lookups as the batch queries work
        // here; the purchase columns are aliased so they can be found by name too.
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
        // These three columns come from the LEFT JOIN and are NULL whenever no purchase matched,
        // hence the isNull checks further down.
        val _columnIndexOfPurchaseNumber: Int = getColumnIndexOrThrow(_stmt, "purchaseNumber")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfSupplierName: Int = getColumnIndexOrThrow(_stmt, "supplierName")
        val _result: MutableList<InventoryBatchRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: InventoryBatchRow
          val _tmpBatch: StockBatchEntity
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
          _tmpBatch = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          val _tmpPurchaseNumber: String?
          if (_stmt.isNull(_columnIndexOfPurchaseNumber)) {
            _tmpPurchaseNumber = null
          } else {
            _tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
          }
          val _tmpInvoiceNumber: String?
          if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
            _tmpInvoiceNumber = null
          } else {
            _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          }
          val _tmpSupplierName: String?
          if (_stmt.isNull(_columnIndexOfSupplierName)) {
            _tmpSupplierName = null
          } else {
            _tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
          }
          // Wraps the batch with the three purchase fields, each null when no purchase was linked.
          _item = InventoryBatchRow(_tmpBatch,_tmpPurchaseNumber,_tmpInvoiceNumber,_tmpSupplierName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ignores viewScope and viewBranchId altogether. The branch is the active branch, else the
   * default branch, else ''. Switching the view to 'all' or to another branch therefore does not
   * change what this returns. Results are oldest receipt first.
   */
  public override suspend fun operationalBatchesForBusiness(businessId: String): List<StockBatchEntity> {
    val _sql: String = """
        |SELECT * FROM stock_batches WHERE businessId=?
        |  AND branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        |ORDER BY receivedAt ASC
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Three placeholders: the outer businessId and one for each of the two branch subqueries.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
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
        // Read into the same StockBatchEntity shape as currentBatchesForBusiness, with every
        // column from SELECT *.
        val _result: MutableList<StockBatchEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBatchEntity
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
          _item = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Batches of one product with stock left in the operational branch, that is the active branch,
   * else the default branch. They are ordered earliest expiry first, undated last, then oldest
   * receipt. The query applies no expiry cutoff, so batches that are already expired are included
   * here.
   */
  public override suspend fun availableBatchesFefo(businessId: String, productId: String): List<StockBatchEntity> {
    val _sql: String = """
        |SELECT * FROM stock_batches WHERE businessId=? AND productId=? AND remainingQuantity > 0
        |  AND branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        |ORDER BY expiryAt IS NULL, expiryAt ASC, receivedAt ASC
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // businessId goes to position 1, productId to 2, and businessId again to the two branch
        // subqueries at 3 and 4.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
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
        // Batches are in consumption order, so a caller can take quantity from the first entry
        // until the need is met.
        val _result: MutableList<StockBatchEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBatchEntity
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
          _item = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like availableBatchesFefo, but it drops batches that expired before todayStartMillis. With
   * todayStartMillis at 1000, a batch expiring at 999 is excluded, while ones expiring at 1000 or
   * with no expiry are kept.
   */
  public override suspend fun sellableBatchesFefo(
    businessId: String,
    productId: String,
    todayStartMillis: Long,
  ): List<StockBatchEntity> {
    val _sql: String = """
        |SELECT * FROM stock_batches WHERE businessId=? AND productId=? AND remainingQuantity > 0
        |  AND branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        |  AND (expiryAt IS NULL OR expiryAt >= ?)
        |ORDER BY expiryAt IS NULL, expiryAt ASC, receivedAt ASC
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        // The only non-text parameter. It is bound as an integer so that the comparison with
        // expiryAt is numeric.
        _stmt.bindLong(_argIndex, todayStartMillis)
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
        val _result: MutableList<StockBatchEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBatchEntity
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
          _item = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single batch by primary key, with no business or branch filter.
   */
  public override suspend fun getBatch(id: String): StockBatchEntity? {
    val _sql: String = "SELECT * FROM stock_batches WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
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
        // Only the first row is read. When no batch has this id, step() is false and the result is
        // null.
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
          _result = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction. The adapter call's result is discarded and Unit is returned.
   */
  public override suspend fun updateBatch(value: StockBatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStockBatchEntity.handle(_connection, value)
  }

  /**
   * Returns one row for each batch of sourceType 'legacy_balance' in the business, with no branch
   * filter. linkedDelta is the returned quantity minus the sold quantity across every allocation
   * pointing at the batch, and COALESCE turns an absent sum into 0.0. A batch with sales of 7 and
   * returns of 2 gives -5; one with no allocations gives 0.0.
   */
  public override suspend fun legacyBatchBalances(businessId: String): List<LegacyBatchBalanceRow> {
    val _sql: String = """
        |SELECT b.id AS batchId, b.originalQuantity AS originalQuantity, b.remainingQuantity AS remainingQuantity,
        |       COALESCE((SELECT SUM(ra.quantity) FROM sale_return_item_batch_allocations ra WHERE ra.stockBatchId=b.id),0.0)
        |       - COALESCE((SELECT SUM(a.quantity) FROM sale_item_batch_allocations a WHERE a.stockBatchId=b.id),0.0) AS linkedDelta
        |FROM stock_batches b
        |WHERE b.businessId=? AND b.sourceType='legacy_balance'
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        // Columns are read by position, 0 to 3 in SELECT order, not by name, so reordering the
        // select list would shift which value fills which field.
        val _result: MutableList<LegacyBatchBalanceRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: LegacyBatchBalanceRow
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(0)
          val _tmpOriginalQuantity: Double
          _tmpOriginalQuantity = _stmt.getDouble(1)
          val _tmpRemainingQuantity: Double
          _tmpRemainingQuantity = _stmt.getDouble(2)
          val _tmpLinkedDelta: Double
          _tmpLinkedDelta = _stmt.getDouble(3)
          // The arguments follow LegacyBatchBalanceRow's parameter order: batch id, original,
          // remaining, delta.
          _item =
              LegacyBatchBalanceRow(_tmpBatchId,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpLinkedDelta)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites remainingQuantity for a single batch id, inside a write transaction. It returns the
   * changed-row count that getTotalChangedRows reads after step().
   */
  public override suspend fun setDerivedLegacyRemaining(batchId: String, remainingQuantity: Double): Int {
    val _sql: String = "UPDATE stock_batches SET remainingQuantity = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindDouble(_argIndex, remainingQuantity)
        _argIndex = 2
        _stmt.bindText(_argIndex, batchId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs BatchDao's own default body inside one transaction, so all the reads and writes it makes
   * commit together or not at all.
   */
  public override suspend fun reconcileLegacyBalances(businessId: String): Int = performInTransactionSuspending(__db) {
    super@BatchDao_Impl.reconcileLegacyBalances(businessId)
  }

  /**
   * Sums remainingQuantity for one product under the same view-scope rules as
   * currentBatchesForBusiness, counting zero and negative remainders as they are. Batches holding
   * 3.0 and 1.5 give 4.5.
   */
  public override suspend fun batchQuantityOnHand(businessId: String, productId: String): Double {
    val _sql: String = """
        |SELECT COALESCE(SUM(remainingQuantity),0.0) FROM stock_batches WHERE businessId=? AND productId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // SUM over no rows gives NULL, which COALESCE turns into 0.0. The 0.0 in the else branch
        // covers the case where step() returns no row at all.
        val _result: Double
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the second adapter, not the upsert one, so the conflict handling is whatever
   * StockBatchInsertAdapter's query declares.
   */
  public override suspend fun insertBatch(value: StockBatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockBatchEntity_1.insert(_connection, value)
  }

  /**
   * A write transaction that replaces any allocation with the same id.
   */
  public override suspend fun upsertSaleAllocation(value: SaleItemBatchAllocationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleItemBatchAllocationEntity.insert(_connection, value)
  }

  /**
   * Returns every allocation of one sale item across all its batches. The query has no ORDER BY,
   * so their order is not fixed.
   */
  public override suspend fun saleAllocations(saleItemId: String): List<SaleItemBatchAllocationEntity> {
    val _sql: String = "SELECT * FROM sale_item_batch_allocations WHERE saleItemId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleItemId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<SaleItemBatchAllocationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleItemBatchAllocationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSaleItemId: String
          _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpStockBatchId: String
          _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _item = SaleItemBatchAllocationEntity(_tmpId,_tmpSaleItemId,_tmpBusinessId,_tmpStockBatchId,_tmpQuantity,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A write transaction that replaces any return allocation with the same id.
   */
  public override suspend fun upsertReturnAllocation(value: SaleReturnItemBatchAllocationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleReturnItemBatchAllocationEntity.insert(_connection, value)
  }

  /**
   * Returns every allocation of one return item. As with saleAllocations, there is no ORDER BY, so
   * the order is not fixed.
   */
  public override suspend fun returnAllocations(saleReturnItemId: String): List<SaleReturnItemBatchAllocationEntity> {
    val _sql: String = "SELECT * FROM sale_return_item_batch_allocations WHERE saleReturnItemId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleReturnItemId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleReturnItemId: Int = getColumnIndexOrThrow(_stmt, "saleReturnItemId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<SaleReturnItemBatchAllocationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SaleReturnItemBatchAllocationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSaleReturnItemId: String
          _tmpSaleReturnItemId = _stmt.getText(_columnIndexOfSaleReturnItemId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpStockBatchId: String
          _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _item =
              SaleReturnItemBatchAllocationEntity(_tmpId,_tmpSaleReturnItemId,_tmpBusinessId,_tmpStockBatchId,_tmpQuantity,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both lists are empty because every column here binds directly as text, integer or real.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
