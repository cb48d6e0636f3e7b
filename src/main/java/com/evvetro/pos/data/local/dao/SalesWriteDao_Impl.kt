/*
 * Implements SalesWriteDao on the Room runtime. It offers single-row reads for checkout and
 * returns, INSERT OR REPLACE writes for sale, return, payment, stock, ledger and store-credit
 * rows, and guarded UPDATEs on stock batches and held sales. Each single-statement method opens a
 * connection with performSuspending and hands it to an insert adapter or a private helper, which
 * prepares the SQL, binds by position, steps once and closes the statement. The two compound
 * methods run the interface's default body inside performInTransactionSuspending, so its writes
 * commit or roll back together. The database handle and the adapters built in init are the only
 * state.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.getTotalChangedRows
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import kotlin.reflect.KClass

/**
 * init assigns the handle and each adapter exactly once. Methods only read these fields, and every
 * statement they prepare lives for a single call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SalesWriteDao_Impl(
  __db: RoomDatabase,
) : SalesWriteDao {
  /**
   * Passed to performSuspending and performInTransactionSuspending, which choose the connection
   * and, on the write paths, wrap the work in a transaction.
   */
  private val __db: RoomDatabase

  // Every @Insert of this DAO is OnConflictStrategy.REPLACE, so these adapters write INSERT OR
  // REPLACE; the shared *InsertAdapter classes abort on a conflict instead.
  private val __insertAdapterOfSaleEntity: EntityInsertAdapter<SaleEntity>

  private val __insertAdapterOfSaleItemEntity: EntityInsertAdapter<SaleItemEntity>

  /**
   * Written only by insertMovements. Each row carries a signed quantityDelta and may name a
   * stockBatchId or leave it NULL.
   */
  private val __insertAdapterOfInventoryMovementEntity: EntityInsertAdapter<InventoryMovementEntity>

  private val __insertAdapterOfSalePaymentEntity: EntityInsertAdapter<SalePaymentEntity>

  /**
   * Allocation rows link a sale line to a stock batch by saleItemId. originalUnbatchedSaleQuantity
   * counts a line as unbatched exactly when no row here points at its id.
   */
  private val __insertAdapterOfSaleItemBatchAllocationEntity: EntityInsertAdapter<SaleItemBatchAllocationEntity>

  private val __insertAdapterOfCustomerLedgerEntryEntity: EntityInsertAdapter<CustomerLedgerEntryEntity>

  private val __insertAdapterOfSaleReturnEntity: EntityInsertAdapter<SaleReturnEntity>

  private val __insertAdapterOfSaleReturnItemEntity: EntityInsertAdapter<SaleReturnItemEntity>

  /**
   * Settlement rows hang off a return by returnId. paymentMethod and referenceNumber are optional
   * and are bound as NULL when absent.
   */
  private val __insertAdapterOfRefundSettlementEntity: EntityInsertAdapter<RefundSettlementEntity>

  private val __insertAdapterOfSaleReturnItemBatchAllocationEntity: EntityInsertAdapter<SaleReturnItemBatchAllocationEntity>

  /**
   * The account table's column list has no id, so the table's own key decides which stored row a
   * REPLACE overwrites. upsertStoreCreditAccount relies on this to create or overwrite an account
   * in one statement.
   */
  private val __insertAdapterOfCustomerStoreCreditAccountEntity: EntityInsertAdapter<CustomerStoreCreditAccountEntity>

  /**
   * Transaction rows store a signed amountDeltaMinor and a balanceAfterMinor exactly as the caller
   * computed them. Nothing here checks that the two agree with the account row.
   */
  private val __insertAdapterOfCustomerStoreCreditTransactionEntity: EntityInsertAdapter<CustomerStoreCreditTransactionEntity>
  /**
   * Each adapter pairs an INSERT OR REPLACE text with a bind that fills placeholders in the same
   * order as its column list. A column added to one but not the other shifts every later value
   * into the wrong column, or leaves a placeholder unbound, which SQLite reads as NULL.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSaleEntity = object : EntityInsertAdapter<SaleEntity>() {
      // Twenty columns and twenty placeholders; bind below fills them 1 to 20 in this exact order.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sales` (`id`,`businessId`,`saleNumber`,`cashierUserId`,`subtotalMinor`,`discountMinor`,`totalMinor`,`paymentMethod`,`amountPaidMinor`,`changeDueMinor`,`status`,`note`,`completedAt`,`createdAt`,`syncState`,`customerId`,`taxMinor`,`totalCostMinor`,`grossProfitMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Only note at 12 and customerId at 16 may be null and are bound as SQL NULL. Every other
      // field is bound as text or a 64-bit integer, with money in minor units, for example 1999
      // for 19.99 in a two-decimal currency.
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
      }
    }
    this.__insertAdapterOfSaleItemEntity = object : EntityInsertAdapter<SaleItemEntity>() {
      // The sale line stores its own copies of productName, sku, unitName and prices alongside
      // productId, so reading a past line does not require the product row.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_items` (`id`,`saleId`,`businessId`,`productId`,`productName`,`sku`,`unitName`,`quantity`,`unitPriceMinor`,`unitCostMinor`,`lineSubtotalMinor`,`discountMinor`,`lineTotalMinor`,`createdAt`,`syncState`,`lineTaxMinor`,`lineProfitMinor`,`saleUnit`,`unitMultiplier`,`priceTier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.saleId)
        statement.bindText(3, entity.businessId)
        statement.bindText(4, entity.productId)
        statement.bindText(5, entity.productName)
        statement.bindText(6, entity.sku)
        statement.bindText(7, entity.unitName)
        // quantity and unitMultiplier at 19 are bound as doubles. A line of 0.5 with multiplier 12
        // stores 0.5 and 12.0 as given, with no rounding on this path.
        statement.bindDouble(8, entity.quantity)
        statement.bindLong(9, entity.unitPriceMinor)
        statement.bindLong(10, entity.unitCostMinor)
        statement.bindLong(11, entity.lineSubtotalMinor)
        statement.bindLong(12, entity.discountMinor)
        statement.bindLong(13, entity.lineTotalMinor)
        statement.bindLong(14, entity.createdAt)
        statement.bindText(15, entity.syncState)
        statement.bindLong(16, entity.lineTaxMinor)
        statement.bindLong(17, entity.lineProfitMinor)
        statement.bindText(18, entity.saleUnit)
        statement.bindDouble(19, entity.unitMultiplier)
        statement.bindText(20, entity.priceTier)
      }
    }
    this.__insertAdapterOfInventoryMovementEntity = object : EntityInsertAdapter<InventoryMovementEntity>() {
      // Fifteen columns, six of them nullable: unitCostMinor, referenceType, referenceId, note,
      // createdByUserId and stockBatchId are each bound as NULL when absent.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.productId)
        statement.bindText(4, entity.movementType)
        // quantityDelta is stored exactly as given, sign included; this adapter neither checks nor
        // flips it.
        statement.bindDouble(5, entity.quantityDelta)
        // A null unitCostMinor is stored as NULL rather than 0, so a missing cost stays
        // distinguishable from a zero cost.
        val _tmpUnitCostMinor: Long? = entity.unitCostMinor
        if (_tmpUnitCostMinor == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpUnitCostMinor)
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
        val _tmpCreatedByUserId: String? = entity.createdByUserId
        if (_tmpCreatedByUserId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCreatedByUserId)
        }
        statement.bindLong(11, entity.occurredAt)
        statement.bindLong(12, entity.createdAt)
        statement.bindText(13, entity.syncState)
        val _tmpStockBatchId: String? = entity.stockBatchId
        if (_tmpStockBatchId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpStockBatchId)
        }
        statement.bindText(15, entity.branchId)
      }
    }
    this.__insertAdapterOfSalePaymentEntity = object : EntityInsertAdapter<SalePaymentEntity>() {
      // Stores one row per tender on a sale, so several rows may share a saleId.
      // saleCreditRemainingAtCommit later sums the rows whose paymentMethod is 'CREDIT'.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_payments` (`id`,`saleId`,`businessId`,`paymentMethod`,`amountMinor`,`referenceNumber`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SalePaymentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.saleId)
        statement.bindText(3, entity.businessId)
        statement.bindText(4, entity.paymentMethod)
        statement.bindLong(5, entity.amountMinor)
        val _tmpReferenceNumber: String? = entity.referenceNumber
        if (_tmpReferenceNumber == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpReferenceNumber)
        }
        statement.bindLong(7, entity.createdAt)
        statement.bindText(8, entity.syncState)
      }
    }
    this.__insertAdapterOfSaleItemBatchAllocationEntity = object : EntityInsertAdapter<SaleItemBatchAllocationEntity>() {
      // Records the quantity drawn from one batch for one sale line, as a double. Inserting it
      // does not change stock_batches, which only consumeBatch adjusts.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_item_batch_allocations` (`id`,`saleItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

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
    this.__insertAdapterOfCustomerLedgerEntryEntity = object : EntityInsertAdapter<CustomerLedgerEntryEntity>() {
      // Twenty ledger columns. The optional saleId at 14 links an entry to a sale, and
      // balanceAfterMinor, saleTotalMinor, initialPaymentMinor and openingCreditBalanceMinor are
      // written unchanged.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `customer_ledger_entries` (`id`,`businessId`,`customerId`,`entryType`,`amountMinor`,`paymentMethod`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`saleId`,`referenceNumber`,`balanceAfterMinor`,`saleTotalMinor`,`initialPaymentMinor`,`openingCreditBalanceMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement,
          entity: CustomerLedgerEntryEntity) {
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
        // Bound without a null check, so this entity field is non-null. Store-credit transactions,
        // by contrast, bind NULL for their createdByUserId when it is absent.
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
        // These four totals are written as supplied. The credit-balance reads sum amountMinor, not
        // balanceAfterMinor, so a wrong balanceAfterMinor here does not change those balances.
        statement.bindLong(16, entity.balanceAfterMinor)
        statement.bindLong(17, entity.saleTotalMinor)
        statement.bindLong(18, entity.initialPaymentMinor)
        statement.bindLong(19, entity.openingCreditBalanceMinor)
        statement.bindText(20, entity.branchId)
      }
    }
    this.__insertAdapterOfSaleReturnEntity = object : EntityInsertAdapter<SaleReturnEntity>() {
      // Twenty-two columns. The return's money split (refund amount, subtotal, discount, tax,
      // credit reversal, settled refund, store credit) and its status fields are stored as
      // supplied, with no totals checked here.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_returns` (`id`,`businessId`,`saleId`,`returnNumber`,`returnType`,`refundMethod`,`refundAmountMinor`,`reason`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`subtotalMinor`,`discountMinor`,`taxMinor`,`financialStatus`,`approvedByUserId`,`refundReference`,`creditReversalMinor`,`settledRefundMinor`,`storeCreditMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleReturnEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.saleId)
        statement.bindText(4, entity.returnNumber)
        statement.bindText(5, entity.returnType)
        statement.bindText(6, entity.refundMethod)
        statement.bindLong(7, entity.refundAmountMinor)
        statement.bindText(8, entity.reason)
        statement.bindText(9, entity.createdByUserId)
        statement.bindLong(10, entity.occurredAt)
        statement.bindLong(11, entity.createdAt)
        statement.bindText(12, entity.syncState)
        statement.bindLong(13, entity.subtotalMinor)
        statement.bindLong(14, entity.discountMinor)
        statement.bindLong(15, entity.taxMinor)
        statement.bindText(16, entity.financialStatus)
        // approvedByUserId and refundReference are the only nullable columns on a return header.
        val _tmpApprovedByUserId: String? = entity.approvedByUserId
        if (_tmpApprovedByUserId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpApprovedByUserId)
        }
        val _tmpRefundReference: String? = entity.refundReference
        if (_tmpRefundReference == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpRefundReference)
        }
        statement.bindLong(19, entity.creditReversalMinor)
        statement.bindLong(20, entity.settledRefundMinor)
        statement.bindLong(21, entity.storeCreditMinor)
        statement.bindText(22, entity.branchId)
      }
    }
    this.__insertAdapterOfSaleReturnItemEntity = object : EntityInsertAdapter<SaleReturnItemEntity>() {
      // Twenty-one columns. saleItemId ties a returned line back to the sale line, and
      // returnedAtCommit sums quantity per saleItemId.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_return_items` (`id`,`returnId`,`saleId`,`saleItemId`,`productId`,`productName`,`unitName`,`quantity`,`unitPriceMinor`,`refundMinor`,`createdAt`,`syncState`,`subtotalMinor`,`discountMinor`,`taxMinor`,`costMinor`,`returnToStock`,`disposition`,`saleUnit`,`unitMultiplier`,`priceTier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.returnId)
        statement.bindText(3, entity.saleId)
        statement.bindText(4, entity.saleItemId)
        statement.bindText(5, entity.productId)
        statement.bindText(6, entity.productName)
        statement.bindText(7, entity.unitName)
        statement.bindDouble(8, entity.quantity)
        statement.bindLong(9, entity.unitPriceMinor)
        statement.bindLong(10, entity.refundMinor)
        statement.bindLong(11, entity.createdAt)
        statement.bindText(12, entity.syncState)
        statement.bindLong(13, entity.subtotalMinor)
        statement.bindLong(14, entity.discountMinor)
        statement.bindLong(15, entity.taxMinor)
        statement.bindLong(16, entity.costMinor)
        // SQLite has no boolean type, so returnToStock is stored as 1 or 0. Readers in this file
        // turn such integer flags back into booleans with != 0.
        val _tmp: Int = if (entity.returnToStock) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        statement.bindText(18, entity.disposition)
        statement.bindText(19, entity.saleUnit)
        statement.bindDouble(20, entity.unitMultiplier)
        statement.bindText(21, entity.priceTier)
      }
    }
    this.__insertAdapterOfRefundSettlementEntity = object : EntityInsertAdapter<RefundSettlementEntity>() {
      // settlementType and amountMinor are required. How a return's refund is split across several
      // settlement rows is left to the caller.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `refund_settlements` (`id`,`businessId`,`returnId`,`settlementType`,`paymentMethod`,`amountMinor`,`referenceNumber`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RefundSettlementEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.returnId)
        statement.bindText(4, entity.settlementType)
        val _tmpPaymentMethod: String? = entity.paymentMethod
        if (_tmpPaymentMethod == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPaymentMethod)
        }
        statement.bindLong(6, entity.amountMinor)
        val _tmpReferenceNumber: String? = entity.referenceNumber
        if (_tmpReferenceNumber == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpReferenceNumber)
        }
        statement.bindLong(8, entity.createdAt)
        statement.bindText(9, entity.syncState)
        statement.bindText(10, entity.branchId)
      }
    }
    // Mirrors the sale allocation adapter but is keyed by saleReturnItemId. Writing the row does
    // not raise the batch's stock, which only restoreBatch changes.
    this.__insertAdapterOfSaleReturnItemBatchAllocationEntity = object : EntityInsertAdapter<SaleReturnItemBatchAllocationEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sale_return_item_batch_allocations` (`id`,`saleReturnItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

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
    this.__insertAdapterOfCustomerStoreCreditAccountEntity = object : EntityInsertAdapter<CustomerStoreCreditAccountEntity>() {
      // Five columns and no id. Values bind in the order customerId, businessId,
      // currentBalanceMinor, updatedAt, branchId.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `customer_store_credit_accounts` (`customerId`,`businessId`,`currentBalanceMinor`,`updatedAt`,`branchId`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerStoreCreditAccountEntity) {
        statement.bindText(1, entity.customerId)
        statement.bindText(2, entity.businessId)
        statement.bindLong(3, entity.currentBalanceMinor)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.branchId)
      }
    }
    this.__insertAdapterOfCustomerStoreCreditTransactionEntity = object : EntityInsertAdapter<CustomerStoreCreditTransactionEntity>() {
      // returnId and saleId at 4 and 5 are each optional, so a row may point at a return, a sale,
      // or neither.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `customer_store_credit_transactions` (`id`,`businessId`,`customerId`,`returnId`,`saleId`,`transactionType`,`amountDeltaMinor`,`balanceAfterMinor`,`referenceNumber`,`note`,`createdByUserId`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerStoreCreditTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.customerId)
        val _tmpReturnId: String? = entity.returnId
        if (_tmpReturnId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpReturnId)
        }
        val _tmpSaleId: String? = entity.saleId
        if (_tmpSaleId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSaleId)
        }
        statement.bindText(6, entity.transactionType)
        // amountDeltaMinor is signed and stored as given; balanceAfterMinor is not derived from it
        // here.
        statement.bindLong(7, entity.amountDeltaMinor)
        statement.bindLong(8, entity.balanceAfterMinor)
        val _tmpReferenceNumber: String? = entity.referenceNumber
        if (_tmpReferenceNumber == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpReferenceNumber)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpNote)
        }
        val _tmpCreatedByUserId: String? = entity.createdByUserId
        if (_tmpCreatedByUserId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCreatedByUserId)
        }
        statement.bindLong(12, entity.createdAt)
        statement.bindText(13, entity.syncState)
        statement.bindText(14, entity.branchId)
      }
    }
  }

  /**
   * The operating branch (active, else default) while its status is 'active'; null otherwise.
   */
  public override suspend fun activeCheckoutBranch(businessId: String): String? {
    // The same businessId fills all three placeholders. COALESCE prefers
    // branch_context.activeBranchId and falls back to the default branch only when the context row
    // is missing or its value is NULL. If the context names a branch whose status is not active,
    // the outer filter rejects it and the result is null rather than the default branch.
    // lower(status) lets 'Active' or 'ACTIVE' match.
    val _sql: String =
        "SELECT id FROM branches WHERE businessId=? AND lower(status)='active' AND id=COALESCE((SELECT activeBranchId FROM branch_context WHERE businessId=? LIMIT 1),(SELECT id FROM branches WHERE businessId=? AND isDefault=1 LIMIT 1)) LIMIT 1"
    // On the read path the flags ask for a read-only connection and no transaction; the write
    // methods below pass false, true instead.
    return performSuspending(__db, true, false) { _connection ->
      activeCheckoutBranch(_connection, _sql, businessId)
    }
  }

  /**
   * Looks the product up by id alone, with no businessId filter, and gives null when no row has
   * that id.
   */
  public override suspend fun checkoutProduct(productId: String): ProductEntity? {
    val _sql: String =
        "SELECT * FROM products WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      checkoutProductQuery(_connection, _sql, productId)
    }
  }

  /**
   * Returns the batch row as stored at call time, including remainingQuantity. consumeBatch still
   * rechecks stock in its own WHERE clause, so this read is not the stock guard.
   */
  public override suspend fun checkoutBatch(batchId: String): StockBatchEntity? {
    val _sql: String =
        "SELECT * FROM stock_batches WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      checkoutBatch(_connection, _sql, batchId)
    }
  }

  /**
   * Scoped by both businessId and id, so a customer id belonging to another business yields null.
   */
  public override suspend fun checkoutCustomer(businessId: String, customerId: String): CustomerEntity? {
    val _sql: String =
        "SELECT * FROM customers WHERE businessId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      checkoutCustomer(_connection, _sql, businessId, customerId)
    }
  }

  /**
   * false, true asks for a writable connection inside a transaction. A second insert with the same
   * id deletes the earlier sale row and writes the new one in full.
   */
  public override suspend fun insertSale(sale: SaleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleEntity.insert(_connection, sale)
  }

  /**
   * Each list element is bound and stepped in turn. An empty list inserts no rows, and a duplicate
   * id within the list keeps the later element's values.
   */
  public override suspend fun insertSaleItems(items: List<SaleItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleItemEntity.insert(_connection, items)
  }

  /**
   * Rows are written exactly as the caller built them; this method does not touch stock_batches.
   */
  public override suspend fun insertMovements(items: List<InventoryMovementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInventoryMovementEntity.insert(_connection, items)
  }

  /**
   * Payment rows are written in list order, so a repeated id keeps the last one.
   */
  public override suspend fun insertSalePayments(items: List<SalePaymentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSalePaymentEntity.insert(_connection, items)
  }

  public override suspend fun insertBatchAllocations(items: List<SaleItemBatchAllocationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleItemBatchAllocationEntity.insert(_connection, items)
  }

  /**
   * Adds stock back with no ceiling, rounded to six decimals like consumeBatch. Returns 0 only
   * for a missing batch.
   */
  public override suspend fun restoreBatch(
    batchId: String,
    quantity: Double,
    updatedAt: Long,
  ): Int {
    // Example: remainingQuantity 1.1 plus quantity 2.2 gives 3.3000000000000003 in floating point,
    // and ROUND(...,6) stores 3.3. There is no status or upper-bound test, so remainingQuantity
    // can end above originalQuantity.
    val _sql: String =
        "UPDATE stock_batches SET remainingQuantity=ROUND(remainingQuantity+?,6),updatedAt=? WHERE id=?"
    // Returns the changed-row count: 1 when the batch id exists, 0 when it does not.
    return performSuspending(__db, false, true) { _connection ->
      RestoreBatch.executeImpl(_connection, _sql, quantity, updatedAt, batchId)
    }
  }

  /**
   * Same draw-down as InventoryWriteDao: quantities compare at six decimals, and a batch short of
   * stock or a non-positive quantity leaves the row untouched and returns 0.
   */
  public override suspend fun consumeBatch(
    batchId: String,
    quantity: Double,
    updatedAt: Long,
  ): Int {
    // quantity fills placeholders 1, 4 and 5, and both sides compare as whole millionths. With
    // remaining 2.5 and quantity 2.5000004, both round to 2500000, so the row updates and
    // ROUND(-0.0000004,6) stores zero. A quantity of 0.0000004 rounds to 0 millionths and fails
    // the > 0 test.
    val _sql: String =
        "UPDATE stock_batches SET remainingQuantity=ROUND(remainingQuantity-?,6),updatedAt=? WHERE id=? AND ROUND(?*1000000)>0 AND ROUND(remainingQuantity*1000000)>=ROUND(?*1000000)"
    // A 0 result is the only signal of a shortfall, a non-positive quantity or an unknown id;
    // nothing throws on those cases.
    return performSuspending(__db, false, true) { _connection ->
      consumeBatch(_connection, _sql, quantity, updatedAt, batchId)
    }
  }

  /**
   * Writes one ledger row. Its signed amountMinor feeds straight into the SUM of
   * getCustomerCreditBalance and returnCustomerCreditBalance.
   */
  public override suspend fun insertCustomerLedger(entry: CustomerLedgerEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerLedgerEntryEntity.insert(_connection, entry)
  }

  /**
   * performInTransactionSuspending wraps the whole call. If the default body throws after some of
   * its writes, those writes are rolled back with the rest.
   */
  public override suspend fun completeSaleWithPayments(
    sale: SaleEntity,
    items: List<SaleItemEntity>,
    stockMovements: List<InventoryMovementEntity>,
    payments: List<SalePaymentEntity>,
    allocations: List<SaleItemBatchAllocationEntity>,
    batchConsumption: List<BatchQuantityChange>,
    customerLedgerEntry: CustomerLedgerEntryEntity?,
    resumedHeldSaleId: String?,
    storeCreditRedemption: CustomerStoreCreditTransactionEntity?,
    expectedProducts: List<ProductEntity>,
    expectedBatches: List<StockBatchEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    // Calls the interface's default implementation with the arguments in their declared order; the
    // surrounding transaction is the only thing this override adds.
    super@SalesWriteDao_Impl.completeSaleWithPayments(sale, items, stockMovements, payments, allocations,
        batchConsumption, customerLedgerEntry, resumedHeldSaleId, storeCreditRedemption,
        expectedProducts, expectedBatches)
  }

  /**
   * businessId in the WHERE clause keeps a sale from another business from matching, so a foreign
   * saleId gives null.
   */
  public override suspend fun returnOriginalSale(businessId: String, saleId: String): SaleEntity? {
    val _sql: String =
        "SELECT * FROM sales WHERE businessId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      returnOriginalSale(_connection, _sql, businessId, saleId)
    }
  }

  /**
   * Matches on saleId and item id together, so an item id that belongs to a different sale yields
   * null. No businessId filter is applied.
   */
  public override suspend fun returnOriginalItem(saleId: String, itemId: String): SaleItemEntity? {
    val _sql: String =
        "SELECT * FROM sale_items WHERE saleId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      ReturnOriginalItem.executeImpl(_connection, _sql, saleId, itemId)
    }
  }

  /**
   * COUNT(1) returns one row even when nothing matches, so a sale with no returns gives 0. Every
   * return header for the sale is counted, whatever its status.
   */
  public override suspend fun postedReturnsAtCommit(businessId: String, saleId: String): Int {
    val _sql: String =
        "SELECT COUNT(1) FROM sale_returns WHERE businessId = ? AND saleId = ?"
    return performSuspending(__db, true, false) { _connection ->
      PostedReturnsAtCommit.executeImpl(_connection, _sql, businessId, saleId)
    }
  }

  public override suspend fun returnedAtCommit(
    businessId: String,
    saleId: String,
    itemId: String,
  ): Double {
    // The inner join drops return lines that have no header row, and r.businessId scopes the rest.
    // For example, earlier returns of 1.5 and 0.5 on the line give 2.0; with none, SUM is NULL and
    // COALESCE yields 0.
    val _sql: String =
        "SELECT COALESCE(SUM(i.quantity), 0) FROM sale_return_items AS i INNER JOIN sale_returns AS r ON r.id = i.returnId WHERE r.businessId = ? AND i.saleId = ? AND i.saleItemId = ?"
    return performSuspending(__db, true, false) { _connection ->
      returnedAtCommit(_connection, _sql, businessId, saleId, itemId)
    }
  }

  /**
   * Sums the sale's CREDIT payment rows less the credit reversals already stored against the sale;
   * 0 unless the sale is in the given branch and is COMPLETED or SYNCED.
   */
  public override suspend fun saleCreditRemainingAtCommit(
    businessId: String,
    saleId: String,
    branchId: String,
  ): Long {
    // Numbered parameters let ?1 and ?2 appear in both the outer query and the ledger subquery
    // while only three values are bound. For example, CREDIT payments of 5000 with negative ledger
    // rows of -1200 give 3800. With no qualifying payment row, SUM is NULL, NULL plus the subquery
    // stays NULL, and COALESCE gives 0 even if reversals exist. The subquery applies no branch or
    // status filter of its own.
    val _sql: String =
        "SELECT COALESCE(SUM(p.amountMinor) + (SELECT COALESCE(SUM(l.amountMinor), 0) FROM customer_ledger_entries AS l WHERE l.businessId = ?1 AND l.saleId = ?2 AND l.amountMinor < 0), 0) FROM sale_payments AS p INNER JOIN sales AS s ON s.id = p.saleId AND s.businessId = p.businessId WHERE p.businessId = ?1 AND p.saleId = ?2 AND p.paymentMethod = 'CREDIT' AND s.branchId = ?3 AND s.status IN ('COMPLETED','SYNCED')"
    return performSuspending(__db, true, false) { _connection ->
      saleCreditRemainingAtCommit(_connection, _sql, businessId, saleId, branchId)
    }
  }

  public override suspend fun insertReturn(saleReturn: SaleReturnEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleReturnEntity.insert(_connection, saleReturn)
  }

  /**
   * Lines are inserted in list order. returnedAtCommit only sees a line once a sale_returns row
   * with its returnId exists, because it joins on that header.
   */
  public override suspend fun insertReturnItems(items: List<SaleReturnItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleReturnItemEntity.insert(_connection, items)
  }

  /**
   * An empty list inserts nothing; each settlement is otherwise written as its own row.
   */
  public override suspend fun insertRefundSettlements(items: List<RefundSettlementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRefundSettlementEntity.insert(_connection, items)
  }

  /**
   * As with checkout, the default body runs inside one transaction, so a failure partway leaves
   * none of its writes in place.
   */
  public override suspend fun recordSaleReturnWithRefunds(
    saleReturn: SaleReturnEntity,
    returnItems: List<SaleReturnItemEntity>,
    stockMovements: List<InventoryMovementEntity>,
    returnAllocations: List<SaleReturnItemBatchAllocationEntity>,
    batchRestoration: List<BatchQuantityChange>,
    customerLedgerEntry: CustomerLedgerEntryEntity?,
    settlements: List<RefundSettlementEntity>,
    storeCreditAccount: CustomerStoreCreditAccountEntity?,
    storeCreditTransaction: CustomerStoreCreditTransactionEntity?,
  ): Unit = performInTransactionSuspending(__db) {
    // Passes the nine arguments through in their declared order.
    super@SalesWriteDao_Impl.recordSaleReturnWithRefunds(saleReturn, returnItems, stockMovements,
        returnAllocations, batchRestoration, customerLedgerEntry, settlements, storeCreditAccount,
        storeCreditTransaction)
  }

  /**
   * Writes allocation rows only; the batches' remainingQuantity changes through restoreBatch, not
   * here.
   */
  public override suspend fun insertReturnBatchAllocations(items: List<SaleReturnItemBatchAllocationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSaleReturnItemBatchAllocationEntity.insert(_connection, items)
  }

  /**
   * Sums every ledger row for the customer across all branches. For example, entries of 5000 and
   * -1200 give 3800, and a customer with no entries gives 0 through COALESCE.
   */
  public override suspend fun getCustomerCreditBalance(businessId: String, customerId: String): Long {
    val _sql: String =
        "SELECT COALESCE(SUM(amountMinor), 0) FROM customer_ledger_entries WHERE businessId = ? AND customerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      customerCreditBalanceQuery(_connection, _sql, businessId, customerId)
    }
  }

  public override suspend fun returnCustomerCreditBalance(
    businessId: String,
    customerId: String,
    branchId: String,
  ): Long {
    // Same sum as getCustomerCreditBalance with branchId added, so entries posted in other
    // branches are excluded.
    val _sql: String =
        "SELECT COALESCE(SUM(amountMinor), 0) FROM customer_ledger_entries WHERE businessId = ? AND customerId = ? AND branchId = ?"
    return performSuspending(__db, true, false) { _connection ->
      ReturnCustomerCreditBalance.executeImpl(_connection, _sql, businessId, customerId, branchId)
    }
  }

  /**
   * Returns null both when no customer row matches and when creditLimitMinor is NULL; callers
   * cannot tell the two cases apart from this result.
   */
  public override suspend fun getCustomerCreditLimit(businessId: String, customerId: String): Long? {
    val _sql: String =
        "SELECT creditLimitMinor FROM customers WHERE businessId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      customerCreditLimitQuery(_connection, _sql, businessId, customerId)
    }
  }

  /**
   * Gives 0 when the customer has no store-credit account; COALESCE keeps the row non-null.
   */
  public override suspend fun getStoreCreditBalance(businessId: String, customerId: String): Long {
    // The outer SELECT has no FROM clause, so it yields exactly one row. A missing account becomes
    // 0 inside SQL.
    val _sql: String =
        "SELECT COALESCE((SELECT currentBalanceMinor FROM customer_store_credit_accounts WHERE businessId = ? AND customerId = ? LIMIT 1), 0)"
    // The helper's nullable result is mapped to 0 as well, so this method's Long is 0 whenever no
    // balance is stored.
    return performSuspending(__db, true, false) { _connection ->
      storeCreditBalanceQuery(_connection, _sql, businessId, customerId) ?: 0L
    }
  }

  /**
   * Reads the whole account row, or null when the customer has no account in this business.
   */
  public override suspend fun returnStoreCreditAccount(businessId: String, customerId: String): CustomerStoreCreditAccountEntity? {
    val _sql: String =
        "SELECT * FROM customer_store_credit_accounts WHERE businessId = ? AND customerId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      returnStoreCreditAccount(_connection, _sql, businessId, customerId)
    }
  }

  /**
   * Writes currentBalanceMinor as given rather than adding to the stored value. With 2000 stored
   * and 500 issued, the caller must pass 2500.
   */
  public override suspend fun upsertStoreCreditAccount(value: CustomerStoreCreditAccountEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerStoreCreditAccountEntity.insert(_connection, value)
  }

  /**
   * Inserts one history row only; the account balance changes solely through
   * upsertStoreCreditAccount.
   */
  public override suspend fun insertStoreCreditTransaction(value: CustomerStoreCreditTransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerStoreCreditTransactionEntity.insert(_connection, value)
  }

  /**
   * Sums the product's lines on the sale that have no batch allocation row; the branch is the
   * sale's, as sale lines carry none of their own.
   */
  public override suspend fun originalUnbatchedSaleQuantity(
    businessId: String,
    branchId: String,
    saleId: String,
    productId: String,
  ): Double {
    // Example: a sale with two lines of the product, 2.0 and 3.0, where only the 3.0 line has an
    // allocation row, gives 2.0. The join to sales supplies the branch test, so a sale recorded in
    // another branch gives 0.
    val _sql: String =
        "SELECT COALESCE(SUM(i.quantity), 0) FROM sale_items AS i INNER JOIN sales AS s ON s.id = i.saleId WHERE i.businessId = ? AND s.branchId = ? AND i.saleId = ? AND i.productId = ? AND NOT EXISTS (SELECT 1 FROM sale_item_batch_allocations AS a WHERE a.saleItemId = i.id)"
    return performSuspending(__db, true, false) { _connection ->
      OriginalUnbatchedSaleQuantity.executeImpl(_connection, _sql, businessId, branchId, saleId, productId)
    }
  }

  /**
   * Expiry is strict, so a sale resumed exactly at expiresAt does not match. Only a HELD sale that
   * was not resumed, cancelled or expired changes, and it becomes RESUMED.
   */
  public override suspend fun markHeldSaleResumed(
    heldSaleId: String,
    businessId: String,
    cashierUserId: String,
    resumedAt: Long,
  ): Int {
    // resumedAt fills both the SET value and the expiresAt comparison. After one successful call
    // the status is RESUMED, so repeating the call changes nothing and returns 0. A different
    // cashierUserId also matches no row.
    val _sql: String =
        "UPDATE held_sales SET status='RESUMED',resumedAt=? WHERE id=? AND businessId=? AND cashierUserId=? AND status='HELD' AND resumedAt IS NULL AND expiresAt>?"
    // A 1 means this call claimed the held sale. A 0 means it was missing, not HELD, already
    // resumed, expired or held by another cashier.
    return performSuspending(__db, false, true) { _connection ->
      markHeldSaleResumedQuery(_connection, _sql, resumedAt, heldSaleId, businessId, cashierUserId)
    }
  }

  /**
   * Every column here maps to text, integer or real, so no type converter classes are needed and
   * the list is empty.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Binds the same businessId for the context lookup, the default-branch lookup and the outer
 * filter, then reads at most one row.
 */
