package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.getTotalChangedRows
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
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
	public override suspend fun reconcileRemoteStoreCredit(saleId: String) {
		super.reconcileRemoteStoreCredit(saleId)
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
	public override suspend fun applyRemoteReturn(value: SaleReturnEntity, rows: List<RefundSettlementEntity>?): Unit = performInTransactionSuspending(__db) {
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

/**
 * Entity adapters behind the insert and upsert paths of CloudSyncDao_Impl. Most are the shared
 * adapter classes of this package; the ones below this list belong to this DAO alone.
 */
private fun auditLogInsertAdapter(): EntityInsertAdapter<AuditLogEntity> = AuditLogInsertAdapter()
private fun syncConflictInsertAdapter(): EntityInsertAdapter<SyncConflictEntity> = SyncConflictInsertAdapter()
private fun userInsertAdapter(): EntityInsertAdapter<UserEntity> = UserInsertAdapter()
private fun userPermissionInsertAdapter(): EntityInsertAdapter<UserPermissionEntity> = UserPermissionInsertAdapter()
private fun userPermissionUpdateAdapter(): EntityDeleteOrUpdateAdapter<UserPermissionEntity> = UserPermissionUpdateAdapter()
private fun productInsertAdapter(): EntityInsertAdapter<ProductEntity> = ProductInsertAdapter()
private fun productUpdateAdapter(): EntityDeleteOrUpdateAdapter<ProductEntity> = ProductUpdateAdapter()
private fun customerInsertAdapter(): EntityInsertAdapter<CustomerEntity> = CustomerInsertAdapter()
private fun customerUpdateAdapter(): EntityDeleteOrUpdateAdapter<CustomerEntity> = CustomerUpdateAdapter()
private fun supplierInsertAdapter(): EntityInsertAdapter<SupplierEntity> = SupplierEntityInsertAdapter()
private fun supplierUpdateAdapter(): EntityDeleteOrUpdateAdapter<SupplierEntity> = SupplierEntityUpdateAdapter()
private fun expenseCategoryInsertAdapter(): EntityInsertAdapter<ExpenseCategoryEntity> = ExpenseCategoryInsertAdapter()
private fun expenseInsertAdapter(): EntityInsertAdapter<ExpenseEntity> = ExpenseInsertAdapter()
private fun expenseUpdateAdapter(): EntityDeleteOrUpdateAdapter<ExpenseEntity> = ExpenseUpdateAdapter()
private fun saleInsertAdapter(): EntityInsertAdapter<SaleEntity> = SaleInsertAdapter()
private fun saleItemInsertAdapter(): EntityInsertAdapter<SaleItemEntity> = SaleItemInsertAdapter()
private fun saleItemUpdateAdapter(): EntityDeleteOrUpdateAdapter<SaleItemEntity> = SaleItemUpdateAdapter()
private fun saleReturnInsertAdapter(): EntityInsertAdapter<SaleReturnEntity> = SaleReturnInsertAdapter()
private fun saleReturnUpdateAdapter(): EntityDeleteOrUpdateAdapter<SaleReturnEntity> = SaleReturnUpdateAdapter()
private fun refundSettlementInsertAdapter(): EntityInsertAdapter<RefundSettlementEntity> = RefundSettlementInsertAdapter()
private fun refundSettlementUpdateAdapter(): EntityDeleteOrUpdateAdapter<RefundSettlementEntity> = RefundSettlementUpdateAdapter()
private fun customerStoreCreditAccountInsertAdapter(): EntityInsertAdapter<CustomerStoreCreditAccountEntity> = CustomerStoreCreditAccountInsertAdapter()
private fun customerStoreCreditAccountUpdateAdapter(): EntityDeleteOrUpdateAdapter<CustomerStoreCreditAccountEntity> = CustomerStoreCreditAccountUpdateAdapter()
private fun customerStoreCreditTransactionInsertAdapter(): EntityInsertAdapter<CustomerStoreCreditTransactionEntity> = CustomerStoreCreditTransactionInsertAdapter()
private fun customerStoreCreditTransactionUpdateAdapter(): EntityDeleteOrUpdateAdapter<CustomerStoreCreditTransactionEntity> = CustomerStoreCreditTransactionUpdateAdapter()
private fun saleReturnItemInsertAdapter(): EntityInsertAdapter<SaleReturnItemEntity> = SaleReturnItemInsertAdapter()
private fun saleReturnItemUpdateAdapter(): EntityDeleteOrUpdateAdapter<SaleReturnItemEntity> = SaleReturnItemUpdateAdapter()
private fun inventoryMovementInsertAdapter(): EntityInsertAdapter<InventoryMovementEntity> = InventoryMovementInsertAdapter()
private fun inventoryMovementUpdateAdapter(): EntityDeleteOrUpdateAdapter<InventoryMovementEntity> = InventoryMovementUpdateAdapter()
private fun purchaseInsertAdapter(): EntityInsertAdapter<PurchaseEntity> = PurchaseInsertAdapter()
private fun purchaseUpdateAdapter(): EntityDeleteOrUpdateAdapter<PurchaseEntity> = PurchaseUpdateAdapter()
private fun purchaseItemInsertAdapter(): EntityInsertAdapter<PurchaseItemEntity> = PurchaseItemInsertAdapter()
private fun stockBatchInsertAdapter(): EntityInsertAdapter<StockBatchEntity> = StockBatchInsertAdapter()
private fun stockBatchUpdateAdapter(): EntityDeleteOrUpdateAdapter<StockBatchEntity> = StockBatchUpdateAdapter()
private fun stockTransferInsertAdapter(): EntityInsertAdapter<StockTransferEntity> = StockTransferInsertAdapter()
private fun stockTransferUpdateAdapter(): EntityDeleteOrUpdateAdapter<StockTransferEntity> = StockTransferUpdateAdapter()
private fun stockTransferEventInsertAdapter(): EntityInsertAdapter<StockTransferEventEntity> = StockTransferEventInsertAdapter()
private fun stockTransferEventUpdateAdapter(): EntityDeleteOrUpdateAdapter<StockTransferEventEntity> = StockTransferEventUpdateAdapter()
private fun stockTransferItemInsertAdapter(): EntityInsertAdapter<StockTransferItemEntity> = StockTransferItemInsertAdapter()
private fun stockTransferItemUpdateAdapter(): EntityDeleteOrUpdateAdapter<StockTransferItemEntity> = StockTransferItemUpdateAdapter()
private fun salePaymentInsertAdapter(): EntityInsertAdapter<SalePaymentEntity> = SalePaymentInsertAdapter()
private fun salePaymentUpdateAdapter(): EntityDeleteOrUpdateAdapter<SalePaymentEntity> = SalePaymentUpdateAdapter()
private fun saleItemBatchAllocationInsertAdapter(): EntityInsertAdapter<SaleItemBatchAllocationEntity> = SaleItemBatchAllocationInsertAdapter()
private fun saleItemBatchAllocationUpdateAdapter(): EntityDeleteOrUpdateAdapter<SaleItemBatchAllocationEntity> = SaleItemBatchAllocationUpdateAdapter()
private fun saleReturnItemBatchAllocationInsertAdapter(): EntityInsertAdapter<SaleReturnItemBatchAllocationEntity> = SaleReturnItemBatchAllocationInsertAdapter()
private fun saleReturnItemBatchAllocationUpdateAdapter(): EntityDeleteOrUpdateAdapter<SaleReturnItemBatchAllocationEntity> = SaleReturnItemBatchAllocationUpdateAdapter()
private fun syncRecordVersionInsertAdapter(): EntityInsertAdapter<SyncRecordVersionEntity> = SyncRecordVersionInsertAdapter()
private fun syncRecordVersionUpdateAdapter(): EntityDeleteOrUpdateAdapter<SyncRecordVersionEntity> = SyncRecordVersionUpdateAdapter()

/**
 * Overwrites all 25 columns of a users row matched by id, including the credential fields. Every
 * field is written exactly as the entity holds it, so a null or default value replaces what is
 * stored.
 */
private fun userUpdateAdapter(): EntityDeleteOrUpdateAdapter<UserEntity> = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `users` SET `id` = ?,`businessId` = ?,`username` = ?,`displayName` = ?,`passwordHash` = ?,`pinHash` = ?,`role` = ?,`isActive` = ?,`lastLoginAt` = ?,`failedLoginAttempts` = ?,`lastFailedLoginAt` = ?,`lockedUntil` = ?,`credentialState` = ?,`cloudRecordId` = ?,`cloudCredentialAuthority` = ?,`cloudPasswordVersion` = ?,`cloudMustChangePassword` = ?,`cloudVerifierSaltHex` = ?,`cloudVerifierHashHex` = ?,`cloudVerifierIterations` = ?,`cloudVerifierExpiresAt` = ?,`cloudVerifiedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.username)
    statement.bindText(4, entity.displayName)
    statement.bindText(5, entity.passwordHash)
    val _tmpPinHash: String? = entity.pinHash
    if (_tmpPinHash == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPinHash)
    }
    statement.bindText(7, entity.role)
    // Booleans are stored as 1 or 0 because SQLite has no boolean type.
    statement.bindLong(8, if (entity.isActive) 1L else 0L)
    val _tmpLastLoginAt: Long? = entity.lastLoginAt
    if (_tmpLastLoginAt == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpLastLoginAt)
    }
    // failedLoginAttempts is an Int widened to Long for binding, and the value is unchanged.
    statement.bindLong(10, entity.failedLoginAttempts.toLong())
    val _tmpLastFailedLoginAt: Long? = entity.lastFailedLoginAt
    if (_tmpLastFailedLoginAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpLastFailedLoginAt)
    }
    // A null lockedUntil is stored as SQL NULL, which stays distinct from 0.
    val _tmpLockedUntil: Long? = entity.lockedUntil
    if (_tmpLockedUntil == null) {
      statement.bindNull(12)
    } else {
      statement.bindLong(12, _tmpLockedUntil)
    }
    statement.bindText(13, entity.credentialState)
    val _tmpCloudRecordId: String? = entity.cloudRecordId
    if (_tmpCloudRecordId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpCloudRecordId)
    }
    statement.bindText(15, entity.cloudCredentialAuthority)
    statement.bindLong(16, entity.cloudPasswordVersion.toLong())
    statement.bindLong(17, if (entity.cloudMustChangePassword) 1L else 0L)
    val _tmpCloudVerifierSaltHex: String? = entity.cloudVerifierSaltHex
    if (_tmpCloudVerifierSaltHex == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpCloudVerifierSaltHex)
    }
    val _tmpCloudVerifierHashHex: String? = entity.cloudVerifierHashHex
    if (_tmpCloudVerifierHashHex == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpCloudVerifierHashHex)
    }
    // cloudVerifierIterations is non-null, so it is always written, even when the salt and hash
    // above are bound as NULL.
    statement.bindLong(20, entity.cloudVerifierIterations.toLong())
    val _tmpCloudVerifierExpiresAt: Long? = entity.cloudVerifierExpiresAt
    if (_tmpCloudVerifierExpiresAt == null) {
      statement.bindNull(21)
    } else {
      statement.bindLong(21, _tmpCloudVerifierExpiresAt)
    }
    val _tmpCloudVerifiedAt: Long? = entity.cloudVerifiedAt
    if (_tmpCloudVerifiedAt == null) {
      statement.bindNull(22)
    } else {
      statement.bindLong(22, _tmpCloudVerifiedAt)
    }
    statement.bindLong(23, entity.createdAt)
    statement.bindLong(24, entity.updatedAt)
    statement.bindText(25, entity.syncState)
    // Index 26 is the WHERE parameter. The same id is also written at index 1.
    statement.bindText(26, entity.id)
  }
}

/**
 * Update half of the expense_categories upsert. Positions 1 to 7 follow the SET list and 8 is the
 * WHERE id.
 */
private fun expenseCategoryUpdateAdapter(): EntityDeleteOrUpdateAdapter<ExpenseCategoryEntity> = object : EntityDeleteOrUpdateAdapter<ExpenseCategoryEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `expense_categories` SET `id` = ?,`businessId` = ?,`name` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ExpenseCategoryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.name)
    val _tmp: Int = if (entity.isActive) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.createdAt)
    statement.bindLong(6, entity.updatedAt)
    statement.bindText(7, entity.syncState)
    statement.bindText(8, entity.id)
  }
}

/**
 * Update half of the sales upsert. Positions 1 to 20 follow the SET list and 21 is the WHERE id.
 */
private fun saleUpdateAdapter(): EntityDeleteOrUpdateAdapter<SaleEntity> = object : EntityDeleteOrUpdateAdapter<SaleEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `sales` SET `id` = ?,`businessId` = ?,`saleNumber` = ?,`cashierUserId` = ?,`subtotalMinor` = ?,`discountMinor` = ?,`totalMinor` = ?,`paymentMethod` = ?,`amountPaidMinor` = ?,`changeDueMinor` = ?,`status` = ?,`note` = ?,`completedAt` = ?,`createdAt` = ?,`syncState` = ?,`customerId` = ?,`taxMinor` = ?,`totalCostMinor` = ?,`grossProfitMinor` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SaleEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.saleNumber)
    statement.bindText(4, entity.cashierUserId)
    statement.bindLong(5, entity.subtotalMinor)
    statement.bindLong(6, entity.discountMinor)
    statement.bindLong(7, entity.totalMinor)
    statement.bindText(8, entity.paymentMethod)
    statement.bindLong(9, entity.amountPaidMinor)
    statement.bindLong(10, entity.changeDueMinor)
    statement.bindText(11, entity.status)
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpNote)
    }
    statement.bindLong(13, entity.completedAt)
    statement.bindLong(14, entity.createdAt)
    statement.bindText(15, entity.syncState)
    val _tmpCustomerId: String? = entity.customerId
    if (_tmpCustomerId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpCustomerId)
    }
    statement.bindLong(17, entity.taxMinor)
    statement.bindLong(18, entity.totalCostMinor)
    statement.bindLong(19, entity.grossProfitMinor)
    statement.bindText(20, entity.branchId)
    statement.bindText(21, entity.id)
  }
}

/**
 * Writes every column of a purchase_items row whose id matches. If no row has that id, zero rows
 * change and nothing is inserted.
 */
private fun purchaseItemUpdateAdapter(): EntityDeleteOrUpdateAdapter<PurchaseItemEntity> = object : EntityDeleteOrUpdateAdapter<PurchaseItemEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `purchase_items` SET `id` = ?,`purchaseId` = ?,`businessId` = ?,`productId` = ?,`productName` = ?,`unitName` = ?,`quantity` = ?,`unitCostMinor` = ?,`lineTotalMinor` = ?,`createdAt` = ?,`syncState` = ?,`receivedUnit` = ?,`unitMultiplier` = ?,`purchaseQuantity` = ?,`purchaseUnitCostMinor` = ?,`stockBatchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.purchaseId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.productId)
    statement.bindText(5, entity.productName)
    statement.bindText(6, entity.unitName)
    statement.bindDouble(7, entity.quantity)
    statement.bindLong(8, entity.unitCostMinor)
    statement.bindLong(9, entity.lineTotalMinor)
    statement.bindLong(10, entity.createdAt)
    statement.bindText(11, entity.syncState)
    statement.bindText(12, entity.receivedUnit)
    statement.bindDouble(13, entity.unitMultiplier)
    // This is bind position 14. Indexes must follow the column order in the query above, so adding
    // a column means renumbering every later bind.
    val _tmpPurchaseQuantity: Double? = entity.purchaseQuantity
    if (_tmpPurchaseQuantity == null) {
      statement.bindNull(14)
    } else {
      statement.bindDouble(14, _tmpPurchaseQuantity)
    }
    val _tmpPurchaseUnitCostMinor: Long? = entity.purchaseUnitCostMinor
    if (_tmpPurchaseUnitCostMinor == null) {
      statement.bindNull(15)
    } else {
      statement.bindLong(15, _tmpPurchaseUnitCostMinor)
    }
    val _tmpStockBatchId: String? = entity.stockBatchId
    if (_tmpStockBatchId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpStockBatchId)
    }
    // Index 17 fills the WHERE clause. The id is bound twice: once in the SET list and once to
    // select the row.
    statement.bindText(17, entity.id)
  }
}

/**
 * Inserts one customer_ledger_entries row with all twenty columns. This is a plain INSERT with no
 * OR clause, so SQLite's default ABORT applies on any constraint conflict instead of replacing the
 * row.
 */
