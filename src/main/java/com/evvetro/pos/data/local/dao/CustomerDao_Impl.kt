/*
 * Reads and writes customers and their ledger entries through Room, mostly scoped to one branch of
 * a business. Operational queries take branch_context.activeBranchId, else the branch flagged
 * isDefault=1. View queries accept every branch when viewScope is 'all', and otherwise take
 * viewBranchId, then activeBranchId, then the default branch. Each read opens a read-only
 * connection through performSuspending, binds its arguments by position, resolves columns by name
 * and maps rows to CustomerEntity, CustomerBalanceRow or CustomerLedgerEntryEntity. Each statement
 * is closed in finally. Writes use three adapters built once in init, and two compound writes run
 * CustomerDao's default bodies inside a single transaction.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CustomerDao_Impl(
  __db: RoomDatabase,
) : CustomerDao {
  /**
   * The one database that every method runs against. It is set in init.
   */
  private val __db: RoomDatabase

  /**
   * The adapter behind insertCustomer. It is created once in init and reused on every call.
   */
  private val __insertAdapterOfCustomerEntity: EntityInsertAdapter<CustomerEntity>

  /**
   * The adapter behind insertLedgerEntry, created once in init.
   */
  private val __insertAdapterOfCustomerLedgerEntryEntity: EntityInsertAdapter<CustomerLedgerEntryEntity>

  /**
   * The adapter behind updateCustomer, created once in init.
   */
  private val __updateAdapterOfCustomerEntity: EntityDeleteOrUpdateAdapter<CustomerEntity>
  init {
    this.__db = __db
    // The three adapters are built here, once per DAO instance. The SQL and bindings of each are
    // defined in its own class.
    this.__insertAdapterOfCustomerEntity = CustomerInsertAdapter()
    this.__insertAdapterOfCustomerLedgerEntryEntity = CustomerLedgerEntryInsertAdapter()
    this.__updateAdapterOfCustomerEntity = CustomerUpdateAdapter()
  }

  /**
   * Looks up one customer of a business by id. Returns null when the statement yields no row, and
   * ignores any rows after the first.
   */
  public override suspend fun getOperationalCustomerById(businessId: String, customerId: String): CustomerEntity? {
    // This is operational scope: a customer matches only in the branch currently in use. That
    // branch is activeBranchId from branch_context, or the branch flagged isDefault=1 when
    // activeBranchId is NULL or the business has no context row. viewScope and viewBranchId are
    // ignored. Example: with activeBranchId 'b2' and default branch 'b1', c.branchId is compared
    // with 'b2', so a customer stored under 'b1' gives null.
    val _sql: String = """
        |SELECT c.* FROM customers c WHERE c.businessId=? AND c.id=?
        |  AND c.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        |LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      val statement = connection.prepare(_sql)
      try {
          // There are four placeholders, bound by position: businessId, customerId, then businessId
          // twice more. This sequence must track the ? order in sql.
          var param = 1
          // param++ binds at the current position and then advances, so the four binds fill
          // positions 1 to 4, and the last one uses param without incrementing.
          statement.bindText(param++, businessId)
          statement.bindText(param++, customerId)
          statement.bindText(param++, businessId)
          statement.bindText(param, businessId)
          // Every name must be a result column of sql, or the lookup throws before the row is read.
          val idColumnIndex = getColumnIndexOrThrow(statement, "id")
          // Indexes are resolved before the first step, so a query without one of these columns
          // fails even when no customer matches.
          val businessIdColumnIndex = getColumnIndexOrThrow(statement, "businessId")
          val nameColumnIndex = getColumnIndexOrThrow(statement, "name")
          val phoneColumnIndex = getColumnIndexOrThrow(statement, "phone")
          val emailColumnIndex = getColumnIndexOrThrow(statement, "email")
          val addressColumnIndex = getColumnIndexOrThrow(statement, "address")
          val noteColumnIndex = getColumnIndexOrThrow(statement, "note")
          val creditLimitMinorColumnIndex = getColumnIndexOrThrow(statement, "creditLimitMinor")
          val isActiveColumnIndex = getColumnIndexOrThrow(statement, "isActive")
          val createdAtColumnIndex = getColumnIndexOrThrow(statement, "createdAt")
          val updatedAtColumnIndex = getColumnIndexOrThrow(statement, "updatedAt")
          val syncStateColumnIndex = getColumnIndexOrThrow(statement, "syncState")
          val branchIdColumnIndex = getColumnIndexOrThrow(statement, "branchId")
          // The row is mapped with named arguments, so the field order here need not follow the
          // constructor.
          if (statement.step()) {
              // isActive is stored as an integer, where 0 reads as false and 1 as true.
              CustomerEntity(
                  id = statement.getText(idColumnIndex),
                  businessId = statement.getText(businessIdColumnIndex),
                  name = statement.getText(nameColumnIndex),
                  phone = if (statement.isNull(phoneColumnIndex)) null else statement.getText(phoneColumnIndex),
                  email = if (statement.isNull(emailColumnIndex)) null else statement.getText(emailColumnIndex),
                  address = if (statement.isNull(addressColumnIndex)) null else statement.getText(addressColumnIndex),
                  note = if (statement.isNull(noteColumnIndex)) null else statement.getText(noteColumnIndex),
                  creditLimitMinor = statement.getLong(creditLimitMinorColumnIndex),
                  isActive = statement.getLong(isActiveColumnIndex).toInt() != 0,
                  createdAt = statement.getLong(createdAtColumnIndex),
                  updatedAt = statement.getLong(updatedAtColumnIndex),
                  syncState = statement.getText(syncStateColumnIndex),
                  branchId = statement.getText(branchIdColumnIndex)
              )
          } else {
              // A customer id that does not exist and a customer stored in another branch both
              // give null.
              null
          }
      } finally {
          // Closed on every path, including a failed bind or a missing column.
          statement.close()
      }
    }
  }

  /**
   * Unlike the other customer reads, this one takes the branch from the caller and never consults
   * branch_context. The query has no ORDER BY, so the list comes back in whatever order SQLite
   * yields.
   */
  public override suspend fun operationalCustomers(businessId: String, branchId: String): List<CustomerEntity> {
    val _sql: String = "SELECT * FROM customers WHERE businessId=? AND branchId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are two placeholders: businessId at 1 and branchId at 2.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, branchId)
        // All thirteen names are resolved before stepping, so a missing column throws even when no
        // customer matches.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        // Each step yields one CustomerEntity, so no matching row gives an empty list.
        while (_stmt.step()) {
          val _item: CustomerEntity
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: Long
          // The credit limit is read as a Long with no null check.
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
          val _tmpIsActive: Boolean
          val _tmp: Int
          // The stored integer is narrowed to Int and compared with 0. A value of 1 gives active
          // and 0 gives inactive.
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
          // The arguments are positional, in CustomerEntity's constructor order, with branchId
          // last.
          _item = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        // This runs on every exit, so a throw while mapping a row still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row that _sql yields for these arguments, or null when there is none. A second
   * row would be ignored.
   */
  public override suspend fun getCustomerById(businessId: String, customerId: String): CustomerEntity? {
    // This is view scope: when branch_context.viewScope is 'all', every branch matches, and a NULL
    // or missing viewScope counts as 'branch'. Otherwise the branch is the first non-NULL of
    // viewBranchId, activeBranchId and the default branch. Example: viewScope 'branch',
    // viewBranchId NULL and activeBranchId 'b2' return the customer only if its branchId is 'b2'.
    // Switching viewScope to 'all' returns it whichever branch holds it.
    val _sql: String = """
        |SELECT c.* FROM customers c WHERE c.businessId=? AND c.id=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR c.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // _sql must take six positional placeholders, in this order: businessId, customerId, then
        // businessId four more times.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // All thirteen columns are resolved up front, so a result set lacking any of them throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // One step is enough because the SQL ends in LIMIT 1.
        val _result: com.evvetro.pos.data.local.entity.CustomerEntity? = if (_stmt.step()) {
          val _tmpId: kotlin.String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: kotlin.String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpName: kotlin.String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // Phone, email, address and note are the only nullable columns here. The others are read
          // without a null check.
          val _tmpPhone: kotlin.String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpEmail: kotlin.String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpAddress: kotlin.String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpNote: kotlin.String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: kotlin.Long
          // The credit limit has no null check, so every row must hold a value.
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
          // isActive is stored as an integer and narrowed to Int, then any non-zero value means true.
          // For example, 1 gives true, while 4294967296 (2^32) narrows to 0 and gives false.
          val _tmpIsActive: kotlin.Boolean
          val _tmp: kotlin.Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: kotlin.Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: kotlin.Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: kotlin.String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: kotlin.String
          // branchId is read as non-null text.
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Arguments are positional, so keep them in the entity's parameter order.
          com.evvetro.pos.data.local.entity.CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState, _tmpBranchId)
        } else {
          // null covers both a customer id that does not exist and a customer stored outside the
          // visible branches.
          null
        }
        _result
      } finally {
        // finally closes the statement on every path, including a throw from binding or a column
        // lookup.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the customer plus two balance values from the first row of _sql, or null when no row is
   * produced.
   */
  public override suspend fun getCustomerWithBalance(businessId: String, customerId: String): CustomerBalanceRow? {
    // balanceMinor sums the customer's ledger amounts recorded under the customer's own branchId,
    // not the view branch, and is 0 when there are none. storeCreditBalanceMinor takes
    // currentBalanceMinor from one store credit account of the customer, with no branch filter, or
    // 0 when there is none. Example: ledger rows of 500 and -200 under the customer's branch plus
    // 300 under another branch give balanceMinor 300.
    val _sql: String = """
        |SELECT c.*,
        |       COALESCE((SELECT SUM(l.amountMinor) FROM customer_ledger_entries l WHERE l.businessId=c.businessId AND l.customerId=c.id AND l.branchId=c.branchId),0) AS balanceMinor,
        |       COALESCE((SELECT a.currentBalanceMinor FROM customer_store_credit_accounts a WHERE a.businessId=c.businessId AND a.customerId=c.id LIMIT 1),0) AS storeCreditBalanceMinor
        |FROM customers c
        |WHERE c.businessId=? AND c.id=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR c.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // _sql must have six placeholders: businessId, customerId, then businessId four times,
        // matching getCustomerById's binding order.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // The balance columns are resolved alongside the customer's. The query must name them exactly
        // balanceMinor and storeCreditBalanceMinor, or this throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfStoreCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditBalanceMinor")
        // A row appears only when the customer passes the view-scope check, and LIMIT 1 leaves at
        // most one.
        val _result: com.evvetro.pos.data.local.model.CustomerBalanceRow? = if (_stmt.step()) {
          // The customer entity and both balances come from the same row. The customer is assembled
          // first, then the two balance columns are read.
          val _tmpcustomer: com.evvetro.pos.data.local.entity.CustomerEntity
          val _tmpId: kotlin.String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: kotlin.String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpName: kotlin.String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: kotlin.String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpEmail: kotlin.String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpAddress: kotlin.String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpNote: kotlin.String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: kotlin.Long
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
          // 0 means inactive and any other value active once narrowed to Int. For example, 4294967296
          // narrows to 0.
          val _tmpIsActive: kotlin.Boolean
          val _tmp: kotlin.Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: kotlin.Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: kotlin.Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: kotlin.String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: kotlin.String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // The arguments are positional, in CustomerEntity's constructor order.
          _tmpcustomer = com.evvetro.pos.data.local.entity.CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState, _tmpBranchId)
          // Both balances are read as non-null Longs with no isNull check, so the query must never
          // yield NULL for them.
          val _tmpBalanceMinor: kotlin.Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpStoreCreditBalanceMinor: kotlin.Long
          _tmpStoreCreditBalanceMinor = _stmt.getLong(_columnIndexOfStoreCreditBalanceMinor)
          // The order is customer, then ledger balance, then store credit balance, matching
          // CustomerBalanceRow's parameters.
          com.evvetro.pos.data.local.model.CustomerBalanceRow(_tmpcustomer,_tmpBalanceMinor,_tmpStoreCreditBalanceMinor)
        } else {
          // A missing or hidden customer gives null rather than a row with zero balances.
          null
        }
        _result
      } finally {
        // finally releases the statement on every path, including a throw from binding or a column
        // lookup.
        _stmt.close()
      }
    }
  }

  /**
   * Computes the same two balance columns as getCustomerWithBalance, but filters by operational
   * scope: activeBranchId, else the default branch, with viewScope ignored.
   */
  public override suspend fun getOperationalCustomerWithBalance(businessId: String, customerId: String): CustomerBalanceRow? {
    // There are four placeholders: businessId, customerId, then businessId for the activeBranchId
    // and default-branch subqueries. Example: a customer stored under 'b1' while activeBranchId is
    // 'b2' gives null here, even though getCustomerWithBalance finds it when viewScope is 'all'.
    val _sql: String = """
        |SELECT c.*,
        |       COALESCE((SELECT SUM(l.amountMinor) FROM customer_ledger_entries l WHERE l.businessId=c.businessId AND l.customerId=c.id AND l.branchId=c.branchId),0) AS balanceMinor,
        |       COALESCE((SELECT a.currentBalanceMinor FROM customer_store_credit_accounts a WHERE a.businessId=c.businessId AND a.customerId=c.id LIMIT 1),0) AS storeCreditBalanceMinor
        |FROM customers c
        |WHERE c.businessId=? AND c.id=?
        |  AND c.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        |LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 3 and 4 feed the two branch subqueries. In SQLite an unbound placeholder reads
        // as NULL, so dropping either bind makes its subquery compare with NULL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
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
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // These two indexes come from the AS aliases in the SELECT. Renaming an alias there means
        // renaming it here too.
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfStoreCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditBalanceMinor")
        val _result: CustomerBalanceRow?
        if (_stmt.step()) {
          // Both balances are read before the customer fields. All values come from the current
          // row, so the order of reads makes no difference.
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpStoreCreditBalanceMinor: Long
          _tmpStoreCreditBalanceMinor = _stmt.getLong(_columnIndexOfStoreCreditBalanceMinor)
          val _tmpCustomer: CustomerEntity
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: Long
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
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
          _tmpCustomer = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // Wraps the customer and its two balances in constructor order.
          _result = CustomerBalanceRow(_tmpCustomer,_tmpBalanceMinor,_tmpStoreCreditBalanceMinor)
        } else {
          // A customer with no row in the operational branch gives null.
          _result = null
        }
        _result
      } finally {
        // This runs on every exit, so a throw while binding or mapping still releases the
        // statement.
        _stmt.close()
      }
    }
  }

  /**
   * Reads every customer row for one business together with two balance figures, in query order. An
   * empty result gives an empty list, never null.
   */
  public override suspend fun getCustomersWithBalances(businessId: String): List<CustomerBalanceRow> {
    // Lists every visible customer of the business with both balances, sorted by name under
    // NOCASE. NOCASE folds only ASCII letters, so 'bob' sorts between 'Alice' and 'Carol'. There
    // is no customerId placeholder here.
    val _sql: String = """
        |SELECT c.*,
        |       COALESCE((SELECT SUM(l.amountMinor) FROM customer_ledger_entries l WHERE l.businessId=c.businessId AND l.customerId=c.id AND l.branchId=c.branchId),0) AS balanceMinor,
        |       COALESCE((SELECT a.currentBalanceMinor FROM customer_store_credit_accounts a WHERE a.businessId=c.businessId AND a.customerId=c.id LIMIT 1),0) AS storeCreditBalanceMinor
        |FROM customers c
        |WHERE c.businessId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR c.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY c.name COLLATE NOCASE ASC
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      // The finally block closes the statement on every exit, including when a column lookup throws
      // before any row is read.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same businessId fills all five positional parameters, so the SQL must have exactly five
        // and each must expect this business. Adding or reordering a placeholder means changing these
        // bindings too.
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
        // Columns are found by name, not position. A missing one throws before any row is read, so
        // every name here must appear in the query's result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfStoreCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditBalanceMinor")
        // Rows are appended in the SQL's name order and are not sorted again.
        val _result: MutableList<CustomerBalanceRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerBalanceRow
          val _tmpBalanceMinor: Long
          // getLong reads a NULL column as 0, so a NULL balance comes back as a zero balance rather
          // than failing.
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpStoreCreditBalanceMinor: Long
          // A customer without a store credit account gets 0 from the COALESCE in the SQL, not
          // from a NULL read.
          _tmpStoreCreditBalanceMinor = _stmt.getLong(_columnIndexOfStoreCreditBalanceMinor)
          val _tmpCustomer: CustomerEntity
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: Long
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
          val _tmpIsActive: Boolean
          val _tmp: Int
          // isActive is stored as an integer and any nonzero value maps to true. For example, 1 or 2
          // give true and 0 gives false.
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
          _tmpCustomer = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // The two balances sit beside the customer rather than inside CustomerEntity, which is built
          // only from the thirteen customer columns.
          _item = CustomerBalanceRow(_tmpCustomer,_tmpBalanceMinor,_tmpStoreCreditBalanceMinor)
          // Each visible customer contributes exactly one row, because both balances are computed
          // by subqueries rather than joins.
          _result.add(_item)
        }
        // An empty list means no customer passes both the business filter and the view-scope
        // filter.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like getCustomersWithBalances, but keeps only customers whose name, phone or email
   * contains query, and returns at most limit rows after sorting by name.
   */
  public override suspend fun searchCustomersWithBalances(
    businessId: String,
    query: String,
    limit: Int,
  ): List<CustomerBalanceRow> {
    // Each LIKE wraps query in % on both sides, so it matches anywhere in the field, and any % or
    // _ in query acts as a wildcard. A NULL phone or email never matches, but the name test still
    // can. Example: query '55' finds a customer named 'Ann' whose phone is '0555'. LIMIT applies
    // after the name sort, so a limit of 20 keeps the first 20 names alphabetically.
    val _sql: String = """
        |SELECT c.*,
        |       COALESCE((SELECT SUM(l.amountMinor) FROM customer_ledger_entries l WHERE l.businessId=c.businessId AND l.customerId=c.id AND l.branchId=c.branchId),0) AS balanceMinor,
        |       COALESCE((SELECT a.currentBalanceMinor FROM customer_store_credit_accounts a WHERE a.businessId=c.businessId AND a.customerId=c.id LIMIT 1),0) AS storeCreditBalanceMinor
        |FROM customers c
        |WHERE c.businessId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR c.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |  AND (c.name LIKE '%'||?||'%' COLLATE NOCASE OR c.phone LIKE '%'||?||'%' COLLATE NOCASE OR c.email LIKE '%'||?||'%' COLLATE NOCASE)
        |ORDER BY c.name COLLATE NOCASE ASC LIMIT ?
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are nine placeholders: businessId at 1 to 5, query at 6 to 8 and limit at 9.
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
        // query fills the name, phone and email patterns in that order, and all three get the same
        // text.
        _stmt.bindText(_argIndex, query)
        _argIndex = 7
        _stmt.bindText(_argIndex, query)
        _argIndex = 8
        _stmt.bindText(_argIndex, query)
        _argIndex = 9
        // limit is bound as an integer. A limit of 0 returns an empty list, and SQLite treats a
        // negative limit as no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are resolved once, before the loop, so a missing name throws even when query
        // matches nothing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfStoreCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditBalanceMinor")
        val _result: MutableList<CustomerBalanceRow> = mutableListOf()
        // The loop runs at most limit times because LIMIT caps the rows.
        while (_stmt.step()) {
          val _item: CustomerBalanceRow
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpStoreCreditBalanceMinor: Long
          _tmpStoreCreditBalanceMinor = _stmt.getLong(_columnIndexOfStoreCreditBalanceMinor)
          val _tmpCustomer: CustomerEntity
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: Long
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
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
          _tmpCustomer = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          // Each match becomes one CustomerBalanceRow in constructor order.
          _item = CustomerBalanceRow(_tmpCustomer,_tmpBalanceMinor,_tmpStoreCreditBalanceMinor)
          _result.add(_item)
        }
        // No match, or a limit of 0, gives an empty list.
        _result
      } finally {
        // This runs on every exit, so a throw during mapping still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * The flags false, true make this a writable call inside a transaction. Conflict handling
   * depends on the SQL of the adapter's own class.
   */
  public override suspend fun insertCustomer(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customer)
  }

  /**
   * A writable call inside a transaction. The changed-row count from handle is not returned.
   */
  public override suspend fun updateCustomer(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCustomerEntity.handle(_connection, customer)
  }

  /**
   * Runs CustomerDao's own default body for this method inside one transaction, so all the
   * statements it issues commit together, or roll back together if it throws. It returns whatever
   * that body returns.
   */
  public override suspend fun writeCustomerInActiveBranch(expected: CustomerEntity?, updated: CustomerEntity): CustomerEntity = performInTransactionSuspending(__db) {
    super@CustomerDao_Impl.writeCustomerInActiveBranch(expected, updated)
  }

  public override suspend fun customerActiveBranch(businessId: String): String? {
    // Returns the branch in use only when that branch row's status is 'active'. The comparison
    // runs after lower(), so 'ACTIVE' also matches. The candidate is activeBranchId, else the
    // default branch. Example: an activeBranchId of 'b2' whose status is 'closed' gives null, and
    // the default branch is not tried, because COALESCE has already chosen 'b2'.
    val _sql: String = """
        |SELECT id FROM branches WHERE businessId=? AND lower(status)='active' AND id=COALESCE(
        |  (SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),
        |  (SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1)) LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      // sql must declare exactly three parameters, and all three receive businessId.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        // Only the first row's first column is read. No row, or a NULL value, gives null.
        val _result: String?
        if (_stmt.step()) {
          // Column 0 is the only selected column, the branch id.
          _result = if (_stmt.isNull(0)) null else _stmt.getText(0)
        } else {
          // No active branch matching the candidate gives null.
          _result = null
        }
        _result
      } finally {
        // This runs on every exit, including a failed bind.
        _stmt.close()
      }
    }
  }

  /**
   * A writable call inside a transaction. The entry is inserted as given, with no balance
   * calculation in this method.
   */
  public override suspend fun insertLedgerEntry(entry: CustomerLedgerEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerLedgerEntryEntity.insert(_connection, entry)
  }

  /**
   * Runs CustomerDao's default body for this method inside one transaction, so every statement it
   * issues commits together or rolls back together on a throw. It returns whatever that body
   * returns.
   */
  public override suspend fun insertPaymentAgainstCurrentBalance(entry: CustomerLedgerEntryEntity): CustomerLedgerEntryEntity = performInTransactionSuspending(__db) {
    super@CustomerDao_Impl.insertPaymentAgainstCurrentBalance(entry)
  }

  /**
   * Lists all ledger entries for one customer within one business, in the order the query returns
   * them. No match gives an empty list.
   */
  public override suspend fun getLedger(businessId: String, customerId: String): List<CustomerLedgerEntryEntity> {
    // Newest first by occurredAt, with ties broken by createdAt, both descending. Branch filtering
    // uses the entry's own branchId under the same view-scope rules as getCustomerById, so with
    // viewScope 'all' entries from every branch appear.
    val _sql: String = """
        |SELECT l.* FROM customer_ledger_entries l WHERE l.businessId=? AND l.customerId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY l.occurredAt DESC, l.createdAt DESC
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      // The finally block closes the statement on every exit, including a throw from a column lookup
      // or from row mapping.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameter order matters: position 2 is the customerId, and positions 1 and 3 to 6 are the
        // businessId. Swapping them still binds text without error but queries the wrong customer or
        // business, so this order must follow the placeholders in the SQL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // Name lookup throws if any listed column is absent, so the query's select list must keep all
        // twenty names.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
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
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
        val _columnIndexOfInitialPaymentMinor: Int = getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
        val _columnIndexOfOpeningCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "openingCreditBalanceMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<CustomerLedgerEntryEntity> = mutableListOf()
        // Each step yields one entry. Rows are added in step order and are not re-sorted here.
        while (_stmt.step()) {
          val _item: CustomerLedgerEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpEntryType: String
          _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
          val _tmpAmountMinor: Long
          // amountMinor is read as stored, with no sign change or scaling in this method.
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
          // createdByUserId is read without a null check, so every row must hold it.
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSaleId: String?
          if (_stmt.isNull(_columnIndexOfSaleId)) {
            _tmpSaleId = null
          } else {
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          }
          val _tmpReferenceNumber: String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          val _tmpBalanceAfterMinor: Long
          // balanceAfterMinor and the other amount columns read NULL as 0. For example, a row with a
          // NULL sale total yields saleTotalMinor 0.
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpSaleTotalMinor: Long
          _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
          val _tmpInitialPaymentMinor: Long
          _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
          val _tmpOpeningCreditBalanceMinor: Long
          _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
          val _tmpBranchId: String
          // branchId is read without a null check.
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // The constructor takes values by position, so this argument order must match
          // CustomerLedgerEntryEntity's parameters. Two adjacent Strings or Longs swapped would still
          // compile and silently mix fields.
          _item = CustomerLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSaleId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpSaleTotalMinor,_tmpInitialPaymentMinor,_tmpOpeningCreditBalanceMinor,_tmpBranchId)
          _result.add(_item)
        }
        // Empty when the customer has no entries in the visible branches.
        _result
      } finally {
        // This runs on every exit, including a throw partway through the loop.
        _stmt.close()
      }
    }
  }

  /**
   * Every row of sql becomes one entity, in the order sql returns them. sql must take five
   * parameters, all of which are businessId. No rows gives an empty list.
   */
  public override suspend fun getAllLedger(businessId: String): List<CustomerLedgerEntryEntity> {
    // Uses the same scoping and newest-first ordering as getLedger, but covers every customer of
    // the business.
    val _sql: String = """
        |SELECT l.* FROM customer_ledger_entries l WHERE l.businessId=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY l.occurredAt DESC, l.createdAt DESC
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // Column indexes are looked up by name once, before the loop. Column order in sql therefore
        // doesn't matter, but every name must be present or getColumnIndexOrThrow throws before any
        // row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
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
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
        val _columnIndexOfInitialPaymentMinor: Int = getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
        val _columnIndexOfOpeningCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt,
            "openingCreditBalanceMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        // The list is filled in the SQL's order, occurredAt then createdAt, both descending.
        val _result: MutableList<CustomerLedgerEntryEntity> = mutableListOf()
        // step() returns false after the last row, which ends the loop.
        while (_stmt.step()) {
          val _item: CustomerLedgerEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpEntryType: String
          _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          // Nullable columns are checked with isNull first, so a NULL becomes Kotlin null instead of
          // being read as text.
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
          val _tmpSaleId: String?
          if (_stmt.isNull(_columnIndexOfSaleId)) {
            _tmpSaleId = null
          } else {
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          }
          val _tmpReferenceNumber: String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          // The amount and balance columns are read as Long, matching how the insert adapter binds
          // them.
          val _tmpBalanceAfterMinor: Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpSaleTotalMinor: Long
          _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
          val _tmpInitialPaymentMinor: Long
          _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
          val _tmpOpeningCreditBalanceMinor: Long
          _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Named arguments make this independent of the constructor's parameter order.
          _item =
              CustomerLedgerEntryEntity(id = _tmpId,businessId = _tmpBusinessId,customerId = _tmpCustomerId,entryType = _tmpEntryType,amountMinor = _tmpAmountMinor,paymentMethod = _tmpPaymentMethod,referenceType = _tmpReferenceType,referenceId = _tmpReferenceId,note = _tmpNote,createdByUserId = _tmpCreatedByUserId,occurredAt = _tmpOccurredAt,createdAt = _tmpCreatedAt,syncState = _tmpSyncState,saleId = _tmpSaleId,referenceNumber = _tmpReferenceNumber,balanceAfterMinor = _tmpBalanceAfterMinor,saleTotalMinor = _tmpSaleTotalMinor,initialPaymentMinor = _tmpInitialPaymentMinor,openingCreditBalanceMinor = _tmpOpeningCreditBalanceMinor,branchId = _tmpBranchId)
          _result.add(_item)
        }
        // Empty when no entry of the business is visible.
        _result
      } finally {
        // This runs on every exit, including a throw while mapping a row.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one ledger entry of a business by id. Returns null when the statement yields no row.
   * The caller supplies sql, and its ? placeholders must match the bindings below.
   */
  public override suspend fun getLedgerEntryById(businessId: String, entryId: String): CustomerLedgerEntryEntity? {
    // There are six placeholders: businessId, entryId, then businessId four times for the scope
    // subqueries. An entry outside the visible branches gives null even when entryId exists.
    val _sql: String = """
        |SELECT l.* FROM customer_ledger_entries l WHERE l.businessId=? AND l.id=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      // Closed in the finally block, so the statement is released even when binding or a column
      // lookup throws.
      val statement = connection.prepare(_sql)
      try {
          // There are six placeholders, bound strictly by position. entryId goes to the second and
          // businessId to every other one. Adding or moving a ? in sql means changing this sequence
          // to match.
          var param = 1
          // Each param++ binds at the current position and then advances, so the six binds cover
          // positions 1 to 6, and the last uses param without incrementing.
          statement.bindText(param++, businessId)
          statement.bindText(param++, entryId)
          statement.bindText(param++, businessId)
          statement.bindText(param++, businessId)
          statement.bindText(param++, businessId)
          statement.bindText(param, businessId)
          // Each name must appear among the result columns of sql, or the lookup throws before any
          // row is read.
          val idColumnIndex = getColumnIndexOrThrow(statement, "id")
          val businessIdColumnIndex = getColumnIndexOrThrow(statement, "businessId")
          val customerIdColumnIndex = getColumnIndexOrThrow(statement, "customerId")
          val entryTypeColumnIndex = getColumnIndexOrThrow(statement, "entryType")
          val amountMinorColumnIndex = getColumnIndexOrThrow(statement, "amountMinor")
          val paymentMethodColumnIndex = getColumnIndexOrThrow(statement, "paymentMethod")
          val referenceTypeColumnIndex = getColumnIndexOrThrow(statement, "referenceType")
          val referenceIdColumnIndex = getColumnIndexOrThrow(statement, "referenceId")
          val noteColumnIndex = getColumnIndexOrThrow(statement, "note")
          val createdByUserIdColumnIndex = getColumnIndexOrThrow(statement, "createdByUserId")
          val occurredAtColumnIndex = getColumnIndexOrThrow(statement, "occurredAt")
          val createdAtColumnIndex = getColumnIndexOrThrow(statement, "createdAt")
          val syncStateColumnIndex = getColumnIndexOrThrow(statement, "syncState")
          val saleIdColumnIndex = getColumnIndexOrThrow(statement, "saleId")
          val referenceNumberColumnIndex = getColumnIndexOrThrow(statement, "referenceNumber")
          val balanceAfterMinorColumnIndex = getColumnIndexOrThrow(statement, "balanceAfterMinor")
          val saleTotalMinorColumnIndex = getColumnIndexOrThrow(statement, "saleTotalMinor")
          val initialPaymentMinorColumnIndex = getColumnIndexOrThrow(statement, "initialPaymentMinor")
          val openingCreditBalanceMinorColumnIndex = getColumnIndexOrThrow(statement, "openingCreditBalanceMinor")
          val branchIdColumnIndex = getColumnIndexOrThrow(statement, "branchId")
          // Only the first row is read, and any further rows are ignored.
          if (statement.step()) {
              // Only the five columns checked with isNull are treated as nullable. The others are
              // read as present values.
              CustomerLedgerEntryEntity(
                  id = statement.getText(idColumnIndex),
                  businessId = statement.getText(businessIdColumnIndex),
                  customerId = statement.getText(customerIdColumnIndex),
                  entryType = statement.getText(entryTypeColumnIndex),
                  amountMinor = statement.getLong(amountMinorColumnIndex),
                  paymentMethod = if (statement.isNull(paymentMethodColumnIndex)) null else statement.getText(paymentMethodColumnIndex),
                  referenceType = if (statement.isNull(referenceTypeColumnIndex)) null else statement.getText(referenceTypeColumnIndex),
                  referenceId = if (statement.isNull(referenceIdColumnIndex)) null else statement.getText(referenceIdColumnIndex),
                  note = if (statement.isNull(noteColumnIndex)) null else statement.getText(noteColumnIndex),
                  createdByUserId = statement.getText(createdByUserIdColumnIndex),
                  occurredAt = statement.getLong(occurredAtColumnIndex),
                  createdAt = statement.getLong(createdAtColumnIndex),
                  syncState = statement.getText(syncStateColumnIndex),
                  saleId = if (statement.isNull(saleIdColumnIndex)) null else statement.getText(saleIdColumnIndex),
                  referenceNumber = if (statement.isNull(referenceNumberColumnIndex)) null else statement.getText(referenceNumberColumnIndex),
                  balanceAfterMinor = statement.getLong(balanceAfterMinorColumnIndex),
                  saleTotalMinor = statement.getLong(saleTotalMinorColumnIndex),
                  initialPaymentMinor = statement.getLong(initialPaymentMinorColumnIndex),
                  openingCreditBalanceMinor = statement.getLong(openingCreditBalanceMinorColumnIndex),
                  branchId = statement.getText(branchIdColumnIndex)
              )
          } else {
              // No row means either entryId is unknown in this business or its branch is not
              // visible.
              null
          }
      } finally {
          // Also runs when mapping the single row throws.
          statement.close()
      }
    }
  }

  /**
   * Returns the first row the query yields for one business, or null when it yields none. Which
   * entry counts as last is decided by the query's ordering, not here.
   */
  public override suspend fun getLastPaymentEntry(businessId: String): CustomerLedgerEntryEntity? {
    // Only entries whose entryType is exactly 'PAYMENT' count, and the comparison is
    // case-sensitive. The newest by occurredAt wins, createdAt breaks ties, and LIMIT 1 keeps only
    // that entry. Example: payments at occurredAt 100 and 200 return the one at 200.
    val _sql: String = """
        |SELECT l.* FROM customer_ledger_entries l WHERE l.businessId=? AND l.entryType='PAYMENT'
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY l.occurredAt DESC, l.createdAt DESC LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      // The finally block closes the statement on the found path, the null path and when a column
      // lookup throws.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // businessId is bound to all five positional parameters, so the query text must keep exactly
        // five. Unbound extras act as NULL, and binding past the count fails.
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
        // Each column is looked up by name and a missing one throws. The query must therefore return
        // all twenty, including the sale and balance columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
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
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
        val _columnIndexOfInitialPaymentMinor: Int = getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
        val _columnIndexOfOpeningCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "openingCreditBalanceMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: CustomerLedgerEntryEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpEntryType: String
          _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
          val _tmpAmountMinor: Long
          // amountMinor and the other Long columns read NULL as 0, so a NULL amount cannot be told
          // apart from a zero one.
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          // Only paymentMethod, referenceType, referenceId, note, saleId and referenceNumber are
          // checked for NULL. The other text columns are read as non-null.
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
          val _tmpSaleId: String?
          if (_stmt.isNull(_columnIndexOfSaleId)) {
            _tmpSaleId = null
          } else {
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          }
          val _tmpReferenceNumber: String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          val _tmpBalanceAfterMinor: Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpSaleTotalMinor: Long
          _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
          val _tmpInitialPaymentMinor: Long
          _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
          val _tmpOpeningCreditBalanceMinor: Long
          _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // The arguments are positional, in the entity's constructor order, with branchId last.
          _result = CustomerLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSaleId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpSaleTotalMinor,_tmpInitialPaymentMinor,_tmpOpeningCreditBalanceMinor,_tmpBranchId)
        } else {
          // A business with no visible payment gives null.
          _result = null
        }
        _result
      } finally {
        // This runs on every exit, including a throw while reading the row.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every ledger entry of a business that the statement yields for the window from
   * startInclusive up to, but not including, endExclusive. Returns an empty list when nothing
   * matches.
   */
  public override suspend fun getLedgerInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<CustomerLedgerEntryEntity> {
    // Entries are filtered on occurredAt, not createdAt, and the view-scope check uses the entry's
    // own branchId. When endExclusive is not greater than startInclusive, no row can match and the
    // list is empty.
    val _sql: String = """
        |SELECT l.* FROM customer_ledger_entries l WHERE l.businessId=? AND l.occurredAt>=? AND l.occurredAt<?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |ORDER BY l.occurredAt DESC, l.createdAt DESC
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      val statement = connection.prepare(_sql)
      try {
          // There are seven placeholders, bound by position: businessId, then the two bounds, then
          // businessId four more times. The names mark a half-open window. A start of 1000 and an
          // end of 2000 cover 1000 through 1999, so a following window of 2000 to 3000 shares no
          // value with it.
          var param = 1
          statement.bindText(param++, businessId)
          statement.bindLong(param++, startInclusive)
          statement.bindLong(param++, endExclusive)
          statement.bindText(param++, businessId)
          statement.bindText(param++, businessId)
          statement.bindText(param++, businessId)
          statement.bindText(param++, businessId)
          // Indexes are resolved once, before the loop. Every name must exist in the result of sql,
          // or this throws.
          val idColumnIndex = getColumnIndexOrThrow(statement, "id")
          val businessIdColumnIndex = getColumnIndexOrThrow(statement, "businessId")
          val customerIdColumnIndex = getColumnIndexOrThrow(statement, "customerId")
          val entryTypeColumnIndex = getColumnIndexOrThrow(statement, "entryType")
          val amountMinorColumnIndex = getColumnIndexOrThrow(statement, "amountMinor")
          val paymentMethodColumnIndex = getColumnIndexOrThrow(statement, "paymentMethod")
          val referenceTypeColumnIndex = getColumnIndexOrThrow(statement, "referenceType")
          val referenceIdColumnIndex = getColumnIndexOrThrow(statement, "referenceId")
          val noteColumnIndex = getColumnIndexOrThrow(statement, "note")
          val createdByUserIdColumnIndex = getColumnIndexOrThrow(statement, "createdByUserId")
          val occurredAtColumnIndex = getColumnIndexOrThrow(statement, "occurredAt")
          val createdAtColumnIndex = getColumnIndexOrThrow(statement, "createdAt")
          val syncStateColumnIndex = getColumnIndexOrThrow(statement, "syncState")
          val saleIdColumnIndex = getColumnIndexOrThrow(statement, "saleId")
          val referenceNumberColumnIndex = getColumnIndexOrThrow(statement, "referenceNumber")
          val balanceAfterMinorColumnIndex = getColumnIndexOrThrow(statement, "balanceAfterMinor")
          val saleTotalMinorColumnIndex = getColumnIndexOrThrow(statement, "saleTotalMinor")
          val initialPaymentMinorColumnIndex = getColumnIndexOrThrow(statement, "initialPaymentMinor")
          val openingCreditBalanceMinorColumnIndex = getColumnIndexOrThrow(statement, "openingCreditBalanceMinor")
          val branchIdColumnIndex = getColumnIndexOrThrow(statement, "branchId")
          // Rows are kept in the order the statement returns them, so any ordering comes from sql.
          val _result = mutableListOf<CustomerLedgerEntryEntity>()
          // Each step yields one row, newest first by the SQL's ordering.
          while (statement.step()) {
              val _item = CustomerLedgerEntryEntity(
                  id = statement.getText(idColumnIndex),
                  businessId = statement.getText(businessIdColumnIndex),
                  customerId = statement.getText(customerIdColumnIndex),
                  entryType = statement.getText(entryTypeColumnIndex),
                  amountMinor = statement.getLong(amountMinorColumnIndex),
                  paymentMethod = if (statement.isNull(paymentMethodColumnIndex)) null else statement.getText(paymentMethodColumnIndex),
                  referenceType = if (statement.isNull(referenceTypeColumnIndex)) null else statement.getText(referenceTypeColumnIndex),
                  referenceId = if (statement.isNull(referenceIdColumnIndex)) null else statement.getText(referenceIdColumnIndex),
                  note = if (statement.isNull(noteColumnIndex)) null else statement.getText(noteColumnIndex),
                  createdByUserId = statement.getText(createdByUserIdColumnIndex),
                  occurredAt = statement.getLong(occurredAtColumnIndex),
                  createdAt = statement.getLong(createdAtColumnIndex),
                  syncState = statement.getText(syncStateColumnIndex),
                  saleId = if (statement.isNull(saleIdColumnIndex)) null else statement.getText(saleIdColumnIndex),
                  referenceNumber = if (statement.isNull(referenceNumberColumnIndex)) null else statement.getText(referenceNumberColumnIndex),
                  balanceAfterMinor = statement.getLong(balanceAfterMinorColumnIndex),
                  saleTotalMinor = statement.getLong(saleTotalMinorColumnIndex),
                  initialPaymentMinor = statement.getLong(initialPaymentMinorColumnIndex),
                  openingCreditBalanceMinor = statement.getLong(openingCreditBalanceMinorColumnIndex),
                  branchId = statement.getText(branchIdColumnIndex)
              )
              _result.add(_item)
          }
          // The list is returned as built, typed as List.
          _result
      } finally {
          // Runs on every exit, including a throw partway through the loop, which discards the
          // partly built list.
          statement.close()
      }
    }
  }

  /**
   * Returns the first row that _sql yields for these arguments, or null when there is none. Any
   * further matching rows are ignored.
   */
  public override suspend fun getCreditSaleEntryForSale(businessId: String, saleId: String): CustomerLedgerEntryEntity? {
    // Picks the earliest CREDIT_SALE entry for the sale, ordered by occurredAt ascending with
    // createdAt breaking ties. Only the operational branch counts: activeBranchId, else the
    // default branch, with viewScope ignored. Example: credit sale entries at occurredAt 100 and
    // 150 return the one at 100.
    val _sql: String = """
        |SELECT l.* FROM customer_ledger_entries l WHERE l.businessId=? AND l.saleId=? AND l.entryType='CREDIT_SALE'
        |  AND l.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        |ORDER BY l.occurredAt ASC, l.createdAt ASC LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // Parameters are positional, so _sql must hold exactly four placeholders, filled as
        // businessId, saleId, businessId, businessId. businessId recurs because the query uses it in
        // three places. Reordering the placeholders in _sql without changing these binds filters on
        // the wrong values with no error.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, saleId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        // Every column is looked up before stepping, so a query missing any of these names throws even
        // when no row would match.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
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
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
        val _columnIndexOfInitialPaymentMinor: Int = getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
        val _columnIndexOfOpeningCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "openingCreditBalanceMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity? = if (_stmt.step()) {
          val _tmpId: kotlin.String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: kotlin.String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpCustomerId: kotlin.String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpEntryType: kotlin.String
          _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
          val _tmpAmountMinor: kotlin.Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          // paymentMethod, referenceType, referenceId, note, saleId and referenceNumber are the only
          // columns checked for NULL. Every other column is read directly and must always hold a
          // value.
          val _tmpPaymentMethod: kotlin.String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpReferenceType: kotlin.String?
          if (_stmt.isNull(_columnIndexOfReferenceType)) {
            _tmpReferenceType = null
          } else {
            _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
          }
          val _tmpReferenceId: kotlin.String?
          if (_stmt.isNull(_columnIndexOfReferenceId)) {
            _tmpReferenceId = null
          } else {
            _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          }
          val _tmpNote: kotlin.String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedByUserId: kotlin.String
          _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
          val _tmpOccurredAt: kotlin.Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpCreatedAt: kotlin.Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: kotlin.String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpSaleId: kotlin.String?
          if (_stmt.isNull(_columnIndexOfSaleId)) {
            _tmpSaleId = null
          } else {
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
          }
          val _tmpReferenceNumber: kotlin.String?
          if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
            _tmpReferenceNumber = null
          } else {
            _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          }
          val _tmpBalanceAfterMinor: kotlin.Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpSaleTotalMinor: kotlin.Long
          _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
          val _tmpInitialPaymentMinor: kotlin.Long
          _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
          val _tmpOpeningCreditBalanceMinor: kotlin.Long
          _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
          val _tmpBranchId: kotlin.String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Arguments are positional and must follow the entity constructor's parameter order. Many
          // neighbours share a type, so a swapped pair still compiles.
          com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSaleId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpSaleTotalMinor,_tmpInitialPaymentMinor,_tmpOpeningCreditBalanceMinor, _tmpBranchId)
        } else {
          // No credit sale entry for this sale in the operational branch gives null.
          null
        }
        _result
      } finally {
        // Closing in finally releases the statement whether binding, a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Adds up creditReversalMinor across the sale's returns in the operational branch.
   */
  public override suspend fun getCreditReversalTotalForSale(businessId: String, saleId: String): Long {
    // SUM over no rows is NULL, and COALESCE turns that into 0. SUM skips rows whose
    // creditReversalMinor is NULL. Example: returns of 300 and 150 give 450, and a sale with no
    // returns gives 0.
    val _sql: String = """
        |SELECT COALESCE(SUM(sr.creditReversalMinor),0) FROM sale_returns sr WHERE sr.businessId=? AND sr.saleId=?
        |  AND sr.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      // The bind order is businessId, saleId, businessId, businessId, and it must match the
      // placeholder order in sql.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, saleId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        val _result: Long
        // The total is the first column of the first row. With no row it is 0.
        if (_stmt.step()) {
          // The aggregate yields one row, and the COALESCE has already turned an empty sum into 0.
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        // This runs on every exit, including a failed bind.
        _stmt.close()
      }
    }
  }

  /**
   * Finds the customer through a sale id. Returns the first row _sql yields, or null when none
   * matches.
   */
  public override suspend fun getCustomerForSale(businessId: String, saleId: String): CustomerEntity? {
    // The customer is found through the sales row, where s.id is the sale. The join requires the
    // sale and the customer to share businessId. The branch check applies to the sale's branchId,
    // not the customer's, so a customer stored under another branch is still returned when the
    // sale is visible.
    val _sql: String = """
        |SELECT c.* FROM customers c INNER JOIN sales s ON s.customerId=c.id AND s.businessId=c.businessId
        |WHERE s.businessId=? AND s.id=?
        |  AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
        |       OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        |LIMIT 1
        """.trimMargin()
    // The flags true, false make this a read-only call outside a transaction.
    return performSuspending(__db, true, false) { connection ->
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // _sql must have six positional placeholders, in this order: businessId, saleId, then
        // businessId four times. The binds must change together with _sql.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, saleId)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 5
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 6
        _stmt.bindText(_argIndex, businessId)
        // Same columns as getCustomerById. A result missing any of them throws here, before stepping.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: com.evvetro.pos.data.local.entity.CustomerEntity? = if (_stmt.step()) {
          val _tmpId: kotlin.String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: kotlin.String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpName: kotlin.String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // Only phone, email, address and note may be NULL. The remaining columns are read directly
          // and must be set.
          val _tmpPhone: kotlin.String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpEmail: kotlin.String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpAddress: kotlin.String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpNote: kotlin.String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreditLimitMinor: kotlin.Long
          _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
          // After narrowing to Int, 0 reads as false and any other value as true. For example, 2^32
          // narrows to 0 and so reads as false.
          val _tmpIsActive: kotlin.Boolean
          val _tmp: kotlin.Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: kotlin.Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: kotlin.Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpSyncState: kotlin.String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpBranchId: kotlin.String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          // Arguments are positional, so they must match the entity's constructor order.
          com.evvetro.pos.data.local.entity.CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState, _tmpBranchId)
        } else {
          // null covers a sale that is unknown, one that is not visible, and one with no matching
          // customer row, such as a sale whose customerId is NULL, which the inner join drops.
          null
        }
        _result
      } finally {
        // The statement is closed even when a bind, lookup or read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Both lists are empty because this DAO declares no column or return-type converters.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