@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
private suspend fun activeCheckoutBranch(connection: SQLiteConnection, sql: String, businessId: String):
        String? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    _stmt.bindText(1, businessId)
    _stmt.bindText(2, businessId)
    _stmt.bindText(3, businessId)
    val _result: String?
    if (_stmt.step()) {
      // A NULL id column gives null, the same as when no row is found.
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
    // Closing in finally releases the prepared statement even when binding or reading throws.
    _stmt.close()
  }
}

/**
 * Maps one products row to ProductEntity. Column indexes are resolved by name, so the column order
 * of SELECT * does not matter, but a missing column throws before any row is read.
 */
private fun checkoutProductQuery(
	_connection: SQLiteConnection,
	sql: String,
	productId: String
): ProductEntity? {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindText(_argIndex, productId)
			val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
			val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
			val _columnIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
			val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
			val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
			val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
			val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
			val _columnIndexOfCostPriceMinor: Int = getColumnIndexOrThrow(_stmt,
					"costPriceMinor")
			val _columnIndexOfRetailPriceMinor: Int = getColumnIndexOrThrow(_stmt,
					"retailPriceMinor")
			val _columnIndexOfWholesalePriceMinor: Int = getColumnIndexOrThrow(_stmt,
					"wholesalePriceMinor")
			val _columnIndexOfWholesaleEnabled: Int = getColumnIndexOrThrow(_stmt,
					"wholesaleEnabled")
			val _columnIndexOfLowStockThreshold: Int = getColumnIndexOrThrow(_stmt,
					"lowStockThreshold")
			val _columnIndexOfLowStockUsesDefault: Int = getColumnIndexOrThrow(_stmt,
					"lowStockUsesDefault")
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
				// Integer flags become Boolean through != 0. barcode, categoryName,
				// wholesalePriceMinor and expiryAt are the only fields read as nullable; all other
				// columns use non-null getters.
				_result = ProductEntity(
					id = _stmt.getText(_columnIndexOfId),
					businessId = _stmt.getText(_columnIndexOfBusinessId),
					sku = _stmt.getText(_columnIndexOfSku),
					barcode = if (_stmt.isNull(_columnIndexOfBarcode)) null else _stmt.getText(_columnIndexOfBarcode),
					name = _stmt.getText(_columnIndexOfName),
					categoryName = if (_stmt.isNull(_columnIndexOfCategoryName)) null else _stmt.getText(_columnIndexOfCategoryName),
					unitName = _stmt.getText(_columnIndexOfUnitName),
					costPriceMinor = _stmt.getLong(_columnIndexOfCostPriceMinor),
					retailPriceMinor = _stmt.getLong(_columnIndexOfRetailPriceMinor),
					wholesalePriceMinor = if (_stmt.isNull(_columnIndexOfWholesalePriceMinor)) null else _stmt.getLong(_columnIndexOfWholesalePriceMinor),
					wholesaleEnabled = _stmt.getLong(_columnIndexOfWholesaleEnabled).toInt() != 0,
					lowStockThreshold = _stmt.getDouble(_columnIndexOfLowStockThreshold),
					lowStockUsesDefault = _stmt.getLong(_columnIndexOfLowStockUsesDefault).toInt() != 0,
					trackStock = _stmt.getLong(_columnIndexOfTrackStock).toInt() != 0,
					isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
					createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
					updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
					syncState = _stmt.getText(_columnIndexOfSyncState),
					expiryAt = if (_stmt.isNull(_columnIndexOfExpiryAt)) null else _stmt.getLong(_columnIndexOfExpiryAt),
					packQuantity = _stmt.getDouble(_columnIndexOfPackQuantity),
					packPriceMinor = _stmt.getLong(_columnIndexOfPackPriceMinor),
					boxQuantity = _stmt.getDouble(_columnIndexOfBoxQuantity),
					boxPriceMinor = _stmt.getLong(_columnIndexOfBoxPriceMinor),
					defaultSaleUnit = _stmt.getText(_columnIndexOfDefaultSaleUnit),
					packWholesalePriceMinor = _stmt.getLong(_columnIndexOfPackWholesalePriceMinor),
					boxWholesalePriceMinor = _stmt.getLong(_columnIndexOfBoxWholesalePriceMinor),
					packsPerBox = _stmt.getDouble(_columnIndexOfPacksPerBox),
					unitPricingConfigJson = _stmt.getText(_columnIndexOfUnitPricingConfigJson)
				)
			} else {
				_result = null
			}
			return _result
	} finally {
		_stmt.close()
	}
}