private fun customerLedgerEntryInsertAdapter(): EntityInsertAdapter<CustomerLedgerEntryEntity> = object : EntityInsertAdapter<CustomerLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `customer_ledger_entries` (`id`,`businessId`,`customerId`,`entryType`,`amountMinor`,`paymentMethod`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`saleId`,`referenceNumber`,`balanceAfterMinor`,`saleTotalMinor`,`initialPaymentMinor`,`openingCreditBalanceMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    // Optional values are bound as SQL NULL rather than text. The nullable positions here are 6 to
    // 9, 14 and 15.
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPaymentMethod)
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
    statement.bindText(10, entity.createdByUserId)
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    val _tmpSaleId: String? = entity.saleId
    if (_tmpSaleId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpSaleId)
    }
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpReferenceNumber)
    }
    // Amount columns are bound as Long, so they are stored as integers with no fractional part and
    // no rounding happens here.
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindLong(17, entity.saleTotalMinor)
    statement.bindLong(18, entity.initialPaymentMinor)
    statement.bindLong(19, entity.openingCreditBalanceMinor)
    statement.bindText(20, entity.branchId)
  }
}

/**
 * Updates a customer_ledger_entries row in place by id. All twenty columns are overwritten,
 * including the nullable ones, so a null field in the entity clears the stored value.
 */
private fun customerLedgerEntryUpdateAdapter(): EntityDeleteOrUpdateAdapter<CustomerLedgerEntryEntity> = object : EntityDeleteOrUpdateAdapter<CustomerLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `customer_ledger_entries` SET `id` = ?,`businessId` = ?,`customerId` = ?,`entryType` = ?,`amountMinor` = ?,`paymentMethod` = ?,`referenceType` = ?,`referenceId` = ?,`note` = ?,`createdByUserId` = ?,`occurredAt` = ?,`createdAt` = ?,`syncState` = ?,`saleId` = ?,`referenceNumber` = ?,`balanceAfterMinor` = ?,`saleTotalMinor` = ?,`initialPaymentMinor` = ?,`openingCreditBalanceMinor` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntryEntity) {
    // Index 1 sets id itself. It holds the same value as the WHERE parameter at index 21, so the
    // key never changes through this update.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPaymentMethod)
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
    statement.bindText(10, entity.createdByUserId)
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    val _tmpSaleId: String? = entity.saleId
    if (_tmpSaleId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpSaleId)
    }
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpReferenceNumber)
    }
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindLong(17, entity.saleTotalMinor)
    statement.bindLong(18, entity.initialPaymentMinor)
    statement.bindLong(19, entity.openingCreditBalanceMinor)
    statement.bindText(20, entity.branchId)
    // Index 21 must stay last. It is the only WHERE parameter, and the query has 21 placeholders
    // in total.
    statement.bindText(21, entity.id)
  }
}

/**
 * Inserts a supplier_ledger_entries row. It uses the same layout as the customer ledger but is
 * keyed to supplierId and purchaseId, with 17 columns and no sale total fields.
 */
private fun supplierLedgerEntryInsertAdapter(): EntityInsertAdapter<SupplierLedgerEntryEntity> = object : EntityInsertAdapter<SupplierLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `supplier_ledger_entries` (`id`,`businessId`,`supplierId`,`entryType`,`amountMinor`,`paymentMethod`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`purchaseId`,`referenceNumber`,`balanceAfterMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.supplierId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPaymentMethod)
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
    statement.bindText(10, entity.createdByUserId)
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    // purchaseId is optional, so an entry not tied to a purchase stores NULL at position 14.
    val _tmpPurchaseId: String? = entity.purchaseId
    if (_tmpPurchaseId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpPurchaseId)
    }
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpReferenceNumber)
    }
    // The query has 17 placeholders. A bind index beyond that fails. A skipped index leaves the
    // parameter unbound, which SQLite treats as NULL.
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindText(17, entity.branchId)
  }
}

/**
 * Rewrites a supplier_ledger_entries row by id. Bind indexes 1 to 17 follow the SET list order,
 * and index 18 is the WHERE id.
 */
private fun supplierLedgerEntryUpdateAdapter(): EntityDeleteOrUpdateAdapter<SupplierLedgerEntryEntity> = object : EntityDeleteOrUpdateAdapter<SupplierLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `supplier_ledger_entries` SET `id` = ?,`businessId` = ?,`supplierId` = ?,`entryType` = ?,`amountMinor` = ?,`paymentMethod` = ?,`referenceType` = ?,`referenceId` = ?,`note` = ?,`createdByUserId` = ?,`occurredAt` = ?,`createdAt` = ?,`syncState` = ?,`purchaseId` = ?,`referenceNumber` = ?,`balanceAfterMinor` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.supplierId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    // Each optional text column is checked for null and bound as SQL NULL. A null field therefore
    // clears the stored value rather than keeping the old one.
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPaymentMethod)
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
    statement.bindText(10, entity.createdByUserId)
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    val _tmpPurchaseId: String? = entity.purchaseId
    if (_tmpPurchaseId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpPurchaseId)
    }
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpReferenceNumber)
    }
    // balanceAfterMinor is non-null and always overwritten. The stored balance becomes whatever
    // the entity carries.
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindText(17, entity.branchId)
    statement.bindText(18, entity.id)
  }
}

/**
 * Returns the business from the first row of _sql, or null when the query yields no row. Any
 * further rows are ignored.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingBusinessQuery(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): BusinessEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // The single placeholder is 1-based and takes businessId.
        _stmt.bindText(_argIndex, businessId)
        // Columns are found by name before the row is read. A missing one throws, and the
        // statement is still closed by the finally block.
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
            // isActive is stored as an integer. 0 maps to false and any other value to true, so 1
            // and 2 both read as active.
            _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
            _tmpIsActive = _tmp != 0
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            _result =
                BusinessEntity(
                    id = _tmpId,
                    name = _tmpName,
                    phone = _tmpPhone,
                    email = _tmpEmail,
                    address = _tmpAddress,
                    currencyCode = _tmpCurrencyCode,
                    isActive = _tmpIsActive,
                    createdAt = _tmpCreatedAt,
                    updatedAt = _tmpUpdatedAt,
                    syncState = _tmpSyncState,
                )
        } else {
            _result = null
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingUsersQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	limit: Int
): List<UserEntity> {
	// The finally block closes the statement on every exit path, including a throw while mapping a
	// row.
	val _stmt = _connection.prepare(_sql)
	try {
		// Binding is 1-based and must match the placeholders in _sql: businessId at 1, limit at 2.
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// All 25 columns are resolved by name before the loop. A column absent from the result
		// throws once here, not per row.
		val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfUsername = getColumnIndexOrThrow(_stmt, "username")
		val _columnIndexOfDisplayName = getColumnIndexOrThrow(_stmt, "displayName")
		val _columnIndexOfPasswordHash = getColumnIndexOrThrow(_stmt, "passwordHash")
		val _columnIndexOfPinHash = getColumnIndexOrThrow(_stmt, "pinHash")
		val _columnIndexOfRole = getColumnIndexOrThrow(_stmt, "role")
		val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfLastLoginAt = getColumnIndexOrThrow(_stmt, "lastLoginAt")
		val _columnIndexOfFailedLoginAttempts = getColumnIndexOrThrow(_stmt, "failedLoginAttempts")
		val _columnIndexOfLastFailedLoginAt = getColumnIndexOrThrow(_stmt, "lastFailedLoginAt")
		val _columnIndexOfLockedUntil = getColumnIndexOrThrow(_stmt, "lockedUntil")
		val _columnIndexOfCredentialState = getColumnIndexOrThrow(_stmt, "credentialState")
		val _columnIndexOfCloudRecordId = getColumnIndexOrThrow(_stmt, "cloudRecordId")
		val _columnIndexOfCloudCredentialAuthority = getColumnIndexOrThrow(_stmt, "cloudCredentialAuthority")
		val _columnIndexOfCloudPasswordVersion = getColumnIndexOrThrow(_stmt, "cloudPasswordVersion")
		val _columnIndexOfCloudMustChangePassword = getColumnIndexOrThrow(_stmt, "cloudMustChangePassword")
		val _columnIndexOfCloudVerifierSaltHex = getColumnIndexOrThrow(_stmt, "cloudVerifierSaltHex")
		val _columnIndexOfCloudVerifierHashHex = getColumnIndexOrThrow(_stmt, "cloudVerifierHashHex")
		val _columnIndexOfCloudVerifierIterations = getColumnIndexOrThrow(_stmt, "cloudVerifierIterations")
		val _columnIndexOfCloudVerifierExpiresAt = getColumnIndexOrThrow(_stmt, "cloudVerifierExpiresAt")
		val _columnIndexOfCloudVerifiedAt = getColumnIndexOrThrow(_stmt, "cloudVerifiedAt")
		val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
		val _result = mutableListOf<UserEntity>()
		while (_stmt.step()) {
			val _item: UserEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpUsername: String
			_tmpUsername = _stmt.getText(_columnIndexOfUsername)
			val _tmpDisplayName: String
			_tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
			val _tmpPasswordHash: String
			_tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
			// Checking isNull first keeps a NULL distinct from an empty or zero value.
			val _tmpPinHash: String?
			if (_stmt.isNull(_columnIndexOfPinHash)) {
				_tmpPinHash = null
			} else {
				_tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
			}
			val _tmpRole: String
			_tmpRole = _stmt.getText(_columnIndexOfRole)
			val _tmpIsActive: Boolean
			val _tmp: Int
			// Any nonzero value means active. cloudMustChangePassword below follows the same rule.
			_tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
			_tmpIsActive = _tmp != 0
			// lastLoginAt, lastFailedLoginAt and lockedUntil stay null when unset rather than
			// becoming 0.
			val _tmpLastLoginAt: Long?
			if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
				_tmpLastLoginAt = null
			} else {
				_tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
			}
			val _tmpFailedLoginAttempts: Int
			// The stored 64-bit value is narrowed with toInt, so anything beyond Int range wraps:
			// 4294967297 reads as 1.
			_tmpFailedLoginAttempts = _stmt.getLong(_columnIndexOfFailedLoginAttempts).toInt()
			val _tmpLastFailedLoginAt: Long?
			if (_stmt.isNull(_columnIndexOfLastFailedLoginAt)) {
				_tmpLastFailedLoginAt = null
			} else {
				_tmpLastFailedLoginAt = _stmt.getLong(_columnIndexOfLastFailedLoginAt)
			}
			val _tmpLockedUntil: Long?
			if (_stmt.isNull(_columnIndexOfLockedUntil)) {
				_tmpLockedUntil = null
			} else {
				_tmpLockedUntil = _stmt.getLong(_columnIndexOfLockedUntil)
			}
			val _tmpCredentialState: String
			_tmpCredentialState = _stmt.getText(_columnIndexOfCredentialState)
			val _tmpCloudRecordId: String?
			if (_stmt.isNull(_columnIndexOfCloudRecordId)) {
				_tmpCloudRecordId = null
			} else {
				_tmpCloudRecordId = _stmt.getText(_columnIndexOfCloudRecordId)
			}
			val _tmpCloudCredentialAuthority: String
			_tmpCloudCredentialAuthority = _stmt.getText(_columnIndexOfCloudCredentialAuthority)
			val _tmpCloudPasswordVersion: Int
			_tmpCloudPasswordVersion = _stmt.getLong(_columnIndexOfCloudPasswordVersion).toInt()
			val _tmpCloudMustChangePassword: Boolean
			// A second temporary is needed because _tmp is already assigned for isActive in this
			// iteration.
			val _tmp_1: Int
			_tmp_1 = _stmt.getLong(_columnIndexOfCloudMustChangePassword).toInt()
			_tmpCloudMustChangePassword = _tmp_1 != 0
			val _tmpCloudVerifierSaltHex: String?
			if (_stmt.isNull(_columnIndexOfCloudVerifierSaltHex)) {
				_tmpCloudVerifierSaltHex = null
			} else {
				_tmpCloudVerifierSaltHex = _stmt.getText(_columnIndexOfCloudVerifierSaltHex)
			}
			val _tmpCloudVerifierHashHex: String?
			if (_stmt.isNull(_columnIndexOfCloudVerifierHashHex)) {
				_tmpCloudVerifierHashHex = null
			} else {
				_tmpCloudVerifierHashHex = _stmt.getText(_columnIndexOfCloudVerifierHashHex)
			}
			val _tmpCloudVerifierIterations: Int
			_tmpCloudVerifierIterations = _stmt.getLong(_columnIndexOfCloudVerifierIterations).toInt()
			val _tmpCloudVerifierExpiresAt: Long?
			if (_stmt.isNull(_columnIndexOfCloudVerifierExpiresAt)) {
				_tmpCloudVerifierExpiresAt = null
			} else {
				_tmpCloudVerifierExpiresAt = _stmt.getLong(_columnIndexOfCloudVerifierExpiresAt)
			}
			val _tmpCloudVerifiedAt: Long?
			if (_stmt.isNull(_columnIndexOfCloudVerifiedAt)) {
				_tmpCloudVerifiedAt = null
			} else {
				_tmpCloudVerifiedAt = _stmt.getLong(_columnIndexOfCloudVerifiedAt)
			}
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			// There are 25 positional arguments, and they must follow UserEntity's constructor
			// order. Swapping two of the same type, such as createdAt and updatedAt, would still
			// compile.
			_item = UserEntity(_tmpId,_tmpBusinessId,_tmpUsername,_tmpDisplayName,_tmpPasswordHash,_tmpPinHash,_tmpRole,_tmpIsActive,_tmpLastLoginAt,_tmpFailedLoginAttempts,_tmpLastFailedLoginAt,_tmpLockedUntil,_tmpCredentialState,_tmpCloudRecordId,_tmpCloudCredentialAuthority,_tmpCloudPasswordVersion,_tmpCloudMustChangePassword,_tmpCloudVerifierSaltHex,_tmpCloudVerifierHashHex,_tmpCloudVerifierIterations,_tmpCloudVerifierExpiresAt,_tmpCloudVerifiedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Runs the given SQL with businessId bound to the first placeholder and limit to the second. It
 * returns one product per row, in query order, and an empty list when no row matches.
 */
private fun pendingProductsQuery(_connection: SQLiteConnection, _sql: String, businessId: String, limit: Int): List<ProductEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Indices are looked up by name once, before any row is read. If the SELECT leaves out any of
    // these 28 columns, this throws before anything is read, so the query must return all of them.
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
    // Each step moves to the next row. The loop ends when step returns false.
    while (_stmt.step()) {
      val _item: ProductEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSku: String
      _tmpSku = _stmt.getText(_columnIndexOfSku)
      // Nullable columns are checked with isNull first, so an SQL NULL stays null instead of
      // reading as 0 or as text. Every other column is read directly and must hold a value.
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
      // Flags are stored as integers and any non-zero value reads as true. For example, 1 and 2
      // both give true, and only 0 gives false.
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
      // The 28 arguments are positional and must follow the order of the ProductEntity
      // constructor's parameters. Two adjacent fields of the same type would compile even if
      // swapped.
      _item = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closing in finally frees the statement even when a bind, a lookup or a read throws.
    _stmt.close()
  }
}

/**
 * Rows are read into a fully built list; an empty result gives an empty list, never null.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun pendingCustomersQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<CustomerEntity> {
	// The finally block closes the statement on every path, including when binding or reading
	// throws.
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// Placeholders bind by position, so sql must put businessId first and the row limit
		// second.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are found by name, so sql may select them in any order, but a missing name
		// throws before any row is read.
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
			_tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
			val _tmpIsActive: Boolean
			val _tmp: Int
			// isActive is stored as an integer and any nonzero value means true, so 2 reads as
			// true and 0 as false.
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
			// Arguments are positional and must follow the entity constructor's parameter order.
			_item =
				CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingSuppliersQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	limit: Int
): List<SupplierEntity> {
	// The statement is closed in the finally block, whether the read finishes, throws or returns.
	val _stmt = _connection.prepare(_sql)
	try {
		// Parameters are 1-based and must follow the placeholder order in _sql: businessId first,
		// then limit.
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are looked up by name once, before any row is read. Their order in _sql does not
		// matter, but a missing column throws here.
		val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
		val _columnIndexOfPhone = getColumnIndexOrThrow(_stmt, "phone")
		val _columnIndexOfEmail = getColumnIndexOrThrow(_stmt, "email")
		val _columnIndexOfAddress = getColumnIndexOrThrow(_stmt, "address")
		val _columnIndexOfContactPerson = getColumnIndexOrThrow(_stmt, "contactPerson")
		val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
		val _result = mutableListOf<SupplierEntity>()
		while (_stmt.step()) {
			val _item: SupplierEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpName: String
			_tmpName = _stmt.getText(_columnIndexOfName)
			// Only nullable columns are checked with isNull first. The non-null ones are read
			// directly.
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
			// Any nonzero stored value counts as active, so 2 reads as true.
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
			// Arguments are positional and must stay in the order of SupplierEntity's constructor.
			_item = SupplierEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpContactPerson,_tmpNote,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingExpenseCategoriesQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<ExpenseCategoryEntity> {
	// The finally block closes the statement whether reading succeeds or throws.
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// The first placeholder takes businessId and the second the limit; sql must keep that
		// order.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Lookup is by column name, so a renamed or unselected column throws here, not mid-loop.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
		val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _result: MutableList<ExpenseCategoryEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: ExpenseCategoryEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpName: String
			_tmpName = _stmt.getText(_columnIndexOfName)
			val _tmpIsActive: Boolean
			val _tmp: Int
			// Any nonzero integer reads as true, so 0 is the only inactive value.
			_tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
			_tmpIsActive = _tmp != 0
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			// The seven values are passed by position in the entity's constructor order.
			_item =
				ExpenseCategoryEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingExpensesQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<ExpenseEntity> {
	// The finally block closes the statement on every path, including a throw from binding or a
	// missing column.
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		// Placeholders bind by position: businessId fills the first and the limit the second, so
		// sql must list them in that order.
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Each column is looked up by name once, before stepping. Any column sql does not select
		// throws here, so the query must return all twenty.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
		val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
		val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
		val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
		val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
		val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
		val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfReversalOfExpenseId: Int = getColumnIndexOrThrow(_stmt,
			"reversalOfExpenseId")
		val _columnIndexOfReversedByUserId: Int = getColumnIndexOrThrow(_stmt, "reversedByUserId")
		val _columnIndexOfReversedAt: Int = getColumnIndexOrThrow(_stmt, "reversedAt")
		val _columnIndexOfReversalReason: Int = getColumnIndexOrThrow(_stmt, "reversalReason")
		val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
		val _result: MutableList<ExpenseEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: ExpenseEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpCategoryId: String
			_tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
			val _tmpCategoryName: String
			_tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
			val _tmpAmountMinor: Long
			// amountMinor is read as a whole Long, so the amount is stored in minor units with no
			// fraction.
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			val _tmpPaymentMethod: String
			_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
			val _tmpDescription: String?
			if (_stmt.isNull(_columnIndexOfDescription)) {
				_tmpDescription = null
			} else {
				_tmpDescription = _stmt.getText(_columnIndexOfDescription)
			}
			val _tmpReference: String?
			if (_stmt.isNull(_columnIndexOfReference)) {
				_tmpReference = null
			} else {
				_tmpReference = _stmt.getText(_columnIndexOfReference)
			}
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpSpentAt: Long
			_tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
			val _tmpCreatedByUserId: String
			_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			// All four reversal fields are nullable and each is checked on its own, so a row may
			// carry some of them without the others.
			val _tmpReversalOfExpenseId: String?
			if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
				_tmpReversalOfExpenseId = null
			} else {
				_tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
			}
			val _tmpReversedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
				_tmpReversedByUserId = null
			} else {
				_tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
			}
			val _tmpReversedAt: Long?
			if (_stmt.isNull(_columnIndexOfReversedAt)) {
				_tmpReversedAt = null
			} else {
				_tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
			}
			val _tmpReversalReason: String?
			if (_stmt.isNull(_columnIndexOfReversalReason)) {
				_tmpReversalReason = null
			} else {
				_tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
			}
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			// The twenty arguments are positional and must match ExpenseEntity's constructor
			// order; swapping two of the same type would still compile.
			_item =
				ExpenseEntity(_tmpId,_tmpBusinessId,_tmpCategoryId,_tmpCategoryName,_tmpAmountMinor,_tmpPaymentMethod,_tmpDescription,_tmpReference,_tmpNote,_tmpSpentAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpStatus,_tmpReversalOfExpenseId,_tmpReversedByUserId,_tmpReversedAt,_tmpReversalReason,_tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Reads up to maxRows sale rows for businessId from _sql; with no match the result is an empty
 * list.
 */
