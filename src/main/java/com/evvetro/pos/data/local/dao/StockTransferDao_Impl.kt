/*
 * Reads and writes stock transfers between branches of a business through Room and SQLite: it
 * lists and searches transfers, reads their lines and events, looks up products and stock lots,
 * draws stock down from lots, and records dispatch and receipt. Each public method builds its SQL
 * and hands a connection from performSuspending to a private top-level helper. That helper binds
 * arguments by position, steps the statement, maps rows to entities and closes the statement in a
 * finally block. Reads run read-only outside a transaction, and each single write runs in its own
 * transaction. writeDispatch and writeReceipt run the interface's default bodies inside one
 * transaction, so whatever those bodies write commits or rolls back as one unit.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.getTotalChangedRows
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import kotlin.reflect.KClass

/**
 * Implements StockTransferDao over one RoomDatabase. It holds no per-call state beyond the
 * database and the adapters built in init, so every method call stands on its own.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class StockTransferDao_Impl(
  __db: RoomDatabase,
) : StockTransferDao {
  /**
   * Every query and write borrows a connection from this database for the length of one
   * performSuspending or performInTransactionSuspending block only.
   */
  private val __db: RoomDatabase

  /**
   * These are the plain insert adapters used by the insertX methods. They are separate objects
   * from the upsert pairs below, so insertTransfer and upsertTransfer write through different
   * adapters.
   */
  private val __insertAdapterOfStockTransferEntity: EntityInsertAdapter<StockTransferEntity>

  private val __insertAdapterOfStockTransferItemEntity: EntityInsertAdapter<StockTransferItemEntity>

  private val __insertAdapterOfStockBatchEntity: EntityInsertAdapter<StockBatchEntity>

  private val __insertAdapterOfInventoryMovementEntity: EntityInsertAdapter<InventoryMovementEntity>

  private val __insertAdapterOfStockTransferEventEntity: EntityInsertAdapter<StockTransferEventEntity>

  /**
   * Each upsert adapter pairs an insert adapter with an update adapter. Room tries the insert
   * first and, when that insert fails on a unique or primary-key conflict, updates the existing
   * row instead. Sending the same entity twice therefore rewrites the row rather than failing.
   */
  private val __upsertAdapterOfStockTransferEntity: EntityUpsertAdapter<StockTransferEntity>

  private val __upsertAdapterOfStockTransferItemEntity: EntityUpsertAdapter<StockTransferItemEntity>

  private val __upsertAdapterOfStockTransferEventEntity: EntityUpsertAdapter<StockTransferEventEntity>
  /**
   * Every field is assigned exactly once here and never reassigned, so all calls share the same
   * adapter instances.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfStockTransferEntity = StockTransferInsertAbortAdapter()
    this.__insertAdapterOfStockTransferItemEntity = StockTransferItemInsertAbortAdapter()
    this.__insertAdapterOfStockBatchEntity = StockBatchInsertAbortAdapter()
    this.__insertAdapterOfInventoryMovementEntity = InventoryMovementInsertAbortAdapter()
    this.__insertAdapterOfStockTransferEventEntity = StockTransferEventInsertAbortAdapter()
    this.__upsertAdapterOfStockTransferEntity = EntityUpsertAdapter<StockTransferEntity>(StockTransferInsertAdapter(),
        StockTransferUpdateAdapter())
    this.__upsertAdapterOfStockTransferItemEntity = EntityUpsertAdapter<StockTransferItemEntity>(StockTransferItemInsertAdapter(),
        StockTransferItemUpdateAdapter())
    this.__upsertAdapterOfStockTransferEventEntity = EntityUpsertAdapter<StockTransferEventEntity>(StockTransferEventInsertAdapter(),
        StockTransferEventUpdateAdapter())
  }

  /**
   * The business's active branch from branch_context, or an empty string when none is set; the
   * COALESCE keeps the single row non-null.
   */
  public override suspend fun activeBranchId(businessId: String): String {
    // The outer SELECT has no FROM clause, so it yields exactly one row even when branch_context
    // has no row for the business.
    val _sql: String =
        "SELECT COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId = ? LIMIT 1), '')"
    // The arguments (true, false) request a read-only connection with no transaction. The ?: ""
    // only guards the helper's null, which this SQL's COALESCE already rules out.
    return performSuspending(__db, true, false) { _connection ->
      activeBranchId(_connection, _sql, businessId) ?: ""
    }
  }

  public override suspend fun activeBranches(businessId: String): List<BranchEntity> {
    // lower(status) makes the match case-insensitive, so 'Active' and 'ACTIVE' both count. Rows
    // are sorted by name under SQLite's default binary collation, so upper-case names sort before
    // lower-case ones.
    val _sql: String =
        "SELECT * FROM branches WHERE businessId = ? AND lower(status) = 'active' ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      activeBranches(_connection, _sql, businessId)
    }
  }

  /**
   * Transfers sent from or to the operating branch (every transfer in an 'all' view). A status of
   * '' or 'ALL' turns off the status filter, and an empty query turns off the text search. Rows in
   * transit come first, then received ones, newest first within each.
   */
  public override suspend fun register(
    businessId: String,
    query: String,
    status: String,
    limit: Int,
  ): List<StockTransferRegisterRow> {
    // Without a viewScope row the scope defaults to 'branch'. The operating branch is then the
    // context's activeBranchId, else the business's isDefault=1 branch, else ''. For example, with
    // operating branch B, the transfers A→B and B→C are listed but A→C is not. Both LEFT JOINs
    // keep a transfer whose branch row is missing and show '' as that branch's name. The per-row
    // subqueries give itemLines 0 and totalQuantity 0.0 for a transfer with no lines, instead of
    // dropping it.
    val _sql: String = """
        |SELECT t.id, t.transferNumber, t.sourceBranchId, COALESCE(sb.name, '') AS sourceBranchName,
        |       t.destinationBranchId, COALESCE(db.name, '') AS destinationBranchName,
        |       t.status, t.note, t.dispatchedAt, t.receivedAt,
        |       (SELECT COUNT(*) FROM stock_transfer_items i WHERE i.businessId = t.businessId AND i.transferId = t.id) AS itemLines,
        |       COALESCE((SELECT SUM(i.quantity) FROM stock_transfer_items i WHERE i.businessId = t.businessId AND i.transferId = t.id), 0.0) AS totalQuantity
        |FROM stock_transfers t
        |LEFT JOIN branches sb ON sb.id = t.sourceBranchId AND sb.businessId = ?
        |LEFT JOIN branches db ON db.id = t.destinationBranchId AND db.businessId = ?
        |WHERE t.businessId = ?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'') IN (t.sourceBranchId, t.destinationBranchId))
        |  AND (? IN ('', 'ALL') OR t.status = ?)
        |  AND (
        |    ? = ''
        |    OR t.transferNumber LIKE '%' || ? || '%'
        |    OR COALESCE(t.note, '') LIKE '%' || ? || '%'
        |    OR COALESCE(sb.name, '') LIKE '%' || ? || '%'
        |    OR COALESCE(db.name, '') LIKE '%' || ? || '%'
        |    OR EXISTS (SELECT 1 FROM stock_transfer_items si INNER JOIN products p ON p.id = si.productId
        |               WHERE si.businessId = t.businessId AND si.transferId = t.id
        |                 AND (p.name LIKE '%' || ? || '%' OR p.sku LIKE '%' || ? || '%' OR COALESCE(p.barcode, '') LIKE '%' || ? || '%'))
        |  )
        |ORDER BY CASE t.status WHEN 'IN_TRANSIT' THEN 0 WHEN 'RECEIVED' THEN 1 ELSE 2 END, t.createdAt DESC
        |LIMIT ?
        """.trimMargin()
    // The search matches the query as a substring of the transfer number, the note, either branch
    // name, or any line's product name, SKU or barcode. SQLite LIKE ignores ASCII case and treats
    // % and _ in the query as wildcards. Statuses other than IN_TRANSIT and RECEIVED sort after
    // both. The helper takes status before query, the reverse of this method's parameter order.
    return performSuspending(__db, true, false) { _connection ->
      register(_connection, _sql, businessId, status, query, limit)
    }
  }

  /**
   * The lookup is scoped by both id and businessId, so an id belonging to another business yields
   * null. LIMIT 1 stops after the first match.
   */
  public override suspend fun transfer(businessId: String, id: String): StockTransferEntity? {
    val _sql: String =
        "SELECT * FROM stock_transfers WHERE id = ? AND businessId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      transfer(_connection, _sql, id, businessId)
    }
  }

  /**
   * Lines come back ordered by createdAt, and id breaks ties, so lines with equal createdAt keep
   * the same order on every call.
   */
  public override suspend fun items(businessId: String, transferId: String): List<StockTransferItemEntity> {
    val _sql: String =
        "SELECT * FROM stock_transfer_items WHERE businessId = ? AND transferId = ? ORDER BY createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      itemsQuery(_connection, _sql, businessId, transferId)
    }
  }

  /**
   * Events come back oldest first, with id breaking ties, which gives the transfer's history in a
   * stable order.
   */
  public override suspend fun events(businessId: String, transferId: String): List<StockTransferEventEntity> {
    val _sql: String =
        "SELECT * FROM stock_transfer_events WHERE businessId = ? AND transferId = ? ORDER BY createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      eventsQuery(_connection, _sql, businessId, transferId)
    }
  }

  /**
   * The product is looked up by id alone, with no businessId condition. The method returns null
   * when no row matches.
   */
  public override suspend fun dispatchProduct(id: String): ProductEntity? {
    val _sql: String =
        "SELECT * FROM products WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      dispatchProductQuery(_connection, _sql, id)
    }
  }

  /**
   * The lot is looked up by id alone, with no businessId or branchId condition. The method returns
   * null when no row matches.
   */
  public override suspend fun dispatchBatch(id: String): StockBatchEntity? {
    val _sql: String =
        "SELECT * FROM stock_batches WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      dispatchBatchQuery(_connection, _sql, id)
    }
  }

  /**
   * Runs the interface's default writeDispatch body inside one transaction. If any step in it
   * throws, Room rolls back every write made during the call, so no part of that dispatch is left
   * in the database.
   */
  public override suspend fun writeDispatch(
    transfer: StockTransferEntity,
    consumptions: List<Pair<String, Double>>,
    items: List<StockTransferItemEntity>,
    movements: List<InventoryMovementEntity>,
    event: StockTransferEventEntity,
  ): Unit = performInTransactionSuspending(__db) {
    super@StockTransferDao_Impl.writeDispatch(transfer, consumptions, items, movements, event)
  }

  /**
   * The same draw-down as the other DAOs: quantities compare at six decimals, and a lot holding
   * less than the quantity is left untouched, so the call returns 0 rather than driving stock
   * negative.
   */
  public override suspend fun consumeBatch(batchId: String, quantity: Double, updatedAt: Long): Int {
    // Example: with 2.5 remaining and a quantity of 2.5000001, both sides round to 2500000, so the
    // row updates and ROUND(…,6) leaves 0. A quantity of 0.0000004 rounds to 0, fails the > 0 test
    // and changes nothing. An unknown batchId also changes nothing. The quantity fills three of
    // the five placeholders.
    val _sql: String =
        "UPDATE stock_batches SET remainingQuantity=ROUND(remainingQuantity-?,6),updatedAt=? WHERE id=? AND ROUND(?*1000000)>0 AND ROUND(remainingQuantity*1000000)>=ROUND(?*1000000)"
    // The arguments (false, true) take the writer connection and wrap the UPDATE in a transaction.
    // A return of 0 means no lot was drawn down.
    return performSuspending(__db, false, true) { _connection ->
      consumeBatchQuery(_connection, _sql, quantity, updatedAt, batchId)
    }
  }

  /**
   * Each insertX method writes one entity through its insert adapter in its own write transaction.
   * Nothing is returned, so a failure reaches the caller only as a thrown exception.
   */
  public override suspend fun insertTransfer(v: StockTransferEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockTransferEntity.insert(_connection, v)
  }

  public override suspend fun insertItem(v: StockTransferItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockTransferItemEntity.insert(_connection, v)
  }

  public override suspend fun insertBatch(v: StockBatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockBatchEntity.insert(_connection, v)
  }

  public override suspend fun insertMovement(v: InventoryMovementEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInventoryMovementEntity.insert(_connection, v)
  }

  public override suspend fun insertEvent(v: StockTransferEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockTransferEventEntity.insert(_connection, v)
  }

  /**
   * Runs the interface's default writeReceipt body inside one transaction. The lots, movements,
   * item-to-lot links and event written by that body commit together, or none of them do when a
   * step throws.
   */
  public override suspend fun writeReceipt(
    businessId: String,
    transferId: String,
    userId: String,
    receivedAt: Long,
    batches: List<StockBatchEntity>,
    movements: List<InventoryMovementEntity>,
    itemBatchLinks: List<Pair<String, String>>,
    event: StockTransferEventEntity,
  ): Unit = performInTransactionSuspending(__db) {
    super@StockTransferDao_Impl.writeReceipt(businessId, transferId, userId, receivedAt, batches,
        movements, itemBatchLinks, event)
  }

  /**
   * Goes through the upsert pair, so a transfer whose id already exists is updated in place rather
   * than rejected.
   */
  public override suspend fun upsertTransfer(v: StockTransferEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfStockTransferEntity.upsert(_connection, v)
  }

  /**
   * A line is linked only once, while it has no destination lot. The link is local: updatedAt and
   * syncState stay as they are, so the line is not queued for sync again.
   */
  public override suspend fun linkDestinationBatchLocalOnly(itemId: String, batchId: String): Int {
    // Example: the first call linking item X to lot L returns 1. Every later call for X returns 0,
    // and X stays linked to L. batchId binds before itemId, following the placeholder order in the
    // SQL.
    val _sql: String =
        "UPDATE stock_transfer_items SET destinationStockBatchId=? WHERE id=? AND destinationStockBatchId IS NULL"
    // The update runs on the writer connection in a transaction, and the count comes from the
    // helper's getTotalChangedRows.
    return performSuspending(__db, false, true) { _connection ->
      linkDestinationBatchLocalOnly(_connection, _sql, batchId, itemId)
    }
  }

  /**
   * Matches only a transfer still IN_TRANSIT, so a second receipt updates 0 rows. The change is
   * queued for sync.
   */
  public override suspend fun markReceived(businessId: String, transferId: String, userId: String, receivedAt: Long): Int {
    // The receivedAt argument is written to both receivedAt and updatedAt, so the two columns are
    // equal after a receipt. The businessId condition stops a transfer id from another business
    // being marked.
    val _sql: String =
        "UPDATE stock_transfers SET status='RECEIVED',receivedByUserId=?,receivedAt=?,updatedAt=?,syncState='PENDING' WHERE id=? AND businessId=? AND status='IN_TRANSIT'"
    return performSuspending(__db, false, true) { _connection ->
      markReceived(_connection, _sql, userId, receivedAt, transferId, businessId)
    }
  }

  /**
   * Goes through the item upsert pair: an existing line id is updated, and a new one is inserted.
   */
  public override suspend fun upsertItem(v: StockTransferItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfStockTransferItemEntity.upsert(_connection, v)
  }

  /**
   * Goes through the event upsert pair: an existing event id is updated, and a new one is
   * inserted.
   */
  public override suspend fun upsertEvent(v: StockTransferEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfStockTransferEventEntity.upsert(_connection, v)
  }

  /**
   * Stock on hand is the signed sum of every movement delta for this branch and product. Example:
   * movements of +10, −3 and −2 give 5. With no movements SUM yields NULL, and COALESCE turns it
   * into 0. The lots in stock_batches are not consulted here.
   */
  public override suspend fun branchStock(businessId: String, branchId: String, productId: String): Double {
    val _sql: String =
        "SELECT COALESCE(SUM(quantityDelta),0) FROM inventory_movements WHERE businessId=? AND branchId=? AND productId=?"
    return performSuspending(__db, true, false) { _connection ->
      branchStock(_connection, _sql, businessId, branchId, productId)
    }
  }

  /**
   * Only ACTIVE lots with stock left are returned, earliest expiry first. A NULL expiryAt is
   * replaced by the largest Long, so lots without a date come last, then older createdAt first,
   * then id. Example: lots expiring on day 5, with no date, and on day 2 come back in the order
   * day 2, day 5, no date.
   */
  public override suspend fun availableBatches(businessId: String, branchId: String, productId: String): List<StockBatchEntity> {
    val _sql: String =
        "SELECT * FROM stock_batches WHERE businessId=? AND branchId=? AND productId=? AND status='ACTIVE' AND remainingQuantity>0 ORDER BY COALESCE(expiryAt,9223372036854775807),createdAt,id"
    return performSuspending(__db, true, false) { _connection ->
      availableBatches(_connection, _sql, businessId, branchId, productId)
    }
  }

  public companion object {
    /**
     * Reports to Room that the entities read and written here need no column type converters.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Returns the branch id from the first column of the first row, or null when
 * there is no row or the value is null.
 */
private suspend fun activeBranchId(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): String? {
  // The statement is prepared here and closed in the finally block, even when binding or reading
  // throws.
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    // Only the first row is read. With the caller's COALESCE query there is always exactly one
    // non-null row, so neither null branch is reached by that SQL.
    val _result: String?
    if (_stmt.step()) {
      val _tmp: String?
      if (_stmt.isNull(0)) {
        _tmp = null
      } else {
        _tmp = _stmt.getText(0)
      }
      _result = _tmp
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Resolves every column index by name once, before the loop. A column missing from SELECT *
 * therefore throws at once, even when no branch matches. The loop then builds one BranchEntity per
 * row, in the SQL's name order.
 */
private suspend fun activeBranches(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
): List<BranchEntity> {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt,
        "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _result: MutableList<BranchEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: BranchEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpName: String
      _tmpName = _stmt.getText(_columnIndexOfName)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      val _tmpIsDefault: Boolean
      val _tmp: Int
      // isDefault is stored as an integer, and any nonzero value reads as true.
      _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
      _tmpIsDefault = _tmp != 0
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      _item = BranchEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpStatus,_tmpIsDefault,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Binds all 17 placeholders by position. businessId fills 1–6: both joins, the business filter,
 * and the three branch_context and branches lookups. status fills 7–8, query fills 9–16, and limit
 * fills 17. Adding or moving a ? in the SQL shifts every index after it.
 */
private fun register(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	status: String,
	query: String,
	limit: Int,
): List<StockTransferRegisterRow> {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		stmt.bindText(_argIndex, businessId)
		_argIndex = 3
		stmt.bindText(_argIndex, businessId)
		_argIndex = 4
		stmt.bindText(_argIndex, businessId)
		_argIndex = 5
		stmt.bindText(_argIndex, businessId)
		_argIndex = 6
		stmt.bindText(_argIndex, businessId)
		_argIndex = 7
		stmt.bindText(_argIndex, status)
		_argIndex = 8
		stmt.bindText(_argIndex, status)
		_argIndex = 9
		stmt.bindText(_argIndex, query)
		_argIndex = 10
		stmt.bindText(_argIndex, query)
		_argIndex = 11
		stmt.bindText(_argIndex, query)
		_argIndex = 12
		stmt.bindText(_argIndex, query)
		_argIndex = 13
		stmt.bindText(_argIndex, query)
		_argIndex = 14
		stmt.bindText(_argIndex, query)
		_argIndex = 15
		stmt.bindText(_argIndex, query)
		_argIndex = 16
		stmt.bindText(_argIndex, query)
		_argIndex = 17
		// limit is widened to Long. In SQLite a negative LIMIT removes the cap and returns every
		// matching row.
		stmt.bindLong(_argIndex, limit.toLong())
		val _result: MutableList<StockTransferRegisterRow> = mutableListOf()
		while (stmt.step()) {
			// Columns are read by position 0–11, so the SELECT must keep this order; note and
			// receivedAt may be NULL, and itemLines is narrowed to Int.
			_result.add(StockTransferRegisterRow(id = stmt.getText(0), transferNumber = stmt.getText(1), sourceBranchId = stmt.getText(2), sourceBranchName = stmt.getText(3), destinationBranchId = stmt.getText(4), destinationBranchName = stmt.getText(5), status = stmt.getText(6), note = if (stmt.isNull(7)) null else stmt.getText(7), dispatchedAt = stmt.getLong(8), receivedAt = if (stmt.isNull(9)) null else stmt.getLong(9), itemLines = stmt.getLong(10).toInt(), totalQuantity = stmt.getDouble(11)))
		}
		return _result
	} finally {
		stmt.close()
	}
}

/**
 * Reads at most one row. The nullable columns note, dispatchedByUserId, receivedByUserId and
 * receivedAt are tested with isNull first, so a SQL NULL becomes a Kotlin null rather than a text
 * or number.
 */
private fun transfer(
	connection: SQLiteConnection,
	sql: String,
	id: String,
	businessId: String,
): StockTransferEntity? {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, id)
		_argIndex = 2
		stmt.bindText(_argIndex, businessId)
		val _columnIndexOfId: Int = getColumnIndexOrThrow(stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(stmt, "businessId")
		val _columnIndexOfTransferNumber: Int = getColumnIndexOrThrow(stmt, "transferNumber")
		val _columnIndexOfSourceBranchId: Int = getColumnIndexOrThrow(stmt, "sourceBranchId")
		val _columnIndexOfDestinationBranchId: Int = getColumnIndexOrThrow(stmt, "destinationBranchId")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(stmt, "status")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(stmt, "note")
		val _columnIndexOfDispatchedByUserId: Int = getColumnIndexOrThrow(stmt, "dispatchedByUserId")
		val _columnIndexOfDispatchedAt: Int = getColumnIndexOrThrow(stmt, "dispatchedAt")
		val _columnIndexOfReceivedByUserId: Int = getColumnIndexOrThrow(stmt, "receivedByUserId")
		val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(stmt, "receivedAt")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(stmt, "syncState")
		val _result: StockTransferEntity?
		if (stmt.step()) {
			_result = StockTransferEntity(id = stmt.getText(_columnIndexOfId), businessId = stmt.getText(_columnIndexOfBusinessId), transferNumber = stmt.getText(_columnIndexOfTransferNumber), sourceBranchId = stmt.getText(_columnIndexOfSourceBranchId), destinationBranchId = stmt.getText(_columnIndexOfDestinationBranchId), status = stmt.getText(_columnIndexOfStatus), note = if (stmt.isNull(_columnIndexOfNote)) null else stmt.getText(_columnIndexOfNote), dispatchedByUserId = if (stmt.isNull(_columnIndexOfDispatchedByUserId)) null else stmt.getText(_columnIndexOfDispatchedByUserId), dispatchedAt = stmt.getLong(_columnIndexOfDispatchedAt), receivedByUserId = if (stmt.isNull(_columnIndexOfReceivedByUserId)) null else stmt.getText(_columnIndexOfReceivedByUserId), receivedAt = if (stmt.isNull(_columnIndexOfReceivedAt)) null else stmt.getLong(_columnIndexOfReceivedAt), createdAt = stmt.getLong(_columnIndexOfCreatedAt), updatedAt = stmt.getLong(_columnIndexOfUpdatedAt), syncState = stmt.getText(_columnIndexOfSyncState))
		} else {
			_result = null
		}
		return _result
	} finally {
		stmt.close()
	}
}

/**
 * Reads every line of the transfer into StockTransferItemEntity, keeping the SQL's createdAt, id
 * order in the returned list.
 */
@Suppress("UNCHECKED_CAST", "ConvertUnsignedToSigned")
private suspend fun itemsQuery(__connection: SQLiteConnection, _sql: String, businessFilter: String, transferFilter: String): List<StockTransferItemEntity> {
    val _stmt: SQLiteStatement = __connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessFilter)
        _argIndex = 2
        _stmt.bindText(_argIndex, transferFilter)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfSourceStockBatchId: Int = getColumnIndexOrThrow(_stmt, "sourceStockBatchId")
        val _columnIndexOfDestinationStockBatchId: Int = getColumnIndexOrThrow(_stmt, "destinationStockBatchId")
        val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
        val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt, "manufacturedAt")
        val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<StockTransferItemEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: StockTransferItemEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpTransferId: String
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
            val _tmpProductId: String
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
            val _tmpQuantity: Double
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
            // sourceStockBatchId, destinationStockBatchId, lotNumber, manufacturedAt and expiryAt
            // may be NULL. destinationStockBatchId stays NULL until linkDestinationBatchLocalOnly
            // sets it.
            val _tmpSourceStockBatchId: String?
            if (_stmt.isNull(_columnIndexOfSourceStockBatchId)) {
                _tmpSourceStockBatchId = null
            } else {
                _tmpSourceStockBatchId = _stmt.getText(_columnIndexOfSourceStockBatchId)
            }
            val _tmpDestinationStockBatchId: String?
            if (_stmt.isNull(_columnIndexOfDestinationStockBatchId)) {
                _tmpDestinationStockBatchId = null
            } else {
                _tmpDestinationStockBatchId = _stmt.getText(_columnIndexOfDestinationStockBatchId)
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
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // The constructor takes its arguments by position. If the entity's parameter order
            // changes, values of the same type, such as createdAt and updatedAt, would swap
            // without a compile error.
            _item = StockTransferItemEntity(_tmpId,_tmpBusinessId,_tmpTransferId,_tmpProductId,_tmpQuantity,_tmpSourceStockBatchId,_tmpDestinationStockBatchId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Reads events in the same shape as itemsQuery. actorUserId and note are the only columns that may
 * be NULL.
 */
@Suppress("UNCHECKED_CAST", "ConvertUnsignedToSigned")
private suspend fun eventsQuery(__connection: SQLiteConnection, _sql: String, businessFilter: String, transferFilter: String): List<StockTransferEventEntity> {
    val _stmt: SQLiteStatement = __connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessFilter)
        _argIndex = 2
        _stmt.bindText(_argIndex, transferFilter)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<StockTransferEventEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: StockTransferEventEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpTransferId: String
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
            val _tmpEventType: String
            _tmpEventType = _stmt.getText(_columnIndexOfEventType)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            val _tmpActorUserId: String?
            if (_stmt.isNull(_columnIndexOfActorUserId)) {
                _tmpActorUserId = null
            } else {
                _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
            }
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // The arguments are positional, so this list must follow StockTransferEventEntity's
            // parameter order.
            _item = StockTransferEventEntity(_tmpId,_tmpBusinessId,_tmpTransferId,_tmpEventType,_tmpBranchId,_tmpActorUserId,_tmpNote,_tmpCreatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Returns the first matching product or null. All 28 column indexes are resolved before stepping,
 * so a table that lacks any of them throws even when the id has no row.
 */
@Suppress("UNCHECKED_CAST", "ConvertUnsignedToSigned")
private suspend fun dispatchProductQuery(__connection: SQLiteConnection, _sql: String, lookupId: String): ProductEntity? {
    val _stmt: SQLiteStatement = __connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, lookupId)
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
        val _columnIndexOfPackWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt, "packWholesalePriceMinor")
        val _columnIndexOfBoxWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt, "boxWholesalePriceMinor")
        val _columnIndexOfPacksPerBox: Int = getColumnIndexOrThrow(_stmt, "packsPerBox")
        val _columnIndexOfUnitPricingConfigJson: Int = getColumnIndexOrThrow(_stmt, "unitPricingConfigJson")
        val _result: ProductEntity?
        if (_stmt.step()) {
            val _tmpId: String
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
            // wholesaleEnabled, lowStockUsesDefault, trackStock and isActive are stored as
            // integers, and a nonzero value reads as true.
            val _tmpWholesaleEnabled: Boolean
            val _tmp: Int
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
            // The 28 arguments are positional. They must follow ProductEntity's parameter order
            // exactly, because many neighbours share a type, such as the price columns (Long) and
            // the quantity columns (Double).
            _result = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
        } else {
            _result = null
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Returns one lot or null. Unlike a transfer's receivedAt, this receivedAt is read as a non-null
 * Long, and only sourceId, lotNumber, manufacturedAt and expiryAt may be NULL.
 */
@Suppress("UNCHECKED_CAST", "ConvertUnsignedToSigned")
private suspend fun dispatchBatchQuery(__connection: SQLiteConnection, _sql: String, lookupId: String): StockBatchEntity? {
    val _stmt: SQLiteStatement = __connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, lookupId)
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
            // Positional arguments: branchId comes last here, matching StockBatchEntity's
            // parameter order rather than the table's column layout.
            _result = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
        } else {
            _result = null
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Binds in the SQL's placeholder order: quantity, updatedAt, batchId, quantity, quantity. The
 * second and third quantity values feed the > 0 guard and the sufficiency guard, so all three must
 * carry the same value.
 */
private suspend fun consumeBatchQuery(
	_connection: SQLiteConnection,
	sql: String,
	quantity: Double,
	updatedAt: Long,
	batchId: String
): Int {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindDouble(_argIndex, quantity)
			_argIndex++
			_stmt.bindLong(_argIndex, updatedAt)
			_argIndex++
			_stmt.bindText(_argIndex, batchId)
			_argIndex++
			_stmt.bindDouble(_argIndex, quantity)
			_argIndex++
			_stmt.bindDouble(_argIndex, quantity)
			// step() runs the UPDATE. The statement produces no rows, so the step's result is not
			// needed.
			_stmt.step()
			// getTotalChangedRows reads the change count of the last statement on this same
			// connection. It must run before any other write here, or it would report that write
			// instead. A 0 means the guard refused the draw-down or no lot matched.
			return getTotalChangedRows(_connection)
	} finally {
		_stmt.close()
	}
}

/**
 * Binds batchId then itemId, runs the UPDATE, and returns the change count. A 0 means the line
 * already had a destination lot or the id matched nothing.
 */
private suspend fun linkDestinationBatchLocalOnly(
	connection: SQLiteConnection,
	sql: String,
	batchId: String,
	itemId: String,
): Int {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, batchId)
		_argIndex = 2
		stmt.bindText(_argIndex, itemId)
		stmt.step()
		return getTotalChangedRows(connection)
	} finally {
		stmt.close()
	}
}