/**
 * Reads stock_batches in the same way as the product reader: it resolves indexes by name, steps
 * once, treats sourceId, lotNumber, manufacturedAt and expiryAt as nullable, then calls a
 * positional constructor.
 */
@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
private suspend fun checkoutBatch(connection: SQLiteConnection, sql: String, batchId: String):
        StockBatchEntity? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    _stmt.bindText(1, batchId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
    val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt,
        "sourceId")
    val _columnIndexOfLotNumber: Int = getColumnIndexOrThrow(_stmt,
        "lotNumber")
    val _columnIndexOfManufacturedAt: Int = getColumnIndexOrThrow(_stmt,
        "manufacturedAt")
    val _columnIndexOfExpiryAt: Int = getColumnIndexOrThrow(_stmt, "expiryAt")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt,
        "unitCostMinor")
    val _columnIndexOfOriginalQuantity: Int = getColumnIndexOrThrow(_stmt,
        "originalQuantity")
    val _columnIndexOfRemainingQuantity: Int = getColumnIndexOrThrow(_stmt,
        "remainingQuantity")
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
      // The arguments are positional, so their order must follow StockBatchEntity's constructor.
      // Swapping two values of the same type, such as createdAt and updatedAt, would still compile
      // and would store the two swapped.
      _result =
          StockBatchEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpSourceType,_tmpSourceId,_tmpLotNumber,_tmpManufacturedAt,_tmpExpiryAt,_tmpUnitCostMinor,_tmpOriginalQuantity,_tmpRemainingQuantity,_tmpReceivedAt,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Reads one customer row scoped by business. phone, email, address and note are the fields read as
 * nullable.
 */
