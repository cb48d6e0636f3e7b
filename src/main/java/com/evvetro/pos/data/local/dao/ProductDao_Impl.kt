/*
 * Reads rows of the products table and writes rows to the products and audit_logs tables on
 * SQLite, implementing ProductDao. Seven read methods each follow the same steps: prepare one
 * statement, bind arguments by position, resolve column indices by name, step through the rows and
 * close the statement in finally. Six of them build ProductEntity values and one returns plain id
 * strings. Reads go through performSuspending as read-only work outside a transaction, while
 * insert, update and insertStateAudit run as writes inside one, each handing its entity to an
 * adapter built once in init. setProductActive and updateNativePackPrices run the interface's own
 * bodies inside a single transaction, so whatever those bodies write through this DAO commits or
 * rolls back as one unit.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import kotlin.reflect.KClass

/**
 * Silences these four warning categories for every member of the class. It changes nothing at
 * runtime.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ProductDao_Impl(
  __db: RoomDatabase,
) : ProductDao {
  /**
   * The database handle shared by every method. Each read or write passes it to performSuspending
   * or performInTransactionSuspending, which supply the connection the statement actually runs on.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call. Its SQL uses INSERT OR REPLACE: on a clash
   * with the primary key or any unique index, SQLite deletes the clashing row and then inserts the
   * new one, so inserting never fails on a duplicate key.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity>

  /**
   * Used only by insertStateAudit. Its SQL uses INSERT OR IGNORE, so an audit row that clashes
   * with an existing unique key is dropped without error and the stored row stays as it was.
   */
  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>

  /**
   * Used only by update, which passes each product to this adapter's handle method on a write
   * connection. All of the update's SQL and binding come from this adapter.
   */
  private val __updateAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>
  /**
   * Assigns the handle and builds all three adapters before any method can run, so every field is
   * set by the time the first query or write is issued. None of them is reassigned afterwards.
   */
  init {
    this.__db = __db
    // Pairs a fixed SQL text with a bind step. When insert() calls it, the adapter prepares this
    // text on the given connection, runs bind for the entity and executes the statement.
    this.__insertAdapterOfProductEntity = object : EntityInsertAdapter<ProductEntity>() {
      // Lists 28 columns and 28 placeholders, and placeholder N fills the Nth column. Adding or
      // moving a column means changing this list, the placeholder count and the bind indices
      // together. A mismatch would put values in the wrong columns or leave a placeholder unbound,
      // which SQLite stores as NULL.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `products` (`id`,`businessId`,`sku`,`barcode`,`name`,`categoryName`,`unitName`,`costPriceMinor`,`retailPriceMinor`,`wholesalePriceMinor`,`wholesaleEnabled`,`lowStockThreshold`,`lowStockUsesDefault`,`trackStock`,`isActive`,`createdAt`,`updatedAt`,`syncState`,`expiryAt`,`packQuantity`,`packPriceMinor`,`boxQuantity`,`boxPriceMinor`,`defaultSaleUnit`,`packWholesalePriceMinor`,`boxWholesalePriceMinor`,`packsPerBox`,`unitPricingConfigJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each field at its 1-based position in the column list above. Non-null Strings use
      // bindText, Longs use bindLong and Doubles use bindDouble. Booleans become 1 or 0 before
      // bindLong.
      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.sku)
        // Each nullable field is copied to a local first, so the null check and the bind see the
        // same value. A null barcode binds SQL NULL at position 4 rather than any text.
        val _tmpBarcode: String? = entity.barcode
        if (_tmpBarcode == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBarcode)
        }
        statement.bindText(5, entity.name)
        // A null categoryName stores NULL rather than an empty string, so readers see it as null
        // again.
        val _tmpCategoryName: String? = entity.categoryName
        if (_tmpCategoryName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCategoryName)
        }
        statement.bindText(7, entity.unitName)
        // Prices are bound as plain Long integers with no scaling or rounding. A value such as
        // 1250 is stored and read back as exactly 1250.
        statement.bindLong(8, entity.costPriceMinor)
        statement.bindLong(9, entity.retailPriceMinor)
        // wholesalePriceMinor is the only nullable price. Null is kept apart from 0, while the
        // pack and box wholesale prices at positions 25 and 26 have no null case.
        val _tmpWholesalePriceMinor: Long? = entity.wholesalePriceMinor
        if (_tmpWholesalePriceMinor == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpWholesalePriceMinor)
        }
        // true binds 1 and false binds 0. For example, wholesaleEnabled = true puts 1 at position
        // 11, and every reader in this class turns any nonzero low 32 bits back into true.
        val _tmp: Int = if (entity.wholesaleEnabled) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        // Bound as REAL, so a fractional threshold such as 2.5 is stored without truncation.
        statement.bindDouble(12, entity.lowStockThreshold)
        val _tmp_1: Int = if (entity.lowStockUsesDefault) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.trackStock) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isActive) 1 else 0
        statement.bindLong(15, _tmp_3.toLong())
        // createdAt and updatedAt are bound exactly as the entity holds them. Nothing in this
        // adapter sets or refreshes a timestamp, so the caller supplies both values.
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
        // syncState is bound as whatever text the entity holds. No check against a set of allowed
        // values happens here.
        statement.bindText(18, entity.syncState)
        // A null expiryAt binds NULL at position 19, so "no expiry" stays distinct from a stored
        // 0.
        val _tmpExpiryAt: Long? = entity.expiryAt
        if (_tmpExpiryAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpExpiryAt)
        }
        // packQuantity, boxQuantity and packsPerBox are Doubles bound as REAL. The pack and box
        // prices next to them are Longs bound as integers.
        statement.bindDouble(20, entity.packQuantity)
        statement.bindLong(21, entity.packPriceMinor)
        statement.bindDouble(22, entity.boxQuantity)
        statement.bindLong(23, entity.boxPriceMinor)
        // defaultSaleUnit is required text. It is bound as held, with no check against the sale
        // units the other fields describe.
        statement.bindText(24, entity.defaultSaleUnit)
        // Unlike wholesalePriceMinor, the pack and box wholesale prices are non-null Longs. They
        // always bind an integer, 0 included.
        statement.bindLong(25, entity.packWholesalePriceMinor)
        statement.bindLong(26, entity.boxWholesalePriceMinor)
        statement.bindDouble(27, entity.packsPerBox)
        // unitPricingConfigJson is bound as raw text. It is neither parsed nor validated here, so
        // any string the entity carries is stored.
        statement.bindText(28, entity.unitPricingConfigJson)
      }
    }
    // Fifteen columns and fifteen placeholders, bound by position like the product adapter. Column
    // N of the list takes placeholder N.
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      // With OR IGNORE, a row that breaks a uniqueness constraint is skipped silently. The caller
      // gets no signal that nothing was written.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Seven fields are nullable and bind NULL when absent: actorUserId, actorUsername,
      // actionCode, entityType, entityId, deviceId and deviceName. Every other field is bound
      // directly.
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
        // eventType and eventMessage are required text and have no null branch.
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
        // metadataJson is required text, bound as given without parsing.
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
        // originPlatform and syncState are required text, bound as held.
        statement.bindText(13, entity.originPlatform)
        statement.bindText(14, entity.syncState)
        // The audit's createdAt comes from the entity. This adapter never stamps a time of its
        // own.
        statement.bindLong(15, entity.createdAt)
      }
    }
    // update() relies entirely on this adapter for its SQL and its binding.
    this.__updateAdapterOfProductEntity = ProductUpdateAdapter()
  }

  /**
   * Runs the caller's SQL with businessId at placeholder 1 and maps every row to a ProductEntity.
   * When nothing matches, the result is an empty list.
   */
  public override suspend fun getActiveProducts(businessId: String): List<ProductEntity> {
    // Keeps only rows of this business with isActive = 1, sorted by name. Sorting uses the
    // column's collation, which is BINARY unless the schema sets another, so "Zinc" sorts before
    // "apple" because uppercase letters have lower codes.
    val _sql: String = "SELECT * FROM products WHERE businessId = ? AND isActive = 1 ORDER BY name ASC"
    // The flags true and false ask for a read-only connection without a transaction. The block's
    // last expression, the list, becomes the function's result.
    return performSuspending(__db, true, false) { _connection ->
      // The statement is closed in finally, so it is released whether the loop finishes, returns or
      // throws.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite numbers placeholders from 1, so the running index starts at 1.
        var _argIndex: Int = 1
        // Only placeholder 1 is bound. Any further placeholder in the SQL stays unbound, which SQLite
        // treats as NULL.
        _stmt.bindText(_argIndex, businessId)
        // Columns are looked up by name once, before the first step. The SQL may select them in any
        // order, but all 28 names must be present, or this throws before any row is read.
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
        // A new list is created per call, so callers never share a result between calls.
        val _result: MutableList<ProductEntity> = mutableListOf()
        // Each step() advances one row and returns false once the rows are exhausted.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          // Required text columns are read with getText and no isNull check. The code relies on
          // these columns never holding NULL.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          // Nullable columns are checked with isNull first, so a SQL NULL becomes Kotlin null and not
          // a value read through getText or getLong.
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
          // Prices come back as the same Long that was bound, with no conversion.
          _tmpCostPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinor)
          val _tmpRetailPriceMinor: Long
          _tmpRetailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinor)
          // A NULL wholesale price stays null here, so it is never confused with a stored price of
          // 0.
          val _tmpWholesalePriceMinor: Long?
          if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) {
            _tmpWholesalePriceMinor = null
          } else {
            _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinor)
          }
          val _tmpWholesaleEnabled: Boolean
          val _tmp: Int
          // toInt keeps only the low 32 bits of the stored Long. Values written as 0 or 1 round-trip,
          // but 4294967296 would read back as false.
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          // Read as Double, matching the bindDouble used on write.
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
          // createdAt and updatedAt are returned as stored. No unit or time-zone conversion is
          // applied.
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // syncState is read back as the stored text, with no check against allowed states.
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          // Besides wholesalePriceMinor, expiryAt is the only nullable Long. A missing expiry
          // comes back as null, not 0.
          val _tmpExpiryAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiryAt)) {
            _tmpExpiryAt = null
          } else {
            _tmpExpiryAt = _stmt.getLong(_columnIndexOfExpiryAt)
          }
          val _tmpPackQuantity: Double
          // The quantity fields are read with getDouble, mirroring bindDouble on write, while the
          // prices beside them use getLong.
          _tmpPackQuantity = _stmt.getDouble(_columnIndexOfPackQuantity)
          val _tmpPackPriceMinor: Long
          _tmpPackPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinor)
          val _tmpBoxQuantity: Double
          _tmpBoxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantity)
          val _tmpBoxPriceMinor: Long
          _tmpBoxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinor)
          val _tmpDefaultSaleUnit: String
          // defaultSaleUnit is returned as stored text and is not checked against the pack or box
          // fields.
          _tmpDefaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnit)
          val _tmpPackWholesalePriceMinor: Long
          _tmpPackWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinor)
          val _tmpBoxWholesalePriceMinor: Long
          _tmpBoxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinor)
          val _tmpPacksPerBox: Double
          _tmpPacksPerBox = _stmt.getDouble(_columnIndexOfPacksPerBox)
          val _tmpUnitPricingConfigJson: String
          // The JSON text is returned unparsed, so malformed content surfaces only where a caller
          // parses it.
          _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson)
          // Arguments are positional and must follow ProductEntity's constructor order. Swapping two
          // parameters of the same type, such as two Long prices, would compile and silently mix
          // values.
          _item = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
          _result.add(_item)
        }
        // The list keeps the row order produced by the SQL. This code does no sorting.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches at most one product by id, bound at placeholder 1. The result is null when no row
   * matches.
   */
  public override suspend fun getById(productId: String): ProductEntity? {
    // The SQL has no isActive filter and no LIMIT. Inactive products are returned too, and if
    // several rows shared an id, only the first one stepped would be used.
    val _sql: String = "SELECT * FROM products WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      // The statement is closed in finally, so it is released even if column lookup or reading throws.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The index starts at 1 because the single placeholder is the first.
        var _argIndex: Int = 1
        // Only productId is bound. Unlike the barcode and sku lookups, no businessId is bound, so any
        // business scoping has to come from the SQL itself.
        _stmt.bindText(_argIndex, productId)
        // Columns are found by name before the first step, so the SQL's column order is free. All 28
        // names are required, or this throws.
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
        // Declared without a value. Each branch of the if below assigns it exactly once.
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          // Nullable columns go through isNull so SQL NULL becomes Kotlin null.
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
          // Booleans are stored as 0/1 integers. Any nonzero value in the low 32 bits reads as true.
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          // REAL column read as Double, matching the bindDouble used on insert and update.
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
          // isActive is decoded but not filtered on. An inactive product arrives with isActive
          // false, and it is up to the caller to act on that.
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
          // Positional arguments follow ProductEntity's constructor order. Reordering same-typed
          // parameters there would silently swap values.
          _result = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
        } else {
          // An unknown id yields null, not an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up at most one product by businessId (placeholder 1) and barcode (placeholder 2). The
   * result is null when no row matches.
   */
  public override suspend fun getByBarcode(businessId: String, barcode: String): ProductEntity? {
    // Needs an active row of this business whose barcode is equal. A product with a NULL barcode
    // never matches, because NULL = ? is not true. LIMIT 1 without ORDER BY leaves the choice
    // among duplicate barcodes to SQLite.
    val _sql: String = "SELECT * FROM products WHERE businessId = ? AND barcode = ? AND isActive = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      // The statement is closed in finally on every path, including when a missing column throws.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding businessId first scopes the lookup. A barcode shared by two businesses only
        // returns this business's product.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // The two arguments are bound in fixed order. The SQL must place the business placeholder
        // before the barcode one.
        _stmt.bindText(_argIndex, barcode)
        // Column positions are resolved by name before stepping. Every product column must appear in
        // the select list, or this throws.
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
          // barcode, categoryName, wholesalePriceMinor and expiryAt are the nullable columns. They are
          // checked with isNull so SQL NULL maps to Kotlin null.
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
          // Stored as 0/1. Any nonzero value in the low 32 bits reads as true.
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
          // The SQL keeps only rows with isActive = 1, and 1 decodes as true. So every product
          // this method returns has isActive true.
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
          // Positional arguments must match ProductEntity's constructor order. Swapping same-typed
          // parameters would compile and misassign fields.
          _result = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
        } else {
          // No matching row produces null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads every product row the SQL returns for businessId, bound at placeholder 1. The result is an
   * empty list when none match.
   */
  public override suspend fun productsForImport(businessId: String): List<ProductEntity> {
    // The same query text as getActiveProducts, so both return this business's active products
    // ordered by name. Inactive products never appear in the result.
    val _sql: String = "SELECT * FROM products WHERE businessId = ? AND isActive = 1 ORDER BY name ASC"
    // A read-only connection without a transaction, like the other reads.
    return performSuspending(__db, true, false) { _connection ->
      // Closed in finally, so the statement is released whether reading succeeds or throws.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        // Columns are looked up by name before the first step. All 28 product columns must be
        // selected, or this throws before any row is read.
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
        val _result: MutableList<ProductEntity> = mutableListOf()
        // One entity is built per row. step() returns false after the last row.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          // Nullable columns are checked with isNull so SQL NULL becomes Kotlin null rather than a
          // read value.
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
          // 0/1 integer to Boolean. toInt keeps the low 32 bits, so only values written as 0 or 1 are
          // sure to round-trip.
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          // Read as Double, matching the REAL binding on write. A threshold such as 2.5 is preserved.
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
          // Since the SQL filters on isActive = 1, this decodes to true for every row returned
          // here.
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
          // The pricing JSON is copied through as text for each row and is not parsed here.
          _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson)
          // Positional arguments must follow ProductEntity's constructor order. Swapping same-typed
          // parameters would compile and misassign values.
          _item = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
          _result.add(_item)
        }
        // Rows come back in the order the SQL produces. The whole result is held in memory, since no
        // limit is bound here.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up at most one product by businessId (placeholder 1) and sku (placeholder 2). The result
   * is null when no row matches.
   */
  public override suspend fun getBySku(businessId: String, sku: String): ProductEntity? {
    // Unlike getByBarcode, this has no isActive filter, so a deactivated product with the sku is
    // still found. The comparison is exact, and LIMIT 1 with no ORDER BY picks an unspecified row
    // if the sku repeats within the business.
    val _sql: String = "SELECT * FROM products WHERE businessId = ? AND sku = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      // Closed in finally, so the statement is released on return and on exception alike.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder 1 scopes the lookup to one business, so equal skus in different businesses
        // do not clash here.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // The order is fixed: business first, then sku. The SQL's placeholders must appear in that
        // order.
        _stmt.bindText(_argIndex, sku)
        // Column indices are resolved by name once, before stepping. A missing product column throws
        // here, before any row is read.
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
          // Nullable columns are tested with isNull so SQL NULL maps to Kotlin null.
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
          // Stored as 0/1 integers. Any nonzero value in the low 32 bits reads as true.
          _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
          _tmpWholesaleEnabled = _tmp != 0
          val _tmpLowStockThreshold: Double
          // lowStockThreshold and the quantity fields are REAL, so fractional values come back intact.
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
          // Not filtered by the SQL, so a deactivated product comes back with isActive false.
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
          // Constructor arguments are positional. Their order must track ProductEntity's, or
          // same-typed fields would silently swap.
          _result = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
        } else {
          // When no row matches, the result is null and nothing is thrown.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the caller's search SQL with businessId, the same query text at four placeholders, and a
   * row limit. Every matching row is mapped to a ProductEntity.
   */
  public override suspend fun search(
    businessId: String,
    query: String,
    limit: Int,
  ): List<ProductEntity> {
    // query is wrapped in % on both sides for four columns, so it matches anywhere inside name,
    // sku, barcode or categoryName. By default, LIKE compares ASCII letters case-insensitively, so
    // "milk" matches "Whole Milk". An empty query becomes "%%", which matches every non-null name,
    // so all of the business's active products return, up to limit.
    val _sql: String = """
        |SELECT * FROM products
        |WHERE businessId = ?
        |  AND (name LIKE '%' || ? || '%'
        |    OR sku LIKE '%' || ? || '%'
        |    OR barcode LIKE '%' || ? || '%'
        |    OR categoryName LIKE '%' || ? || '%')
        |  AND isActive = 1
        |ORDER BY name ASC
        |LIMIT ?
        """.trimMargin()
    // A read-only connection without a transaction. The mapped list is the function's result.
    return performSuspending(__db, true, false) { _connection ->
      // The statement is closed in finally on every path, including when a column lookup throws.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // businessId at placeholder 1 restricts every match to one business, whatever the query
        // text.
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // Placeholders 2 through 5 all receive the same query text unchanged. No wildcards are added
        // here, so any pattern characters must already be in query or in the SQL.
        _stmt.bindText(_argIndex, query)
        // The SQL has no ESCAPE clause, so a % or _ inside query also acts as a wildcard. For
        // example, "5_" matches both "50" and "5A".
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        _argIndex = 4
        _stmt.bindText(_argIndex, query)
        // A product with a NULL barcode or categoryName can still match through another column,
        // because OR is true when any one test is true.
        _argIndex = 5
        _stmt.bindText(_argIndex, query)
        _argIndex = 6
        // limit fills placeholder 6. A limit of 0 gives an empty list, and in SQLite a negative LIMIT
        // means no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are resolved by name before stepping. All 28 product columns must be in the select
        // list, or this throws.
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
        // Only rows passing both the business and text filters, and within limit, are added.
        val _result: MutableList<ProductEntity> = mutableListOf()
        // At most limit rows are produced, assuming the SQL applies placeholder 6 as its LIMIT.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSku: String
          _tmpSku = _stmt.getText(_columnIndexOfSku)
          // Nullable columns go through isNull so SQL NULL maps to Kotlin null.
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
          // Stored as 0/1. Any nonzero value in the low 32 bits reads as true.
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
          // The SQL keeps only isActive = 1 rows, so this decodes to true for every result.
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
          // Positional arguments follow ProductEntity's constructor order. Reordering same-typed
          // parameters there would silently swap fields.
          _item = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
          _result.add(_item)
        }
        // Result order is whatever ordering the SQL specifies. No ranking is applied in this function.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first column of each row as text. An empty list means no rows matched businessId.
   */
  public override suspend fun getUntrackedProductIds(businessId: String): List<String> {
    // Matches only rows stored with trackStock = 0, and a row with any other value is left out.
    // Inactive products are included, and without ORDER BY the order of ids is unspecified.
    val _sql: String = "SELECT id FROM products WHERE businessId = ? AND trackStock = 0"
    // A read-only connection without a transaction, and no entity mapping: only the id text is
    // collected.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: MutableList<String> = mutableListOf()
        // One string per row, so the list holds as many ids as the business has untracked
        // products.
        while (_stmt.step()) {
          val _item: String
          // The column is read by position 0, so the SQL must select the id first.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write inside a transaction, with the flags false and true. Because the adapter uses
   * INSERT OR REPLACE, a product that clashes with an existing row on a primary or unique key
   * replaces that row with all 28 values of the given entity.
   */
  public override suspend fun insert(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, product)
  }

  /**
   * Runs as a write inside a transaction and hands the entity to the update adapter. The row count
   * that handle produces is dropped, so an update that matches no row finishes without error.
   */
  public override suspend fun update(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProductEntity.handle(_connection, product)
  }

  /**
   * Runs the interface's own setProductActive body inside one transaction, passing all four
   * arguments unchanged. DAO calls made by that body join the transaction. If the body throws, all
   * of its writes roll back, and if it returns, they commit together.
   */
  public override suspend fun setProductActive(
    expected: ProductEntity,
    active: Boolean,
    now: Long,
    audit: AuditLogEntity,
  ): Unit = performInTransactionSuspending(__db) {
    // super@ProductDao_Impl selects the interface's default body. Calling setProductActive without
    // it would recurse into this override forever.
    super@ProductDao_Impl.setProductActive(expected, active, now, audit)
  }

  /**
   * Writes one audit row as a write inside a transaction. INSERT OR IGNORE means a clashing row is
   * skipped, and this call still returns normally.
   */
  public override suspend fun insertStateAudit(audit: AuditLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, audit)
  }

  /**
   * Same pattern as setProductActive: the interface's own updateNativePackPrices body runs inside
   * one transaction, so its writes commit or roll back together.
   */
  public override suspend fun updateNativePackPrices(expected: ProductEntity, updated: ProductEntity): Unit = performInTransactionSuspending(__db) {
    // The qualified super call reaches the interface's default body, not this override, so there
    // is no recursion.
    super@ProductDao_Impl.updateNativePackPrices(expected, updated)
  }

  /**
   * Both lists are empty. Every field of both entities is bound and read as text, integer or real
   * directly, so no converter classes are required.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
