/*
 * Stores and reads business records in the businesses table through Room. Inserts and updates go
 * through two adapters built once in init; each binds the ten entity fields to positional
 * placeholders. Reads prepare a statement, bind their arguments, find columns by name, map them
 * into BusinessEntity and close the statement in finally. Every method runs inside
 * performSuspending on the one RoomDatabase held in __db, with writes in a transaction and reads
 * outside one. The two lookups that return entities skip rows whose isActive is 0, but the count
 * includes them.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BusinessEntity
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BusinessDao_Impl(
  __db: RoomDatabase,
) : BusinessDao {
  /**
   * The database that every method passes to performSuspending. It is set once in init and never
   * reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Builds and binds the INSERT for one BusinessEntity. Only insert uses it.
   */
  private val __insertAdapterOfBusinessEntity: EntityInsertAdapter<BusinessEntity>

  /**
   * Builds and binds the UPDATE keyed by id. Only update uses it.
   */
  private val __updateAdapterOfBusinessEntity: EntityDeleteOrUpdateAdapter<BusinessEntity>
  init {
    this.__db = __db
    // Both adapters are anonymous objects created here, once per DAO instance, and reused on every
    // call.
    this.__insertAdapterOfBusinessEntity = object : EntityInsertAdapter<BusinessEntity>() {
      // The ten placeholders follow the column list in order, so bind indexes 1 to 10 below must
      // keep that order. OR ABORT means a constraint conflict, such as a second row with an
      // existing unique key, makes this statement throw and undoes only its own changes.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `businesses` (`id`,`name`,`phone`,`email`,`address`,`currencyCode`,`isActive`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BusinessEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // Phone, email and address are the only optional fields, and a null binds SQL NULL. The
        // other seven fields are bound without a null check.
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEmail)
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddress)
        }
        statement.bindText(6, entity.currencyCode)
        // The Boolean is stored as 1 or 0, which is the form the isActive = 1 filters in getById
        // and getActiveBusinesses expect. A business saved with false is hidden from both.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        statement.bindText(10, entity.syncState)
      }
    }
    this.__updateAdapterOfBusinessEntity = object : EntityDeleteOrUpdateAdapter<BusinessEntity>() {
      // Every column is rewritten, id included, and placeholder 11 is the WHERE key. Both take
      // entity.id, so the key never changes. An entity whose id matches no row updates nothing and
      // raises no error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `businesses` SET `id` = ?,`name` = ?,`phone` = ?,`email` = ?,`address` = ?,`currencyCode` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BusinessEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEmail)
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddress)
        }
        statement.bindText(6, entity.currencyCode)
        // Uses the same 1/0 encoding as the insert, so a row switched to false drops out of the
        // active reads.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        statement.bindText(10, entity.syncState)
        // Binds the WHERE key. It fills the eleventh placeholder, the last one in the UPDATE text.
        statement.bindText(11, entity.id)
      }
    }
  }

  /**
   * The flags false, true make this a writable call inside a transaction, so a failing insert
   * leaves the table unchanged.
   */
  public override suspend fun insert(business: BusinessEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBusinessEntity.insert(_connection, business)
  }

  public override suspend fun countBusinesses(): Int {
    // Counts every row, active or not, so the result can exceed the size of the list from
    // getActiveBusinesses.
    val _sql: String = "SELECT COUNT(*) FROM businesses"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields exactly one row even for an empty table, and that row holds 0. The else
        // branch covers a statement that yields no row.
        if (_stmt.step()) {
          val _tmp: Int
          // The count arrives as a Long and is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(businessId: String): BusinessEntity? {
    // Matches only active rows, so an inactive business reads as null, the same as one that does
    // not exist.
    val _sql: String = "SELECT * FROM businesses WHERE id = ? AND isActive = 1 LIMIT 1"
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        // Indexes are found by name before stepping, so a missing column throws even when no row
        // matches. SELECT * keeps all ten present.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCurrencyCode: Int = getColumnIndexOrThrow(_stmt, "currencyCode")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: BusinessEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpCurrencyCode: String
          _tmpCurrencyCode = _stmt.getText(_columnIndexOfCurrencyCode)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any nonzero stored value reads as active: 1 gives true and 0 gives false.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          // The arguments are positional and must follow the order of BusinessEntity's
          // constructor.
          _result = BusinessEntity(_tmpId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpCurrencyCode,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getActiveBusinesses(): List<BusinessEntity> {
    // Most recently updated first. Rows with equal updatedAt come back in no fixed order.
    val _sql: String = "SELECT * FROM businesses WHERE isActive = 1 ORDER BY updatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCurrencyCode: Int = getColumnIndexOrThrow(_stmt, "currencyCode")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<BusinessEntity> = mutableListOf()
        // Each step maps one row, so a table with no active business gives an empty list.
        while (_stmt.step()) {
          val _item: BusinessEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpCurrencyCode: String
          _tmpCurrencyCode = _stmt.getText(_columnIndexOfCurrencyCode)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _item = BusinessEntity(_tmpId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpCurrencyCode,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * handle runs the keyed UPDATE. The changed-row count it reports is not returned from this
   * method.
   */
  public override suspend fun update(business: BusinessEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfBusinessEntity.handle(_connection, business)
  }

  public companion object {
    /**
     * Both lists are empty because this DAO needs no column or return-type converters.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