@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
private suspend fun checkoutCustomer(
  connection: SQLiteConnection,
  sql: String,
  businessId: String,
  customerId: String,
): CustomerEntity? {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    _stmt.bindText(1, businessId)
    _stmt.bindText(2, customerId)
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreditLimitMinor: Int = getColumnIndexOrThrow(_stmt,
        "creditLimitMinor")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: CustomerEntity?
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
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreditLimitMinor: Long
      _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
      // isActive is stored as an integer and becomes true for any non-zero value.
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
      // The positional order must follow CustomerEntity's constructor, as with the batch reader.
      _result =
          CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
    } else {
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}

/**
 * Binds the five placeholders of the consume UPDATE: quantity at 1, 4 and 5, updatedAt at 2 and
 * batchId at 3.
 */
private suspend fun consumeBatch(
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
    _argIndex = 4
    _stmt.bindDouble(_argIndex, quantity)
    _argIndex = 5
    _stmt.bindDouble(_argIndex, quantity)
    // An UPDATE returns no rows, so step's result is ignored. getTotalChangedRows then reports how
    // many rows that UPDATE changed, which is 0 when the WHERE guard failed.
    _stmt.step()
    return getTotalChangedRows(connection)
  } finally {
    _stmt.close()
  }
}

/**
 * Holds the restore UPDATE, binding quantity, updatedAt and batchId in placeholder order.
 */