private fun pendingSalesQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  maxRows: Int,
): List<SaleEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // businessId must bind to the first placeholder and maxRows to the second, matching _sql.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, maxRows.toLong())
    // Names are resolved to indexes once; a column the query does not return throws here, and
    // finally still closes the statement.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    // grossProfitMinor is read as stored, not derived from the other amounts here.
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<SaleEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleEntity
      val _tmpId: String
      // Columns without an isNull check are read straight into non-null types, so the query must
      // not return NULL in them.
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleNumber: String
      _tmpSaleNumber = _stmt.getText(_columnIndexOfSaleNumber)
      val _tmpCashierUserId: String
      _tmpCashierUserId = _stmt.getText(_columnIndexOfCashierUserId)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTotalMinor: Long
      _tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
      val _tmpPaymentMethod: String
      _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      val _tmpAmountPaidMinor: Long
      _tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
      val _tmpChangeDueMinor: Long
      _tmpChangeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor)
      val _tmpStatus: String
      _tmpStatus = _stmt.getText(_columnIndexOfStatus)
      // note and customerId are the only columns given an isNull check; NULL in either becomes
      // Kotlin null.
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCompletedAt: Long
      _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpCustomerId: String?
      if (_stmt.isNull(_columnIndexOfCustomerId)) {
        _tmpCustomerId = null
      } else {
        _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      }
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpTotalCostMinor: Long
      _tmpTotalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor)
      val _tmpGrossProfitMinor: Long
      _tmpGrossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Positional arguments: the order must follow SaleEntity's constructor, e.g. customerId sits
      // between syncState and taxMinor.
      _item =
          SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Runs on every exit, including exceptions from binding, column lookup or reading.
    _stmt.close()
  }
}

/**
 * Binds businessId to parameter 1 and limit to parameter 2, widening limit to Long, so the query
 * must declare its placeholders in that order. Each row maps to one SaleItemEntity, and an empty
 * result gives an empty list.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun pendingSaleItemsQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SaleItemEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // All nineteen column indexes are resolved by name before stepping. A renamed or dropped
        // column makes getColumnIndexOrThrow throw before any row is read, not partway through the
        // list.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt,
            "businessId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt,
            "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt,
            "productName")
        val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt,
            "unitName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt,
            "quantity")
        val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt,
            "unitPriceMinor")
        val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt,
            "unitCostMinor")
        val _columnIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt,
            "lineSubtotalMinor")
        val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt,
            "discountMinor")
        val _columnIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt,
            "lineTotalMinor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt,
            "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt,
            "syncState")
        val _columnIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt,
            "lineTaxMinor")
        val _columnIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt,
            "lineProfitMinor")
        val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt,
            "saleUnit")
        val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt,
            "unitMultiplier")
        val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt,
            "priceTier")
        val _result: MutableList<SaleItemEntity> = mutableListOf()
        // Each step reads one row into locals first. Every text column here is read with getText
        // and no isNull check, matching the non-null constructor parameters.
        while (_stmt.step()) {
            val _item: SaleItemEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpSaleId: String
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpProductId: String
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
            val _tmpProductName: String
            _tmpProductName = _stmt.getText(_columnIndexOfProductName)
            val _tmpSku: String
            _tmpSku = _stmt.getText(_columnIndexOfSku)
            val _tmpUnitName: String
            _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
            val _tmpQuantity: Double
            // quantity and unitMultiplier are read as Double, while every money field ending in
            // Minor is read as a whole Long.
            _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
            val _tmpUnitPriceMinor: Long
            _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
            val _tmpUnitCostMinor: Long
            _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
            val _tmpLineSubtotalMinor: Long
            _tmpLineSubtotalMinor = _stmt.getLong(_columnIndexOfLineSubtotalMinor)
            val _tmpDiscountMinor: Long
            _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
            val _tmpLineTotalMinor: Long
            _tmpLineTotalMinor = _stmt.getLong(_columnIndexOfLineTotalMinor)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpLineTaxMinor: Long
            _tmpLineTaxMinor = _stmt.getLong(_columnIndexOfLineTaxMinor)
            val _tmpLineProfitMinor: Long
            _tmpLineProfitMinor = _stmt.getLong(_columnIndexOfLineProfitMinor)
            val _tmpSaleUnit: String
            _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
            val _tmpUnitMultiplier: Double
            _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
            val _tmpPriceTier: String
            _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
            // The constructor call is positional across twenty arguments, so adding or reordering
            // an entity field means updating this argument list in the same order.
            _item =
                SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
            _result.add(_item)
        }
        return _result
    } finally {
        // Closing in finally releases the statement even when a column lookup or a row read
        // throws.
        _stmt.close()
    }
}

/**
 * Reads up to maxRows return rows for businessId from _sql in query order; an empty result gives
 * an empty list.
 */
private fun pendingSaleReturnsQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  maxRows: Int,
): List<SaleReturnEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // Bind order must match the placeholders in _sql: businessId at 1, maxRows at 2.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, maxRows.toLong())
    // Every column name is resolved once; if the query omits one, this throws before stepping and
    // finally still closes the statement.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
    val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
    val _columnIndexOfRefundMethod: Int = getColumnIndexOrThrow(_stmt, "refundMethod")
    val _columnIndexOfRefundAmountMinor: Int = getColumnIndexOrThrow(_stmt, "refundAmountMinor")
    val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfFinancialStatus: Int = getColumnIndexOrThrow(_stmt, "financialStatus")
    val _columnIndexOfApprovedByUserId: Int = getColumnIndexOrThrow(_stmt, "approvedByUserId")
    val _columnIndexOfRefundReference: Int = getColumnIndexOrThrow(_stmt, "refundReference")
    val _columnIndexOfCreditReversalMinor: Int = getColumnIndexOrThrow(_stmt, "creditReversalMinor")
    val _columnIndexOfSettledRefundMinor: Int = getColumnIndexOrThrow(_stmt, "settledRefundMinor")
    val _columnIndexOfStoreCreditMinor: Int = getColumnIndexOrThrow(_stmt, "storeCreditMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // One entity is built per row; nothing is kept from the statement after it is closed.
    val _result: MutableList<SaleReturnEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleReturnEntity
      val _tmpId: String
      // Columns read without an isNull check fill non-null values, so the query must not return
      // NULL in them.
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpReturnNumber: String
      _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
      val _tmpReturnType: String
      _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
      val _tmpRefundMethod: String
      _tmpRefundMethod = _stmt.getText(_columnIndexOfRefundMethod)
      val _tmpRefundAmountMinor: Long
      _tmpRefundAmountMinor = _stmt.getLong(_columnIndexOfRefundAmountMinor)
      val _tmpReason: String
      _tmpReason = _stmt.getText(_columnIndexOfReason)
      val _tmpCreatedByUserId: String
      _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      val _tmpOccurredAt: Long
      _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpFinancialStatus: String
      _tmpFinancialStatus = _stmt.getText(_columnIndexOfFinancialStatus)
      // Only approvedByUserId and refundReference get an isNull check; NULL there maps to Kotlin
      // null rather than a text read.
      val _tmpApprovedByUserId: String?
      if (_stmt.isNull(_columnIndexOfApprovedByUserId)) {
        _tmpApprovedByUserId = null
      } else {
        _tmpApprovedByUserId = _stmt.getText(_columnIndexOfApprovedByUserId)
      }
      val _tmpRefundReference: String?
      if (_stmt.isNull(_columnIndexOfRefundReference)) {
        _tmpRefundReference = null
      } else {
        _tmpRefundReference = _stmt.getText(_columnIndexOfRefundReference)
      }
      val _tmpCreditReversalMinor: Long
      _tmpCreditReversalMinor = _stmt.getLong(_columnIndexOfCreditReversalMinor)
      val _tmpSettledRefundMinor: Long
      _tmpSettledRefundMinor = _stmt.getLong(_columnIndexOfSettledRefundMinor)
      val _tmpStoreCreditMinor: Long
      _tmpStoreCreditMinor = _stmt.getLong(_columnIndexOfStoreCreditMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are passed by position; their order must follow SaleReturnEntity's constructor,
      // e.g. branchId last, not the column lookup order.
      _item =
          SaleReturnEntity(_tmpId,_tmpBusinessId,_tmpSaleId,_tmpReturnNumber,_tmpReturnType,_tmpRefundMethod,_tmpRefundAmountMinor,_tmpReason,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpFinancialStatus,_tmpApprovedByUserId,_tmpRefundReference,_tmpCreditReversalMinor,_tmpSettledRefundMinor,_tmpStoreCreditMinor,_tmpBranchId)
      _result.add(_item)
    }
    // The list keeps rows in the order step() returned them; ordering and the row limit come from
    // _sql and maxRows.
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Reads up to maxRows return-item rows for businessId from _sql, in the order the query yields; no
 * matching rows give an empty list.
 */
private fun pendingSaleReturnItemsQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  maxRows: Int,
): List<SaleReturnItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // Positions must match the placeholder order in _sql: businessId is first, maxRows second.
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, maxRows.toLong())
    // Indexes are looked up by name once before stepping; a column missing from the query's result
    // throws here, before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt, "saleItemId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
    val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
    val _columnIndexOfRefundMinor: Int = getColumnIndexOrThrow(_stmt, "refundMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfCostMinor: Int = getColumnIndexOrThrow(_stmt, "costMinor")
    val _columnIndexOfReturnToStock: Int = getColumnIndexOrThrow(_stmt, "returnToStock")
    val _columnIndexOfDisposition: Int = getColumnIndexOrThrow(_stmt, "disposition")
    val _columnIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
    val _columnIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
    val _columnIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
    val _result: MutableList<SaleReturnItemEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SaleReturnItemEntity
      val _tmpId: String
      // Text columns here are read without a null check, so the query must return non-null values
      // for them.
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpReturnId: String
      _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
      val _tmpSaleId: String
      _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      val _tmpSaleItemId: String
      _tmpSaleItemId = _stmt.getText(_columnIndexOfSaleItemId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpProductName: String
      _tmpProductName = _stmt.getText(_columnIndexOfProductName)
      val _tmpUnitName: String
      _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
      val _tmpQuantity: Double
      _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
      val _tmpUnitPriceMinor: Long
      _tmpUnitPriceMinor = _stmt.getLong(_columnIndexOfUnitPriceMinor)
      val _tmpRefundMinor: Long
      _tmpRefundMinor = _stmt.getLong(_columnIndexOfRefundMinor)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpSubtotalMinor: Long
      _tmpSubtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor)
      val _tmpDiscountMinor: Long
      _tmpDiscountMinor = _stmt.getLong(_columnIndexOfDiscountMinor)
      val _tmpTaxMinor: Long
      _tmpTaxMinor = _stmt.getLong(_columnIndexOfTaxMinor)
      val _tmpCostMinor: Long
      _tmpCostMinor = _stmt.getLong(_columnIndexOfCostMinor)
      val _tmpReturnToStock: Boolean
      val _tmp: Int
      // Stored as an integer: any nonzero value maps to true, e.g. 0 gives false, 1 or 2 gives
      // true.
      _tmp = _stmt.getLong(_columnIndexOfReturnToStock).toInt()
      _tmpReturnToStock = _tmp != 0
      val _tmpDisposition: String
      _tmpDisposition = _stmt.getText(_columnIndexOfDisposition)
      val _tmpSaleUnit: String
      _tmpSaleUnit = _stmt.getText(_columnIndexOfSaleUnit)
      val _tmpUnitMultiplier: Double
      _tmpUnitMultiplier = _stmt.getDouble(_columnIndexOfUnitMultiplier)
      val _tmpPriceTier: String
      _tmpPriceTier = _stmt.getText(_columnIndexOfPriceTier)
      // Arguments are positional, so their order must follow SaleReturnItemEntity's constructor
      // parameters, not the column order above.
      _item =
          SaleReturnItemEntity(_tmpId,_tmpReturnId,_tmpSaleId,_tmpSaleItemId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpRefundMinor,_tmpCreatedAt,_tmpSyncState,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTaxMinor,_tmpCostMinor,_tmpReturnToStock,_tmpDisposition,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      _result.add(_item)
    }
    return _result
  } finally {
    // Runs on every exit, including a throw from a column lookup or read, so the statement is
    // never left open.
    _stmt.close()
  }
}

/**
 * Runs the given SQL with businessId bound to the first placeholder and limit to the second. It
 * returns one entity per row, in the order the query yields them, and an empty list when no row
 * matches.
 */
private fun pendingInventoryMovementsQuery(_connection: SQLiteConnection, _sql: String, businessId: String, limit: Int): List<InventoryMovementEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Indices are looked up by name once, before any row is read. A column missing from the SELECT
    // throws here, so the query must return every one of these fields.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfMovementType: Int = getColumnIndexOrThrow(_stmt, "movementType")
    val _columnIndexOfQuantityDelta: Int = getColumnIndexOrThrow(_stmt, "quantityDelta")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
    val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<InventoryMovementEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: InventoryMovementEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpMovementType: String
      _tmpMovementType = _stmt.getText(_columnIndexOfMovementType)
      val _tmpQuantityDelta: Double
      _tmpQuantityDelta = _stmt.getDouble(_columnIndexOfQuantityDelta)
      // Nullable columns are checked with isNull first, so an SQL NULL stays null instead of being
      // read as 0 or as text.
      val _tmpUnitCostMinor: Long?
      if (_stmt.isNull(_columnIndexOfUnitCostMinor)) {
        _tmpUnitCostMinor = null
      } else {
        _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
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
      val _tmpCreatedByUserId: String?
      if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
        _tmpCreatedByUserId = null
      } else {
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      }
      val _tmpOccurredAt: Long
      _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpStockBatchId: String?
      if (_stmt.isNull(_columnIndexOfStockBatchId)) {
        _tmpStockBatchId = null
      } else {
        _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
      }
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // The arguments are positional and must follow the order of the entity constructor's
      // parameters.
      _item = InventoryMovementEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpMovementType,_tmpQuantityDelta,_tmpUnitCostMinor,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpStockBatchId,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closing in finally frees the statement even when a bind, a lookup or a read throws.
    _stmt.close()
  }
}

/**
 * Runs the pending purchases query for [businessId], limited to [limit] rows,
 * and maps each row to a [PurchaseEntity].
 */
private suspend fun pendingPurchasesQuery(_connection: SQLiteConnection, _sql: String, businessId: String, limit: Int): List<PurchaseEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Placeholder 1 is businessId and placeholder 2 is the row limit, so the SQL must use that
    // order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Each column is resolved by name once, before the loop, so the SELECT order can vary. A
    // column absent from the result throws here.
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
      // invoiceNumber and note are the only nullable columns. Each is checked with isNull first so
      // that a NULL maps to null.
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
      // Positional arguments must match the PurchaseEntity constructor order. Swapping same-typed
      // neighbours such as totalMinor and amountPaidMinor would still compile.
      _item = PurchaseEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpSupplierName,_tmpPurchaseNumber,_tmpInvoiceNumber,_tmpTotalMinor,_tmpAmountPaidMinor,_tmpPaymentMethod,_tmpNote,_tmpReceivedAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Releases the prepared statement on every exit, including exceptions from binding, column
    // lookup or stepping.
    _stmt.close()
  }
}

/**
 * Runs the pending purchase items query for [businessId], limited to [limit] rows,
 * and maps each row to a [PurchaseItemEntity].
 */
private suspend fun pendingPurchaseItemsQuery(_connection: SQLiteConnection, _sql: String, businessId: String, limit: Int): List<PurchaseItemEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // The SQL must take businessId as placeholder 1 and the row limit as placeholder 2, because
    // binding follows that fixed order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Columns are located by name once, before stepping, so the SELECT may list them in any order.
    // A missing column throws here before any row is read.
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
    // Stays empty when the query matches no rows.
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
      // The last three columns are nullable, so each is checked with isNull first. Reading a NULL
      // with getDouble or getLong would give 0 instead of null.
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
      // Arguments are positional and must follow the PurchaseItemEntity constructor order.
      // Swapping two same-typed values, such as unitCostMinor and lineTotalMinor, would still
      // compile.
      _item = PurchaseItemEntity(_tmpId,_tmpPurchaseId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpUnitName,_tmpQuantity,_tmpUnitCostMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpReceivedUnit,_tmpUnitMultiplier,_tmpPurchaseQuantity,_tmpPurchaseUnitCostMinor,_tmpStockBatchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Runs on every exit, including a throw from binding, column lookup or step, so the prepared
    // statement is always released.
    _stmt.close()
  }
}

