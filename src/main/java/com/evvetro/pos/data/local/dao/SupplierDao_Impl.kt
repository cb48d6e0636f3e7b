package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow
import kotlin.reflect.KClass

class SupplierDao_Impl(
  __db: RoomDatabase,
) : SupplierDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSupplierEntity: EntityInsertAdapter<SupplierEntity>

  private val __insertAdapterOfSupplierLedgerEntryEntity:
      EntityInsertAdapter<SupplierLedgerEntryEntity>

  private val __updateAdapterOfSupplierEntity: EntityDeleteOrUpdateAdapter<SupplierEntity>

  /**
   * Adapters are built once per DAO instance and reused for every write.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSupplierEntity = SupplierEntityInsertAdapter()
    this.__insertAdapterOfSupplierLedgerEntryEntity = SupplierLedgerEntryInsertAdapter()
    this.__updateAdapterOfSupplierEntity = SupplierEntityUpdateAdapter()
  }

  /**
   * Write calls pass isReadOnly = false and inTransaction = true, so each insert or update is
   * committed on its own.
   */
  public override suspend fun insertSupplier(supplier: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierEntity.insert(_connection, supplier)
  }

  public override suspend fun insertLedgerEntry(entry: SupplierLedgerEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierLedgerEntryEntity.insert(_connection, entry)
  }

  public override suspend fun updateSupplier(supplier: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSupplierEntity.handle(_connection, supplier)
  }

  /**
   * The whole transaction object runs inside one database transaction, so its reads and writes see
   * a single consistent state and are rolled back together if it throws.
   */
  public override suspend fun writeSupplierInActiveBranch(expected: SupplierEntity,
      updated: SupplierEntity): SupplierEntity = performInTransactionSuspending(__db, WriteSupplierInActiveBranchTransaction(this@SupplierDao_Impl,
      expected, updated))

  /**
   * Runs as one transaction, so any balance this body reads cannot change before the entry is
   * written.
   */
  public override suspend fun insertPaymentAgainstCurrentBalance(entry: SupplierLedgerEntryEntity):
      SupplierLedgerEntryEntity = performInTransactionSuspending(__db, InsertPaymentAgainstCurrentBalanceTransaction(this@SupplierDao_Impl,
      entry))

  public override suspend
      /**
       * The balance is the sum of amountMinor over ledger entries matching this supplier's
       * business, id and branch, so entries filed under another branch never count toward it.
       * COALESCE gives 0 when there are no entries. Rows are scoped by branch_context: a viewScope
       * of 'all' shows every branch; a missing or different scope keeps only rows whose branchId
       * equals viewBranchId, falling back to activeBranchId and then to the business's default
       * branch.
       */
      fun getSuppliersWithBalances(businessId: String): List<SupplierBalanceRow> = performSuspending(__db, true, false, SuppliersWithBalancesQuery("""
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY s.name COLLATE NOCASE ASC
    """, businessId))

  public override suspend
      /**
       * View-scoped like the list query. Returns null both when the id is unknown and when the
       * supplier lies outside the current view.
       */
      fun getSupplierWithBalance(businessId: String, supplierId: String): SupplierBalanceRow? = performSuspending(__db, true, false, SupplierWithBalanceQuery("""
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        LIMIT 1
    """, businessId, supplierId))

  public override suspend
      /**
       * Unlike the view queries, this one ignores viewScope and viewBranchId, so an 'all' view
       * never widens it. The supplier must sit in the active branch, or in the default branch when
       * no active branch is set.
       */
      fun getOperationalSupplierWithBalance(businessId: String, supplierId: String): SupplierBalanceRow? = performSuspending(__db, true, false, OperationalSupplierWithBalanceQuery("""
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND s.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')
        LIMIT 1
    """, businessId, supplierId))

  public override suspend
      /**
       * Same scoping as the balance queries but without the ledger sum. Returns null for a
       * supplier outside the current view.
       */
      fun getSupplierById(businessId: String, supplierId: String): SupplierEntity? = performSuspending(__db, true, false, SupplierByIdQuery("""
        SELECT s.* FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'')) LIMIT 1
    """, businessId, supplierId))

  public override suspend
      fun getOperationalSupplierById(businessId: String, supplierId: String): SupplierEntity? = performSuspending(__db, true, false, OperationalSupplierByIdQuery("""
        SELECT s.* FROM suppliers s WHERE s.businessId=? AND s.id=?
          AND s.branchId=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),'') LIMIT 1
    """, businessId, supplierId))

  public override suspend
      /**
       * The same query string is bound to all six LIKE clauses and is wrapped in '%', so "ab"
       * matches a name like "Cab Co". Characters % and _ inside the query act as LIKE wildcards.
       * NOCASE folds ASCII letters only.
       */
      fun searchSuppliersWithBalances(
    businessId: String,
    query: String,
    limit: Int,
  ): List<SupplierBalanceRow> = performSuspending(__db, true, false, SearchSuppliersWithBalancesQuery("""
        SELECT s.*,COALESCE((SELECT SUM(l.amountMinor) FROM supplier_ledger_entries l WHERE l.businessId=s.businessId AND l.supplierId=s.id AND l.branchId=s.branchId),0) AS balanceMinor
        FROM suppliers s WHERE s.businessId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR s.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
          AND (s.name LIKE '%'||?||'%' COLLATE NOCASE OR s.phone LIKE '%'||?||'%' COLLATE NOCASE OR s.email LIKE '%'||?||'%' COLLATE NOCASE OR s.address LIKE '%'||?||'%' COLLATE NOCASE OR s.contactPerson LIKE '%'||?||'%' COLLATE NOCASE OR s.note LIKE '%'||?||'%' COLLATE NOCASE)
        ORDER BY s.name COLLATE NOCASE ASC LIMIT ?
    """, businessId, query, limit))

  /**
   * Returns null when the active branch (or the default branch when none is active) has a status
   * other than 'active', compared case-insensitively, or when no such branch exists.
   */
  public override suspend fun supplierActiveBranch(businessId: String): String? = performSuspending(__db, true, false, SupplierActiveBranchQuery("""SELECT id FROM branches WHERE businessId=? AND lower(status)='active' AND id=COALESCE(
        (SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),
        (SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1)) LIMIT 1""", businessId))

  /**
   * The branch is given by the caller and branch_context is never consulted, so results do not
   * depend on the current view.
   */
  public override suspend fun operationalSuppliers(businessId: String, branchId: String):
      List<SupplierEntity> = performSuspending(__db, true, false, OperationalSuppliersQuery("SELECT * FROM suppliers WHERE businessId=? AND branchId=?", businessId,
      branchId))

  public override suspend fun getLedger(businessId: String, supplierId: String):
      List<SupplierLedgerEntryEntity> = performSuspending(__db, true, false, LedgerQuery("""
        SELECT l.* FROM supplier_ledger_entries l WHERE l.businessId=? AND l.supplierId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY l.occurredAt DESC,l.createdAt DESC
    """, businessId, supplierId))

  /**
   * Entries are grouped by supplier and then run oldest first. id breaks ties when occurredAt and
   * createdAt are both equal, so the order is the same on every call.
   */
  public override suspend fun getAllLedger(businessId: String): List<SupplierLedgerEntryEntity> = performSuspending(__db, true, false, AllLedgerQuery("""
        SELECT l.* FROM supplier_ledger_entries l WHERE l.businessId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY l.supplierId ASC,l.occurredAt ASC,l.createdAt ASC,l.id ASC
    """, businessId))

  public override suspend
      /**
       * Half-open range on occurredAt. An entry at exactly endExclusive is left out, so adjacent
       * ranges never count the same entry twice.
       */
      fun getLedgerInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<SupplierLedgerEntryEntity> = performSuspending(__db, true, false, LedgerInRangeQuery("""
        SELECT l.* FROM supplier_ledger_entries l WHERE l.businessId=? AND l.occurredAt>=? AND l.occurredAt<?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR l.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY l.occurredAt DESC,l.createdAt DESC
    """, businessId, startInclusive, endExclusive))

  public override suspend fun getPurchasesForSupplier(businessId: String, supplierId: String):
      List<PurchaseEntity> = performSuspending(__db, true, false, PurchasesForSupplierQuery("""
        SELECT p.* FROM purchases p WHERE p.businessId=? AND p.supplierId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY p.receivedAt DESC,p.createdAt DESC
    """, businessId, supplierId))

  public override suspend
      /**
       * Half-open range on receivedAt, with the same boundary rule as the ledger range query.
       */
      fun getPurchasesInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<PurchaseEntity> = performSuspending(__db, true, false, PurchasesInRangeQuery("""
        SELECT p.* FROM purchases p WHERE p.businessId=? AND p.receivedAt>=? AND p.receivedAt<?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY p.receivedAt DESC,p.createdAt DESC
    """, businessId, startInclusive, endExclusive))

  /**
   * The branch check uses the parent purchase's branchId, so the inner join drops any item whose
   * purchase row is absent.
   */
  public override suspend fun getPurchaseItems(businessId: String, purchaseId: String):
      List<PurchaseItemEntity> = performSuspending(__db, true, false, PurchaseItemsQuery("""
        SELECT pi.* FROM purchase_items pi INNER JOIN purchases p ON p.id=pi.purchaseId
        WHERE pi.businessId=? AND pi.purchaseId=?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY pi.productName COLLATE NOCASE ASC
    """, businessId, purchaseId))

  public override suspend
      /**
       * Business and date filters apply to the parent purchase, not to the item row, so an item is
       * included when its purchase was received within the range.
       */
      fun getPurchaseItemsInRange(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<PurchaseItemEntity> = performSuspending(__db, true, false, PurchaseItemsInRangeQuery("""
        SELECT pi.* FROM purchase_items pi INNER JOIN purchases p ON p.id=pi.purchaseId
        WHERE p.businessId=? AND p.receivedAt>=? AND p.receivedAt<?
          AND (COALESCE((SELECT viewScope FROM branch_context WHERE businessId=? LIMIT 1),'branch')='all'
               OR p.branchId=COALESCE((SELECT viewBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1),''))
        ORDER BY p.receivedAt DESC,pi.productName COLLATE NOCASE ASC
    """, businessId, startInclusive, endExclusive))

  /**
   * No type converters are required by any query or return type in this DAO.
   */
  public companion object {
    public val requiredColumnConverters: List<KClass<*>>
      get() = emptyList()

    public val requiredDaoReturnTypeConverters: List<KClass<*>>
      get() = emptyList()
  }
}