private object RestoreBatch {
  suspend fun executeImpl(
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
      // The changed count is the result, so a missing batch id shows up as 0.
      _stmt.step()
      return getTotalChangedRows(connection)
    } finally {
      _stmt.close()
    }
  }
}

/**
 * Binds resumedAt twice, first for the SET value and last for expiresAt > ?, with the three ids in
 * between.
 */
private suspend fun markHeldSaleResumedQuery(
	_connection: SQLiteConnection,
	sql: String,
	resumedAt: Long,
	heldSaleId: String,
	businessId: String,
	cashierUserId: String
): Int {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindLong(_argIndex, resumedAt)
			// Each increment moves the index on by one, so the values land at 1 to 5 in the same
			// order as the placeholders.
			_argIndex++
			_stmt.bindText(_argIndex, heldSaleId)
			_argIndex++
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, cashierUserId)
			_argIndex++
			_stmt.bindLong(_argIndex, resumedAt)
			// The changed count is read straight after the UPDATE, before any other statement runs
			// on this connection.
			_stmt.step()
			return getTotalChangedRows(_connection)
	} finally {
		_stmt.close()
	}
}

/**
 * Runs the unbatched-quantity sum, binding businessId, branchId, saleId and productId in
 * placeholder order.
 */
private object OriginalUnbatchedSaleQuantity {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    branchId: String,
    saleId: String,
    productId: String,
  ): Double {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, branchId)
      _argIndex = 3
      _stmt.bindText(_argIndex, saleId)
      _argIndex = 4
      _stmt.bindText(_argIndex, productId)
      val _result: Double
      // The aggregate returns one row even when nothing matches, so the 0.0 branch only covers an
      // empty result.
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
}