/**
 * Maps each row of _sql to a CustomerLedgerEntryEntity in query order, returning an empty list
 * when nothing matches. The caller keeps _connection open.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingCustomerLedgerQuery(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    limit: Int,
): List<CustomerLedgerEntryEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // Bound by position from 1. The first ? in _sql takes businessId and the second takes the
        // limit, widened to Long.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // All twenty columns are resolved by name before the first step. The query must select
        // each of them, or this throws before any row is mapped.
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
        val _columnIndexOfBalanceAfterMinor: Int =
            getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
        val _columnIndexOfInitialPaymentMinor: Int =
            getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
        val _columnIndexOfOpeningCreditBalanceMinor: Int =
            getColumnIndexOrThrow(_stmt, "openingCreditBalanceMinor")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<CustomerLedgerEntryEntity> = mutableListOf()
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
            // amountMinor and the other four Minor columns are read as Long with no null check,
            // matching the entity's non-null Long fields.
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
            // createdByUserId is read as non-null text, unlike the optional reference and payment
            // fields.
            _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
            val _tmpOccurredAt: Long
            // occurredAt and createdAt are separate columns read as Long, and neither is derived
            // from the other here.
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
            _tmpOpeningCreditBalanceMinor =
                _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
            val _tmpBranchId: String
            // branchId is read last but is a required, non-null column.
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            _item =
                CustomerLedgerEntryEntity(
                    id = _tmpId,
                    businessId = _tmpBusinessId,
                    customerId = _tmpCustomerId,
                    entryType = _tmpEntryType,
                    amountMinor = _tmpAmountMinor,
                    paymentMethod = _tmpPaymentMethod,
                    referenceType = _tmpReferenceType,
                    referenceId = _tmpReferenceId,
                    note = _tmpNote,
                    createdByUserId = _tmpCreatedByUserId,
                    occurredAt = _tmpOccurredAt,
                    createdAt = _tmpCreatedAt,
                    syncState = _tmpSyncState,
                    saleId = _tmpSaleId,
                    referenceNumber = _tmpReferenceNumber,
                    balanceAfterMinor = _tmpBalanceAfterMinor,
                    saleTotalMinor = _tmpSaleTotalMinor,
                    initialPaymentMinor = _tmpInitialPaymentMinor,
                    openingCreditBalanceMinor = _tmpOpeningCreditBalanceMinor,
                    branchId = _tmpBranchId,
                )
            _result.add(_item)
        }
        return _result
    } finally {
        // Closing in finally frees the statement on both the normal return and any exception from
        // binding, column lookup or stepping.
        _stmt.close()
    }
}

/**
 * Maps the ledger rows the SQL returns for businessId into entities, keeping the query's row
 * order. No rows gives an empty list. The caller keeps ownership of the connection.
 */
private fun pendingSupplierLedgerQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int
): List<SupplierLedgerEntryEntity> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// The SQL must bind businessId at placeholder 1 and limit at placeholder 2.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are resolved by name once, before stepping. The query must select all seventeen,
		// including purchaseId, referenceNumber, balanceAfterMinor and branchId. Any missing name
		// throws before a row is read.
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
			// amountMinor is an integer Long, so stored amounts come back exact, with no floating
			// rounding.
			_tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
			// Nullable columns go through isNull first so that a NULL stays null instead of
			// turning into a value.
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
			// createdByUserId, branchId and balanceAfterMinor have no isNull check, so the query
			// must supply a value for each. A NULL balanceAfterMinor would read as 0.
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
			_item =
					SupplierLedgerEntryEntity(id = _tmpId,businessId = _tmpBusinessId,supplierId =
					_tmpSupplierId,entryType = _tmpEntryType,amountMinor = _tmpAmountMinor,paymentMethod
					= _tmpPaymentMethod,referenceType = _tmpReferenceType,referenceId =
					_tmpReferenceId,note = _tmpNote,createdByUserId = _tmpCreatedByUserId,occurredAt =
					_tmpOccurredAt,createdAt = _tmpCreatedAt,syncState = _tmpSyncState,purchaseId =
					_tmpPurchaseId,referenceNumber = _tmpReferenceNumber,balanceAfterMinor =
					_tmpBalanceAfterMinor,branchId = _tmpBranchId)
			_result.add(_item)
		}
		return _result
	} finally {
		// Closes the statement even when a lookup or step throws.
		_stmt.close()
	}
}

/**
 * Runs sql with businessId as parameter 1 and limit as parameter 2, returning one StockBatchEntity
 * per row in the order the query yields them.
 */
private suspend fun pendingStockBatchesQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<StockBatchEntity> {
	// Closed in finally so the statement is released even when binding, column lookup or row
	// mapping throws.
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Columns are found by name, so sql must select each of these names exactly; a missing one
		// throws before any row is read.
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
			// Only sourceId, lotNumber, manufacturedAt and expiryAt are checked for NULL; the
			// other columns are read with no null check.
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
			// Arguments are positional and must match the constructor's parameter order; swapping
			// two String or two Long values still compiles.
			_item = StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
			_result.add(_item)
		}
		// No matching rows yield an empty list.
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Binds businessId to parameter 1 and limit to parameter 2, so the query's placeholders must
 * follow that order. Each row maps to one SalePaymentEntity.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun pendingSalePaymentsQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SalePaymentEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are resolved by name once, and any missing column throws before the first step.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt,
            "businessId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt,
            "paymentMethod")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt,
            "amountMinor")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt,
            "referenceNumber")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt,
            "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt,
            "syncState")
        val _result: MutableList<SalePaymentEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: SalePaymentEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpSaleId: String
            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpPaymentMethod: String
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
            val _tmpAmountMinor: Long
            _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
            // referenceNumber is the only column checked with isNull. A SQL NULL becomes Kotlin
            // null instead of being read as text.
            val _tmpReferenceNumber: String?
            if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
                _tmpReferenceNumber = null
            } else {
                _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // The constructor arguments are positional, so their order must match
            // SalePaymentEntity's parameter order.
            _item =
                SalePaymentEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpPaymentMethod,_tmpAmountMinor,_tmpReferenceNumber,_tmpCreatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        // The statement is closed on every exit path, including a throw from inside the row loop.
        _stmt.close()
    }
}

/**
 * Runs sql with businessId bound to parameter 1 and limit to parameter 2, so the query text must
 * declare its placeholders in that order. Every returned row becomes one
 * SaleItemBatchAllocationEntity, in the order the query returns them.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun pendingSaleBatchAllocationsQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SaleItemBatchAllocationEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before any row is read, so a result missing
        // one of these columns throws here even when it holds no rows.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSaleItemId: Int = getColumnIndexOrThrow(_stmt,
            "saleItemId")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt,
            "businessId")
        val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt,
            "stockBatchId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt,
            "quantity")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt,
            "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt,
            "syncState")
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
            // Arguments are passed by position, so their order must match the constructor's
            // parameter order.
            _item =
                SaleItemBatchAllocationEntity(_tmpId,_tmpSaleItemId,_tmpBusinessId,_tmpStockBatchId,_tmpQuantity,_tmpCreatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        // The statement is closed whether the function returns or throws during binding, lookup or
        // reading.
        _stmt.close()
    }
}

/**
 * Runs the pending return batch allocations query for [businessId], limited to
 * [limit] rows, and maps each row to a [SaleReturnItemBatchAllocationEntity].
 */
private suspend fun pendingReturnBatchAllocationsQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
  limit: Int,
): List<SaleReturnItemBatchAllocationEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // businessId binds to placeholder 1 and the limit binds to placeholder 2, which is the order
    // the SQL must use.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Column indexes are looked up by name once, so a column missing from the SELECT throws before
    // any row is read.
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
      // Arguments are positional and follow the SaleReturnItemBatchAllocationEntity constructor
      // order. Every column here is read as non-null.
      _item = SaleReturnItemBatchAllocationEntity(_tmpId,_tmpSaleReturnItemId,_tmpBusinessId,_tmpStockBatchId,_tmpQuantity,_tmpCreatedAt,_tmpSyncState)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closes the statement even when binding, column lookup or stepping throws.
    _stmt.close()
  }
}

/**
 * Maps the rows the SQL returns for businessId into transfer entities, keeping the query's row
 * order. No rows gives an empty list. The connection stays open for the caller; only the statement
 * is closed.
 */
private fun pendingStockTransfersQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int
): List<StockTransferEntity> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// Placeholder 1 is businessId and placeholder 2 is limit, so the SQL must use them in that
		// order.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Every name must exist in the result set, or getColumnIndexOrThrow fails before the first
		// row. Because lookup is by name, the order of columns in the SELECT does not matter.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfTransferNumber: Int = getColumnIndexOrThrow(_stmt, "transferNumber")
		val _columnIndexOfSourceBranchId: Int = getColumnIndexOrThrow(_stmt, "sourceBranchId")
		val _columnIndexOfDestinationBranchId: Int = getColumnIndexOrThrow(_stmt,
				"destinationBranchId")
		val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
		val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
		val _columnIndexOfDispatchedByUserId: Int = getColumnIndexOrThrow(_stmt,
				"dispatchedByUserId")
		val _columnIndexOfDispatchedAt: Int = getColumnIndexOrThrow(_stmt, "dispatchedAt")
		val _columnIndexOfReceivedByUserId: Int = getColumnIndexOrThrow(_stmt, "receivedByUserId")
		val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
		val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
		val _result: MutableList<StockTransferEntity> = mutableListOf()
		while (_stmt.step()) {
			val _item: StockTransferEntity
			val _tmpId: String
			_tmpId = _stmt.getText(_columnIndexOfId)
			val _tmpBusinessId: String
			_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
			val _tmpTransferNumber: String
			_tmpTransferNumber = _stmt.getText(_columnIndexOfTransferNumber)
			val _tmpSourceBranchId: String
			_tmpSourceBranchId = _stmt.getText(_columnIndexOfSourceBranchId)
			val _tmpDestinationBranchId: String
			_tmpDestinationBranchId = _stmt.getText(_columnIndexOfDestinationBranchId)
			val _tmpStatus: String
			_tmpStatus = _stmt.getText(_columnIndexOfStatus)
			// Optional columns are tested with isNull so that absence maps to null, not to a read
			// value.
			val _tmpNote: String?
			if (_stmt.isNull(_columnIndexOfNote)) {
				_tmpNote = null
			} else {
				_tmpNote = _stmt.getText(_columnIndexOfNote)
			}
			val _tmpDispatchedByUserId: String?
			if (_stmt.isNull(_columnIndexOfDispatchedByUserId)) {
				_tmpDispatchedByUserId = null
			} else {
				_tmpDispatchedByUserId = _stmt.getText(_columnIndexOfDispatchedByUserId)
			}
			// dispatchedAt is read as a non-null Long with no isNull check, unlike receivedAt, so
			// a NULL here becomes 0.
			val _tmpDispatchedAt: Long
			_tmpDispatchedAt = _stmt.getLong(_columnIndexOfDispatchedAt)
			val _tmpReceivedByUserId: String?
			if (_stmt.isNull(_columnIndexOfReceivedByUserId)) {
				_tmpReceivedByUserId = null
			} else {
				_tmpReceivedByUserId = _stmt.getText(_columnIndexOfReceivedByUserId)
			}
			val _tmpReceivedAt: Long?
			if (_stmt.isNull(_columnIndexOfReceivedAt)) {
				_tmpReceivedAt = null
			} else {
				_tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
			}
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			_item =
					StockTransferEntity(id = _tmpId,businessId = _tmpBusinessId,transferNumber =
					_tmpTransferNumber,sourceBranchId = _tmpSourceBranchId,destinationBranchId =
					_tmpDestinationBranchId,status = _tmpStatus,note = _tmpNote,dispatchedByUserId =
					_tmpDispatchedByUserId,dispatchedAt = _tmpDispatchedAt,receivedByUserId =
					_tmpReceivedByUserId,receivedAt = _tmpReceivedAt,createdAt = _tmpCreatedAt,updatedAt =
					_tmpUpdatedAt,syncState = _tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		// Closes the statement whether the loop ends normally or throws.
		_stmt.close()
	}
}

/**
 * Maps the rows the SQL returns for businessId into entities, keeping the query's row order. No
 * rows gives an empty list. The caller owns the connection; only the statement is closed here.
 */
private fun pendingStockTransferItemsQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int
): List<StockTransferItemEntity> {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		// Placeholders are 1-based. The SQL must take businessId first and limit second.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Indexes are looked up by name once, before any row is stepped. The query must select
		// every column below under these exact names, or this throws before a row is read.
		val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
		val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
		val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
		val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
		val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
		val _columnIndexOfSourceStockBatchId: Int = getColumnIndexOrThrow(_stmt,
				"sourceStockBatchId")
		val _columnIndexOfDestinationStockBatchId: Int = getColumnIndexOrThrow(_stmt,
				"destinationStockBatchId")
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
			// quantity is read as a Double, so fractional quantities are kept.
			_tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
			// Nullable columns are checked with isNull first because getLong on a SQLite NULL
			// yields 0, and that would look like a real value.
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
			// unitCostMinor, createdAt and updatedAt have no isNull check, so a NULL in any of
			// them is read as 0.
			val _tmpUnitCostMinor: Long
			_tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
			val _tmpCreatedAt: Long
			_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			val _tmpSyncState: String
			_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
			_item =
					StockTransferItemEntity(id = _tmpId,businessId = _tmpBusinessId,transferId =
					_tmpTransferId,productId = _tmpProductId,quantity = _tmpQuantity,sourceStockBatchId
					= _tmpSourceStockBatchId,destinationStockBatchId =
					_tmpDestinationStockBatchId,lotNumber = _tmpLotNumber,manufacturedAt =
					_tmpManufacturedAt,expiryAt = _tmpExpiryAt,unitCostMinor = _tmpUnitCostMinor,createdAt
					= _tmpCreatedAt,updatedAt = _tmpUpdatedAt,syncState = _tmpSyncState)
			_result.add(_item)
		}
		return _result
	} finally {
		// Runs even when a column lookup or step throws, so the statement is never left open.
		_stmt.close()
	}
}

/**
 * Runs sql with businessId as parameter 1 and limit as parameter 2, returning one
 * StockTransferEventEntity per row.
 */
