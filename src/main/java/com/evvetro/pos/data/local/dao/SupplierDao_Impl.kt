/*
 * Reads and writes suppliers, their ledger entries, purchases and purchase items in a Room
 * database, and maps query rows into entity objects or supplier-with-balance rows. Writes go
 * through adapters built once in init, and two methods wrap an inherited default body in a single
 * transaction. Each read prepares raw SQL, binds its parameters by position in placeholder order,
 * looks up column indexes by name, steps through the rows and closes the statement in a finally
 * block. Most reads share one branch rule taken from branch_context: a viewScope of 'all' lifts
 * the branch filter, and otherwise a row must sit in the view branch, then the active branch, then
 * the default branch. The operational lookups skip the view settings, and balances are computed in
 * SQL as ledger sums.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow
import kotlin.reflect.KClass

/**
 * Holds one RoomDatabase and three adapters that are created once per instance. Each suspend
 * method opens its own connection scope through that database, and no per-call state is kept in
 * fields between calls, so two calls share only the database and the adapters.
 */
class SupplierDao_Impl(
  __db: RoomDatabase,
) : SupplierDao {
  /**
   * Every method goes through this database. It supplies the connection for statement blocks and
   * the transaction for the two transactional wrappers.
   */
  private val __db: RoomDatabase

  /**
   * Reused by insertSupplier on every call. The adapter supplies the insert SQL and binds a
   * SupplierEntity onto whichever connection it is handed, so any conflict behaviour is set in
   * that adapter, not here.
   */
  private val __insertAdapterOfSupplierEntity: EntityInsertAdapter<SupplierEntity>

  /**
   * Used only by insertLedgerEntry. Each call writes one entry, and nothing in this class reads or
   * adjusts the current balance before the write.
   */
  private val __insertAdapterOfSupplierLedgerEntryEntity:
      EntityInsertAdapter<SupplierLedgerEntryEntity>

  /**
   * Used by updateSupplier. EntityDeleteOrUpdateAdapter.handle matches the row by the entity's
   * primary key and returns the number of rows it changed.
   */
  private val __updateAdapterOfSupplierEntity: EntityDeleteOrUpdateAdapter<SupplierEntity>

  /**
   * Runs once per DAO instance, so the adapters are not rebuilt for each call. None of them
   * receives a connection until one of the write methods runs.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSupplierEntity = SupplierEntityInsertAdapter()
    this.__insertAdapterOfSupplierLedgerEntryEntity = SupplierLedgerEntryInsertAdapter()
    this.__updateAdapterOfSupplierEntity = SupplierEntityUpdateAdapter()
  }

  /**
   * The flags ask for a writable scope (read-only false) inside a transaction (third argument
   * true), and a single row is inserted. An exception from the insert, such as a constraint
   * violation, reaches the caller and nothing is committed.
   */
  public override suspend fun insertSupplier(supplier: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierEntity.insert(_connection, supplier)
  }

  /**
   * Uses the same writable, transactional scope as insertSupplier. No balance check or lookup
   * happens first; insertPaymentAgainstCurrentBalance is the path whose logic runs around the
   * insert.
   */
  public override suspend fun insertLedgerEntry(entry: SupplierLedgerEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierLedgerEntryEntity.insert(_connection, entry)
  }

  /**
   * Returns Unit, so the changed-row count from handle is dropped. Updating a supplier whose key
   * is not in the table finishes without error and changes nothing.
   */
  public override suspend fun updateSupplier(supplier: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSupplierEntity.handle(_connection, supplier)
  }

  /**
   * Runs the interface's default body for this method inside one transaction on this database.
   * Every read and write that body makes commits together, or rolls back together if it throws,
   * and its returned entity is passed back unchanged.
   */
  public override suspend fun writeSupplierInActiveBranch(expected: SupplierEntity?,
      updated: SupplierEntity): SupplierEntity = performInTransactionSuspending(__db) {
    super@SupplierDao_Impl.writeSupplierInActiveBranch(expected, updated)
  }

  /**
   * Wraps the inherited body exactly like writeSupplierInActiveBranch. Whatever that body reads
   * and inserts commits or rolls back as one unit, so a failure partway through leaves no partial
   * write.
   */
  public override suspend fun insertPaymentAgainstCurrentBalance(entry: SupplierLedgerEntryEntity):
      SupplierLedgerEntryEntity = performInTransactionSuspending(__db) {
    super@SupplierDao_Impl.insertPaymentAgainstCurrentBalance(entry)
  }

  /**
   * Lists every supplier of the business that is visible under the current branch view. Each one
   * is paired with its summed ledger balance, and the list is sorted by name without regard to
   * case.
   */
  public override suspend fun getSuppliersWithBalances(businessId: String): List<SupplierBalanceRow> {
    // The correlated subquery sums amountMinor over ledger rows that match the supplier on
    // business, id and the supplier's own branch, and COALESCE turns the NULL that SUM gives for
    // no rows into 0. For example, entries of 5000 and -2000 give 3000, and a supplier with no
    // entries gives 0. The outer filter keeps a supplier when viewScope is 'all', or when its
    // branchId equals the first non-null of viewBranchId, activeBranchId and the default branch
    // id.
    val _sql: String = """
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY s.name COLLATE NOCASE ASC
    """
    // Opens a read-only scope with no transaction. The statement is prepared fresh on each call
    // and closed in the finally below, whether mapping succeeds or throws.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // All five placeholders take businessId and are bound by position, from 1 to 5, in the
        // order they appear in the SQL. Adding or moving a ? in the text means renumbering these
        // binds to match.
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
        // Column positions are looked up by name once, before the loop, and reused for every row.
        // Because the query selects s.*, getColumnIndexOrThrow fails the whole call if a suppliers
        // column the mapping expects is absent from the result.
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
        // balanceMinor is the alias given to the subquery in the SELECT, not a column of
        // suppliers. Renaming that alias in the SQL without changing this lookup makes the call
        // throw.
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _result: MutableList<SupplierBalanceRow> = mutableListOf()
        // step() moves to the next row and returns false after the last one. No matching suppliers
        // therefore gives an empty list, not null.
        while (_stmt.step()) {
          val _item: SupplierBalanceRow
          val _tmpBalanceMinor: Long
          // The balance is read before the entity fields. The order of these reads does not
          // matter, because every column of the current row stays readable until the next step().
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpSupplier: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // Nullable text columns are checked with isNull before they are read, so a NULL becomes
          // a Kotlin null rather than whatever getText would return for it. Phone, email, address,
          // contactPerson and note all follow this pattern.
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpIsActive: Boolean
          val _tmp: Int
          // isActive is stored as an integer and read through getLong. Any non-zero value maps to
          // true, so 1 and 2 both give true and only 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Arguments are passed by position and must follow the constructor's parameter order.
          // Several are Strings, so swapping two of them would still compile but would put values
          // into the wrong fields.
          _tmpSupplier = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // The balance stays beside the entity rather than inside it, because it comes from the
          // ledger sum and is not a supplier column.
          _item = SupplierBalanceRow(_tmpSupplier,_tmpBalanceMinor)
          _result.add(_item)
        }
        // The list is the last expression of the try block, so it becomes the block's value and
        // the method's result. The finally below still runs before it is returned.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a
        // constructor throws partway through the rows.
        _stmt.close()
      }
    }
  }

  /**
   * Fetches one supplier with its balance, but only when that supplier is visible under the
   * current branch view. A supplier filed under another branch gives null, exactly as an unknown
   * id does.
   */
  public override suspend fun getSupplierWithBalance(businessId: String, supplierId: String): SupplierBalanceRow? {
    // Uses the same balance subquery and view rule as the list query, with s.id=? added. LIMIT 1
    // caps the result at one row, and the ORDER BY is dropped because at most one row is wanted.
    val _sql: String = """
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        LIMIT 1
    """
    // Runs in a read-only scope with no transaction, like every lookup in this class. The balance
    // and the supplier fields therefore come from one statement rather than two separate reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder 2 takes supplierId, and placeholders 1, 3, 4, 5 and 6 take businessId. This
        // follows the order of ? in the text: business, supplier id, viewScope, viewBranchId,
        // activeBranchId, then the default branch.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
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
        // This index relies on the balanceMinor alias in the SELECT, exactly as in the list query.
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _result: SupplierBalanceRow?
        if (_stmt.step()) {
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpSupplier: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpIsActive: Boolean
          val _tmp: Int
          // Uses the same integer-to-boolean rule as the list query: any non-zero value means
          // active.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _tmpSupplier = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // The returned row pairs the entity with the balance that was read before it, both taken
          // from the same result row.
          _result = SupplierBalanceRow(_tmpSupplier,_tmpBalanceMinor)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closes the statement on both paths, when a row was found and when null is returned.
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the view queries, this one ignores viewScope and viewBranchId, so an 'all' view
   * never widens it. The supplier must sit in the active branch, or in the default branch when
   * no active branch is set.
   *
   * Pairs the supplier entity with a balanceMinor column from the same row. Only the first row is
   * read, and null is returned when the query yields none.
   */
  public override suspend fun getOperationalSupplierWithBalance(businessId: String, supplierId: String): SupplierBalanceRow? {
    // Has only four placeholders and no viewScope or viewBranchId term. For example, with
    // activeBranchId set to branch A and the view set to branch B, a supplier in B is returned by
    // getSupplierWithBalance but not here. A supplier in A is returned here but not there.
    val _sql: String = """
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND s.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        LIMIT 1
    """
    // Uses a read-only scope with no transaction. The active-branch choice and the balance are
    // therefore read by one statement against one snapshot of the tables.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder 1 takes businessId and placeholder 2 takes supplierId. Placeholders 3 and 4
        // take businessId again, one for the activeBranchId lookup and one for the default-branch
        // lookup.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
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
        // The balance column has the same alias and the same subquery as the view-scoped queries.
        // Only the branch choice differs between them.
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _result: SupplierBalanceRow?
        if (_stmt.step()) {
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpSupplier: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId_1: String
          _tmpBusinessId_1 = _stmt.getText(_columnIndexOfBusinessId)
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any non-zero integer maps to true here, as in the other supplier mappings.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _tmpSupplier =
              SupplierEntity(_tmpId,_tmpBusinessId_1,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // Wraps the entity and the ledger sum into one result row, the same shape that
          // getSupplierWithBalance returns.
          _result = SupplierBalanceRow(_tmpSupplier,_tmpBalanceMinor)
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
   * Same scoping as the balance queries but without the ledger sum. Returns null for a
   * supplier outside the current view.
   *
   * Looks up one supplier of a business by id. At most one row is read.
   */
  public override suspend fun getSupplierById(businessId: String, supplierId: String): SupplierEntity? {
    // Uses the same view filter as getSupplierWithBalance, so both methods resolve the same
    // supplier ids. The only difference is that this query has no balance column.
    val _sql: String = """
        SELECT s.* FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) LIMIT 1
    """
    // The lambda parameter is named connection here instead of _connection. It is the same
    // read-only, non-transactional scope that the other queries use.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // Placeholder 2 takes supplierId and the other five take businessId. The order follows the
        // placeholders in the text, as in getSupplierWithBalance.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        // This index points at the isActive column, even though the variable name differs from the
        // one used in the other methods.
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: SupplierEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // The entity itself is the result, with no balance wrapper around it.
          _result = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed on both the found path and the not-found path.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a supplier by id in the active branch, or in the default branch when no active branch
   * is set, and ignores the view settings. It is the counterpart of
   * getOperationalSupplierWithBalance without the ledger sum.
   */
  public override suspend fun getOperationalSupplierById(businessId: String, supplierId: String): SupplierEntity? {
    // COALESCE picks activeBranchId when branch_context holds a non-null value, and otherwise the
    // default branch id. If neither exists, the comparison uses the final literal fallback.
    val _sql: String = """
        SELECT s.* FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND s.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'') LIMIT 1
    """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders 3 and 4 both take businessId, and each feeds one of the branch subqueries
        // for this business. There is no fifth or sixth placeholder because no view lookup is
        // made.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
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
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Maps any non-zero integer to true and 0 to false.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Builds the entity from the same thirteen values, in the same order, as every other
          // supplier mapping in this class.
          _result =
              SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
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
   * Filters the view-scoped supplier list by a substring match on six text fields. It returns at
   * most limit rows, each with its ledger balance, sorted by name without regard to case.
   */
  public override suspend fun searchSuppliersWithBalances(
    businessId: String,
    query: String,
    limit: Int,
  ): List<SupplierBalanceRow> {
    // Each LIKE wraps the query in % on both sides, so 'acme' matches 'Big ACME Ltd' in any of the
    // six fields, and COLLATE NOCASE ignores case. A NULL field makes its LIKE term NULL, which
    // just drops that term from the OR. An empty query becomes '%%' and matches every non-null
    // name, so all visible suppliers come back, up to the limit. % and _ inside the query keep
    // their LIKE meaning because no ESCAPE clause is given.
    val _sql: String = """
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          AND (s.name LIKE '%'||?||'%' COLLATE NOCASE OR s.phone LIKE '%'||?||'%' COLLATE NOCASE OR s.email LIKE '%'||?||'%' COLLATE NOCASE OR s.address LIKE '%'||?||'%' COLLATE NOCASE OR s.contactPerson LIKE '%'||?||'%' COLLATE NOCASE OR s.note LIKE '%'||?||'%' COLLATE NOCASE)
        ORDER BY s.name COLLATE NOCASE ASC LIMIT ?
    """
    // Uses a read-only scope with no transaction. The filtering, sorting and limiting all happen
    // in SQLite before any row reaches Kotlin.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders 1 to 5 take businessId for the business filter and the branch rule.
        // Placeholders 6 to 11 each take the same query string, one per LIKE term, in the field
        // order name, phone, email, address, contactPerson, note.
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
        _argIndex = 6
        _stmt.bindText(_argIndex, query)
        _argIndex = 7
        _stmt.bindText(_argIndex, query)
        _argIndex = 8
        _stmt.bindText(_argIndex, query)
        _argIndex = 9
        _stmt.bindText(_argIndex, query)
        _argIndex = 10
        _stmt.bindText(_argIndex, query)
        _argIndex = 11
        _stmt.bindText(_argIndex, query)
        _argIndex = 12
        // limit is bound last, as the LIMIT value, and is widened to Long. SQLite treats a
        // negative LIMIT as no limit, and a limit of 0 returns no rows.
        _stmt.bindLong(_argIndex, limit.toLong())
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
        // The balance alias lookup is the same as in the unfiltered list query.
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _result: MutableList<SupplierBalanceRow> = mutableListOf()
        // Rows arrive already sorted by name and already cut to limit, so the loop only maps them.
        while (_stmt.step()) {
          val _item: SupplierBalanceRow
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpSupplier: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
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
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _tmpSupplier = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // Each match carries its balance, so the search results have the same shape as
          // getSuppliersWithBalances.
          _item = SupplierBalanceRow(_tmpSupplier,_tmpBalanceMinor)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even if mapping fails partway through the matches.
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when the active branch (or the default branch when none is active) has a status
   * other than 'active', compared case-insensitively, or when no such branch exists.
   *
   * Looks up the active branch id for a business.
   *
   * Binds [businessId] to the first three parameters of [sql] and reads the
   * first column of the first result row.
   *
   * @param connection SQLite connection executing the scan.
   * @param sql Query selecting the branch id for the business.
   * @param businessId Business (tenant) identifier.
   * @return The selected branch id, or null when there is no row or the value is null.
   */
  public override suspend fun supplierActiveBranch(businessId: String): String? {
    // The active branch id comes first and the default branch second. Unlike the shared branch
    // rule, there is no literal fallback, so when both are NULL the id comparison is NULL and no
    // row matches. If activeBranchId points to a branch whose status is, for example, 'closed',
    // the result is null even when the default branch is active, because COALESCE has already
    // chosen the active id.
    val _sql: String = """SELECT id FROM branches WHERE businessId=? AND lower(status)='active' AND id=COALESCE(
        (SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),
        (SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1)) LIMIT 1"""
    // Runs in a read-only scope with no transaction, and only the first column of at most one row
    // is read.
    return performSuspending(__db, true, false) { connection ->
      val stmt = connection.prepare(_sql)
      try {
          // All three placeholders take businessId, in the order outer query, active-branch
          // subquery, default-branch subquery.
          stmt.bindText(1, businessId)
          stmt.bindText(2, businessId)
          stmt.bindText(3, businessId)
          // Reads the first column of the one possible row. A false step() (no matching branch)
          // and a NULL id both give null.
          if (stmt.step() && !stmt.isNull(0)) {
              stmt.getText(0)
          } else {
              null
          }
      } finally {
          // Closes the statement on every path, including when step() throws.
          stmt.close()
      }
    }
  }

  /**
   * Returns all suppliers of one business in the branch the caller names. There is no view rule,
   * no balance and no ORDER BY, so the rows come back in whatever order SQLite produces them.
   */
  public override suspend fun operationalSuppliers(businessId: String, branchId: String):
      List<SupplierEntity> {
    val _sql: String = "SELECT * FROM suppliers WHERE businessId=? AND branchId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Two placeholders: business first, then branch. An unknown branchId simply gives an empty
        // list.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, branchId)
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
        // Without a balance column, the result list holds plain entities rather than
        // SupplierBalanceRow objects.
        val _result: MutableList<SupplierEntity> = mutableListOf()
        // Each step maps one supplier row; the loop ends when step() returns false.
        while (_stmt.step()) {
          val _item: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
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
          val _tmpContactPerson: String?
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any non-zero integer maps to true.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          _item = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement whether the mapping finished or threw.
        _stmt.close()
      }
    }
  }

  /**
   * Lists one supplier's ledger entries that are visible under the current branch view, with the
   * newest first.
   */
  public override suspend fun getLedger(businessId: String, supplierId: String):
      List<SupplierLedgerEntryEntity> {
    // The branch rule here tests each entry's own branchId, not the supplier's, so under a branch
    // view only entries recorded in that branch come back. Entries are sorted by occurredAt
    // descending, with createdAt descending breaking ties. Two entries equal in both have no
    // defined order.
    val _sql: String = """
        SELECT l.* FROM supplier_ledger_entries l WHERE l.businessId=? AND l.supplierId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY l.occurredAt DESC,l.createdAt DESC
    """
    // The result list is created before the try and returned after the finally, so the statement
    // is closed before the list is handed back. If mapping throws, the partly filled list is
    // discarded with the exception.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      val _result: MutableList<SupplierLedgerEntryEntity> = mutableListOf<SupplierLedgerEntryEntity>()
      try {
          // Placeholder 2 takes supplierId and the other five take businessId, in the same
          // positions as the supplier lookups.
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 2
          _stmt.bindText(_argIndex, supplierId)
          _argIndex = 3
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 4
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 5
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 6
          _stmt.bindText(_argIndex, businessId)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
          val _columnIndexOfEntryType: Int = getColumnIndexOrThrow(_stmt, "entryType")
          val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
          val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
          val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
          val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
          val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
          val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
          val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
          val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
          val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
          val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
          // balanceAfterMinor is a stored column of each entry and is read as it is. Nothing here
          // recomputes it from the amounts in this list.
          val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
          val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
          // Maps rows until step() returns false. An empty ledger gives an empty list.
          while (_stmt.step()) {
              val _item: SupplierLedgerEntryEntity
              val _tmpId: String
              _tmpId = _stmt.getText(_columnIndexOfId)
              val _tmpBusinessId: String
              _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
              val _tmpSupplierId: String
              _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
              val _tmpEntryType: String
              _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
              val _tmpAmountMinor: Long
              _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
              // The optional ledger fields are paymentMethod, referenceType, referenceId, note,
              // purchaseId and referenceNumber. Each is checked with isNull and mapped to Kotlin
              // null when it is absent.
              val _tmpPaymentMethod: String?
              if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
                  _tmpPaymentMethod = null
              } else {
                  _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
              }
              val _tmpReferenceType: String?
              if (_stmt.isNull(_columnIndexOfReferenceType)) {
                  _tmpReferenceType = null
              } else {
                  _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
              }
              val _tmpReferenceId: String?
              if (_stmt.isNull(_columnIndexOfReferenceId)) {
                  _tmpReferenceId = null
              } else {
                  _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
              }
              val _tmpNote: String?
              if (_stmt.isNull(_columnIndexOfNote)) {
                  _tmpNote = null
              } else {
                  _tmpNote = _stmt.getText(_columnIndexOfNote)
              }
              // createdByUserId is non-null, so it is read with no isNull check.
              val _tmpCreatedByUserId: String
              _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
              val _tmpOccurredAt: Long
              _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
              val _tmpCreatedAt: Long
              _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
              val _tmpSyncState: String
              _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
              val _tmpPurchaseId: String?
              if (_stmt.isNull(_columnIndexOfPurchaseId)) {
                  _tmpPurchaseId = null
              } else {
                  _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
              }
              val _tmpReferenceNumber: String?
              if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
                  _tmpReferenceNumber = null
              } else {
                  _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
              }
              val _tmpBalanceAfterMinor: Long
              _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
              val _tmpBranchId: String
              _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
              // Seventeen positional arguments follow the entity's parameter order. amountMinor
              // and balanceAfterMinor are read as Long, so amounts stay in whole minor units with
              // no rounding.
              _item = SupplierLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpPurchaseId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpBranchId)
              _result.add(_item)
          }
      } finally {
          _stmt.close()
      }
      // The list is the value of the connection block, so it becomes the method's result.
      _result
    }
  }

  /**
   * Entries are grouped by supplier and then run oldest first. id breaks ties when occurredAt and
   * createdAt are both equal, so the order is the same on every call.
   *
   * Runs the given sql for one business and maps every row to a SupplierLedgerEntryEntity. The
   * result is an empty list when no row matches.
   */
  public override suspend fun getAllLedger(businessId: String): List<SupplierLedgerEntryEntity> {
    // There is no supplier filter, so every visible entry of the business is returned. The view
    // rule again uses each entry's branchId. For example, entries for suppliers B and A come back
    // with all of A's entries before any of B's, and each group runs oldest first.
    val _sql: String = """
        SELECT l.* FROM supplier_ledger_entries l WHERE l.businessId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY l.supplierId ASC,l.occurredAt ASC,l.createdAt ASC,l.id ASC
    """
    // Runs in a read-only scope with no transaction, so a full-ledger read is a single statement.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      val _result: MutableList<SupplierLedgerEntryEntity> = mutableListOf<SupplierLedgerEntryEntity>()
      try {
          // All five placeholders take businessId: one for the business filter and four for the
          // branch rule.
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
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
          val _columnIndexOfEntryType: Int = getColumnIndexOrThrow(_stmt, "entryType")
          val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
          val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
          val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
          val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
          val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
          val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
          val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
          val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
          val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
          val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
          val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
          val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
          // Maps every visible entry. With no supplier filter, the list can be much longer than
          // getLedger's.
          while (_stmt.step()) {
              val _item: SupplierLedgerEntryEntity
              val _tmpId: String
              _tmpId = _stmt.getText(_columnIndexOfId)
              val _tmpBusinessId: String
              _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
              val _tmpSupplierId: String
              _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
              val _tmpEntryType: String
              _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
              val _tmpAmountMinor: Long
              _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
              val _tmpPaymentMethod: String?
              if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
                  _tmpPaymentMethod = null
              } else {
                  _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
              }
              val _tmpReferenceType: String?
              if (_stmt.isNull(_columnIndexOfReferenceType)) {
                  _tmpReferenceType = null
              } else {
                  _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
              }
              val _tmpReferenceId: String?
              if (_stmt.isNull(_columnIndexOfReferenceId)) {
                  _tmpReferenceId = null
              } else {
                  _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
              }
              val _tmpNote: String?
              if (_stmt.isNull(_columnIndexOfNote)) {
                  _tmpNote = null
              } else {
                  _tmpNote = _stmt.getText(_columnIndexOfNote)
              }
              val _tmpCreatedByUserId: String
              _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
              val _tmpOccurredAt: Long
              _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
              val _tmpCreatedAt: Long
              _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
              val _tmpSyncState: String
              _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
              val _tmpPurchaseId: String?
              if (_stmt.isNull(_columnIndexOfPurchaseId)) {
                  _tmpPurchaseId = null
              } else {
                  _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
              }
              val _tmpReferenceNumber: String?
              if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
                  _tmpReferenceNumber = null
              } else {
                  _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
              }
              val _tmpBalanceAfterMinor: Long
              _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
              val _tmpBranchId: String
              _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
              // Builds the entry with the same seventeen-argument order that getLedger uses.
              _item = SupplierLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpPurchaseId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpBranchId)
              _result.add(_item)
          }
      } finally {
          // The statement is closed before the list is returned after the finally.
          _stmt.close()
      }
      _result
    }
  }

  /**
   * Half-open range on occurredAt. An entry at exactly endExclusive is left out, so adjacent
   * ranges never count the same entry twice.
   *
   * Reads every ledger row the prepared query returns into a list. No rows gives an empty list, not
   * null.
   */
  public override suspend fun getLedgerInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SupplierLedgerEntryEntity> {
    // Bounds are compared as integers against occurredAt. With startInclusive 1000 and
    // endExclusive 2000, entries at 1000 and 1999 are kept. If startInclusive is not below
    // endExclusive, the range is empty and so is the list. Results span all suppliers of the
    // business, newest first.
    val _sql: String = """
        SELECT l.* FROM supplier_ledger_entries l WHERE l.businessId=? AND l.occurredAt>=? AND l.occurredAt<?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY l.occurredAt DESC,l.createdAt DESC
    """
    // Runs in a read-only scope with no transaction, and the range and view filters are applied in
    // SQL.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders 2 and 3 are the Long bounds, bound with bindLong, and the rest take
        // businessId. Swapping the two bounds returns an empty list rather than failing.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 7
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfEntryType: Int = getColumnIndexOrThrow(_stmt, "entryType")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<SupplierLedgerEntryEntity> = mutableListOf()
        // Rows arrive already filtered by time and branch, so the loop only maps them.
        while (_stmt.step()) {
          val _item: SupplierLedgerEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpEntryType: String
          _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpReferenceType: String?
          if (_stmt.isNull(_columnIndexOfReferenceType)) {
            _tmpReferenceType = null
          } else {
            _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
          }
          val _tmpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfReferenceId)) {
            _tmpReferenceId = null
          } else {
            _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpPurchaseId: String?
          if (_stmt.isNull(_columnIndexOfPurchaseId)) {
            _tmpPurchaseId = null
          } else {
            _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
          }
          val _tmpReferenceNumber: String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          val _tmpBalanceAfterMinor: Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Uses the same seventeen-argument order as the other ledger mappings.
          _item =
              SupplierLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpPurchaseId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even if a row fails to map.
        _stmt.close()
      }
    }
  }

  /**
   * Lists one supplier's purchases that are visible under the current view. The most recently
   * received come first, and createdAt breaks ties.
   */
  public override suspend fun getPurchasesForSupplier(businessId: String, supplierId: String):
      List<PurchaseEntity> {
    // The view rule tests the purchase's own branchId. supplierName is read from the purchases
    // table itself, with no join to suppliers.
    val _sql: String = """
        SELECT p.* FROM purchases p WHERE p.businessId=? AND p.supplierId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY p.receivedAt DESC,p.createdAt DESC
    """
    // Runs in a read-only scope with no transaction, and the statement is prepared fresh on each
    // call.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // Placeholder 2 takes supplierId and the others take businessId, the same layout as
        // getLedger.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfSupplierName: Int = getColumnIndexOrThrow(_stmt, "supplierName")
        val _columnIndexOfPurchaseNumber: Int = getColumnIndexOrThrow(_stmt, "purchaseNumber")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        // totalMinor and amountPaidMinor are Long minor-unit amounts read straight from the row.
        // No outstanding amount is derived from them here.
        val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
        val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<PurchaseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PurchaseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpSupplierName: String
          _tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
          val _tmpPurchaseNumber: String
          _tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
          val _tmpInvoiceNumber: String?
          if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
            _tmpInvoiceNumber = null
          } else {
            _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          }
          val _tmpTotalMinor: Long
          _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
          val _tmpAmountPaidMinor: Long
          _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
          // paymentMethod is non-null on purchases, unlike the nullable one on ledger entries, so
          // it is read without an isNull check.
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Fifteen positional arguments follow PurchaseEntity's parameter order. invoiceNumber
          // and note are the only nullable ones.
          _item = PurchaseEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpSupplierName,_tmpPurchaseNumber,_tmpInvoiceNumber,_tmpTotalMinor,_tmpAmountPaidMinor,_tmpPaymentMethod,_tmpNote,_tmpReceivedAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement on both success and failure.
        _stmt.close()
      }
    }
  }

  /**
   * Half-open range on receivedAt, with the same boundary rule as the ledger range query.
   *
   * Runs one statement for a business and a pair of Long bounds and maps each returned row to a
   * PurchaseEntity, in result order.
   */
  public override suspend fun getPurchasesInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<PurchaseEntity> {
    // For example, startInclusive 100 and endExclusive 200 take purchases received from 100
    // through 199. Unlike getPurchasesForSupplier, there is no supplier filter, so every
    // supplier's purchases in the range are returned.
    val _sql: String = """
        SELECT p.* FROM purchases p WHERE p.businessId=? AND p.receivedAt>=? AND p.receivedAt<?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY p.receivedAt DESC,p.createdAt DESC
    """
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // Placeholders 2 and 3 are the Long receivedAt bounds, and the other four take businessId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 7
        _stmt.bindText(_argIndex, businessId)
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
        val _result: MutableList<PurchaseEntity> = mutableListOf()
        // Rows arrive newest received first, and the loop only maps them.
        while (_stmt.step()) {
          val _item: PurchaseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpSupplierName: String
          _tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
          val _tmpPurchaseNumber: String
          _tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
          val _tmpInvoiceNumber: String?
          if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
            _tmpInvoiceNumber = null
          } else {
            _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          }
          val _tmpTotalMinor: Long
          _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
          val _tmpAmountPaidMinor: Long
          _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpCreatedByUserId: String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Uses the same fifteen-argument order as getPurchasesForSupplier.
          _item = PurchaseEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpSupplierName,_tmpPurchaseNumber,_tmpInvoiceNumber,_tmpTotalMinor,_tmpAmountPaidMinor,_tmpPaymentMethod,_tmpNote,_tmpReceivedAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The branch check uses the parent purchase's branchId, so the inner join drops any item whose
   * purchase row is absent.
   *
   * Returns every item row the query yields, in the query's order. No rows gives an empty list.
   */
  public override suspend fun getPurchaseItems(businessId: String, purchaseId: String):
      List<PurchaseItemEntity> {
    // The business filter uses the item's businessId, while the branch rule uses the purchase's
    // branchId from the join. Items are ordered by product name without regard to case, so 'bolt'
    // sorts before 'Nut'.
    val _sql: String = """
        SELECT pi.* FROM purchase_items pi INNER JOIN purchases p ON p.id=pi.purchaseId
        WHERE pi.businessId=? AND pi.purchaseId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY pi.productName COLLATE NOCASE ASC
    """
    // Runs in a read-only scope with no transaction, so the join and the branch lookup run as one
    // statement.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder 2 takes purchaseId and the others take businessId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, purchaseId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        // quantity and unitMultiplier are read with getDouble, so fractional quantities survive.
        // The cost and total columns are Long minor units.
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfReceivedUnit: Int = getColumnIndexOrThrow(_stmt, "receivedUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfPurchaseQuantity: Int = getColumnIndexOrThrow(_stmt, "purchaseQuantity")
        val _columnIndexOfPurchaseUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "purchaseUnitCostMinor")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
        val _result: MutableList<PurchaseItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PurchaseItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPurchaseId: String
          _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpUnitCostMinor: Long
          _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
          val _tmpLineTotalMinor: Long
          _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpReceivedUnit: String
          _tmpReceivedUnit = _stmt.getText(_columnIndexOfReceivedUnit)
          val _tmpUnitMultiplier: Double
          _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
          // purchaseQuantity and purchaseUnitCostMinor can be NULL and are then mapped to null. An
          // absent value is not read as zero.
          val _tmpPurchaseQuantity: Double?
          if (_stmt.isNull(_columnIndexOfPurchaseQuantity)) {
            _tmpPurchaseQuantity = null
          } else {
            _tmpPurchaseQuantity = _stmt.getDouble(_columnIndexOfPurchaseQuantity)
          }
          val _tmpPurchaseUnitCostMinor: Long?
          if (_stmt.isNull(_columnIndexOfPurchaseUnitCostMinor)) {
            _tmpPurchaseUnitCostMinor = null
          } else {
            _tmpPurchaseUnitCostMinor = _stmt.getLong(_columnIndexOfPurchaseUnitCostMinor)
          }
          // stockBatchId is optional and stays null when the item has no linked batch id.
          val _tmpStockBatchId: String?
          if (_stmt.isNull(_columnIndexOfStockBatchId)) {
            _tmpStockBatchId = null
          } else {
            _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
          }
          // Sixteen positional arguments follow PurchaseItemEntity's parameter order. The three
          // nullable ones come last.
          _item =
              PurchaseItemEntity(_tmpId,_tmpPurchaseId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitCostMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpReceivedUnit,_tmpUnitMultiplier,_tmpPurchaseQuantity,_tmpPurchaseUnitCostMinor,_tmpStockBatchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Business and date filters apply to the parent purchase, not to the item row, so an item is
   * included when its purchase was received within the range.
   *
   * Runs one statement for a business and a pair of Long bounds and maps each row to a
   * PurchaseItemEntity. Every invoke prepares the statement afresh on the connection it is given.
   */
  public override suspend fun getPurchaseItemsInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<PurchaseItemEntity> {
    // Rows are ordered by the purchase's receivedAt, newest first, then by product name. Items of
    // two purchases received at the same instant are therefore interleaved by name rather than
    // grouped by purchase.
    val _sql: String = """
        SELECT pi.* FROM purchase_items pi INNER JOIN purchases p ON p.id=pi.purchaseId
        WHERE p.businessId=? AND p.receivedAt>=? AND p.receivedAt<?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY p.receivedAt DESC,pi.productName COLLATE NOCASE ASC
    """
    // Runs in a read-only scope with no transaction, so the range, the join and the view filter
    // are applied in one statement.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // Placeholders 2 and 3 are the receivedAt bounds, and the other four take businessId. All
        // of them apply to the purchase side of the join.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 7
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
        val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfReceivedUnit: Int = getColumnIndexOrThrow(_stmt, "receivedUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
        val _columnIndexOfPurchaseQuantity: Int = getColumnIndexOrThrow(_stmt, "purchaseQuantity")
        val _columnIndexOfPurchaseUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "purchaseUnitCostMinor")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
        val _result: MutableList<PurchaseItemEntity> = mutableListOf()
        // Maps each joined item row, and only purchase_items columns are read, because the query
        // selects pi.*.
        while (_stmt.step()) {
          val _item: PurchaseItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPurchaseId: String
          _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpUnitCostMinor: Long
          _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
          val _tmpLineTotalMinor: Long
          _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpReceivedUnit: String
          _tmpReceivedUnit = _stmt.getText(_columnIndexOfReceivedUnit)
          val _tmpUnitMultiplier: Double
          _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
          val _tmpPurchaseQuantity: Double?
          if (_stmt.isNull(_columnIndexOfPurchaseQuantity)) {
            _tmpPurchaseQuantity = null
          } else {
            _tmpPurchaseQuantity = _stmt.getDouble(_columnIndexOfPurchaseQuantity)
          }
          val _tmpPurchaseUnitCostMinor: Long?
          if (_stmt.isNull(_columnIndexOfPurchaseUnitCostMinor)) {
            _tmpPurchaseUnitCostMinor = null
          } else {
            _tmpPurchaseUnitCostMinor = _stmt.getLong(_columnIndexOfPurchaseUnitCostMinor)
          }
          val _tmpStockBatchId: String?
          if (_stmt.isNull(_columnIndexOfStockBatchId)) {
            _tmpStockBatchId = null
          } else {
            _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
          }
          // Uses the same sixteen-argument order as getPurchaseItems.
          _item = PurchaseItemEntity(_tmpId,_tmpPurchaseId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitCostMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpReceivedUnit,_tmpUnitMultiplier,_tmpPurchaseQuantity,_tmpPurchaseUnitCostMinor,_tmpStockBatchId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement whether the mapping finishes or throws.
        _stmt.close()
      }
    }
  }

  /**
   * Both lists are empty, so this DAO reports no column or return-type converters. Every mapping
   * above reads text, integer or double values directly.
   */
  public companion object {
    public val requiredColumnConverters: List<KClass<*>>
      get() = emptyList()

    public val requiredDaoReturnTypeConverters: List<KClass<*>>
      get() = emptyList()
  }
}