/**
 * Runs the return count; the SQL COUNT is read as a Long and narrowed to Int.
 */
private object PostedReturnsAtCommit {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    saleId: String,
  ): Int {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, saleId)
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
}

// Reads the first column of the given query as a double, or 0.0 when it yields no row.
private suspend fun returnedAtCommit(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    saleId: String,
    itemId: String,
): Double {
    // index++ binds at the current value and then increments, so the three ids land at 1, 2 and 3.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var index = 1
        _stmt.bindText(index++, businessId)
        _stmt.bindText(index++, saleId)
        _stmt.bindText(index++, itemId)
        return if (_stmt.step()) _stmt.getDouble(0) else 0.0
    } finally {
        _stmt.close()
    }
}

/**
 * Runs the branch-limited ledger sum, giving 0L if the statement yields no row.
 */
private object ReturnCustomerCreditBalance {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
    branchId: String,
  ): Long {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, customerId)
      _argIndex = 3
      _stmt.bindText(_argIndex, branchId)
      val _result: Long
      if (_stmt.step()) {
        _result = _stmt.getLong(0)
      } else {
        _result = 0L
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}

/**
 * Reads one sale line by sale and id. Every field is read as non-null, with quantity and
 * unitMultiplier as doubles.
 */
private object ReturnOriginalItem {
  suspend fun executeImpl(
    connection: SQLiteConnection,
    sql: String,
    saleId: String,
    itemId: String,
  ): SaleItemEntity? {
    val _stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, saleId)
      _argIndex = 2
      _stmt.bindText(_argIndex, itemId)
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
      val _cursorIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
      val _cursorIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _cursorIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
      val _cursorIndexOfSku: Int = getColumnIndexOrThrow(_stmt, "sku")
      val _cursorIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
      val _cursorIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
      val _cursorIndexOfUnitPriceMinor: Int = getColumnIndexOrThrow(_stmt, "unitPriceMinor")
      val _cursorIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
      val _cursorIndexOfLineSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineSubtotalMinor")
      val _cursorIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
      val _cursorIndexOfLineTotalMinor: Int = getColumnIndexOrThrow(_stmt, "lineTotalMinor")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _cursorIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
      val _cursorIndexOfLineTaxMinor: Int = getColumnIndexOrThrow(_stmt, "lineTaxMinor")
      val _cursorIndexOfLineProfitMinor: Int = getColumnIndexOrThrow(_stmt, "lineProfitMinor")
      val _cursorIndexOfSaleUnit: Int = getColumnIndexOrThrow(_stmt, "saleUnit")
      val _cursorIndexOfUnitMultiplier: Int = getColumnIndexOrThrow(_stmt, "unitMultiplier")
      val _cursorIndexOfPriceTier: Int = getColumnIndexOrThrow(_stmt, "priceTier")
      val _result: SaleItemEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_cursorIndexOfId)
        val _tmpSaleId: String
        _tmpSaleId = _stmt.getText(_cursorIndexOfSaleId)
        val _tmpBusinessId: String
        _tmpBusinessId = _stmt.getText(_cursorIndexOfBusinessId)
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_cursorIndexOfProductId)
        val _tmpProductName: String
        _tmpProductName = _stmt.getText(_cursorIndexOfProductName)
        val _tmpSku: String
        _tmpSku = _stmt.getText(_cursorIndexOfSku)
        val _tmpUnitName: String
        _tmpUnitName = _stmt.getText(_cursorIndexOfUnitName)
        val _tmpQuantity: Double
        _tmpQuantity = _stmt.getDouble(_cursorIndexOfQuantity)
        val _tmpUnitPriceMinor: Long
        _tmpUnitPriceMinor = _stmt.getLong(_cursorIndexOfUnitPriceMinor)
        val _tmpUnitCostMinor: Long
        _tmpUnitCostMinor = _stmt.getLong(_cursorIndexOfUnitCostMinor)
        val _tmpLineSubtotalMinor: Long
        _tmpLineSubtotalMinor = _stmt.getLong(_cursorIndexOfLineSubtotalMinor)
        val _tmpDiscountMinor: Long
        _tmpDiscountMinor = _stmt.getLong(_cursorIndexOfDiscountMinor)
        val _tmpLineTotalMinor: Long
        _tmpLineTotalMinor = _stmt.getLong(_cursorIndexOfLineTotalMinor)
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_cursorIndexOfSyncState)
        val _tmpLineTaxMinor: Long
        _tmpLineTaxMinor = _stmt.getLong(_cursorIndexOfLineTaxMinor)
        val _tmpLineProfitMinor: Long
        _tmpLineProfitMinor = _stmt.getLong(_cursorIndexOfLineProfitMinor)
        val _tmpSaleUnit: String
        _tmpSaleUnit = _stmt.getText(_cursorIndexOfSaleUnit)
        val _tmpUnitMultiplier: Double
        _tmpUnitMultiplier = _stmt.getDouble(_cursorIndexOfUnitMultiplier)
        val _tmpPriceTier: String
        _tmpPriceTier = _stmt.getText(_cursorIndexOfPriceTier)
        // The positional order must follow SaleItemEntity's constructor; the Double and Long
        // values are not interchangeable, but same-typed neighbours are.
        _result = SaleItemEntity(_tmpId,_tmpSaleId,_tmpBusinessId,_tmpProductId,_tmpProductName,_tmpSku,_tmpUnitName,_tmpQuantity,_tmpUnitPriceMinor,_tmpUnitCostMinor,_tmpLineSubtotalMinor,_tmpDiscountMinor,_tmpLineTotalMinor,_tmpCreatedAt,_tmpSyncState,_tmpLineTaxMinor,_tmpLineProfitMinor,_tmpSaleUnit,_tmpUnitMultiplier,_tmpPriceTier)
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}