private suspend fun pendingStockTransferEventsQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
	limit: Int,
): List<StockTransferEventEntity> {
	// Closed in finally so the statement is released even when lookup or mapping throws.
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindLong(_argIndex, limit.toLong())
		// Lookup by name throws if sql omits any of these columns.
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
			// Only actorUserId and note are checked for NULL.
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
			// Positional arguments must follow the constructor's parameter order; mixing up the
			// String fields still compiles.
			_item = StockTransferEventEntity(_tmpId,_tmpBusinessId,_tmpTransferId,_tmpEventType,_tmpBranchId,_tmpActorUserId,_tmpNote,_tmpCreatedAt,_tmpSyncState)
			_result.add(_item)
		}
		// No matching rows yield an empty list.
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Maps every row of _sql to an AuditLogEntity, in the order the query returns them. No rows gives
 * an empty list. The caller owns _connection, which stays open here.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingAuditLogsQuery(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    limit: Int,
): List<AuditLogEntity> {
    // The statement is closed in the finally block whether the loop returns or throws, so each
    // call prepares its own.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // Placeholders are 1-based and bound by position. The first ? in _sql must take businessId
        // and the second the row limit.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before stepping, so the column order in the
        // SELECT does not matter. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfActorUsername: Int = getColumnIndexOrThrow(_stmt, "actorUsername")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventMessage: Int = getColumnIndexOrThrow(_stmt, "eventMessage")
        val _columnIndexOfActionCode: Int = getColumnIndexOrThrow(_stmt, "actionCode")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMetadataJson: Int = getColumnIndexOrThrow(_stmt, "metadataJson")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfOriginPlatform: Int = getColumnIndexOrThrow(_stmt, "originPlatform")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: AuditLogEntity
            val _tmpId: String
            // id, businessId, eventType, eventMessage, metadataJson, originPlatform, syncState and
            // createdAt are read with no null check, matching the entity's non-null fields.
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpActorUserId: String?
            if (_stmt.isNull(_columnIndexOfActorUserId)) {
                _tmpActorUserId = null
            } else {
                _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
            }
            val _tmpActorUsername: String?
            if (_stmt.isNull(_columnIndexOfActorUsername)) {
                _tmpActorUsername = null
            } else {
                _tmpActorUsername = _stmt.getText(_columnIndexOfActorUsername)
            }
            val _tmpEventType: String
            _tmpEventType = _stmt.getText(_columnIndexOfEventType)
            val _tmpEventMessage: String
            _tmpEventMessage = _stmt.getText(_columnIndexOfEventMessage)
            val _tmpActionCode: String?
            if (_stmt.isNull(_columnIndexOfActionCode)) {
                _tmpActionCode = null
            } else {
                _tmpActionCode = _stmt.getText(_columnIndexOfActionCode)
            }
            val _tmpEntityType: String?
            if (_stmt.isNull(_columnIndexOfEntityType)) {
                _tmpEntityType = null
            } else {
                _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
            }
            val _tmpEntityId: String?
            if (_stmt.isNull(_columnIndexOfEntityId)) {
                _tmpEntityId = null
            } else {
                _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
            }
            val _tmpMetadataJson: String
            _tmpMetadataJson = _stmt.getText(_columnIndexOfMetadataJson)
            val _tmpDeviceId: String?
            if (_stmt.isNull(_columnIndexOfDeviceId)) {
                _tmpDeviceId = null
            } else {
                _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
            }
            val _tmpDeviceName: String?
            if (_stmt.isNull(_columnIndexOfDeviceName)) {
                _tmpDeviceName = null
            } else {
                _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
            }
            val _tmpOriginPlatform: String
            _tmpOriginPlatform = _stmt.getText(_columnIndexOfOriginPlatform)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            _item =
                AuditLogEntity(
                    id = _tmpId,
                    businessId = _tmpBusinessId,
                    actorUserId = _tmpActorUserId,
                    actorUsername = _tmpActorUsername,
                    eventType = _tmpEventType,
                    eventMessage = _tmpEventMessage,
                    actionCode = _tmpActionCode,
                    entityType = _tmpEntityType,
                    entityId = _tmpEntityId,
                    metadataJson = _tmpMetadataJson,
                    deviceId = _tmpDeviceId,
                    deviceName = _tmpDeviceName,
                    originPlatform = _tmpOriginPlatform,
                    syncState = _tmpSyncState,
                    createdAt = _tmpCreatedAt,
                )
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingUserCountQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String
): Int {
	val _stmt = _connection.prepare(_sql)
	try {
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// Only the first column of the first row is read. An empty result gives 0.
		if (_stmt.step()) {
			val _tmp: Int
			_tmp = _stmt.getLong(0).toInt()
			_result = _tmp
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Returns the first column of the first row, or 0 when the query yields no row.
 */
private fun pendingProductCountQuery(_connection: SQLiteConnection, _sql: String, businessId: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      // A count above Int.MAX_VALUE wraps when narrowed to Int.
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Reads the first column of the first row by position as the count, converted to Int. With no row
 * it returns 0.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingCustomerCountQuery(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private fun pendingSupplierCountQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		// No row yields 0. toInt keeps only the low 32 bits, so 2147483648 becomes -2147483648.
		val _result: Int
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

private suspend fun pendingExpenseCategoryCountQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; otherwise only the first column of the first row is read.
		if (_stmt.step()) {
			val _tmp: Int
			// toInt keeps only the low 32 bits of the stored count.
			_tmp = _stmt.getLong(0).toInt()
			_result = _tmp
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

private suspend fun pendingExpenseCountQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; otherwise only the first column of the first row is read.
		if (_stmt.step()) {
			val _tmp: Int
			// toInt keeps only the low 32 bits of the stored count.
			_tmp = _stmt.getLong(0).toInt()
			_result = _tmp
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingSaleCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // Only the first row's first column is read, and no row gives 0. The toInt call keeps only
        // the low 32 bits.
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingSaleItemCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // Only the first row's first column is read, and no row gives 0. The toInt call keeps only
        // the low 32 bits.
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingSaleReturnCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // Only the first row's first column is read, and no row gives 0. The toInt call keeps only
        // the low 32 bits.
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Counts pending sale return items for businessId; _sql must return the count in column 0.
 */
private fun pendingSaleReturnItemCountQuery(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    // With no row the count is 0; toInt() keeps only the low 32 bits of larger counts.
    if (_stmt.step()) {
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

private suspend fun pendingInventoryMovementCountQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = _connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; otherwise only the first column of the first row is read.
		if (_stmt.step()) {
			val _tmp: Int
			// toInt keeps only the low 32 bits of the stored count.
			_tmp = _stmt.getLong(0).toInt()
			_result = _tmp
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Returns the first column of the first row, or 0 when the query yields no row.
 */
private fun pendingPurchaseCountQuery(_connection: SQLiteConnection, _sql: String, businessId: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      // A count above Int.MAX_VALUE wraps when narrowed to Int.
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Returns the first column of the first row, or 0 when the query yields no row.
 */
private fun pendingPurchaseItemCountQuery(_connection: SQLiteConnection, _sql: String, businessId: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      // A count above Int.MAX_VALUE wraps when narrowed to Int.
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Returns column 0 of the first row as an Int count, taken by position rather than name. An empty
 * result gives 0.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
private suspend fun pendingCustomerLedgerCountQuery(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // The only placeholder, at index 1, takes businessId.
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private fun pendingSupplierLedgerCountQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		// Zero rows returns 0. The Long count is narrowed with toInt, so 2147483648 wraps to
		// -2147483648.
		val _result: Int
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

private suspend fun pendingStockBatchCountQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	return try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; toInt keeps only the low 32 bits of the count.
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		_result
	} finally {
		_stmt.close()
	}
}

@Suppress("UNCHECKED_CAST")
private suspend fun pendingSalePaymentCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // Only the first row's first column is read, and no row gives 0. The toInt call keeps only
        // the low 32 bits.
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Runs the pending sale batch allocation count query for [businessId];
 * returns 0 when the query yields no row.
 */
private suspend fun pendingSaleBatchAllocationCountQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      val _tmp: Int
      // Reads only the first column of the first row. toInt keeps the low 32 bits, so 4294967301
      // would become 5.
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Runs the pending return batch allocation count query for [businessId];
 * returns 0 when the query yields no row.
 */
private suspend fun pendingReturnBatchAllocationCountQuery(
  _connection: SQLiteConnection,
  _sql: String,
  businessId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    val _result: Int
    if (_stmt.step()) {
      val _tmp: Int
      // Reads only the first column of the first row. toInt keeps the low 32 bits, so 4294967301
      // would become 5.
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

private suspend fun pendingStockTransferCountQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	return try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No row yields 0; toInt keeps only the low 32 bits of the count.
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		_result
	} finally {
		_stmt.close()
	}
}

private suspend fun pendingStockTransferItemCountQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	return try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No result row yields 0; toInt keeps only the low 32 bits of the count.
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		_result
	} finally {
		_stmt.close()
	}
}

private suspend fun pendingStockTransferEventCountQuery(
	connection: SQLiteConnection,
	sql: String,
	businessId: String,
): Int {
	val _stmt: SQLiteStatement = connection.prepare(sql)
	return try {
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		val _result: Int
		// No result row yields 0; toInt keeps only the low 32 bits of the count.
		if (_stmt.step()) {
			_result = _stmt.getLong(0).toInt()
		} else {
			_result = 0
		}
		_result
	} finally {
		_stmt.close()
	}
}

private suspend fun pendingAuditLogCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            _result = _stmt.getLong(0).toInt()
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun productExistsQuery(
	_connection: SQLiteConnection,
	_sql: String,
	id: String
): Int {
	val _stmt = _connection.prepare(_sql)
	try {
		var _argIndex = 1
		_stmt.bindText(_argIndex, id)
		val _result: Int
		// Returns the first column of the first row as Int. An empty result gives 0.
		if (_stmt.step()) {
			val _tmp: Int
			_tmp = _stmt.getLong(0).toInt()
			_result = _tmp
		} else {
			_result = 0
		}
		return _result
	} finally {
		_stmt.close()
	}
}

@Suppress("UNCHECKED_CAST")
private suspend fun productIdBySkuQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	sku: String
): String? {
	val _stmt = _connection.prepare(_sql)
	try {
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, sku)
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

@Suppress("UNCHECKED_CAST")
private suspend fun productIdByBarcodeQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	barcode: String
): String? {
	val _stmt = _connection.prepare(_sql)
	try {
		var _argIndex = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, barcode)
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

@Suppress("RedundantUnitReturnType")
private suspend fun customerExistsQuery(connection: SQLiteConnection, sql: String, id: String): Int {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, id)
          val _result: Int
          if (_stmt.step()) {
            val _tmp: Int
            // Reads column 0 of the first row as an Int. With no row the result is 0.
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          } else {
            _result = 0
          }
          return _result
        } finally {
          _stmt.close()
        }
      }

@Suppress("RedundantUnitReturnType")
private suspend fun customerByIdQuery(connection: SQLiteConnection, sql: String, id: String): CustomerEntity? {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, id)
          // Columns are looked up by name first. If the query omits any of them, this throws
          // before any row is read.
          val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPhone = getColumnIndexOrThrow(_stmt, "phone")
          val _columnIndexOfEmail = getColumnIndexOrThrow(_stmt, "email")
          val _columnIndexOfAddress = getColumnIndexOrThrow(_stmt, "address")
          val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
          val _columnIndexOfCreditLimitMinor = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
          val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
          val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
          val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
          val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
          val _result: CustomerEntity?
          if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            // phone, email, address and note are nullable, so SQL NULL becomes null rather than a
            // value.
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
            // isActive is stored as an integer. Any non-zero value after toInt means true, so 1
            // and 2 give true and 0 gives false.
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
            // Arguments are positional and must follow the CustomerEntity constructor order.
            _result = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          } else {
            _result = null
          }
          return _result
        } finally {
          _stmt.close()
        }
      }

/** Runs the count query in [_sql] for [id]; returns 0 when no row comes back. */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
private suspend fun supplierExistsQuery(_connection: SQLiteConnection, _sql: String, id: String):
    Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Int
    if (_stmt.step()) {
      val _tmp: Int
      // Only the first column of the first row is read. It comes back as a Long and is narrowed to
      // Int.
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp
    } else {
      // With no row, the result is the same 0 as a zero count, so callers cannot tell the two
      // apart.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

private suspend fun productNameByIdQuery(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): String? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    // Returns null both when no row matches and when the column is SQL NULL; callers cannot tell
    // these apart.
    val _result: String?
    if (_stmt.step()) {
      if (_stmt.isNull(0)) {
        _result = null
      } else {
        _result = _stmt.getText(0)
      }
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

private suspend fun openLocalApplyFailureCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            _result = _stmt.getLong(0).toInt()
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/**
 * Same mapping as syncUserByCloudRecordId. Which column recordId is matched against is decided
 * only by _sql, not by this body. Returns null when no row matches and the first row when several
 * do.
 */
private fun syncUserByIdQuery(_connection: SQLiteConnection, _sql: String, recordId: String): UserEntity? {
        // Closed in the finally block below; the connection itself stays open for the caller.
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            // recordId goes to placeholder 1, because SQLite counts from 1. Any extra placeholders
            // in _sql would be left NULL.
            _stmt.bindText(_argIndex, recordId)
            // Name lookups throw if _sql omits any listed column, before anything is read. Column
            // order in the result does not matter.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
            val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
            val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
            val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
            val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
            val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
            val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
            val _columnIndexOfLastLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastLoginAt")
            val _columnIndexOfFailedLoginAttempts: Int = getColumnIndexOrThrow(_stmt,
                    "failedLoginAttempts")
            val _columnIndexOfLastFailedLoginAt: Int = getColumnIndexOrThrow(_stmt,
                    "lastFailedLoginAt")
            val _columnIndexOfLockedUntil: Int = getColumnIndexOrThrow(_stmt, "lockedUntil")
            val _columnIndexOfCredentialState: Int = getColumnIndexOrThrow(_stmt, "credentialState")
            val _columnIndexOfCloudRecordId: Int = getColumnIndexOrThrow(_stmt, "cloudRecordId")
            val _columnIndexOfCloudCredentialAuthority: Int = getColumnIndexOrThrow(_stmt,
                    "cloudCredentialAuthority")
            val _columnIndexOfCloudPasswordVersion: Int = getColumnIndexOrThrow(_stmt,
                    "cloudPasswordVersion")
            val _columnIndexOfCloudMustChangePassword: Int = getColumnIndexOrThrow(_stmt,
                    "cloudMustChangePassword")
            val _columnIndexOfCloudVerifierSaltHex: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierSaltHex")
            val _columnIndexOfCloudVerifierHashHex: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierHashHex")
            val _columnIndexOfCloudVerifierIterations: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierIterations")
            val _columnIndexOfCloudVerifierExpiresAt: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierExpiresAt")
            val _columnIndexOfCloudVerifiedAt: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifiedAt")
            val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _result: UserEntity?
            if (_stmt.step()) {
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpBusinessId: String
                _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
                val _tmpUsername: String
                _tmpUsername = _stmt.getText(_columnIndexOfUsername)
                val _tmpDisplayName: String
                _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                val _tmpPasswordHash: String
                _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
                val _tmpPinHash: String?
                if (_stmt.isNull(_columnIndexOfPinHash)) {
                    _tmpPinHash = null
                } else {
                    _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
                }
                val _tmpRole: String
                _tmpRole = _stmt.getText(_columnIndexOfRole)
                val _tmpIsActive: Boolean
                val _tmp: Int
                // Any nonzero integer maps to true. The value is cut to 32 bits first, e.g. a
                // stored 4294967297 becomes 1 and reads as true, while 4294967296 reads as false.
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpLastLoginAt: Long?
                if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
                    _tmpLastLoginAt = null
                } else {
                    _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
                }
                val _tmpFailedLoginAttempts: Int
                // Stored longs outside Int range wrap on toInt(), e.g. 2147483648 reads as
                // -2147483648.
                _tmpFailedLoginAttempts = _stmt.getLong(_columnIndexOfFailedLoginAttempts).toInt()
                val _tmpLastFailedLoginAt: Long?
                if (_stmt.isNull(_columnIndexOfLastFailedLoginAt)) {
                    _tmpLastFailedLoginAt = null
                } else {
                    _tmpLastFailedLoginAt = _stmt.getLong(_columnIndexOfLastFailedLoginAt)
                }
                val _tmpLockedUntil: Long?
                if (_stmt.isNull(_columnIndexOfLockedUntil)) {
                    _tmpLockedUntil = null
                } else {
                    _tmpLockedUntil = _stmt.getLong(_columnIndexOfLockedUntil)
                }
                val _tmpCredentialState: String
                _tmpCredentialState = _stmt.getText(_columnIndexOfCredentialState)
                val _tmpCloudRecordId: String?
                if (_stmt.isNull(_columnIndexOfCloudRecordId)) {
                    _tmpCloudRecordId = null
                } else {
                    _tmpCloudRecordId = _stmt.getText(_columnIndexOfCloudRecordId)
                }
                val _tmpCloudCredentialAuthority: String
                _tmpCloudCredentialAuthority = _stmt.getText(_columnIndexOfCloudCredentialAuthority)
                val _tmpCloudPasswordVersion: Int
                _tmpCloudPasswordVersion = _stmt.getLong(_columnIndexOfCloudPasswordVersion).toInt()
                val _tmpCloudMustChangePassword: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfCloudMustChangePassword).toInt()
                _tmpCloudMustChangePassword = _tmp_1 != 0
                val _tmpCloudVerifierSaltHex: String?
                if (_stmt.isNull(_columnIndexOfCloudVerifierSaltHex)) {
                    _tmpCloudVerifierSaltHex = null
                } else {
                    _tmpCloudVerifierSaltHex = _stmt.getText(_columnIndexOfCloudVerifierSaltHex)
                }
                val _tmpCloudVerifierHashHex: String?
                if (_stmt.isNull(_columnIndexOfCloudVerifierHashHex)) {
                    _tmpCloudVerifierHashHex = null
                } else {
                    _tmpCloudVerifierHashHex = _stmt.getText(_columnIndexOfCloudVerifierHashHex)
                }
                val _tmpCloudVerifierIterations: Int
                // Read with no NULL check, unlike the salt and hash hex columns above, so a NULL
                // iteration count arrives as 0.
                _tmpCloudVerifierIterations =
                        _stmt.getLong(_columnIndexOfCloudVerifierIterations).toInt()
                val _tmpCloudVerifierExpiresAt: Long?
                if (_stmt.isNull(_columnIndexOfCloudVerifierExpiresAt)) {
                    _tmpCloudVerifierExpiresAt = null
                } else {
                    _tmpCloudVerifierExpiresAt = _stmt.getLong(_columnIndexOfCloudVerifierExpiresAt)
                }
                val _tmpCloudVerifiedAt: Long?
                if (_stmt.isNull(_columnIndexOfCloudVerifiedAt)) {
                    _tmpCloudVerifiedAt = null
                } else {
                    _tmpCloudVerifiedAt = _stmt.getLong(_columnIndexOfCloudVerifiedAt)
                }
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                _result =
                        UserEntity(id = _tmpId, businessId = _tmpBusinessId, username = _tmpUsername,
                            displayName = _tmpDisplayName, passwordHash = _tmpPasswordHash,
                            pinHash = _tmpPinHash, role = _tmpRole, isActive = _tmpIsActive,
                            lastLoginAt = _tmpLastLoginAt,
                            failedLoginAttempts = _tmpFailedLoginAttempts,
                            lastFailedLoginAt = _tmpLastFailedLoginAt, lockedUntil =
                                    _tmpLockedUntil, credentialState = _tmpCredentialState,
                            cloudRecordId = _tmpCloudRecordId, cloudCredentialAuthority =
                                    _tmpCloudCredentialAuthority,
                            cloudPasswordVersion = _tmpCloudPasswordVersion,
                            cloudMustChangePassword = _tmpCloudMustChangePassword,
                            cloudVerifierSaltHex = _tmpCloudVerifierSaltHex,
                            cloudVerifierHashHex = _tmpCloudVerifierHashHex,
                            cloudVerifierIterations = _tmpCloudVerifierIterations,
                            cloudVerifierExpiresAt = _tmpCloudVerifierExpiresAt, cloudVerifiedAt
                                    = _tmpCloudVerifiedAt, createdAt = _tmpCreatedAt, updatedAt =
                                    _tmpUpdatedAt, syncState = _tmpSyncState)
            } else {
                // An unmatched id yields null rather than an exception.
                _result = null
            }
            return _result
        } finally {
            // Runs even when a column lookup or step() throws, so the prepared statement is always
            // released.
            _stmt.close()
        }
    }

/**
 * Reads at most one user row for the query in _sql, with recordId bound as its argument. Returns
 * null when the query yields no row. When it yields several, only the first is mapped, so any
 * ordering or uniqueness has to come from _sql.
 */
private fun syncUserByCloudRecordIdQuery(_connection: SQLiteConnection, _sql: String, recordId: String): UserEntity? {
        // This function owns the statement and closes it in the finally block; the connection
        // stays open for the caller.
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            // SQLite parameters are 1-based, so recordId fills the first placeholder in _sql. Any
            // further placeholders are left unbound and read as NULL.
            _stmt.bindText(_argIndex, recordId)
            // Every column is looked up by name before the first step, so _sql must return all of
            // the columns below under these exact names, in any order. A missing one throws before
            // any row is read.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
            val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
            val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
            val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
            val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
            val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
            val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
            val _columnIndexOfLastLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastLoginAt")
            val _columnIndexOfFailedLoginAttempts: Int = getColumnIndexOrThrow(_stmt,
                    "failedLoginAttempts")
            val _columnIndexOfLastFailedLoginAt: Int = getColumnIndexOrThrow(_stmt,
                    "lastFailedLoginAt")
            val _columnIndexOfLockedUntil: Int = getColumnIndexOrThrow(_stmt, "lockedUntil")
            val _columnIndexOfCredentialState: Int = getColumnIndexOrThrow(_stmt, "credentialState")
            val _columnIndexOfCloudRecordId: Int = getColumnIndexOrThrow(_stmt, "cloudRecordId")
            val _columnIndexOfCloudCredentialAuthority: Int = getColumnIndexOrThrow(_stmt,
                    "cloudCredentialAuthority")
            val _columnIndexOfCloudPasswordVersion: Int = getColumnIndexOrThrow(_stmt,
                    "cloudPasswordVersion")
            val _columnIndexOfCloudMustChangePassword: Int = getColumnIndexOrThrow(_stmt,
                    "cloudMustChangePassword")
            val _columnIndexOfCloudVerifierSaltHex: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierSaltHex")
            val _columnIndexOfCloudVerifierHashHex: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierHashHex")
            val _columnIndexOfCloudVerifierIterations: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierIterations")
            val _columnIndexOfCloudVerifierExpiresAt: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierExpiresAt")
            val _columnIndexOfCloudVerifiedAt: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifiedAt")
            val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _result: UserEntity?
            if (_stmt.step()) {
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpBusinessId: String
                _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
                val _tmpUsername: String
                _tmpUsername = _stmt.getText(_columnIndexOfUsername)
                val _tmpDisplayName: String
                _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                val _tmpPasswordHash: String
                _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
                val _tmpPinHash: String?
                if (_stmt.isNull(_columnIndexOfPinHash)) {
                    _tmpPinHash = null
                } else {
                    _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
                }
                val _tmpRole: String
                _tmpRole = _stmt.getText(_columnIndexOfRole)
                val _tmpIsActive: Boolean
                val _tmp: Int
                // Booleans are stored as integers, and any nonzero value is true, e.g. 1 or 2 give
                // true and 0 gives false. toInt() keeps only the low 32 bits first, so a stored
                // 4294967296 becomes 0 and reads as false.
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpLastLoginAt: Long?
                if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
                    _tmpLastLoginAt = null
                } else {
                    _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
                }
                val _tmpFailedLoginAttempts: Int
                // toInt() keeps the low 32 bits of the stored long, so a count above Int.MAX_VALUE
                // wraps, e.g. 2147483648 becomes -2147483648.
                _tmpFailedLoginAttempts = _stmt.getLong(_columnIndexOfFailedLoginAttempts).toInt()
                val _tmpLastFailedLoginAt: Long?
                if (_stmt.isNull(_columnIndexOfLastFailedLoginAt)) {
                    _tmpLastFailedLoginAt = null
                } else {
                    _tmpLastFailedLoginAt = _stmt.getLong(_columnIndexOfLastFailedLoginAt)
                }
                val _tmpLockedUntil: Long?
                if (_stmt.isNull(_columnIndexOfLockedUntil)) {
                    _tmpLockedUntil = null
                } else {
                    _tmpLockedUntil = _stmt.getLong(_columnIndexOfLockedUntil)
                }
                val _tmpCredentialState: String
                _tmpCredentialState = _stmt.getText(_columnIndexOfCredentialState)
                val _tmpCloudRecordId: String?
                if (_stmt.isNull(_columnIndexOfCloudRecordId)) {
                    _tmpCloudRecordId = null
                } else {
                    _tmpCloudRecordId = _stmt.getText(_columnIndexOfCloudRecordId)
                }
                val _tmpCloudCredentialAuthority: String
                _tmpCloudCredentialAuthority = _stmt.getText(_columnIndexOfCloudCredentialAuthority)
                val _tmpCloudPasswordVersion: Int
                _tmpCloudPasswordVersion = _stmt.getLong(_columnIndexOfCloudPasswordVersion).toInt()
                val _tmpCloudMustChangePassword: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfCloudMustChangePassword).toInt()
                _tmpCloudMustChangePassword = _tmp_1 != 0
                val _tmpCloudVerifierSaltHex: String?
                if (_stmt.isNull(_columnIndexOfCloudVerifierSaltHex)) {
                    _tmpCloudVerifierSaltHex = null
                } else {
                    _tmpCloudVerifierSaltHex = _stmt.getText(_columnIndexOfCloudVerifierSaltHex)
                }
                val _tmpCloudVerifierHashHex: String?
                if (_stmt.isNull(_columnIndexOfCloudVerifierHashHex)) {
                    _tmpCloudVerifierHashHex = null
                } else {
                    _tmpCloudVerifierHashHex = _stmt.getText(_columnIndexOfCloudVerifierHashHex)
                }
                val _tmpCloudVerifierIterations: Int
                // Unlike the verifier salt and hash, this column has no NULL check, so a NULL here
                // becomes 0.
                _tmpCloudVerifierIterations =
                        _stmt.getLong(_columnIndexOfCloudVerifierIterations).toInt()
                val _tmpCloudVerifierExpiresAt: Long?
                if (_stmt.isNull(_columnIndexOfCloudVerifierExpiresAt)) {
                    _tmpCloudVerifierExpiresAt = null
                } else {
                    _tmpCloudVerifierExpiresAt = _stmt.getLong(_columnIndexOfCloudVerifierExpiresAt)
                }
                val _tmpCloudVerifiedAt: Long?
                if (_stmt.isNull(_columnIndexOfCloudVerifiedAt)) {
                    _tmpCloudVerifiedAt = null
                } else {
                    _tmpCloudVerifiedAt = _stmt.getLong(_columnIndexOfCloudVerifiedAt)
                }
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                _result =
                        UserEntity(id = _tmpId, businessId = _tmpBusinessId, username = _tmpUsername,
                            displayName = _tmpDisplayName, passwordHash = _tmpPasswordHash,
                            pinHash = _tmpPinHash, role = _tmpRole, isActive = _tmpIsActive,
                            lastLoginAt = _tmpLastLoginAt,
                            failedLoginAttempts = _tmpFailedLoginAttempts,
                            lastFailedLoginAt = _tmpLastFailedLoginAt, lockedUntil =
                                    _tmpLockedUntil, credentialState = _tmpCredentialState,
                            cloudRecordId = _tmpCloudRecordId, cloudCredentialAuthority =
                                    _tmpCloudCredentialAuthority,
                            cloudPasswordVersion = _tmpCloudPasswordVersion,
                            cloudMustChangePassword = _tmpCloudMustChangePassword,
                            cloudVerifierSaltHex = _tmpCloudVerifierSaltHex,
                            cloudVerifierHashHex = _tmpCloudVerifierHashHex,
                            cloudVerifierIterations = _tmpCloudVerifierIterations,
                            cloudVerifierExpiresAt = _tmpCloudVerifierExpiresAt, cloudVerifiedAt
                                    = _tmpCloudVerifiedAt, createdAt = _tmpCreatedAt, updatedAt =
                                    _tmpUpdatedAt, syncState = _tmpSyncState)
            } else {
                // No matching row is not an error; callers get null.
                _result = null
            }
            return _result
        } finally {
            // Runs on every exit, including a throw from a missing column or from step(), so the
            // statement is never left open.
            _stmt.close()
        }
    }