/**
 * Binds userId, then receivedAt twice, then transferId and businessId. A return of 0 covers a
 * repeat receipt, a wrong business and an unknown id alike.
 */
private suspend fun markReceived(
	connection: SQLiteConnection,
	sql: String,
	userId: String,
	receivedAt: Long,
	transferId: String,
	businessId: String,
): Int {
	val stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex = 1
		stmt.bindText(_argIndex, userId)
		_argIndex = 2
		stmt.bindLong(_argIndex, receivedAt)
		_argIndex = 3
		stmt.bindLong(_argIndex, receivedAt)
		_argIndex = 4
		stmt.bindText(_argIndex, transferId)
		_argIndex = 5
		stmt.bindText(_argIndex, businessId)
		stmt.step()
		return getTotalChangedRows(connection)
	} finally {
		stmt.close()
	}
}

/**
 * An aggregate with no GROUP BY always yields one row, so column 0 of that row is the result and
 * the 0.0 branch is only a fallback.
 */
private suspend fun branchStock(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  branchId: String,
  productId: String,
): Double {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, branchId)
    _argIndex = 3
    _stmt.bindText(_argIndex, productId)
    val _result: Double
    // getDouble reads the SUM as a Double, so integer deltas and fractional deltas sum alike.
    if (_stmt.step()) {
      _result = _stmt.getDouble(0)
    } else {
      _result = 0.0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Resolves the column indexes by name once, then reads every row. The SQL's expiry-first order is
 * kept in the returned list, so callers can draw down lots in list order.
 */
private suspend fun availableBatches(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  branchId: String,
  productId: String,
): List<StockBatchEntity> {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, branchId)
    _argIndex = 3
    _stmt.bindText(_argIndex, productId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt,
        "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt,
        "sourceType")
    val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
    val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
    val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt,
        "manufacturedAt")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt,
        "unitCostMinor")
    val _columnIndexOfOriginalQuantity: Int = getColumnIndexOrThrow(_stmt,
        "originalQuantity")
    val _columnIndexOfRemainingQuantity: Int = getColumnIndexOrThrow(_stmt,
        "remainingQuantity")
    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt,
        "receivedAt")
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
      // sourceId, lotNumber, manufacturedAt and expiryAt are the nullable columns, and each is
      // tested with isNull before it is read.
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
      // The constructor arguments are positional, in StockBatchEntity's order, with branchId last,
      // as in dispatchBatchQuery.
      _item =
          StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