// Runs the given single-row sale query bound to businessId and saleId; null when no row matches.
private suspend fun returnOriginalSale(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    saleId: String,
): SaleEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 2
          _stmt.bindText(_argIndex, saleId)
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
            val _tmpId: String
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
            // The positional order must follow SaleEntity's constructor. note and customerId are
            // the only values that may be null.
            _result = SaleEntity(_tmpId,_tmpBusinessId,_tmpSaleNumber,_tmpCashierUserId,_tmpSubtotalMinor,_tmpDiscountMinor,_tmpTotalMinor,_tmpPaymentMethod,_tmpAmountPaidMinor,_tmpChangeDueMinor,_tmpStatus,_tmpNote,_tmpCompletedAt,_tmpCreatedAt,_tmpSyncState,_tmpCustomerId,_tmpTaxMinor,_tmpTotalCostMinor,_tmpGrossProfitMinor,_tmpBranchId)
          } else {
            _result = null
          }
          return _result
    } finally {
        _stmt.close()
    }
}

// Runs the given single-row store credit query bound to businessId and customerId; null when no row matches.
private suspend fun returnStoreCreditAccount(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    customerId: String,
): CustomerStoreCreditAccountEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, businessId)
          _argIndex = 2
          _stmt.bindText(_argIndex, customerId)
          // The account has no id column, so customerId is the first field mapped.
          val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
          val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfCurrentBalanceMinor: Int =
                  getColumnIndexOrThrow(_stmt, "currentBalanceMinor")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
          val _result: CustomerStoreCreditAccountEntity?
          if (_stmt.step()) {
            val _tmpCustomerId: String
            _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpCurrentBalanceMinor: Long
            _tmpCurrentBalanceMinor = _stmt.getLong(_columnIndexOfCurrentBalanceMinor)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            _result =
                    CustomerStoreCreditAccountEntity(_tmpCustomerId,_tmpBusinessId,_tmpCurrentBalanceMinor,_tmpUpdatedAt,_tmpBranchId)
          } else {
            _result = null
          }
          return _result
    } finally {
        _stmt.close()
    }
}