private fun syncUserByUsernameQuery(
        _connection: SQLiteConnection,
        _sql: String,
        businessId: String,
        username: String,
): UserEntity? {
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, businessId)
            _argIndex = 2
            _stmt.bindText(_argIndex, username)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
            val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
            val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
            val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
            val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
            val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
            val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
            val _columnIndexOfLastLoginAt: Int = getColumnIndexOrThrow(_stmt, "lastLoginAt")
            val _columnIndexOfFailedLoginAttempts: Int = getColumnIndexOrThrow(_stmt,
                    "failedLoginAttempts")
            val _columnIndexOfLastFailedLoginAt: Int = getColumnIndexOrThrow(_stmt,
                    "lastFailedLoginAt")
            val _columnIndexOfLockedUntil: Int = getColumnIndexOrThrow(_stmt, "lockedUntil")
            val _columnIndexOfCredentialState: Int = getColumnIndexOrThrow(_stmt, "credentialState")
            val _columnIndexOfCloudRecordId: Int = getColumnIndexOrThrow(_stmt, "cloudRecordId")
            val _columnIndexOfCloudCredentialAuthority: Int = getColumnIndexOrThrow(_stmt,
                    "cloudCredentialAuthority")
            val _columnIndexOfCloudPasswordVersion: Int = getColumnIndexOrThrow(_stmt,
                    "cloudPasswordVersion")
            val _columnIndexOfCloudMustChangePassword: Int = getColumnIndexOrThrow(_stmt,
                    "cloudMustChangePassword")
            val _columnIndexOfCloudVerifierSaltHex: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierSaltHex")
            val _columnIndexOfCloudVerifierHashHex: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierHashHex")
            val _columnIndexOfCloudVerifierIterations: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierIterations")
            val _columnIndexOfCloudVerifierExpiresAt: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifierExpiresAt")
            val _columnIndexOfCloudVerifiedAt: Int = getColumnIndexOrThrow(_stmt,
                    "cloudVerifiedAt")
            val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _result: UserEntity?
            if (_stmt.step()) {
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpBusinessId: String
                _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
                val _tmpUsername: String
                _tmpUsername = _stmt.getText(_columnIndexOfUsername)
                val _tmpDisplayName: String
                _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                val _tmpPasswordHash: String
                _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
                val _tmpPinHash: String?
                if (_stmt.isNull(_columnIndexOfPinHash)) {
                    _tmpPinHash = null
                } else {
                    _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
                }
                val _tmpRole: String
                _tmpRole = _stmt.getText(_columnIndexOfRole)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpLastLoginAt: Long?
                if (_stmt.isNull(_columnIndexOfLastLoginAt)) {
                    _tmpLastLoginAt = null
                } else {
                    _tmpLastLoginAt = _stmt.getLong(_columnIndexOfLastLoginAt)
                }
                val _tmpFailedLoginAttempts: Int
                _tmpFailedLoginAttempts = _stmt.getLong(_columnIndexOfFailedLoginAttempts).toInt()
                val _tmpLastFailedLoginAt: Long?
                if (_stmt.isNull(_columnIndexOfLastFailedLoginAt)) {
                    _tmpLastFailedLoginAt = null
                } else {
                    _tmpLastFailedLoginAt = _stmt.getLong(_columnIndexOfLastFailedLoginAt)
                }
                val _tmpLockedUntil: Long?
                if (_stmt.isNull(_columnIndexOfLockedUntil)) {
                    _tmpLockedUntil = null
                } else {
                    _tmpLockedUntil = _stmt.getLong(_columnIndexOfLockedUntil)
                }
                val _tmpCredentialState: String
                _tmpCredentialState = _stmt.getText(_columnIndexOfCredentialState)
                val _tmpCloudRecordId: String?
                if (_stmt.isNull(_columnIndexOfCloudRecordId)) {
                    _tmpCloudRecordId = null
                } else {
                    _tmpCloudRecordId = _stmt.getText(_columnIndexOfCloudRecordId)
                }
                val _tmpCloudCredentialAuthority: String
                _tmpCloudCredentialAuthority = _stmt.getText(_columnIndexOfCloudCredentialAuthority)
                val _tmpCloudPasswordVersion: Int
                _tmpCloudPasswordVersion = _stmt.getLong(_columnIndexOfCloudPasswordVersion).toInt()
                val _tmpCloudMustChangePassword: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfCloudMustChangePassword).toInt()
                _tmpCloudMustChangePassword = _tmp_1 != 0
                val _tmpCloudVerifierSaltHex: String?
                if (_stmt.isNull(_columnIndexOfCloudVerifierSaltHex)) {
                    _tmpCloudVerifierSaltHex = null
                } else {
                    _tmpCloudVerifierSaltHex = _stmt.getText(_columnIndexOfCloudVerifierSaltHex)
                }
                val _tmpCloudVerifierHashHex: String?
                if (_stmt.isNull(_columnIndexOfCloudVerifierHashHex)) {
                    _tmpCloudVerifierHashHex = null
                } else {
                    _tmpCloudVerifierHashHex = _stmt.getText(_columnIndexOfCloudVerifierHashHex)
                }
                val _tmpCloudVerifierIterations: Int
                _tmpCloudVerifierIterations =
                        _stmt.getLong(_columnIndexOfCloudVerifierIterations).toInt()
                val _tmpCloudVerifierExpiresAt: Long?
                if (_stmt.isNull(_columnIndexOfCloudVerifierExpiresAt)) {
                    _tmpCloudVerifierExpiresAt = null
                } else {
                    _tmpCloudVerifierExpiresAt = _stmt.getLong(_columnIndexOfCloudVerifierExpiresAt)
                }
                val _tmpCloudVerifiedAt: Long?
                if (_stmt.isNull(_columnIndexOfCloudVerifiedAt)) {
                    _tmpCloudVerifiedAt = null
                } else {
                    _tmpCloudVerifiedAt = _stmt.getLong(_columnIndexOfCloudVerifiedAt)
                }
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                _result =
                        UserEntity(id = _tmpId, businessId = _tmpBusinessId, username = _tmpUsername,
                            displayName = _tmpDisplayName, passwordHash = _tmpPasswordHash,
                            pinHash = _tmpPinHash, role = _tmpRole, isActive = _tmpIsActive,
                            lastLoginAt = _tmpLastLoginAt,
                            failedLoginAttempts = _tmpFailedLoginAttempts,
                            lastFailedLoginAt = _tmpLastFailedLoginAt, lockedUntil =
                                    _tmpLockedUntil, credentialState = _tmpCredentialState,
                            cloudRecordId = _tmpCloudRecordId, cloudCredentialAuthority =
                                    _tmpCloudCredentialAuthority,
                            cloudPasswordVersion = _tmpCloudPasswordVersion,
                            cloudMustChangePassword = _tmpCloudMustChangePassword,
                            cloudVerifierSaltHex = _tmpCloudVerifierSaltHex,
                            cloudVerifierHashHex = _tmpCloudVerifierHashHex,
                            cloudVerifierIterations = _tmpCloudVerifierIterations,
                            cloudVerifierExpiresAt = _tmpCloudVerifierExpiresAt, cloudVerifiedAt
                                    = _tmpCloudVerifiedAt, createdAt = _tmpCreatedAt, updatedAt =
                                    _tmpUpdatedAt, syncState = _tmpSyncState)
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

private suspend fun syncUserPermissionsQuery(
    connection: SQLiteConnection,
    sql: String,
    userId: String
): List<UserPermissionEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfPermissionKey: Int = getColumnIndexOrThrow(_stmt, "permissionKey")
        val _columnIndexOfAllowed: Int = getColumnIndexOrThrow(_stmt, "allowed")
        val _result: MutableList<UserPermissionEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: UserPermissionEntity
            val _tmpUserId: String
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
            val _tmpPermissionKey: String
            _tmpPermissionKey = _stmt.getText(_columnIndexOfPermissionKey)
            val _tmpAllowed: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfAllowed).toInt()
            _tmpAllowed = _tmp != 0
            _item = UserPermissionEntity(_tmpUserId,_tmpPermissionKey,_tmpAllowed)
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

/** Runs [_sql] with [recordId] bound and maps the first row to a product, or returns null. */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
private suspend fun syncProductByIdQuery(_connection: SQLiteConnection, _sql: String, recordId: String):
    ProductEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, recordId)
    // Every column index is resolved by name before stepping, so a missing column throws even when
    // no product matches; the column order in [_sql] is irrelevant.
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
      // This wholesale price is nullable, but packWholesalePriceMinor and boxWholesalePriceMinor
      // are read below as plain Long with no NULL check.
      val _tmpWholesalePriceMinor: Long?
      if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) {
        _tmpWholesalePriceMinor = null
      } else {
        _tmpWholesalePriceMinor = _stmt.getLong(_columnIndexOfWholesalePriceMinor)
      }
      val _tmpWholesaleEnabled: Boolean
      val _tmp: Int
      // Flags are stored as integers, and any nonzero value reads as true: 1 or 2 gives true, 0
      // gives false. The same rule applies to lowStockUsesDefault, trackStock and isActive.
      _tmp = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt()
      _tmpWholesaleEnabled = _tmp != 0
      val _tmpLowStockThreshold: Double
      // The threshold and the pack, box and packs-per-box quantities are read as Double, so a
      // fraction such as 0.5 survives. All prices are whole minor units in Long.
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
      // A NULL expiryAt stays null rather than becoming 0.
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
      // The pricing config is passed on as raw text and is not parsed here.
      _tmpUnitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson)
      // Arguments are positional, so they must follow the constructor's parameter order. Swapping
      // two of the same type, such as packPriceMinor and boxPriceMinor, still compiles.
      _result = ProductEntity(_tmpId,_tmpBusinessId,_tmpSku,_tmpBarcode,_tmpName,_tmpCategoryName,_tmpUnitName,_tmpCostPriceMinor,_tmpRetailPriceMinor,_tmpWholesalePriceMinor,_tmpWholesaleEnabled,_tmpLowStockThreshold,_tmpLowStockUsesDefault,_tmpTrackStock,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpExpiryAt,_tmpPackQuantity,_tmpPackPriceMinor,_tmpBoxQuantity,_tmpBoxPriceMinor,_tmpDefaultSaleUnit,_tmpPackWholesalePriceMinor,_tmpBoxWholesalePriceMinor,_tmpPacksPerBox,_tmpUnitPricingConfigJson)
    } else {
      _result = null
    }
    return _result
  } finally {
    // The statement is closed on every path, including when a lookup or read throws.
    _stmt.close()
  }
}

