/*
 * Reads and writes the `branches` and `branch_context` tables through hand-bound prepared SQLite
 * statements on a RoomDatabase. Each query method prepares its SQL, binds arguments by position,
 * resolves column indexes by name, maps rows into BranchEntity or BranchContextEntity, and closes
 * the statement in a finally block. Reads go through performSuspending as read-only without a
 * transaction. Writes go through it inside a transaction, either with a direct UPDATE or with one
 * of the two insert adapters built in init. observeForBusiness instead returns a Flow from
 * createFlow, which runs the query again whenever the `branches` table is invalidated.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BranchDao_Impl(
  __db: RoomDatabase,
) : BranchDao {
  /**
   * The database that every method passes to performSuspending or createFlow. It is set once in
   * init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Writes BranchEntity rows with INSERT OR REPLACE, shared by upsert and upsertAll.
   */
  private val __insertAdapterOfBranchEntity: EntityInsertAdapter<BranchEntity>

  /**
   * Writes BranchContextEntity rows with INSERT OR REPLACE, used only by upsertContext.
   */
  private val __insertAdapterOfBranchContextEntity: EntityInsertAdapter<BranchContextEntity>
  /**
   * Both adapters are built here, before any method can run. Their bind order must match the
   * column list in their own createQuery strings.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfBranchEntity = object : EntityInsertAdapter<BranchEntity>() {
      // OR REPLACE means a row that clashes with an existing key or unique constraint replaces the
      // old row instead of failing the insert.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `branches` (`id`,`businessId`,`name`,`status`,`isDefault`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BranchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.status)
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The read paths turn it back
        // with a nonzero test.
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.syncState)
      }
    }
    this.__insertAdapterOfBranchContextEntity = object : EntityInsertAdapter<BranchContextEntity>() {
      // The five placeholders follow the column list in order, and bind below fills positions 1 to
      // 5 to match.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `branch_context` (`businessId`,`activeBranchId`,`updatedAt`,`viewScope`,`viewBranchId`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BranchContextEntity) {
        statement.bindText(1, entity.businessId)
        statement.bindText(2, entity.activeBranchId)
        statement.bindLong(3, entity.updatedAt)
        statement.bindText(4, entity.viewScope)
        // viewBranchId is the only nullable column here, so a Kotlin null is written as SQL NULL
        // rather than passed to bindText.
        val _tmpViewBranchId: String? = entity.viewBranchId
        if (_tmpViewBranchId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpViewBranchId)
        }
      }
    }
  }

  /**
   * Returns only branches whose status matches 'active' in any letter case, so "Active" and
   * "ACTIVE" both qualify. Default branches come first, then the rest by name, and no match gives
   * an empty list.
   */
  public override suspend fun activeForBusiness(businessId: String): List<BranchEntity> {
    val _sql: String = "SELECT * FROM branches WHERE businessId = ? AND lower(status) = 'active' ORDER BY isDefault DESC, name ASC"
    // true marks the work as read-only and false skips a transaction, because a single SELECT
    // needs none.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder is the businessId in the WHERE clause.
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        // A fresh list is built each time, so callers get their own copy of the rows.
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
          // The flag comes back as a long and is narrowed to Int before the nonzero test.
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
        // The list is the lambda's last expression, so performSuspending returns it.
        _result
      } finally {
        // The statement is closed whether mapping finishes or throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs _sql with businessId bound to its first placeholder and maps every row to a BranchEntity.
   * No matching rows gives an empty list.
   */
  public override suspend fun allForBusiness(businessId: String): List<BranchEntity> {
    // There is no status filter, so inactive branches are returned as well. For example, a default
    // branch "B" and a non-default branch "A" come back as B, A, because isDefault DESC is applied
    // before the name.
    val _sql: String = "SELECT * FROM branches WHERE businessId = ? ORDER BY isDefault DESC, name ASC"
    // A read-only call with no transaction, the same as the other SELECT methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        // Columns are looked up by name once, before stepping, so a result missing any of them throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        // The list stays empty if step() is false on the first call.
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
          // isDefault is stored as an integer: any nonzero value reads as true, and 0 reads as false.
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
        // Returned as the value of the performSuspending block.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row for businessId into a fresh list on each call. An empty result yields an empty
   * list, never null.
   */
  public override fun observeForBusiness(businessId: String): Flow<List<BranchEntity>> {
    // The filter matches activeForBusiness, keeping only rows whose status is 'active' in any
    // case, with defaults first and then by name.
    val _sql: String = "SELECT * FROM branches WHERE businessId = ? AND lower(status) = 'active' ORDER BY isDefault DESC, name ASC"
    // createFlow watches only the "branches" table, so writes to branch_context never re-trigger
    // this query. false means the read does not run in a transaction.
    return createFlow(__db, false, arrayOf("branches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<BranchEntity> = mutableListOf()
        // step() returns false once rows run out, which ends the loop. Each row is read fully before
        // the next step.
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
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          // Any nonzero isDefault value maps to true.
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
        // Each run emits this newly built list as the Flow's next value.
        _result
      } finally {
        // Closed in finally so that an exception during reading does not leave the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row _sql yields for businessId, or null when there is none. Any further rows
   * are skipped.
   */
  public override suspend fun defaultBranch(businessId: String): BranchEntity? {
    // If several active branches are still flagged default, the one with the largest updatedAt
    // wins. With updatedAt values 100 and 200, the row at 200 is returned.
    val _sql: String = "SELECT * FROM branches WHERE businessId = ? AND lower(status) = 'active' AND isDefault = 1 ORDER BY updatedAt DESC LIMIT 1"
    // A read-only call with no transaction, because the result is a single row.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        // Each column index is resolved by name before stepping, so a missing column throws even when
        // no row matches.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        // Either stays null or holds the single mapped row, depending on the one step() below.
        val _result: BranchEntity?
        if (_stmt.step()) {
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
          // isDefault holds an integer flag: nonzero maps to true, and 0 maps to false.
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _result = BranchEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpStatus,_tmpIsDefault,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
        } else {
          // No active default branch for this business gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Runs on both the return and the exception path, so the prepared statement is never left
        // open.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one branch by businessId and branchId, bound to placeholders 1 and 2 in that order.
   * Returns null when no row matches.
   */
  public override suspend fun get(businessId: String, branchId: String): BranchEntity? {
    // LIMIT 1 caps the result at one row, and only one step() is taken.
    val _sql: String = "SELECT * FROM branches WHERE businessId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, branchId)
        // Resolving columns by name frees the mapping from the column order in the SELECT, but any
        // absent column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: BranchEntity?
        if (_stmt.step()) {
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
          // The integer flag becomes a Boolean: 1 gives true and 0 gives false, as would any other
          // nonzero value.
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _result = BranchEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpStatus,_tmpIsDefault,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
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
   * Runs the replace-insert inside a write transaction, so an existing row with the same key is
   * overwritten.
   */
  public override suspend fun upsert(branch: BranchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBranchEntity.insert(_connection, branch)
  }

  /**
   * Every entity in the list is written through the same adapter inside a single transaction.
   */
  public override suspend fun upsertAll(branches: List<BranchEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBranchEntity.insert(_connection, branches)
  }

  /**
   * Binds updatedAt then businessId to placeholders 1 and 2, so _sql must expect them in that order.
   */
  public override suspend fun clearDefaultFlags(businessId: String, updatedAt: Long) {
    // Clears the flag on every branch of the business, active or not, and marks each one PENDING
    // with the given timestamp. A caller setting a new default would upsert that branch after this
    // call.
    val _sql: String = "UPDATE branches SET isDefault = 0, syncState = 'PENDING', updatedAt = ? WHERE businessId = ?"
    // false and true mark this as a write inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        // An UPDATE yields no rows, so one step() runs it in full, and its result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Placeholder order is updatedAt, businessId, branchId. A single step runs the statement, and no
   * row count is returned.
   */
  public override suspend fun deactivate(
    businessId: String,
    branchId: String,
    updatedAt: Long,
  ) {
    // Deactivating also removes the default flag, so an inactive branch can no longer be picked by
    // defaultBranch.
    val _sql: String = "UPDATE branches SET status = 'inactive', isDefault = 0, syncState = 'PENDING', updatedAt = ? WHERE businessId = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, branchId)
        // If no row matches businessId and branchId, the statement changes nothing and no error is
        // raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most one row for businessId. Further rows are ignored, and an empty result returns
   * null.
   */
  public override suspend fun context(businessId: String): BranchContextEntity? {
    // The context row is looked up by businessId alone, and LIMIT 1 keeps the read to one row at
    // most.
    val _sql: String = "SELECT * FROM branch_context WHERE businessId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfActiveBranchId: Int = getColumnIndexOrThrow(_stmt, "activeBranchId")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfViewScope: Int = getColumnIndexOrThrow(_stmt, "viewScope")
        val _columnIndexOfViewBranchId: Int = getColumnIndexOrThrow(_stmt, "viewBranchId")
        val _result: BranchContextEntity?
        if (_stmt.step()) {
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpActiveBranchId: String
          _tmpActiveBranchId = _stmt.getText(_columnIndexOfActiveBranchId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpViewScope: String
          _tmpViewScope = _stmt.getText(_columnIndexOfViewScope)
          val _tmpViewBranchId: String?
          if (_stmt.isNull(_columnIndexOfViewBranchId)) {
            _tmpViewBranchId = null
          } else {
            _tmpViewBranchId = _stmt.getText(_columnIndexOfViewBranchId)
          }
          // Constructor arguments are in table column order: businessId, activeBranchId,
          // updatedAt, viewScope, viewBranchId.
          _result = BranchContextEntity(_tmpBusinessId,_tmpActiveBranchId,_tmpUpdatedAt,_tmpViewScope,_tmpViewBranchId)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the whole context row in a write transaction, so a null viewBranchId in the argument
   * clears any stored value.
   */
  public override suspend fun upsertContext(context: BranchContextEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBranchContextEntity.insert(_connection, context)
  }

  /**
   * Reports the type converters this DAO depends on.
   */
  public companion object {
    /**
     * Empty, because every column maps directly to String, Long or Boolean without a converter.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    /**
     * Empty, because no return type here needs a DAO return-type converter.
     */
    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