// Reads the first column of the given query as a long, or 0 when it yields no row.
private suspend fun saleCreditRemainingAtCommit(
    _connection: SQLiteConnection,
    _sql: String,
    businessId: String,
    saleId: String,
    branchId: String,
): Long {
    // Binds the three values once; the SQL's ?1 and ?2 reuse them inside the ledger subquery.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
        var index = 1
        _stmt.bindText(index++, businessId)
        _stmt.bindText(index++, saleId)
        _stmt.bindText(index++, branchId)
        return if (_stmt.step()) _stmt.getLong(0) else 0L
    } finally {
        _stmt.close()
    }
}

/**
 * A plain function called inside the suspending block. It reads the ledger sum and gives 0 if the
 * statement yields no row.
 */
private fun customerCreditBalanceQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	customerId: String
): Long {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, customerId)
			val _result: Long
			if (_stmt.step()) {
				val _tmp: Long
				_tmp = _stmt.getLong(0)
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
 * isNull is checked before getLong because SQLite's getLong reads NULL as 0. Without the check, a
 * NULL limit would look like a limit of zero.
 */
private fun customerCreditLimitQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	customerId: String
): Long? {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, customerId)
			val _result: Long?
			if (_stmt.step()) {
				val _tmp: Long?
				if (_stmt.isNull(0)) {
					_tmp = null
				} else {
					_tmp = _stmt.getLong(0)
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
 * Has the same shape as the credit-limit reader. With the COALESCE query it receives, the value
 * read is the stored balance or 0.
 */
private fun storeCreditBalanceQuery(
	_connection: SQLiteConnection,
	sql: String,
	businessId: String,
	customerId: String
): Long? {
	val _stmt = _connection.prepare(sql)
	try {
			var _argIndex = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex++
			_stmt.bindText(_argIndex, customerId)
			val _result: Long?
			if (_stmt.step()) {
				val _tmp: Long?
				if (_stmt.isNull(0)) {
					_tmp = null
				} else {
					_tmp = _stmt.getLong(0)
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