@Suppress("UNCHECKED_CAST")
private suspend fun returnSettlementsQuery(_connection: SQLiteConnection,
    _sql: String, returnId: String): List<RefundSettlementEntity> {
  // Closing in the finally block releases the statement whether the loop finishes or a read
  // throws.
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // returnId fills the first placeholder in the SQL.
    _stmt.bindText(_argIndex, returnId)
    // Lookup is by column name, so a SELECT lacking any of these columns fails here before any row
    // is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
    val _columnIndexOfSettlementType: Int = getColumnIndexOrThrow(_stmt, "settlementType")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    // No matching rows gives an empty list, never null, and rows keep the order the query returns
    // them in.
    val _result: MutableList<RefundSettlementEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: RefundSettlementEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpReturnId: String
      _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
      val _tmpSettlementType: String
      _tmpSettlementType = _stmt.getText(_columnIndexOfSettlementType)
      // paymentMethod and referenceNumber may be NULL, so they are checked with isNull before
      // reading.
      val _tmpPaymentMethod: String?
      if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
        _tmpPaymentMethod = null
      } else {
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      }
      val _tmpAmountMinor: Long
      _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      _item =
          RefundSettlementEntity(id = _tmpId, businessId = _tmpBusinessId, returnId = _tmpReturnId,
              settlementType = _tmpSettlementType, paymentMethod = _tmpPaymentMethod,
              amountMinor = _tmpAmountMinor, referenceNumber = _tmpReferenceNumber,
              createdAt = _tmpCreatedAt, syncState = _tmpSyncState, branchId = _tmpBranchId)
      // Each row becomes exactly one settlement entity.
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}

@Suppress("UNCHECKED_CAST")
private suspend fun returnSaleQuery(_connection: SQLiteConnection, _sql: String, saleId: String):
    SaleEntity? {
  // The statement is closed in the finally block, so it is released even when binding, a column
  // lookup or row reading throws.
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // saleId fills the first placeholder, so the SQL must take its one parameter in that position.
    _stmt.bindText(_argIndex, saleId)
    // Columns are found by name, not position, so the SELECT may list them in any order, but every
    // name here must be present or the lookup throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: SaleEntity?
    if (_stmt.step()) {
      _result = SaleEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        saleNumber = _stmt.getText(_columnIndexOfSaleNumber),
        cashierUserId = _stmt.getText(_columnIndexOfCashierUserId),
        subtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor),
        discountMinor = _stmt.getLong(_columnIndexOfDiscountMinor),
        totalMinor = _stmt.getLong(_columnIndexOfTotalMinor),
        paymentMethod = _stmt.getText(_columnIndexOfPaymentMethod),
        amountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor),
        changeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor),
        status = _stmt.getText(_columnIndexOfStatus),
        note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
        completedAt = _stmt.getLong(_columnIndexOfCompletedAt),
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        customerId = if (_stmt.isNull(_columnIndexOfCustomerId)) null else _stmt.getText(_columnIndexOfCustomerId),
        taxMinor = _stmt.getLong(_columnIndexOfTaxMinor),
        totalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor),
        grossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor),
        branchId = _stmt.getText(_columnIndexOfBranchId),
      )
    } else {
      // A sale id with no matching row gives null rather than an exception.
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Placeholders 1 to 3 take businessId, customerId and branchId in that order.
 */
private suspend fun issuedStoreCreditQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
    branchId: String
): Long {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, branchId)
        val _result: Long
        if (_stmt.step()) {
            val _tmp: Long
            // Kept as Long with no narrowing. No row gives 0L, the same as a zero total.
            _tmp = _stmt.getLong(0)
            _result = _tmp
        } else {
            _result = 0L
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private suspend fun redeemedStoreCreditQuery(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
  branchId: String,
): Long {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // The SQL's placeholders must take business, customer, then branch, in this order.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, customerId)
    _argIndex = 3
    _stmt.bindText(_argIndex, branchId)
    val _result: Long
    if (_stmt.step()) {
      _result = _stmt.getLong(0)
    } else {
      // No row means nothing redeemed.
      _result = 0L
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Reads the store credit transaction for one return, or null when none exists. If the SQL matches
 * several rows only the first is used, so any ordering in the SQL decides which one.
 */
private suspend fun storeCreditIssueForReturnQuery(
  _connection: SQLiteConnection,
  sql: String,
  returnId: String,
): CustomerStoreCreditTransactionEntity? {
  // The finally block closes the statement even when binding or a read throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // The single parameter is index 1, so the SQL must contain exactly one placeholder.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, returnId)
    // Columns are found by name, so their order in the SELECT does not matter. A missing one
    // throws before the row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfTransactionType: Int = getColumnIndexOrThrow(_stmt, "transactionType")
    val _columnIndexOfAmountDeltaMinor: Int = getColumnIndexOrThrow(_stmt, "amountDeltaMinor")
    val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: CustomerStoreCreditTransactionEntity?
    if (_stmt.step()) {
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpCustomerId: String
      _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      // Nullable columns are checked with isNull before reading, so an SQL NULL stays null.
      val _tmpReturnId: String?
      if (_stmt.isNull(_columnIndexOfReturnId)) {
        _tmpReturnId = null
      } else {
        _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
      }
      val _tmpSaleId: String?
      if (_stmt.isNull(_columnIndexOfSaleId)) {
        _tmpSaleId = null
      } else {
        _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      }
      val _tmpTransactionType: String
      _tmpTransactionType = _stmt.getText(_columnIndexOfTransactionType)
      val _tmpAmountDeltaMinor: Long
      _tmpAmountDeltaMinor = _stmt.getLong(_columnIndexOfAmountDeltaMinor)
      val _tmpBalanceAfterMinor: Long
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreatedByUserId: String?
      if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
        _tmpCreatedByUserId = null
      } else {
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow the entity constructor's parameter order.
      _result = CustomerStoreCreditTransactionEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpReturnId,_tmpSaleId,_tmpTransactionType,_tmpAmountDeltaMinor,_tmpBalanceAfterMinor,_tmpReferenceNumber,_tmpNote,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Runs [_sql] with [saleId] bound and maps the first row to a transaction, or returns null when
 * there is none.
 */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
private suspend fun storeCreditRedemptionForSaleQuery(
    _connection: SQLiteConnection,
    _sql: String,
    saleId: String,
): CustomerStoreCreditTransactionEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        // SQLite parameters are numbered from 1, so the single placeholder takes index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, saleId)
        // Every column index is looked up by name before the first step, so a missing column
        // throws even when no row matches; the query's column order does not matter.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
        val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
        val _columnIndexOfTransactionType: Int = getColumnIndexOrThrow(_stmt, "transactionType")
        val _columnIndexOfAmountDeltaMinor: Int = getColumnIndexOrThrow(_stmt, "amountDeltaMinor")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: CustomerStoreCreditTransactionEntity?
        if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpCustomerId: String
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            val _tmpReturnId: String?
            if (_stmt.isNull(_columnIndexOfReturnId)) {
                _tmpReturnId = null
            } else {
                _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
            }
            val _tmpSaleId: String?
            if (_stmt.isNull(_columnIndexOfSaleId)) {
                _tmpSaleId = null
            } else {
                _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
            }
            val _tmpTransactionType: String
            _tmpTransactionType = _stmt.getText(_columnIndexOfTransactionType)
            val _tmpAmountDeltaMinor: Long
            // Both amounts are whole minor units held as Long, so nothing is rounded while
            // reading.
            _tmpAmountDeltaMinor = _stmt.getLong(_columnIndexOfAmountDeltaMinor)
            val _tmpBalanceAfterMinor: Long
            _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
            val _tmpReferenceNumber: String?
            if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
                _tmpReferenceNumber = null
            } else {
                _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
            }
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCreatedByUserId: String?
            if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
                _tmpCreatedByUserId = null
            } else {
                _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            _result = CustomerStoreCreditTransactionEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpReturnId,_tmpSaleId,_tmpTransactionType,_tmpAmountDeltaMinor,_tmpBalanceAfterMinor,_tmpReferenceNumber,_tmpNote,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
        } else {
            _result = null
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun saleStoreCreditRedemptionQuery(_connection:
    SQLiteConnection, _sql: String, saleId: String): Long {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, saleId)
    val _result: Long
    // The first column is kept as a Long without narrowing, so minor-unit amounts above the Int
    // range stay intact.
    if (_stmt.step()) {
      val _tmp: Long
      _tmp = _stmt.getLong(0)
      _result = _tmp
    } else {
      // No row gives 0.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Returns every store credit transaction matching all three ids, in whatever order the SQL yields.
 * No match gives an empty list, never null.
 */
private suspend fun storeCreditHistoryQuery(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
  branchId: String,
): List<CustomerStoreCreditTransactionEntity> {
  // The finally block closes the statement on every path. If a read throws mid-loop, the partly
  // built list is discarded.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Parameter indexes start at 1 and follow placeholder order: businessId fills the first,
    // customerId the second and branchId the third. Reordering the placeholders without changing
    // these binds would filter on the wrong ids.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, customerId)
    _argIndex = 3
    _stmt.bindText(_argIndex, branchId)
    // Indexes are resolved once by name before the loop and reused for each row. A missing column
    // throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfReturnId: Int = getColumnIndexOrThrow(_stmt, "returnId")
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfTransactionType: Int = getColumnIndexOrThrow(_stmt, "transactionType")
    val _columnIndexOfAmountDeltaMinor: Int = getColumnIndexOrThrow(_stmt, "amountDeltaMinor")
    val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<CustomerStoreCreditTransactionEntity> = mutableListOf()
    // Each step advances one row, and the loop ends after the last. A fresh entity is built per
    // row.
    while (_stmt.step()) {
      val _item: CustomerStoreCreditTransactionEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpCustomerId: String
      _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      // returnId, saleId, referenceNumber, note and createdByUserId may be NULL. Checking isNull
      // first keeps that as null instead of a default value.
      val _tmpReturnId: String?
      if (_stmt.isNull(_columnIndexOfReturnId)) {
        _tmpReturnId = null
      } else {
        _tmpReturnId = _stmt.getText(_columnIndexOfReturnId)
      }
      val _tmpSaleId: String?
      if (_stmt.isNull(_columnIndexOfSaleId)) {
        _tmpSaleId = null
      } else {
        _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      }
      val _tmpTransactionType: String
      _tmpTransactionType = _stmt.getText(_columnIndexOfTransactionType)
      val _tmpAmountDeltaMinor: Long
      _tmpAmountDeltaMinor = _stmt.getLong(_columnIndexOfAmountDeltaMinor)
      val _tmpBalanceAfterMinor: Long
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreatedByUserId: String?
      if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
        _tmpCreatedByUserId = null
      } else {
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      }
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow the entity constructor's parameter order.
      _item = CustomerStoreCreditTransactionEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpReturnId,_tmpSaleId,_tmpTransactionType,_tmpAmountDeltaMinor,_tmpBalanceAfterMinor,_tmpReferenceNumber,_tmpNote,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Binds businessId, customerId and branchId to placeholders 1 to 3 in that order, so the SQL must
 * use them in that order.
 */
private suspend fun incompleteStoreCreditSalesQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
    branchId: String
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, customerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, branchId)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            // Only the first column of the first row is read. Narrowing to Int wraps counts above
            // Int.MAX_VALUE.
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private suspend fun purchaseExistsQuery(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): Boolean {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Boolean
    // Any non-zero first column counts as true; an empty result gives false rather than an error.
    if (_stmt.step()) {
      val _tmp: Int
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp != 0
    } else {
      _result = false
    }
    return _result
  } finally {
    _stmt.close()
  }
}

@Suppress("UNCHECKED_CAST")
private suspend fun saleExistsQuery(_connection: SQLiteConnection, _sql: String,
    id: String): Boolean {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Boolean
    // Only the first column of the first row counts, and any nonzero value means true.
    if (_stmt.step()) {
      val _tmp: Int
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp != 0
    } else {
      // No row gives false.
      _result = false
    }
    return _result
  } finally {
    _stmt.close()
  }
}

@Suppress("UNCHECKED_CAST")
private suspend fun saleItemExistsQuery(_connection: SQLiteConnection, _sql: String,
    id: String): Boolean {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Boolean
    // Only the first column of the first row counts, and any nonzero value means true.
    if (_stmt.step()) {
      val _tmp: Int
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp != 0
    } else {
      // No row gives false.
      _result = false
    }
    return _result
  } finally {
    _stmt.close()
  }
}

@Suppress("UNCHECKED_CAST")
private suspend fun saleReturnExistsQuery(_connection: SQLiteConnection, _sql: String,
    id: String): Boolean {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Boolean
    // Only the first column of the first row counts, and any nonzero value means true.
    if (_stmt.step()) {
      val _tmp: Int
      _tmp = _stmt.getLong(0).toInt()
      _result = _tmp != 0
    } else {
      // No row gives false.
      _result = false
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Runs the ledger query for one customer of one business and maps each row to an entity, in the
 * order the query returns them. No rows gives an empty list.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun customerLedgerChronologicalQuery(
	_connection: SQLiteConnection,
	_sql: String,
	businessId: String,
	customerId: String,
): List<CustomerLedgerEntryEntity> {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		// Placeholder 1 takes businessId and placeholder 2 takes customerId, so the query must
		// list its placeholders in that order.
		var _argIndex: Int = 1
		_stmt.bindText(_argIndex, businessId)
		_argIndex = 2
		_stmt.bindText(_argIndex, customerId)
		// Indexes are looked up by name once, before the first step. A column missing from the
		// result set throws here, not partway through reading rows.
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
			// getLong reads an SQL NULL as 0, so a missing amount in these Long fields cannot be
			// told apart from zero.
			_tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
			val _tmpSaleTotalMinor: Long
			_tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
			val _tmpInitialPaymentMinor: Long
			_tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
			val _tmpOpeningCreditBalanceMinor: Long
			_tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
			val _tmpBranchId: String
			_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
			_item =
					CustomerLedgerEntryEntity(
							id = _tmpId,
							businessId = _tmpBusinessId,
							customerId = _tmpCustomerId,
							entryType = _tmpEntryType,
							amountMinor = _tmpAmountMinor,
							paymentMethod = _tmpPaymentMethod,
							referenceType = _tmpReferenceType,
							referenceId = _tmpReferenceId,
							note = _tmpNote,
							createdByUserId = _tmpCreatedByUserId,
							occurredAt = _tmpOccurredAt,
							createdAt = _tmpCreatedAt,
							syncState = _tmpSyncState,
							saleId = _tmpSaleId,
							referenceNumber = _tmpReferenceNumber,
							balanceAfterMinor = _tmpBalanceAfterMinor,
							saleTotalMinor = _tmpSaleTotalMinor,
							initialPaymentMinor = _tmpInitialPaymentMinor,
							openingCreditBalanceMinor = _tmpOpeningCreditBalanceMinor,
							branchId = _tmpBranchId,
					)
			// Every row is kept as returned, with no filtering or deduplication here.
			_result.add(_item)
		}
		return _result
	} finally {
		// Closing in finally frees the statement whether the rows were fully read or a lookup
		// threw.
		_stmt.close()
	}
}

/**
 * Reads at most one stock transfer item for the given id, or returns null when no row matches. The
 * SQL must take exactly one parameter and return every column looked up below.
 */
private suspend fun stockTransferItemByIdQuery(_connection: SQLiteConnection, sql: String, id: String): StockTransferItemEntity? {
  // The statement is closed in the finally block, even when a lookup or read throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    // Lookup is by name, so column order is free. A column absent from the result throws before
    // the row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
    val _columnIndexOfSourceStockBatchId: Int = getColumnIndexOrThrow(_stmt, "sourceStockBatchId")
    val _columnIndexOfDestinationStockBatchId: Int = getColumnIndexOrThrow(_stmt,
        "destinationStockBatchId")
    val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt, "lotNumber")
    val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt, "manufacturedAt")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    // Only the first row is used, and extra rows are ignored.
    val _result: StockTransferItemEntity?
    if (_stmt.step()) {
      // Arguments are positional and must match the entity constructor order. The two batch ids,
      // lot number and both dates may be NULL and are kept as null.
      _result = StockTransferItemEntity(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfBusinessId),_stmt.getText(_columnIndexOfTransferId),_stmt.getText(_columnIndexOfProductId),_stmt.getDouble(_columnIndexOfQuantity),if (_stmt.isNull(_columnIndexOfSourceStockBatchId)) null else _stmt.getText(_columnIndexOfSourceStockBatchId),if (_stmt.isNull(_columnIndexOfDestinationStockBatchId)) null else _stmt.getText(_columnIndexOfDestinationStockBatchId),if (_stmt.isNull(_columnIndexOfLotNumber)) null else _stmt.getText(_columnIndexOfLotNumber),if (_stmt.isNull(_columnIndexOfManufacturedAt)) null else _stmt.getLong(_columnIndexOfManufacturedAt),if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),_stmt.getLong(_columnIndexOfUnitCostMinor),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt),_stmt.getText(_columnIndexOfSyncState))
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

private suspend fun inventoryMovementExistsQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
): Int {
    // Reads only the first column of the first row. No row gives 0, the same as a zero count.
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Int
        if (_stmt.step()) {
            val _tmp: Int
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private suspend fun legacyBatchQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    productId: String
): StockBatchEntity? {
    // Placeholder 1 takes businessId and placeholder 2 takes productId.
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        // Every column index is looked up before stepping. A missing column throws even when no
        // row would match.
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
            // Nullable columns are checked with isNull first so SQL NULL becomes Kotlin null. The
            // other columns are read directly and assume a value is present.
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
            // A whole number of minor currency units, so it is never a fraction.
            _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
            val _tmpOriginalQuantity: Double
            // Quantities are read as Double, so they may be fractional.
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
            // The arguments are positional and must match the StockBatchEntity constructor order
            // exactly. Matching types alone will not catch swapped fields, such as two Long
            // timestamps.
            _result =
                StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId,)
        } else {
            _result = null
        }
        return _result
    } finally {
        // The finally block closes the statement even if a lookup or read throws.
        _stmt.close()
    }
}

