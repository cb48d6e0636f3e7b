package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SyncConflictEntity
import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "SetterBackingFieldAssignment", "DEPRECATION",
	"REDUNDANT_PROJECTION")
/**
 * Room implementation of CloudSyncDao over the given database. Its adapters are built once and
 * reused for every call.
 */
public class CloudSyncDao_Impl(
	__db: RoomDatabase,
) : CloudSyncDao {
	private val __db: RoomDatabase

	/**
	 * Audit logs and conflicts have only an insert path, with no upsert adapter.
	 */
	private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity> = auditLogInsertAdapter()

	private val __insertAdapterOfSyncConflictEntity: EntityInsertAdapter<SyncConflictEntity> = syncConflictInsertAdapter()

	private val __upsertAdapterOfUserEntity: EntityUpsertAdapter<UserEntity>

	private val __upsertAdapterOfUserPermissionEntity: EntityUpsertAdapter<UserPermissionEntity>

	private val __upsertAdapterOfProductEntity: EntityUpsertAdapter<ProductEntity>

	private val __upsertAdapterOfCustomerEntity: EntityUpsertAdapter<CustomerEntity>

	private val __upsertAdapterOfSupplierEntity: EntityUpsertAdapter<SupplierEntity>

	private val __upsertAdapterOfExpenseCategoryEntity: EntityUpsertAdapter<ExpenseCategoryEntity>

	private val __upsertAdapterOfExpenseEntity: EntityUpsertAdapter<ExpenseEntity>

	private val __upsertAdapterOfSaleEntity: EntityUpsertAdapter<SaleEntity>

	private val __upsertAdapterOfSaleItemEntity: EntityUpsertAdapter<SaleItemEntity>

	private val __upsertAdapterOfSaleReturnEntity: EntityUpsertAdapter<SaleReturnEntity>

	private val __upsertAdapterOfRefundSettlementEntity: EntityUpsertAdapter<RefundSettlementEntity>

	private val __upsertAdapterOfCustomerStoreCreditAccountEntity: EntityUpsertAdapter<CustomerStoreCreditAccountEntity>

	private val __upsertAdapterOfCustomerStoreCreditTransactionEntity: EntityUpsertAdapter<CustomerStoreCreditTransactionEntity>

	private val __upsertAdapterOfSaleReturnItemEntity: EntityUpsertAdapter<SaleReturnItemEntity>

	private val __upsertAdapterOfInventoryMovementEntity: EntityUpsertAdapter<InventoryMovementEntity>

	private val __upsertAdapterOfPurchaseEntity: EntityUpsertAdapter<PurchaseEntity>

	private val __upsertAdapterOfPurchaseItemEntity: EntityUpsertAdapter<PurchaseItemEntity>

	private val __upsertAdapterOfCustomerLedgerEntryEntity: EntityUpsertAdapter<CustomerLedgerEntryEntity>

	private val __upsertAdapterOfSupplierLedgerEntryEntity: EntityUpsertAdapter<SupplierLedgerEntryEntity>

	private val __upsertAdapterOfStockBatchEntity: EntityUpsertAdapter<StockBatchEntity>

	private val __upsertAdapterOfStockTransferEntity: EntityUpsertAdapter<StockTransferEntity>

	private val __upsertAdapterOfStockTransferEventEntity: EntityUpsertAdapter<StockTransferEventEntity>

	private val __upsertAdapterOfStockTransferItemEntity: EntityUpsertAdapter<StockTransferItemEntity>

	private val __upsertAdapterOfSalePaymentEntity: EntityUpsertAdapter<SalePaymentEntity>

	private val __upsertAdapterOfSaleItemBatchAllocationEntity: EntityUpsertAdapter<SaleItemBatchAllocationEntity>

	private val __upsertAdapterOfSaleReturnItemBatchAllocationEntity: EntityUpsertAdapter<SaleReturnItemBatchAllocationEntity>

	private val __upsertAdapterOfSyncRecordVersionEntity: EntityUpsertAdapter<SyncRecordVersionEntity>

	/**
	 * Each upsert adapter pairs an insert adapter with an update adapter for the same entity.
	 */
	init {
		this.__db = __db
		this.__upsertAdapterOfUserEntity = EntityUpsertAdapter<UserEntity>(userInsertAdapter(),
    		userUpdateAdapter())
		this.__upsertAdapterOfUserPermissionEntity = EntityUpsertAdapter<UserPermissionEntity>(userPermissionInsertAdapter(),
    		userPermissionUpdateAdapter())
		this.__upsertAdapterOfProductEntity = EntityUpsertAdapter<ProductEntity>(productInsertAdapter(),
    		productUpdateAdapter())
		this.__upsertAdapterOfCustomerEntity = EntityUpsertAdapter<CustomerEntity>(customerInsertAdapter(),
    		customerUpdateAdapter())
		this.__upsertAdapterOfSupplierEntity = EntityUpsertAdapter<SupplierEntity>(supplierInsertAdapter(),
    		supplierUpdateAdapter())
		this.__upsertAdapterOfExpenseCategoryEntity = EntityUpsertAdapter<ExpenseCategoryEntity>(expenseCategoryInsertAdapter(),
    		expenseCategoryUpdateAdapter())
		this.__upsertAdapterOfExpenseEntity = EntityUpsertAdapter<ExpenseEntity>(expenseInsertAdapter(),
    		expenseUpdateAdapter())
		this.__upsertAdapterOfSaleEntity = EntityUpsertAdapter<SaleEntity>(saleInsertAdapter(),
    		saleUpdateAdapter())
		this.__upsertAdapterOfSaleItemEntity = EntityUpsertAdapter<SaleItemEntity>(saleItemInsertAdapter(),
    		saleItemUpdateAdapter())
		this.__upsertAdapterOfSaleReturnEntity = EntityUpsertAdapter<SaleReturnEntity>(saleReturnInsertAdapter(),
    		saleReturnUpdateAdapter())
		this.__upsertAdapterOfRefundSettlementEntity =
		    EntityUpsertAdapter<RefundSettlementEntity>(refundSettlementInsertAdapter(),
    		refundSettlementUpdateAdapter())
		this.__upsertAdapterOfCustomerStoreCreditAccountEntity =
		    EntityUpsertAdapter<CustomerStoreCreditAccountEntity>(customerStoreCreditAccountInsertAdapter(),
    		customerStoreCreditAccountUpdateAdapter())
		this.__upsertAdapterOfCustomerStoreCreditTransactionEntity =
		    EntityUpsertAdapter<CustomerStoreCreditTransactionEntity>(customerStoreCreditTransactionInsertAdapter(),
    		customerStoreCreditTransactionUpdateAdapter())
		this.__upsertAdapterOfSaleReturnItemEntity =
		    EntityUpsertAdapter<SaleReturnItemEntity>(saleReturnItemInsertAdapter(),
    		saleReturnItemUpdateAdapter())
		this.__upsertAdapterOfInventoryMovementEntity =
		    EntityUpsertAdapter<InventoryMovementEntity>(inventoryMovementInsertAdapter(),
    		inventoryMovementUpdateAdapter())
		this.__upsertAdapterOfPurchaseEntity = EntityUpsertAdapter<PurchaseEntity>(purchaseInsertAdapter(),
    		purchaseUpdateAdapter())
		this.__upsertAdapterOfPurchaseItemEntity = EntityUpsertAdapter<PurchaseItemEntity>(purchaseItemInsertAdapter(),
    		purchaseItemUpdateAdapter())
		this.__upsertAdapterOfCustomerLedgerEntryEntity =
		    EntityUpsertAdapter<CustomerLedgerEntryEntity>(customerLedgerEntryInsertAdapter(),
    		customerLedgerEntryUpdateAdapter())
		this.__upsertAdapterOfSupplierLedgerEntryEntity =
		    EntityUpsertAdapter<SupplierLedgerEntryEntity>(supplierLedgerEntryInsertAdapter(),
    		supplierLedgerEntryUpdateAdapter())
		this.__upsertAdapterOfStockBatchEntity = EntityUpsertAdapter<StockBatchEntity>(stockBatchInsertAdapter(),
    		stockBatchUpdateAdapter())
		this.__upsertAdapterOfStockTransferEntity =
		    EntityUpsertAdapter<StockTransferEntity>(stockTransferInsertAdapter(),
    		stockTransferUpdateAdapter())
		this.__upsertAdapterOfStockTransferEventEntity =
		    EntityUpsertAdapter<StockTransferEventEntity>(stockTransferEventInsertAdapter(),
    		stockTransferEventUpdateAdapter())
		this.__upsertAdapterOfStockTransferItemEntity =
		    EntityUpsertAdapter<StockTransferItemEntity>(stockTransferItemInsertAdapter(),
    		stockTransferItemUpdateAdapter())
		this.__upsertAdapterOfSalePaymentEntity = EntityUpsertAdapter<SalePaymentEntity>(salePaymentInsertAdapter(),
    		salePaymentUpdateAdapter())
		this.__upsertAdapterOfSaleItemBatchAllocationEntity =
		    EntityUpsertAdapter<SaleItemBatchAllocationEntity>(saleItemBatchAllocationInsertAdapter(),
    		saleItemBatchAllocationUpdateAdapter())
		this.__upsertAdapterOfSaleReturnItemBatchAllocationEntity =
		    EntityUpsertAdapter<SaleReturnItemBatchAllocationEntity>(saleReturnItemBatchAllocationInsertAdapter(),
    		saleReturnItemBatchAllocationUpdateAdapter())
		this.__upsertAdapterOfSyncRecordVersionEntity =
		    EntityUpsertAdapter<SyncRecordVersionEntity>(syncRecordVersionInsertAdapter(),
    		syncRecordVersionUpdateAdapter())
	}

	// Delegates straight to the interface default, without opening a connection here.
	public override suspend fun reconcileRemoteStoreCredit(businessId: String) {
		super.reconcileRemoteStoreCredit(businessId)
	}

	/**
	 * Writes use a writable connection inside a transaction, so each insert or upsert call commits
	 * or rolls back as a whole. insertAndReturnId yields the new rowid.
	 */
	public override suspend fun insertRemoteAuditLog(value: AuditLogEntity): Long = performSuspending(__db, false, true) { _connection ->
		val _result: Long = __insertAdapterOfAuditLogEntity.insertAndReturnId(_connection, value)
		_result
	}

	public override suspend fun insertConflict(value: SyncConflictEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__insertAdapterOfSyncConflictEntity.insert(_connection, value)
	}

	/**
	 * Runs the interface default inside one transaction, so all of its writes commit together or
	 * roll back if it throws. upsertProductRow is the bare single-row write.
	 */
	public override suspend fun upsertProduct(value: ProductEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.upsertProduct(value)
	}

	/**
	 * Each applyRemote method below wraps its interface default in a single transaction in the
	 * same way.
	 */
	public override suspend fun applyRemoteSale(value: SaleEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteSale(value)
	}

	public override suspend fun applyRemotePayment(value: SalePaymentEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemotePayment(value)
	}

	/**
	 * The return and its settlement rows are applied in one transaction with the default's other
	 * steps.
	 */
	public override suspend fun applyRemoteReturn(value: SaleReturnEntity, rows: List<RefundSettlementEntity>): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteReturn(value, rows)
	}

	public override suspend fun applyRemoteCustomerLedger(value: CustomerLedgerEntryEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteCustomerLedger(value)
	}

	public override suspend fun applyRemoteStockTransferItem(value: StockTransferItemEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteStockTransferItem(value)
	}

	public override suspend fun applyRemoteInventoryMovement(value: InventoryMovementEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteInventoryMovement(value)
	}

	public override suspend fun applyRemoteStockBatch(value: StockBatchEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteStockBatch(value)
	}

	public override suspend fun applyRemoteSaleBatchAllocation(value: SaleItemBatchAllocationEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteSaleBatchAllocation(value)
	}

	public override suspend fun applyRemoteReturnBatchAllocation(value: SaleReturnItemBatchAllocationEntity): Unit = performInTransactionSuspending(__db) {
		super@CloudSyncDao_Impl.applyRemoteReturnBatchAllocation(value)
	}

	/**
	 * Upsert inserts the row and, when its key already exists, updates it in place instead of
	 * deleting and reinserting it.
	 */
	public override suspend fun upsertUser(value: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfUserEntity.upsert(_connection, value)
	}

	/**
	 * The whole list is upserted in one transaction. An empty list writes nothing.
	 */
	public override suspend fun upsertSyncUserPermissions(values: List<UserPermissionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfUserPermissionEntity.upsert(_connection, values)
	}

	public override suspend fun upsertProductRow(value: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfProductEntity.upsert(_connection, value)
	}

	public override suspend fun upsertCustomer(value: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfCustomerEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSupplier(value: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSupplierEntity.upsert(_connection, value)
	}

	public override suspend fun upsertExpenseCategory(value: ExpenseCategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfExpenseCategoryEntity.upsert(_connection, value)
	}

	public override suspend fun upsertExpense(value: ExpenseEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfExpenseEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSale(value: SaleEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSaleEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSaleItem(value: SaleItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSaleItemEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSaleReturn(value: SaleReturnEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSaleReturnEntity.upsert(_connection, value)
	}

	public override suspend fun upsertReturnSettlements(rows: List<RefundSettlementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfRefundSettlementEntity.upsert(_connection, rows)
	}

	public override suspend fun upsertRemoteStoreCreditAccount(value: CustomerStoreCreditAccountEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfCustomerStoreCreditAccountEntity.upsert(_connection, value)
	}

	public override suspend fun upsertRemoteStoreCreditTransaction(value: CustomerStoreCreditTransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfCustomerStoreCreditTransactionEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSaleReturnItem(value: SaleReturnItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSaleReturnItemEntity.upsert(_connection, value)
	}

	public override suspend fun upsertInventoryMovement(value: InventoryMovementEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfInventoryMovementEntity.upsert(_connection, value)
	}

	public override suspend fun upsertPurchase(value: PurchaseEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfPurchaseEntity.upsert(_connection, value)
	}

	public override suspend fun upsertPurchaseItem(value: PurchaseItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfPurchaseItemEntity.upsert(_connection, value)
	}

	public override suspend fun upsertCustomerLedger(value: CustomerLedgerEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfCustomerLedgerEntryEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSupplierLedger(value: SupplierLedgerEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSupplierLedgerEntryEntity.upsert(_connection, value)
	}

	public override suspend fun upsertStockBatch(value: StockBatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfStockBatchEntity.upsert(_connection, value)
	}

	public override suspend fun upsertStockTransfer(value: StockTransferEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfStockTransferEntity.upsert(_connection, value)
	}

	public override suspend fun upsertStockTransferEvent(value: StockTransferEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfStockTransferEventEntity.upsert(_connection, value)
	}

	public override suspend fun upsertStockTransferItemRaw(value: StockTransferItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfStockTransferItemEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSalePayment(value: SalePaymentEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSalePaymentEntity.upsert(_connection, value)
	}

	public override suspend fun upsertSaleBatchAllocation(value: SaleItemBatchAllocationEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSaleItemBatchAllocationEntity.upsert(_connection, value)
	}

	public override suspend fun upsertReturnBatchAllocation(value: SaleReturnItemBatchAllocationEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSaleReturnItemBatchAllocationEntity.upsert(_connection, value)
	}

	public override suspend fun upsertVersion(value: SyncRecordVersionEntity): Unit = performSuspending(__db, false, true) { _connection ->
		__upsertAdapterOfSyncRecordVersionEntity.upsert(_connection, value)
	}

	public override suspend fun pendingBusiness(businessId: String): BusinessEntity? {
		// Returns null both when the business is absent and when it is not PENDING.
		val _sql: String = "SELECT * FROM businesses WHERE id=? AND syncState='PENDING' LIMIT 1"
		// Reads use a read-only connection outside a transaction. Two separate reads can therefore
		// observe a write made between them.
		return performSuspending(__db, true, false) { _connection ->
			pendingBusinessQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingUsers(businessId: String, limit: Int): List<UserEntity> {
		// Reference rows such as users and products page by updatedAt. Transactional rows such as
		// sales, ledgers and movements page by createdAt. SQLite treats a negative LIMIT as no
		// upper bound.
		val _sql: String = "SELECT * FROM users WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingUsersQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingProducts(businessId: String, limit: Int): List<ProductEntity> {
		val _sql: String = "SELECT * FROM products WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingProductsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingCustomers(businessId: String, limit: Int): List<CustomerEntity> {
		val _sql: String = "SELECT * FROM customers WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingCustomersQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSuppliers(businessId: String, limit: Int): List<SupplierEntity> {
		val _sql: String = "SELECT * FROM suppliers WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSuppliersQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingExpenseCategories(businessId: String, limit: Int): List<ExpenseCategoryEntity> {
		val _sql: String = "SELECT * FROM expense_categories WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingExpenseCategoriesQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingExpenses(businessId: String, limit: Int): List<ExpenseEntity> {
		val _sql: String = "SELECT * FROM expenses WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingExpensesQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSales(businessId: String, limit: Int): List<SaleEntity> {
		val _sql: String = "SELECT * FROM sales WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSalesQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSaleItems(businessId: String, limit: Int): List<SaleItemEntity> {
		val _sql: String = "SELECT * FROM sale_items WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleItemsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSaleReturns(businessId: String, limit: Int): List<SaleReturnEntity> {
		val _sql: String = "SELECT * FROM sale_returns WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleReturnsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSaleReturnItems(businessId: String, limit: Int): List<SaleReturnItemEntity> {
		// Return items are scoped to the business through their sale. A return item whose saleId
		// matches no sale is therefore never listed, and never counted by
		// pendingSaleReturnItemCount.
		val _sql: String =
		        "SELECT sri.* FROM sale_return_items sri INNER JOIN sales s ON s.id=sri.saleId WHERE s.businessId=? AND sri.syncState='PENDING' ORDER BY sri.createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleReturnItemsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingInventoryMovements(businessId: String, limit: Int): List<InventoryMovementEntity> {
		val _sql: String = "SELECT * FROM inventory_movements WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingInventoryMovementsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingPurchases(businessId: String, limit: Int): List<PurchaseEntity> {
		val _sql: String = "SELECT * FROM purchases WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingPurchasesQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingPurchaseItems(businessId: String, limit: Int): List<PurchaseItemEntity> {
		val _sql: String = "SELECT * FROM purchase_items WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingPurchaseItemsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingCustomerLedger(businessId: String, limit: Int): List<CustomerLedgerEntryEntity> {
		val _sql: String = "SELECT * FROM customer_ledger_entries WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingCustomerLedgerQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSupplierLedger(businessId: String, limit: Int): List<SupplierLedgerEntryEntity> {
		val _sql: String = "SELECT * FROM supplier_ledger_entries WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSupplierLedgerQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingStockBatches(businessId: String, limit: Int): List<StockBatchEntity> {
		// Batches with sourceType legacy_balance are never offered here, even when PENDING.
		// pendingStockBatchCount applies the same filter.
		val _sql: String =
		        "SELECT * FROM stock_batches WHERE businessId=? AND syncState='PENDING' AND sourceType!='legacy_balance' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockBatchesQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSalePayments(businessId: String, limit: Int): List<SalePaymentEntity> {
		val _sql: String = "SELECT * FROM sale_payments WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSalePaymentsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingSaleBatchAllocations(businessId: String, limit: Int): List<SaleItemBatchAllocationEntity> {
		// The inner join drops allocations against legacy_balance batches. It also drops any
		// allocation whose stockBatchId has no batch row, so such rows are neither listed nor
		// counted while they stay PENDING.
		val _sql: String =
		        "SELECT a.* FROM sale_item_batch_allocations a INNER JOIN stock_batches b ON b.id=a.stockBatchId WHERE a.businessId=? AND a.syncState='PENDING' AND b.sourceType!='legacy_balance' ORDER BY a.createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleBatchAllocationsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingReturnBatchAllocations(businessId: String, limit: Int): List<SaleReturnItemBatchAllocationEntity> {
		// Uses the same join and legacy_balance exclusion as sale allocations. The count query
		// below repeats it.
		val _sql: String =
		        "SELECT a.* FROM sale_return_item_batch_allocations a INNER JOIN stock_batches b ON b.id=a.stockBatchId WHERE a.businessId=? AND a.syncState='PENDING' AND b.sourceType!='legacy_balance' ORDER BY a.createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingReturnBatchAllocationsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingStockTransfers(businessId: String, limit: Int): List<StockTransferEntity> {
		val _sql: String = "SELECT * FROM stock_transfers WHERE businessId=? AND syncState='PENDING' ORDER BY updatedAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockTransfersQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingStockTransferItems(businessId: String, limit: Int): List<StockTransferItemEntity> {
		val _sql: String = "SELECT * FROM stock_transfer_items WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockTransferItemsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingStockTransferEvents(businessId: String, limit: Int): List<StockTransferEventEntity> {
		val _sql: String = "SELECT * FROM stock_transfer_events WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockTransferEventsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun pendingAuditLogs(businessId: String, limit: Int): List<AuditLogEntity> {
		val _sql: String = "SELECT * FROM audit_logs WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			pendingAuditLogsQuery(_connection, _sql, businessId, limit)
		}
	}

	/**
	 * Each count query repeats the WHERE clause of its list query without LIMIT. Change each pair
	 * together so a count always matches what paging through the list returns.
	 */
	public override suspend fun pendingUserCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM users WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingUserCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingProductCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM products WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingProductCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingCustomerCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM customers WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingCustomerCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSupplierCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM suppliers WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSupplierCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingExpenseCategoryCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM expense_categories WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingExpenseCategoryCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingExpenseCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM expenses WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingExpenseCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSaleCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM sales WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSaleItemCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM sale_items WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleItemCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSaleReturnCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM sale_returns WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleReturnCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSaleReturnItemCount(businessId: String): Int {
		val _sql: String =
		        "SELECT COUNT(*) FROM sale_return_items sri INNER JOIN sales s ON s.id=sri.saleId WHERE s.businessId=? AND sri.syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleReturnItemCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingInventoryMovementCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM inventory_movements WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingInventoryMovementCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingPurchaseCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM purchases WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingPurchaseCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingPurchaseItemCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM purchase_items WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingPurchaseItemCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingCustomerLedgerCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM customer_ledger_entries WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingCustomerLedgerCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSupplierLedgerCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM supplier_ledger_entries WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSupplierLedgerCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingStockBatchCount(businessId: String): Int {
		val _sql: String =
		        "SELECT COUNT(*) FROM stock_batches WHERE businessId=? AND syncState='PENDING' AND sourceType!='legacy_balance'"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockBatchCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSalePaymentCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM sale_payments WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSalePaymentCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingSaleBatchAllocationCount(businessId: String): Int {
		val _sql: String =
		        "SELECT COUNT(*) FROM sale_item_batch_allocations a INNER JOIN stock_batches b ON b.id=a.stockBatchId WHERE a.businessId=? AND a.syncState='PENDING' AND b.sourceType!='legacy_balance'"
		return performSuspending(__db, true, false) { _connection ->
			pendingSaleBatchAllocationCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingReturnBatchAllocationCount(businessId: String): Int {
		val _sql: String =
		        "SELECT COUNT(*) FROM sale_return_item_batch_allocations a INNER JOIN stock_batches b ON b.id=a.stockBatchId WHERE a.businessId=? AND a.syncState='PENDING' AND b.sourceType!='legacy_balance'"
		return performSuspending(__db, true, false) { _connection ->
			pendingReturnBatchAllocationCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingStockTransferCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM stock_transfers WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockTransferCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingStockTransferItemCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM stock_transfer_items WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockTransferItemCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingStockTransferEventCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM stock_transfer_events WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingStockTransferEventCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun pendingAuditLogCount(businessId: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM audit_logs WHERE businessId=? AND syncState='PENDING'"
		return performSuspending(__db, true, false) { _connection ->
			pendingAuditLogCountQuery(_connection, _sql, businessId)
		}
	}

	/**
	 * Returns a COUNT rather than a boolean, where nonzero means present. The exists queries for
	 * purchases, sales and returns return Boolean instead.
	 */
	public override suspend fun productExists(id: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM products WHERE id=?"
		return performSuspending(__db, true, false) { _connection ->
			productExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun productIdBySku(businessId: String, sku: String): String? {
		// COLLATE NOCASE makes the sku comparison case-insensitive for ASCII letters only. LIMIT 1
		// returns a single id even if several products share the sku, and no ORDER BY decides
		// which.
		val _sql: String = "SELECT id FROM products WHERE businessId=? AND sku=? COLLATE NOCASE LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			productIdBySkuQuery(_connection, _sql, businessId, sku)
		}
	}

	public override suspend fun productIdByBarcode(businessId: String, barcode: String): String? {
		// Barcode matching is exact and case-sensitive, unlike the sku lookup above.
		val _sql: String = "SELECT id FROM products WHERE businessId=? AND barcode=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			productIdByBarcodeQuery(_connection, _sql, businessId, barcode)
		}
	}

	public override suspend fun customerExists(id: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM customers WHERE id=?"
		return performSuspending(__db, true, false) { _connection ->
			customerExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun customerById(id: String): CustomerEntity? {
		val _sql: String = "SELECT * FROM customers WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			customerByIdQuery(_connection, _sql, id)
		}
	}

	public override suspend fun supplierExists(id: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM suppliers WHERE id=?"
		return performSuspending(__db, true, false) { _connection ->
			supplierExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun productNameById(id: String): String? {
		val _sql: String = "SELECT name FROM products WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			productNameByIdQuery(_connection, _sql, id)
		}
	}

	public override suspend fun openLocalApplyFailureCount(businessId: String): Int {
		// LIKE gives a prefix match on reason, and SQLite's LIKE ignores ASCII case by default.
		// markLocalApplyFailuresRetrying uses the same pattern, so keep the two in step.
		val _sql: String =
		        "SELECT COUNT(*) FROM sync_conflicts WHERE businessId=? AND status='OPEN' AND reason LIKE 'LOCAL_APPLY_FAILED:%'"
		return performSuspending(__db, true, false) { _connection ->
			openLocalApplyFailureCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun syncUserById(recordId: String): UserEntity? {
		val _sql: String = "SELECT * FROM users WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			syncUserByIdQuery(_connection, _sql, recordId)
		}
	}

	public override suspend fun syncUserByCloudRecordId(recordId: String): UserEntity? {
		val _sql: String = "SELECT * FROM users WHERE cloudRecordId=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			syncUserByCloudRecordIdQuery(_connection, _sql, recordId)
		}
	}

	public override suspend fun syncUserByUsername(businessId: String, username: String): UserEntity? {
		// Username matching is case-insensitive for ASCII letters, within one business.
		val _sql: String = "SELECT * FROM users WHERE businessId=? AND username=? COLLATE NOCASE LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			syncUserByUsernameQuery(_connection, _sql, businessId, username)
		}
	}

	public override suspend fun syncUserPermissions(userId: String): List<UserPermissionEntity> {
		val _sql: String = "SELECT * FROM user_permissions WHERE userId=?"
		return performSuspending(__db, true, false) { _connection ->
			syncUserPermissionsQuery(_connection, _sql, userId)
		}
	}

	public override suspend fun syncProductById(recordId: String): ProductEntity? {
		val _sql: String = "SELECT * FROM products WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			syncProductByIdQuery(_connection, _sql, recordId)
		}
	}

	public override suspend fun returnSettlements(returnId: String): List<RefundSettlementEntity> {
		// id breaks ties between settlements created at the same moment.
		val _sql: String = "SELECT * FROM refund_settlements WHERE returnId=? ORDER BY createdAt,id"
		return performSuspending(__db, true, false) { _connection ->
			returnSettlementsQuery(_connection, _sql, returnId)
		}
	}

	public override suspend fun returnSale(saleId: String): SaleEntity? {
		val _sql: String = "SELECT * FROM sales WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			returnSaleQuery(_connection, _sql, saleId)
		}
	}

	public override suspend fun issuedStoreCredit(
		businessId: String,
		customerId: String,
		branchId: String,
	): Long {
		// Sums storeCreditMinor over returns of this customer's sales in the business, filtered on
		// the return's own branchId. Completed returns always count. A cancelled return counts
		// only when its returnType is CANCEL. COALESCE turns an empty set into 0 instead of null.
		val _sql: String =
		        "SELECT COALESCE(SUM(r.storeCreditMinor),0) FROM sale_returns r JOIN sales s ON s.id=r.saleId WHERE s.businessId=? AND s.customerId=? AND r.branchId=? AND (r.financialStatus='COMPLETED' OR (r.returnType='CANCEL' AND r.financialStatus='CANCELLED'))"
		return performSuspending(__db, true, false) { _connection ->
			issuedStoreCreditQuery(_connection, _sql, businessId, customerId, branchId)
		}
	}

	/**
	 * Store credit spent by one customer, in minor units. The outer COALESCE returns 0 when no
	 * sale matches. The branch filter here is on the sale's branchId, while issuedStoreCredit
	 * filters on the return's branchId.
	 */
	public override suspend fun redeemedStoreCredit(
		businessId: String,
		customerId: String,
		branchId: String,
	): Long {
		// For each completed sale, the sale's payment rows count whenever it has any. Only those
		// rows whose method, upper-cased with spaces turned to underscores, equals STORE_CREDIT
		// are summed. Only a sale with no payment rows falls back to its own paymentMethod, and
		// then its whole totalMinor counts. Example: on a 1000 sale with rows 'store credit' 400
		// and 'Cash' 600, this adds 400. A sale with no rows and paymentMethod 'Store Credit' adds
		// 1000. A null paymentMethod matches nothing and adds 0.
		val _sql: String =
		        "SELECT COALESCE(SUM(CASE WHEN EXISTS(SELECT 1 FROM sale_payments p WHERE p.saleId=s.id) THEN COALESCE((SELECT SUM(p.amountMinor) FROM sale_payments p WHERE p.saleId=s.id AND UPPER(REPLACE(p.paymentMethod,' ','_'))='STORE_CREDIT'),0) WHEN UPPER(REPLACE(s.paymentMethod,' ','_'))='STORE_CREDIT' THEN s.totalMinor ELSE 0 END),0) FROM sales s WHERE s.businessId=? AND s.customerId=? AND s.branchId=? AND s.status='COMPLETED'"
		return performSuspending(__db, true, false) { _connection ->
			redeemedStoreCreditQuery(_connection, _sql, businessId, customerId, branchId)
		}
	}

	/**
	 * Returns a single row. Without ORDER BY, which row comes back is not fixed when several
	 * transactions match.
	 */
	public override suspend fun storeCreditIssueForReturn(returnId: String): CustomerStoreCreditTransactionEntity? {
		val _sql: String =
		        "SELECT * FROM customer_store_credit_transactions WHERE returnId=? AND transactionType='RETURN_STORE_CREDIT' LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			storeCreditIssueForReturnQuery(_connection, _sql, returnId)
		}
	}

	public override suspend fun storeCreditRedemptionForSale(saleId: String): CustomerStoreCreditTransactionEntity? {
		val _sql: String =
		        "SELECT * FROM customer_store_credit_transactions WHERE saleId=? AND transactionType='SALE_REDEMPTION' LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			storeCreditRedemptionForSaleQuery(_connection, _sql, saleId)
		}
	}

	public override suspend fun saleStoreCreditRedemption(saleId: String): Long {
		// This is the same per-sale expression as in redeemedStoreCredit, applied to one sale and
		// without the COMPLETED check. Change both together, or the per-sale and per-customer
		// figures will disagree.
		val _sql: String =
		        "SELECT CASE WHEN EXISTS(SELECT 1 FROM sale_payments p WHERE p.saleId=s.id) THEN COALESCE((SELECT SUM(p.amountMinor) FROM sale_payments p WHERE p.saleId=s.id AND UPPER(REPLACE(p.paymentMethod,' ','_'))='STORE_CREDIT'),0) WHEN UPPER(REPLACE(s.paymentMethod,' ','_'))='STORE_CREDIT' THEN s.totalMinor ELSE 0 END FROM sales s WHERE s.id=?"
		return performSuspending(__db, true, false) { _connection ->
			saleStoreCreditRedemptionQuery(_connection, _sql, saleId)
		}
	}

	public override suspend fun storeCreditHistory(
		businessId: String,
		customerId: String,
		branchId: String,
	): List<CustomerStoreCreditTransactionEntity> {
		// Ordering by createdAt and then id gives a fixed order even for equal timestamps. A
		// running balance walked over this list, such as one written back through
		// updateStoreCreditHistoryBalance, then comes out the same each time.
		val _sql: String =
		        "SELECT * FROM customer_store_credit_transactions WHERE businessId=? AND customerId=? AND branchId=? ORDER BY createdAt,id"
		return performSuspending(__db, true, false) { _connection ->
			storeCreditHistoryQuery(_connection, _sql, businessId, customerId, branchId)
		}
	}

	public override suspend fun incompleteStoreCreditSales(
		businessId: String,
		customerId: String,
		branchId: String,
	): Int {
		// Counts completed sales whose payment data does not line up in one of two ways. Either
		// payment rows exist but their sum differs from totalMinor (a total of 1000 with rows
		// summing to 600 is counted), or there are no payment rows and the normalised
		// paymentMethod is outside the listed methods. A sale with no rows and a null
		// paymentMethod makes NOT IN yield null, so it is not counted.
		val _sql: String =
		        "SELECT COUNT(*) FROM sales s WHERE s.businessId=? AND s.customerId=? AND s.branchId=? AND s.status='COMPLETED' AND ((EXISTS(SELECT 1 FROM sale_payments p WHERE p.saleId=s.id) AND COALESCE((SELECT SUM(p.amountMinor) FROM sale_payments p WHERE p.saleId=s.id),0)<>s.totalMinor) OR (NOT EXISTS(SELECT 1 FROM sale_payments p WHERE p.saleId=s.id) AND UPPER(REPLACE(s.paymentMethod,' ','_')) NOT IN ('CASH','MOMO','MOBILE_MONEY','CARD','BANK_TRANSFER','STORE_CREDIT')))"
		return performSuspending(__db, true, false) { _connection ->
			incompleteStoreCreditSalesQuery(_connection, _sql, businessId, customerId, branchId)
		}
	}

	public override suspend fun purchaseExists(id: String): Boolean {
		val _sql: String = "SELECT EXISTS(SELECT 1 FROM purchases WHERE id=?)"
		return performSuspending(__db, true, false) { _connection ->
			purchaseExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun saleExists(id: String): Boolean {
		val _sql: String = "SELECT EXISTS(SELECT 1 FROM sales WHERE id=?)"
		return performSuspending(__db, true, false) { _connection ->
			saleExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun saleItemExists(id: String): Boolean {
		val _sql: String = "SELECT EXISTS(SELECT 1 FROM sale_items WHERE id=?)"
		return performSuspending(__db, true, false) { _connection ->
			saleItemExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun saleReturnExists(id: String): Boolean {
		val _sql: String = "SELECT EXISTS(SELECT 1 FROM sale_returns WHERE id=?)"
		return performSuspending(__db, true, false) { _connection ->
			saleReturnExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun customerLedgerChronological(businessId: String, customerId: String): List<CustomerLedgerEntryEntity> {
		// occurredAt sets the order, with createdAt and id breaking ties. This keeps
		// balanceAfterMinor values computed over the list repeatable.
		val _sql: String =
		        "SELECT * FROM customer_ledger_entries WHERE businessId=? AND customerId=? ORDER BY occurredAt ASC, createdAt ASC, id ASC"
		return performSuspending(__db, true, false) { _connection ->
			customerLedgerChronologicalQuery(_connection, _sql, businessId, customerId)
		}
	}

	public override suspend fun stockTransferItemById(id: String): StockTransferItemEntity? {
		val _sql: String = "SELECT * FROM stock_transfer_items WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			stockTransferItemByIdQuery(_connection, _sql, id)
		}
	}

	public override suspend fun inventoryMovementExists(id: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM inventory_movements WHERE id=?"
		return performSuspending(__db, true, false) { _connection ->
			inventoryMovementExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun legacyBatch(businessId: String, productId: String): StockBatchEntity? {
		// Returns the single legacy_balance batch row found for the product, if any.
		val _sql: String = "SELECT * FROM stock_batches WHERE businessId=? AND productId=? AND sourceType='legacy_balance' LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			legacyBatchQuery(_connection, _sql, businessId, productId)
		}
	}

	public override suspend fun stockBatchById(id: String): StockBatchEntity? {
		val _sql: String = "SELECT * FROM stock_batches WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			stockBatchByIdQuery(_connection, _sql, id)
		}
	}

	public override suspend fun saleBatchAllocationExists(id: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM sale_item_batch_allocations WHERE id=?"
		return performSuspending(__db, true, false) { _connection ->
			saleBatchAllocationExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun returnBatchAllocationExists(id: String): Int {
		val _sql: String = "SELECT COUNT(*) FROM sale_return_item_batch_allocations WHERE id=?"
		return performSuspending(__db, true, false) { _connection ->
			returnBatchAllocationExistsQuery(_connection, _sql, id)
		}
	}

	public override suspend fun getVersion(entityType: String, recordId: String): SyncRecordVersionEntity? {
		// Versions are keyed by entityType together with recordId.
		val _sql: String = "SELECT * FROM sync_record_versions WHERE entityType=? AND recordId=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			getVersionQuery(_connection, _sql, entityType, recordId)
		}
	}

	public override suspend fun openConflictCount(businessId: String): Int {
		// Counts every open conflict, including the local-apply failures that
		// openLocalApplyFailureCount counts on their own.
		val _sql: String = "SELECT COUNT(*) FROM sync_conflicts WHERE businessId=? AND status='OPEN'"
		return performSuspending(__db, true, false) { _connection ->
			openConflictCountQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun openConflictForRecord(
		businessId: String,
		entityType: String,
		recordId: String,
	): Int {
		val _sql: String =
		        "SELECT COUNT(*) FROM sync_conflicts WHERE businessId=? AND entityType=? AND recordId=? AND status='OPEN'"
		return performSuspending(__db, true, false) { _connection ->
			openConflictForRecordQuery(_connection, _sql, businessId, entityType, recordId)
		}
	}

	public override suspend fun openConflicts(businessId: String, limit: Int): List<SyncConflictEntity> {
		// Lists open conflicts newest first, capped by limit.
		val _sql: String =
		        "SELECT * FROM sync_conflicts WHERE businessId=? AND status='OPEN' ORDER BY createdAt DESC LIMIT ?"
		return performSuspending(__db, true, false) { _connection ->
			openConflictsQuery(_connection, _sql, businessId, limit)
		}
	}

	public override suspend fun conflictById(id: String): SyncConflictEntity? {
		val _sql: String = "SELECT * FROM sync_conflicts WHERE id=? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			conflictByIdQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markBusinessSynced(id: String) {
		val _sql: String = "UPDATE businesses SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markBusinessSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markBusinessPending(id: String) {
		// Setting PENDING makes pendingBusiness return this business again.
		val _sql: String = "UPDATE businesses SET syncState='PENDING' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markBusinessPendingQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markUserSynced(recordId: String) {
		// recordId is matched against both the local id and cloudRecordId, so a user known under
		// either key is marked.
		val _sql: String = "UPDATE users SET syncState='SYNCED' WHERE id=? OR cloudRecordId=?"
		performSuspending(__db, false, true) { _connection ->
			markUserSyncedQuery(_connection, _sql, recordId)
		}
	}

	public override suspend fun markProductSynced(id: String) {
		val _sql: String = "UPDATE products SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markProductSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markCustomerSynced(id: String) {
		val _sql: String = "UPDATE customers SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markCustomerSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSupplierSynced(id: String) {
		val _sql: String = "UPDATE suppliers SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSupplierSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markExpenseCategorySynced(id: String) {
		val _sql: String = "UPDATE expense_categories SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markExpenseCategorySyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markExpenseSynced(id: String) {
		val _sql: String = "UPDATE expenses SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markExpenseSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSaleSynced(id: String) {
		val _sql: String = "UPDATE sales SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSaleSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSaleItemSynced(id: String) {
		val _sql: String = "UPDATE sale_items SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSaleItemSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSaleReturnSynced(id: String) {
		val _sql: String = "UPDATE sale_returns SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSaleReturnSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSaleReturnItemSynced(id: String) {
		val _sql: String = "UPDATE sale_return_items SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSaleReturnItemSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markInventoryMovementSynced(id: String) {
		val _sql: String = "UPDATE inventory_movements SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markInventoryMovementSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markPurchaseSynced(id: String) {
		val _sql: String = "UPDATE purchases SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markPurchaseSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markPurchaseItemSynced(id: String) {
		val _sql: String = "UPDATE purchase_items SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markPurchaseItemSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markCustomerLedgerSynced(id: String) {
		val _sql: String = "UPDATE customer_ledger_entries SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markCustomerLedgerSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSupplierLedgerSynced(id: String) {
		val _sql: String = "UPDATE supplier_ledger_entries SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSupplierLedgerSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markStockBatchSynced(id: String) {
		val _sql: String = "UPDATE stock_batches SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markStockBatchSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSalePaymentSynced(id: String) {
		val _sql: String = "UPDATE sale_payments SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSalePaymentSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markSaleBatchAllocationSynced(id: String) {
		val _sql: String = "UPDATE sale_item_batch_allocations SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markSaleBatchAllocationSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markReturnBatchAllocationSynced(id: String) {
		val _sql: String = "UPDATE sale_return_item_batch_allocations SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markReturnBatchAllocationSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markStockTransferSynced(id: String) {
		val _sql: String = "UPDATE stock_transfers SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markStockTransferSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markStockTransferItemSynced(id: String) {
		val _sql: String = "UPDATE stock_transfer_items SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markStockTransferItemSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markStockTransferEventSynced(id: String) {
		val _sql: String = "UPDATE stock_transfer_events SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markStockTransferEventSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun markAuditLogSynced(id: String) {
		val _sql: String = "UPDATE audit_logs SET syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			markAuditLogSyncedQuery(_connection, _sql, id)
		}
	}

	public override suspend fun deactivateProduct(id: String, updatedAt: Long) {
		// Deactivation keeps the row with isActive=0 and sets SYNCED. The pending queries
		// therefore do not pick it up for upload. The other deactivate methods follow the same
		// rule.
		val _sql: String = "UPDATE products SET isActive=0, updatedAt=?, syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			deactivateProductQuery(_connection, _sql, updatedAt, id)
		}
	}

	public override suspend fun deactivateCustomer(id: String, updatedAt: Long) {
		val _sql: String = "UPDATE customers SET isActive=0, updatedAt=?, syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			deactivateCustomerQuery(_connection, _sql, updatedAt, id)
		}
	}

	public override suspend fun deactivateSupplier(id: String, updatedAt: Long) {
		val _sql: String = "UPDATE suppliers SET isActive=0, updatedAt=?, syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			deactivateSupplierQuery(_connection, _sql, updatedAt, id)
		}
	}

	public override suspend fun deactivateExpenseCategory(id: String, updatedAt: Long) {
		val _sql: String = "UPDATE expense_categories SET isActive=0, updatedAt=?, syncState='SYNCED' WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			deactivateExpenseCategoryQuery(_connection, _sql, updatedAt, id)
		}
	}

	public override suspend fun markLocalApplyFailuresRetrying(businessId: String) {
		// Moves only OPEN local-apply failures to RETRYING. Other open conflicts stay OPEN and
		// remain in openConflictCount.
		val _sql: String =
		        "UPDATE sync_conflicts SET status='RETRYING' WHERE businessId=? AND status='OPEN' AND reason LIKE 'LOCAL_APPLY_FAILED:%'"
		performSuspending(__db, false, true) { _connection ->
			markLocalApplyFailuresRetryingQuery(_connection, _sql, businessId)
		}
	}

	public override suspend fun resolveRetryingConflictsForRecord(
		businessId: String,
		entityType: String,
		recordId: String,
		resolvedAt: Long,
	) {
		// Only rows already in RETRYING are closed, and OPEN rows for the same record are left
		// alone. After this runs, supersedeRetryingConflictsForRecord finds nothing to change for
		// that record.
		val _sql: String =
		        "UPDATE sync_conflicts SET status='RESOLVED', resolvedAt=? WHERE businessId=? AND entityType=? AND recordId=? AND status='RETRYING'"
		performSuspending(__db, false, true) { _connection ->
			resolveRetryingConflictsForRecordQuery(_connection, _sql, resolvedAt, businessId, entityType, recordId)
		}
	}

	public override suspend fun supersedeRetryingConflictsForRecord(
		businessId: String,
		entityType: String,
		recordId: String,
		resolvedAt: Long,
	) {
		// Selects the same rows as resolveRetryingConflictsForRecord but marks them SUPERSEDED.
		// Whichever of the two runs first takes all the RETRYING rows.
		val _sql: String =
		        "UPDATE sync_conflicts SET status='SUPERSEDED', resolvedAt=? WHERE businessId=? AND entityType=? AND recordId=? AND status='RETRYING'"
		performSuspending(__db, false, true) { _connection ->
			supersedeRetryingConflictsForRecordQuery(_connection, _sql, resolvedAt, businessId, entityType,
					recordId)
		}
	}

	public override suspend fun clearSyncUserPermissions(userId: String) {
		// Deletes every permission of the user. This and upsertSyncUserPermissions each run in
		// their own transaction here.
		val _sql: String = "DELETE FROM user_permissions WHERE userId=?"
		performSuspending(__db, false, true) { _connection ->
			clearSyncUserPermissionsQuery(_connection, _sql, userId)
		}
	}

	public override suspend fun deactivateUserAccess(recordId: String, updatedAt: Long) {
		// Matches by local id or cloudRecordId. COALESCE keeps an existing cloudRecordId and fills
		// it only when it is null. The user is marked SYNCED, so it drops out of pendingUsers.
		val _sql: String =
		        "UPDATE users SET isActive=0, updatedAt=?, syncState='SYNCED', cloudRecordId=COALESCE(cloudRecordId,?) WHERE id=? OR cloudRecordId=?"
		performSuspending(__db, false, true) { _connection ->
			deactivateUserAccessQuery(_connection, _sql, updatedAt, recordId)
		}
	}

	public override suspend fun clearReturnSettlements(returnId: String) {
		// Deletes every settlement of the return. applyRemoteReturn, by contrast, runs its default
		// inside one transaction.
		val _sql: String = "DELETE FROM refund_settlements WHERE returnId=?"
		performSuspending(__db, false, true) { _connection ->
			clearReturnSettlementsQuery(_connection, _sql, returnId)
		}
	}

	public override suspend fun updateStoreCreditHistoryBalance(id: String, balance: Long) {
		// Rewrites only balanceAfterMinor. syncState is left as it was.
		val _sql: String = "UPDATE customer_store_credit_transactions SET balanceAfterMinor=? WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			updateStoreCreditHistoryBalanceQuery(_connection, _sql, balance, id)
		}
	}

	public override suspend fun updateCustomerLedgerBalanceAfter(id: String, balanceAfterMinor: Long) {
		// Rewrites only balanceAfterMinor. syncState is left as it was.
		val _sql: String = "UPDATE customer_ledger_entries SET balanceAfterMinor=? WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			updateCustomerLedgerBalanceAfterQuery(_connection, _sql, balanceAfterMinor, id)
		}
	}

	public override suspend fun addLegacyQuantity(
		batchId: String,
		quantity: Double,
		updatedAt: Long,
	): Int {
		// The same quantity raises both originalQuantity and remainingQuantity, so the amount
		// already consumed stays the same. Example: original 10 and remaining 4 plus 3 give 13 and
		// 7. Returns the rows changed, where 0 means the batch id is unknown.
		val _sql: String =
		        "UPDATE stock_batches SET originalQuantity=originalQuantity+?,remainingQuantity=remainingQuantity+?,updatedAt=?,syncState='SYNCED' WHERE id=?"
		return performSuspending(__db, false, true) { _connection ->
			addLegacyQuantityQuery(_connection, _sql, quantity, updatedAt, batchId)
		}
	}

	public override suspend fun consumeLegacyQuantity(
		batchId: String,
		quantity: Double,
		updatedAt: Long,
	): Int {
		// Legacy consumption is clamped at zero instead of refused: remaining 3 and quantity 5
		// leave 0, not -2, and the row still counts as updated. Unlike consumeRemoteBatch, the
		// result is 0 only when no batch has this id.
		val _sql: String =
		        "UPDATE stock_batches SET remainingQuantity=MAX(0,remainingQuantity-?),updatedAt=?,syncState='SYNCED' WHERE id=?"
		return performSuspending(__db, false, true) { _connection ->
			consumeLegacyQuantityQuery(_connection, _sql, quantity, updatedAt, batchId)
		}
	}

	/**
	 * Subtracts a synced consumption from one batch. Worked example of the tolerance: remaining
	 * 2.9999995 and quantity 3 give 2.9999995 + 0.000001 = 3.0000005, which is at least 3. The row
	 * therefore updates and remaining becomes -0.0000005. With remaining 2.5 and quantity 3 the
	 * guard fails and nothing changes.
	 */
	public override suspend fun consumeRemoteBatch(
		batchId: String,
		quantity: Double,
		updatedAt: Long,
	): Int {
		// Only updates when the batch still holds the quantity, allowing a small floating-point tolerance.
		val _sql: String =
		        "UPDATE stock_batches SET remainingQuantity=remainingQuantity-?,updatedAt=?,syncState='SYNCED' WHERE id=? AND remainingQuantity+0.000001>=?"
		// The result is the number of rows changed. 0 means either no batch has this id or the
		// batch holds too little, and this call does not tell the two apart. A successful update
		// also sets SYNCED, so the batch is not picked up again by pendingStockBatches.
		return performSuspending(__db, false, true) { _connection ->
			consumeRemoteBatchQuery(_connection, _sql, quantity, updatedAt, batchId)
		}
	}

	public override suspend fun restoreRemoteBatch(
		batchId: String,
		quantity: Double,
		updatedAt: Long,
	): Int {
		// Adds the quantity back with no cap against originalQuantity. Returns the rows changed,
		// where 0 means the batch id is unknown.
		val _sql: String =
		        "UPDATE stock_batches SET remainingQuantity=remainingQuantity+?,updatedAt=?,syncState='SYNCED' WHERE id=?"
		return performSuspending(__db, false, true) { _connection ->
			restoreRemoteBatchQuery(_connection, _sql, quantity, updatedAt, batchId)
		}
	}

	public override suspend fun resolveConflict(id: String, resolvedAt: Long) {
		// Resolves by id whatever the conflict's current status is.
		val _sql: String = "UPDATE sync_conflicts SET status='RESOLVED', resolvedAt=? WHERE id=?"
		performSuspending(__db, false, true) { _connection ->
			resolveConflictQuery(_connection, _sql, resolvedAt, id)
		}
	}

	/**
	 * Both lists are empty, so this DAO needs no column or return-type converters.
	 */
	public companion object {
		public val requiredColumnConverters: List<KClass<*>>
			get() = emptyList()


		public val requiredDaoReturnTypeConverters: List<KClass<*>>
			get() = emptyList()
	}
}