/**
 * Reads at most one stock batch for the given id using the caller's SQL. That SQL must take
 * exactly one parameter and return every column looked up below. Returns null when no row matches.
 */
private suspend fun stockBatchByIdQuery(_connection: SQLiteConnection, sql: String, id: String): StockBatchEntity? {
  // The finally block closes the statement on every path, including when binding, a column lookup
  // or a read throws.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    // Parameter indexes start at 1, so the id fills the first placeholder.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    // Columns are found by name, so their order in the SELECT does not matter. A missing column
    // throws here, before any row is read.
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
    // Only the first row is read, and any further rows are ignored.
    val _result: StockBatchEntity?
    if (_stmt.step()) {
      // Arguments are positional and must follow the entity constructor's parameter order.
      // Nullable columns are checked with isNull first, so an SQL NULL stays null instead of
      // reading as 0 from getLong.
      _result = StockBatchEntity(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfBusinessId),_stmt.getText(_columnIndexOfProductId),_stmt.getText(_columnIndexOfSourceType),if (_stmt.isNull(_columnIndexOfSourceId)) null else _stmt.getText(_columnIndexOfSourceId),if (_stmt.isNull(_columnIndexOfLotNumber)) null else _stmt.getText(_columnIndexOfLotNumber),if (_stmt.isNull(_columnIndexOfManufacturedAt)) null else _stmt.getLong(_columnIndexOfManufacturedAt),if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),_stmt.getLong(_columnIndexOfUnitCostMinor),_stmt.getDouble(_columnIndexOfOriginalQuantity),_stmt.getDouble(_columnIndexOfRemainingQuantity),_stmt.getLong(_columnIndexOfReceivedAt),_stmt.getText(_columnIndexOfStatus),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt),_stmt.getText(_columnIndexOfSyncState),_stmt.getText(_columnIndexOfBranchId))
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

@Suppress("UNCHECKED_CAST")
private suspend fun saleBatchAllocationExistsQuery(_connection: SQLiteConnection,
    _sql: String, id: String): Int {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Int
    // The first column of the first row is narrowed from Long to Int with toInt.
    if (_stmt.step()) {
      _result = _stmt.getLong(0).toInt()
    } else {
      // No row at all gives 0.
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

private suspend fun returnBatchAllocationExistsQuery(
  connection: SQLiteConnection,
  sql: String,
  id: String,
): Int {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, id)
    val _result: Int
    if (_stmt.step()) {
      // Returns the raw first column rather than a Boolean; no row gives 0, so callers test for
      // non-zero.
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Looks up the stored version for one entityType and recordId pair. Returns null when the query
 * yields no row.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun getVersionQuery(
	_connection: SQLiteConnection,
	_sql: String,
	entityType: String,
	recordId: String,
): SyncRecordVersionEntity? {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		// Placeholder 1 takes entityType and placeholder 2 takes recordId, so the query must use
		// that order.
		_stmt.bindText(_argIndex, entityType)
		_argIndex = 2
		_stmt.bindText(_argIndex, recordId)
		val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
		val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
		val _columnIndexOfRemoteRevision: Int = getColumnIndexOrThrow(_stmt, "remoteRevision")
		val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
		val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
		val _result: SyncRecordVersionEntity?
		if (_stmt.step()) {
			val _tmpEntityType: String
			_tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
			val _tmpRecordId: String
			_tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
			val _tmpRemoteRevision: Long
			_tmpRemoteRevision = _stmt.getLong(_columnIndexOfRemoteRevision)
			val _tmpPayloadHash: String
			_tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
			val _tmpUpdatedAt: Long
			_tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
			_result =
					SyncRecordVersionEntity(
							entityType = _tmpEntityType,
							recordId = _tmpRecordId,
							remoteRevision = _tmpRemoteRevision,
							payloadHash = _tmpPayloadHash,
							updatedAt = _tmpUpdatedAt,
					)
		} else {
			_result = null
		}
		return _result
	} finally {
		// The statement is closed on every path, including when a column lookup throws.
		_stmt.close()
	}
}

private suspend fun openConflictCountQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        if (_stmt.step()) {
            _result = _stmt.getLong(0).toInt()
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private suspend fun openConflictForRecordQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    entityType: String,
    recordId: String,
): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 3
        _stmt.bindText(_argIndex, recordId)
        val _result: Int
        if (_stmt.step()) {
            _result = _stmt.getLong(0).toInt()
        } else {
            _result = 0
        }
        return _result
    } finally {
        _stmt.close()
    }
}

private suspend fun openConflictsQuery(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    limit: Int
): List<SyncConflictEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfLocalPayloadJson: Int = getColumnIndexOrThrow(_stmt, "localPayloadJson")
        val _columnIndexOfRemotePayloadJson: Int = getColumnIndexOrThrow(_stmt, "remotePayloadJson")
        val _columnIndexOfRemoteRevision: Int = getColumnIndexOrThrow(_stmt, "remoteRevision")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfResolvedAt: Int = getColumnIndexOrThrow(_stmt, "resolvedAt")
        val _result: MutableList<SyncConflictEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: SyncConflictEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpEntityType: String
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
            val _tmpRecordId: String
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
            val _tmpReason: String
            _tmpReason = _stmt.getText(_columnIndexOfReason)
            val _tmpLocalPayloadJson: String
            _tmpLocalPayloadJson = _stmt.getText(_columnIndexOfLocalPayloadJson)
            val _tmpRemotePayloadJson: String
            _tmpRemotePayloadJson = _stmt.getText(_columnIndexOfRemotePayloadJson)
            val _tmpRemoteRevision: Long
            _tmpRemoteRevision = _stmt.getLong(_columnIndexOfRemoteRevision)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpResolvedAt: Long?
            if (_stmt.isNull(_columnIndexOfResolvedAt)) {
                _tmpResolvedAt = null
            } else {
                _tmpResolvedAt = _stmt.getLong(_columnIndexOfResolvedAt)
            }
            _item = SyncConflictEntity(_tmpId,_tmpBusinessId,_tmpEntityType,_tmpRecordId,_tmpReason,_tmpLocalPayloadJson,_tmpRemotePayloadJson,_tmpRemoteRevision,_tmpStatus,_tmpCreatedAt,_tmpResolvedAt)
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

@Suppress("RedundantUnitReturnType")
private suspend fun conflictByIdQuery(connection: SQLiteConnection, sql: String, id: String): SyncConflictEntity? {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, id)
          // Column positions are looked up by name before stepping. A result set missing any of
          // these columns throws here instead of returning wrong data.
          val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfEntityType = getColumnIndexOrThrow(_stmt, "entityType")
          val _columnIndexOfRecordId = getColumnIndexOrThrow(_stmt, "recordId")
          val _columnIndexOfReason = getColumnIndexOrThrow(_stmt, "reason")
          val _columnIndexOfLocalPayloadJson = getColumnIndexOrThrow(_stmt, "localPayloadJson")
          val _columnIndexOfRemotePayloadJson = getColumnIndexOrThrow(_stmt, "remotePayloadJson")
          val _columnIndexOfRemoteRevision = getColumnIndexOrThrow(_stmt, "remoteRevision")
          val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
          val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
          val _columnIndexOfResolvedAt = getColumnIndexOrThrow(_stmt, "resolvedAt")
          val _result: SyncConflictEntity?
          if (_stmt.step()) {
            val _tmpId: String
            // Every column except resolvedAt is read without a null check.
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpEntityType: String
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
            val _tmpRecordId: String
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
            val _tmpReason: String
            _tmpReason = _stmt.getText(_columnIndexOfReason)
            val _tmpLocalPayloadJson: String
            _tmpLocalPayloadJson = _stmt.getText(_columnIndexOfLocalPayloadJson)
            val _tmpRemotePayloadJson: String
            _tmpRemotePayloadJson = _stmt.getText(_columnIndexOfRemotePayloadJson)
            val _tmpRemoteRevision: Long
            _tmpRemoteRevision = _stmt.getLong(_columnIndexOfRemoteRevision)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            // resolvedAt is nullable. A NULL stays null instead of being read as 0.
            val _tmpResolvedAt: Long?
            if (_stmt.isNull(_columnIndexOfResolvedAt)) {
              _tmpResolvedAt = null
            } else {
              _tmpResolvedAt = _stmt.getLong(_columnIndexOfResolvedAt)
            }
            // Arguments are positional and must follow the SyncConflictEntity constructor order.
            _result = SyncConflictEntity(_tmpId,_tmpBusinessId,_tmpEntityType,_tmpRecordId,_tmpReason,_tmpLocalPayloadJson,_tmpRemotePayloadJson,_tmpRemoteRevision,_tmpStatus,_tmpCreatedAt,_tmpResolvedAt)
          } else {
            _result = null
          }
          return _result
        } finally {
          _stmt.close()
        }
      }

private suspend fun markBusinessSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // step runs the update. No affected-row count is returned, so an unmatched id passes
        // silently.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markBusinessPendingQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // step runs the update. No affected-row count is returned, so an unmatched id passes
        // silently.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

/**
 * recordId is bound to both placeholders, the local id and the cloudRecordId.
 */
private suspend fun markUserSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    recordId: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recordId)
        _argIndex = 2
        _stmt.bindText(_argIndex, recordId)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markProductSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        // One step runs the statement; any returned row is ignored.
        statement.step()
    }
}

private suspend fun markCustomerSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    // use closes the statement even if binding or stepping throws.
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}

private suspend fun markSupplierSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markExpenseCategorySyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        // One step runs the statement; any returned row is ignored.
        statement.step()
    }
}

/**
 * sql must take id as its first parameter; indexes start at 1.
 */
private suspend fun markExpenseSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}

private suspend fun markSaleSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markSaleItemSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markSaleReturnSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markSaleReturnItemSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markInventoryMovementSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    // use closes the statement even if binding or stepping throws.
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}

private suspend fun markPurchaseSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    // use closes the statement even if binding or stepping throws.
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}

/**
 * sql must take id as its first parameter; indexes start at 1.
 */
private suspend fun markPurchaseItemSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}

private suspend fun markCustomerLedgerSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // step runs the update. No affected-row count is returned, so an unmatched id passes
        // silently.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markSupplierLedgerSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markStockBatchSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markSalePaymentSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

/**
 * sql must take id as its first parameter; indexes start at 1.
 */
private suspend fun markSaleBatchAllocationSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        statement.step()
    }
}

private suspend fun markReturnBatchAllocationSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String,
) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, id)
        // One step runs the statement; any returned row is ignored.
        statement.step()
    }
}

private suspend fun markStockTransferSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markStockTransferItemSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markStockTransferEventSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun markAuditLogSyncedQuery(
    connection: SQLiteConnection,
    sql: String,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // step runs the update. No affected-row count is returned, so an unmatched id passes
        // silently.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

/**
 * Binds updatedAt to placeholder 1 and the id to 2, then runs the statement once.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun deactivateProductQuery(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	id: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		_argIndex = 2
		_stmt.bindText(_argIndex, id)
		// Nothing checks whether a row changed, so an unknown id passes silently.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}

/**
 * Binds updatedAt to placeholder 1 and the id to 2, then runs the statement once.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun deactivateCustomerQuery(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	id: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		_argIndex = 2
		_stmt.bindText(_argIndex, id)
		// The result of step is ignored, so an id that matches no row is not reported.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}

/**
 * Binds updatedAt first and the id second, then runs the statement a single time.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun deactivateSupplierQuery(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	id: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		_argIndex = 2
		_stmt.bindText(_argIndex, id)
		// The result of step is ignored, so an id that matches no row is not reported.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}

/**
 * Binds updatedAt first and the id second, then runs the statement a single time.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun deactivateExpenseCategoryQuery(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	id: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		_argIndex = 2
		_stmt.bindText(_argIndex, id)
		// Nothing checks whether a row changed, so an unknown id passes silently.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}

/**
 * sql must take businessId as its first parameter; indexes start at 1.
 */
private suspend fun markLocalApplyFailuresRetryingQuery(connection: SQLiteConnection, sql: String, businessId: String) {
    connection.prepare(sql).use { statement ->
        statement.bindText(1, businessId)
        statement.step()
    }
}

private suspend fun resolveRetryingConflictsForRecordQuery(
  connection: SQLiteConnection,
  sql: String,
  resolvedAt: Long,
  businessId: String,
  entityType: String,
  recordId: String,
) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    // The timestamp fills the first placeholder, then business, entity type and record id; the SQL
    // must match this order.
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, resolvedAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 3
    _stmt.bindText(_argIndex, entityType)
    _argIndex = 4
    _stmt.bindText(_argIndex, recordId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}

/**
 * Runs the update in [_sql] with the resolution time and the record's business, entity type and id
 * bound in that order.
 */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "UNUSED_PARAMETER",
    "unused",
)
private suspend fun supersedeRetryingConflictsForRecordQuery(
    _connection: SQLiteConnection,
    _sql: String,
    resolvedAt: Long,
    businessId: String,
    entityType: String,
    recordId: String,
) {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        // Indexes follow the placeholder order in [_sql].
        _stmt.bindLong(_argIndex, resolvedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 3
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 4
        _stmt.bindText(_argIndex, recordId)
        // A single step runs the update. No row count is read, so matching no conflicts is not
        // reported to the caller.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

/**
 * Steps the statement once; the number of rows affected for userId is never reported.
 */
@Suppress("RedundantUnitReturnType")
private suspend fun clearSyncUserPermissionsQuery(connection: SQLiteConnection, sql: String, userId: String): Unit {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, userId)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }

/**
 * Runs the statement once, with updatedAt at placeholder 1, followed by recordId.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
@SuppressWarnings("all")
private fun deactivateUserAccessQuery(
	_connection: SQLiteConnection,
	_sql: String,
	updatedAt: Long,
	recordId: String,
) {
	val _stmt: SQLiteStatement = _connection.prepare(_sql)
	try {
		var _argIndex: Int = 1
		_stmt.bindLong(_argIndex, updatedAt)
		// The same record id fills the three remaining placeholders.
		_argIndex = 2
		_stmt.bindText(_argIndex, recordId)
		_argIndex = 3
		_stmt.bindText(_argIndex, recordId)
		_argIndex = 4
		_stmt.bindText(_argIndex, recordId)
		// Nothing reports whether any row changed, so an unknown recordId passes silently.
		_stmt.step()
	} finally {
		_stmt.close()
	}
}

private suspend fun clearReturnSettlementsQuery(
  _connection: SQLiteConnection,
  sql: String,
  returnId: String,
) {
  // sql must take returnId as its only placeholder.
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, returnId)
    _stmt.step()
  } finally {
    _stmt.close()
  }
}

private suspend fun updateStoreCreditHistoryBalanceQuery(
    connection: SQLiteConnection,
    sql: String,
    balance: Long,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, balance)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun updateCustomerLedgerBalanceAfterQuery(
    connection: SQLiteConnection,
    sql: String,
    balanceAfterMinor: Long,
    id: String
) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, balanceAfterMinor)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

private suspend fun addLegacyQuantityQuery(
  _connection: SQLiteConnection,
  sql: String,
  quantity: Double,
  updatedAt: Long,
  batchId: String,
): Int {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 2
    // quantity is bound twice, at 1 and 2, so sql must hold four placeholders in this order.
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 3
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 4
    _stmt.bindText(_argIndex, batchId)
    _stmt.step()
    // Returns the changed-row count, so zero means no row matched.
    return getTotalChangedRows(_connection)
  } finally {
    _stmt.close()
  }
}

@Suppress("RedundantUnitReturnType")
private suspend fun consumeLegacyQuantityQuery(
        connection: SQLiteConnection,
        sql: String,
        quantity: Double,
        updatedAt: Long,
        batchId: String,
      ): Int {
        val _stmt = connection.prepare(sql)
        try {
          // Placeholders are 1-based and must appear in sql in this order: quantity, updatedAt,
          // batchId.
          var _argIndex = 1
          _stmt.bindDouble(_argIndex, quantity)
          _argIndex = 2
          _stmt.bindLong(_argIndex, updatedAt)
          _argIndex = 3
          _stmt.bindText(_argIndex, batchId)
          _stmt.step()
          // Returns the rows changed by this statement. A result of 0 means no row met the
          // statement's conditions.
          return getTotalChangedRows(connection)
        } finally {
          _stmt.close()
        }
      }

@Suppress("RedundantUnitReturnType")
private suspend fun consumeRemoteBatchQuery(
        connection: SQLiteConnection,
        sql: String,
        quantity: Double,
        updatedAt: Long,
        batchId: String,
      ): Int {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindDouble(_argIndex, quantity)
          _argIndex = 2
          _stmt.bindLong(_argIndex, updatedAt)
          _argIndex = 3
          _stmt.bindText(_argIndex, batchId)
          // quantity is bound twice, so sql needs a fourth placeholder that takes the same value.
          // For example, 5.0 goes to both ?1 and ?4.
          _argIndex = 4
          _stmt.bindDouble(_argIndex, quantity)
          _stmt.step()
          // The changed-row count tells the caller whether any row was actually updated.
          return getTotalChangedRows(connection)
        } finally {
          _stmt.close()
        }
      }

private suspend fun restoreRemoteBatchQuery(
  connection: SQLiteConnection,
  sql: String,
  quantity: Double,
  updatedAt: Long,
  batchId: String,
): Int {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 2
    _stmt.bindLong(_argIndex, updatedAt)
    _argIndex = 3
    _stmt.bindText(_argIndex, batchId)
    _stmt.step()
    // Read right after step() on the same connection so the count reflects this update; 0 means no
    // batch matched.
    return getTotalChangedRows(connection)
  } finally {
    _stmt.close()
  }
}

private suspend fun resolveConflictQuery(
  connection: SQLiteConnection,
  sql: String,
  resolvedAt: Long,
  id: String,
) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, resolvedAt)
    _argIndex = 2
    _stmt.bindText(_argIndex, id)
    // A single step runs the update; an unmatched id changes nothing and raises no error.
    _stmt.step()
  } finally {
    _stmt.close()
  }
}
