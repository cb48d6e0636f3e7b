/*
 * Records completed sales and sale returns in the local Room database, each inside one transaction
 * that checks the current state before writing anything. Both write paths first read the
 * business's current branch and use it to reject work from another branch. They then stamp that
 * branch onto stock movements, ledger rows, settlements and store-credit rows. Product, batch,
 * customer, credit and store-credit checks run before the first insert. Batch updates are guarded
 * and counted, so any failed check throws and rolls the whole transaction back. The completeSale,
 * completeCreditSale and recordSaleReturn shortcuts call the full methods with empty or absent
 * extras.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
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

@Dao
interface SalesWriteDao {
    /**
     * Returns null when no business row exists. Both transactional methods treat null, blank or a
     * branch different from the record's branch as a changed checkout and throw.
     */
    @Query("SELECT currentBranchId FROM businesses WHERE id = :businessId LIMIT 1")
    suspend fun activeCheckoutBranch(businessId: String): String?

    @Query("SELECT * FROM products WHERE id = :productId LIMIT 1")
    suspend fun checkoutProduct(productId: String): ProductEntity?

    @Query("SELECT * FROM stock_batches WHERE id = :batchId LIMIT 1")
    suspend fun checkoutBatch(batchId: String): StockBatchEntity?

    @Query("SELECT * FROM customers WHERE id = :customerId AND businessId = :businessId LIMIT 1")
    suspend fun checkoutCustomer(
        businessId: String,
        customerId: String,
    ): CustomerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSale(sale: SaleEntity)

    /**
     * REPLACE means a row whose key already exists is overwritten rather than rejected, so a
     * repeated call with the same ids rewrites the rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSaleItems(items: List<SaleItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovements(items: List<InventoryMovementEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSalePayments(items: List<com.evvetro.pos.data.local.entity.SalePaymentEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatchAllocations(items: List<com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity>)

    /**
     * Returns the count of updated rows: 1 when the batch exists and is not soft-deleted,
     * otherwise 0. The return flow treats 0 as a failure.
     */
    @Query(
        "UPDATE stock_batches SET quantityOnHand = quantityOnHand + :quantity, updatedAt = :updatedAt " +
            "WHERE id = :batchId AND deletedAt IS NULL",
    )
    suspend fun restoreBatch(
        batchId: String,
        quantity: Double,
        updatedAt: Long,
    ): Int

    /**
     * The quantityOnHand >= :quantity guard makes the update match no row instead of driving stock
     * negative. For example, with 3 on hand and quantity 5, it returns 0 and the caller aborts the
     * sale.
     */
    @Query(
        "UPDATE stock_batches SET quantityOnHand = quantityOnHand - :quantity, updatedAt = :updatedAt " +
            "WHERE id = :batchId AND deletedAt IS NULL AND quantityOnHand >= :quantity",
    )
    suspend fun consumeBatch(
        batchId: String,
        quantity: Double,
        updatedAt: Long,
    ): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomerLedger(entry: com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity)

    /**
     * Runs as one Room transaction, so an exception from any check also undoes inserts made
     * earlier in the same call. All read-only checks come first and writes follow. The only checks
     * left after inserting are the guarded batch updates, the store-credit checks and the
     * held-sale update.
     */
    @Transaction
    suspend fun completeSaleWithPayments(
        sale: SaleEntity,
        items: List<SaleItemEntity>,
        stockMovements: List<InventoryMovementEntity>,
        payments: List<com.evvetro.pos.data.local.entity.SalePaymentEntity>,
        allocations: List<com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity>,
        batchConsumption: List<BatchQuantityChange>,
        customerLedgerEntry: com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity? = null,
        resumedHeldSaleId: String? = null,
        storeCreditRedemption: com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity? = null,
        expectedProducts: List<ProductEntity> = emptyList(),
        expectedBatches: List<StockBatchEntity> = emptyList(),
    ) {
        // A null result, a blank branch or a branch that differs from sale.branchId all end here
        // with an exception.
        val activeBranch = activeCheckoutBranch(sale.businessId)
            ?.takeIf { it.isNotBlank() && sale.branchId == it }
            ?: throw IllegalStateException("Checkout branch changed. Refresh Sales before completing this cart.")
        // Each snapshot the cart was built from must still equal the stored row. A deleted product
        // reads as null and so never matches.
        expectedProducts.forEach {
            check(checkoutProduct(it.id) == it) {
                "Product changed during checkout. Refresh Sales."
            }
        }
        // Same snapshot comparison for stock batches. A changed quantity or a deleted row aborts
        // before stock is consumed.
        expectedBatches.forEach {
            check(checkoutBatch(it.id) == it) {
                "Batch changed during checkout. Refresh Sales."
            }
        }
        // A null or blank customerId skips this check. A missing customer fails too, because
        // null?.isActive == true is false.
        sale.customerId?.takeIf { it.isNotBlank() }?.let { customerId ->
            val customer = checkoutCustomer(sale.businessId, customerId)
            check(customer?.isActive == true && customer.branchId == activeBranch) {
                "Customer is inactive or belongs to another branch. Refresh Sales."
            }
        }
        // Only a positive CREDIT_SALE entry is validated and given a running balance. Any other
        // entry passes through unchanged and is still inserted later.
        val checkedLedgerEntry = customerLedgerEntry?.let { entry ->
            if (entry.entryType != "CREDIT_SALE" || entry.amountMinor <= 0) {
                entry
            } else {
                check(
                    entry.businessId == sale.businessId &&
                        entry.customerId == sale.customerId &&
                        entry.saleId == sale.id,
                ) { "Credit entry is not linked to this customer sale." }
                // The outstanding balance is summed only over ledger rows of the active branch,
                // not across all branches.
                val outstanding = returnCustomerCreditBalance(entry.businessId, entry.customerId, activeBranch)
                // A missing or negative limit becomes 0, and 0 means no limit is enforced. For
                // example, with 4000 outstanding, a 1500 sale and a 5000 limit, next is 5500 and
                // the check fails.
                val limit = getCustomerCreditLimit(entry.businessId, entry.customerId)?.coerceAtLeast(0) ?: 0L
                // Guards the addition below against Long overflow. A negative outstanding balance
                // counts as 0 here.
                check(Long.MAX_VALUE - outstanding.coerceAtLeast(0) >= entry.amountMinor) {
                    "Customer credit balance is too large."
                }
                val next = outstanding + entry.amountMinor
                check(limit == 0L || next <= limit) {
                    "Customer credit limit would be exceeded."
                }
                entry.copy(balanceAfterMinor = next)
            }
        }
        insertSale(sale)
        insertSaleItems(items)
        // Every movement gets the active branch, whatever branch it carried in.
        if (stockMovements.isNotEmpty()) insertMovements(stockMovements.map { it.copy(branchId = activeBranch) })
        if (payments.isNotEmpty()) insertSalePayments(payments)
        if (allocations.isNotEmpty()) insertBatchAllocations(allocations)
        // Each batch must lose exactly the requested quantity. A batch that was soft-deleted or
        // sold down since the cart was built matches no row and undoes the whole sale.
        batchConsumption.forEach { change ->
            check(consumeBatch(change.batchId, change.quantity, change.updatedAt) == 1) {
                "FEFO batch quantity changed before checkout completed."
            }
        }
        checkedLedgerEntry?.let { insertCustomerLedger(it.copy(branchId = activeBranch)) }
        // The redemption must belong to this sale and must be a negative delta. Long.MIN_VALUE is
        // excluded because negating it overflows back to itself.
        storeCreditRedemption?.let { reservation ->
            check(
                reservation.saleId == sale.id &&
                    reservation.businessId == sale.businessId &&
                    reservation.customerId == sale.customerId,
            ) { "Store-credit redemption is not linked to this sale." }
            check(
                reservation.amountDeltaMinor < 0 &&
                    reservation.amountDeltaMinor != Long.MIN_VALUE,
            ) { "Store-credit redemption must reduce the customer balance." }
            // The account must exist and sit in the active branch. An account in another branch is
            // treated as unavailable.
            val current = returnStoreCreditAccount(
                reservation.businessId,
                reservation.customerId,
            )?.takeIf { it.branchId == activeBranch }
                ?: throw IllegalStateException("Store-credit account is unavailable in this branch.")
            // For example, a delta of -2500 against a balance of 4000 gives a reduction of 2500
            // and a new balance of 1500. A balance of 2000 would fail the check below.
            val reduction = -reservation.amountDeltaMinor
            check(current.currentBalanceMinor >= reduction) {
                "Store-credit balance is insufficient."
            }
            val next = current.currentBalanceMinor - reduction
            // Replaces the stored account row with one built from the reservation's ids, the new
            // balance, the reservation's createdAt and the active branch.
            upsertStoreCreditAccount(
                CustomerStoreCreditAccountEntity(
                    reservation.customerId,
                    reservation.businessId,
                    next,
                    reservation.createdAt,
                    activeBranch,
                ),
            )
            insertStoreCreditTransaction(
                reservation.copy(balanceAfterMinor = next, branchId = activeBranch),
            )
        }
        // The update matches only a held sale of this business and cashier that is not yet
        // resumed, not deleted and not expired at completedAt. Any other outcome undoes the sale.
        if (resumedHeldSaleId != null) {
            check(
                markHeldSaleResumed(
                    heldSaleId = resumedHeldSaleId,
                    businessId = sale.businessId,
                    cashierUserId = sale.cashierUserId,
                    resumedAt = sale.completedAt,
                ) == 1,
            ) { "The held sale expired or changed before checkout completed." }
        }
    }

    /**
     * No payments, allocations, batch consumption or snapshots are passed, so only the branch and
     * customer checks guard this path.
     */
    suspend fun completeSale(
        sale: SaleEntity,
        items: List<SaleItemEntity>,
        stockMovements: List<InventoryMovementEntity>,
    ) {
        completeSaleWithPayments(
            sale = sale,
            items = items,
            stockMovements = stockMovements,
            payments = emptyList(),
            allocations = emptyList(),
            batchConsumption = emptyList(),
        )
    }

    /**
     * Like completeSale but carries the credit ledger entry, so the CREDIT_SALE link and
     * credit-limit checks apply.
     */
    suspend fun completeCreditSale(
        sale: SaleEntity,
        items: List<SaleItemEntity>,
        stockMovements: List<InventoryMovementEntity>,
        customerLedgerEntry: CustomerLedgerEntryEntity,
    ) {
        completeSaleWithPayments(
            sale = sale,
            items = items,
            stockMovements = stockMovements,
            payments = emptyList(),
            allocations = emptyList(),
            batchConsumption = emptyList(),
            customerLedgerEntry = customerLedgerEntry,
        )
    }

    @Query("SELECT * FROM sales WHERE businessId = :businessId AND id = :saleId LIMIT 1")
    suspend fun returnOriginalSale(
        businessId: String,
        saleId: String,
    ): SaleEntity?

    @Query("SELECT * FROM sale_items WHERE saleId = :saleId AND id = :itemId LIMIT 1")
    suspend fun returnOriginalItem(
        saleId: String,
        itemId: String,
    ): SaleItemEntity?

    @Query(
        "SELECT COUNT(1) FROM sale_returns WHERE businessId = :businessId AND saleId = :saleId",
    )
    /**
     * Counts every return row for the sale. A CANCEL return is allowed only when this is 0.
     */
    suspend fun postedReturnsAtCommit(
        businessId: String,
        saleId: String,
    ): Int

    /**
     * Sums the quantities already returned for one original line across all returns of the
     * business. It gives 0 when there are none.
     */
    @Query(
        "SELECT COALESCE(SUM(i.quantity), 0) FROM sale_return_items AS i " +
            "INNER JOIN sale_returns AS r ON r.id = i.returnId " +
            "WHERE r.businessId = :businessId AND i.saleId = :saleId AND i.saleItemId = :itemId",
    )
    suspend fun returnedAtCommit(
        businessId: String,
        saleId: String,
        itemId: String,
    ): Double

    /**
     * Returns 0 unless the sale is in the given branch and is COMPLETED or SYNCED. Otherwise gives
     * the CREDIT payments less the credit reversals already stored against the sale.
     */
    @Query(
        "SELECT COALESCE(SUM(p.amountMinor) + (SELECT COALESCE(SUM(l.amountMinor), 0) " +
            "FROM customer_ledger_entries AS l WHERE l.businessId = :businessId " +
            "AND l.saleId = :saleId AND l.amountMinor < 0), 0) FROM sale_payments AS p " +
            "INNER JOIN sales AS s ON s.id = p.saleId AND s.businessId = p.businessId " +
            "WHERE p.businessId = :businessId AND p.saleId = :saleId AND p.method = 'CREDIT' " +
            "AND s.branchId = :branchId AND s.status IN ('COMPLETED','SYNCED')",
    )
    /**
     * When the sale has no CREDIT payment rows, SUM(p.amountMinor) is null, so the addition is
     * null and COALESCE yields 0. For example, 10000 in CREDIT payments and -3000 of earlier
     * reversals give 7000.
     */
    suspend fun saleCreditRemainingAtCommit(
        businessId: String,
        saleId: String,
        branchId: String,
    ): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReturn(saleReturn: com.evvetro.pos.data.local.entity.SaleReturnEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReturnItems(items: List<com.evvetro.pos.data.local.entity.SaleReturnItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRefundSettlements(items: List<RefundSettlementEntity>)

    /**
     * One transaction, as with checkout. The original sale, the lines, the credit reversal and the
     * batches are all checked before the return row is inserted.
     */
    @Transaction
    suspend fun recordSaleReturnWithRefunds(
        saleReturn: com.evvetro.pos.data.local.entity.SaleReturnEntity,
        returnItems: List<com.evvetro.pos.data.local.entity.SaleReturnItemEntity>,
        stockMovements: List<InventoryMovementEntity>,
        returnAllocations: List<com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity>,
        batchRestoration: List<BatchQuantityChange>,
        customerLedgerEntry: com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity? = null,
        settlements: List<RefundSettlementEntity> = emptyList(),
        storeCreditAccount: com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity? = null,
        storeCreditTransaction: com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity? = null,
    ) {
        val activeBranch = activeCheckoutBranch(saleReturn.businessId)
            ?.takeIf { it.isNotBlank() && saleReturn.branchId == it }
            ?: throw IllegalStateException("Return branch changed. Refresh Sales before completing this return.")
        val originalSale = returnOriginalSale(saleReturn.businessId, saleReturn.saleId)
        // The status comparison ignores case through uppercase(). A missing sale or one in another
        // branch fails the same way.
        check(
            originalSale != null &&
                originalSale.branchId == activeBranch &&
                originalSale.status.uppercase() !in setOf("VOID", "CANCELLED", "REFUNDED"),
        ) { "Original sale changed or was already reversed." }
        // Duplicate lines are refused because each would be checked against the same
        // already-returned total. For example, two lines of 3 on a line sold as 5 would each pass.
        check(
            returnItems.isNotEmpty() &&
                returnItems.map { it.saleItemId }.distinct().size == returnItems.size,
        ) { "Choose distinct original sale lines." }
        // A cancellation must be the first and only return activity on the sale.
        if (saleReturn.returnType == "CANCEL") {
            check(postedReturnsAtCommit(saleReturn.businessId, saleReturn.saleId) == 0) {
                "Sale already has return activity."
            }
        }
        // NaN, infinite, zero and negative quantities are rejected, as are lines tied to another
        // sale or return.
        returnItems.forEach { line ->
            val original = returnOriginalItem(saleReturn.saleId, line.saleItemId)
            check(
                original != null &&
                    line.saleId == saleReturn.saleId &&
                    line.returnId == saleReturn.id &&
                    line.quantity.isFinite() &&
                    line.quantity > 0,
            ) { "Return line does not match its original sale." }
            // The allowed quantity is the original quantity minus what was already returned. For
            // example, 5 sold and 2 returned permits up to 3.
            val alreadyReturned = returnedAtCommit(saleReturn.businessId, saleReturn.saleId, line.saleItemId)
            // Small tolerance for floating-point quantity rounding.
            check(line.quantity <= original.quantity - alreadyReturned + 1e-9) {
                "Return quantity changed before commit. Refresh the sale."
            }
        }
        // A credit reversal must be negative and tied to this sale. Long.MIN_VALUE is excluded
        // because negating it overflows.
        val checkedLedgerEntry = customerLedgerEntry?.let { entry ->
            check(
                entry.businessId == saleReturn.businessId &&
                    entry.saleId == saleReturn.saleId &&
                    entry.amountMinor < 0 &&
                    entry.amountMinor != Long.MIN_VALUE,
            ) { "Credit reversal is not linked to this sale." }
            // The reversal may exceed neither the customer's debt in this branch nor the credit
            // still open on this sale. For example, a debt of 6000, 2000 remaining on the sale and
            // an entry of -2500 fail.
            val debt = returnCustomerCreditBalance(entry.businessId, entry.customerId, activeBranch)
            val reversal = -entry.amountMinor
            check(
                debt >= reversal &&
                    saleCreditRemainingAtCommit(saleReturn.businessId, saleReturn.saleId, activeBranch) >= reversal,
            ) {
                "Customer debt changed before return. Recalculate the settlement."
            }
            entry.copy(balanceAfterMinor = debt - reversal)
        }
        // Each batch to restore must exist in this business and branch and hold a product that
        // appears in the return lines. The check runs before anything is written.
        batchRestoration.forEach { change ->
            val batch = checkoutBatch(change.batchId)
            check(
                batch != null &&
                    batch.businessId == saleReturn.businessId &&
                    batch.branchId == activeBranch &&
                    returnItems.any { it.productId == batch.productId },
            ) { "Original return batch is unavailable in this branch." }
        }
        insertReturn(saleReturn)
        if (returnItems.isNotEmpty()) insertReturnItems(returnItems)
        if (stockMovements.isNotEmpty()) {
            insertMovements(stockMovements.map { it.copy(branchId = activeBranch) })
        }
        if (returnAllocations.isNotEmpty()) insertReturnBatchAllocations(returnAllocations)
        // A batch soft-deleted between the check above and this update matches no row, and that
        // undoes the return.
        batchRestoration.forEach { change ->
            check(restoreBatch(change.batchId, change.quantity, change.updatedAt) == 1) {
                "The original stock batch is unavailable."
            }
        }
        checkedLedgerEntry?.let { insertCustomerLedger(it.copy(branchId = activeBranch)) }
        if (settlements.isNotEmpty()) insertRefundSettlements(settlements.map { it.copy(branchId = activeBranch) })
        // Issuing store credit needs both the account and the transaction. Passing only one of
        // them fails the check below.
        if (storeCreditAccount != null || storeCreditTransaction != null) {
            val account = storeCreditAccount
            val transaction = storeCreditTransaction
            check(
                account != null &&
                    transaction != null &&
                    transaction.returnId == saleReturn.id &&
                    transaction.amountDeltaMinor > 0,
            ) { "Store-credit issuance is incomplete." }
            check(
                account.businessId == saleReturn.businessId &&
                    transaction.businessId == saleReturn.businessId &&
                    account.customerId == transaction.customerId,
            ) { "Store credit belongs to another customer or business." }
            // With no stored account the balance starts from 0. An account in another branch
            // aborts the return.
            val existing = returnStoreCreditAccount(account.businessId, account.customerId)
            check(existing == null || existing.branchId == activeBranch) {
                "Store-credit account changed branch."
            }
            val current = existing?.currentBalanceMinor ?: 0L
            // Overflow guard. For example, an existing balance of 1500 plus an issued 2500 gives
            // 4000, which is written to both rows.
            check(current <= Long.MAX_VALUE - transaction.amountDeltaMinor) {
                "Store-credit balance is too large."
            }
            val next = current + transaction.amountDeltaMinor
            upsertStoreCreditAccount(
                account.copy(currentBalanceMinor = next, branchId = activeBranch),
            )
            insertStoreCreditTransaction(
                transaction.copy(balanceAfterMinor = next, branchId = activeBranch),
            )
        }
    }

    /**
     * Passes no batch data, ledger entry, settlements or store credit. All line and original-sale
     * checks still run.
     */
    suspend fun recordSaleReturn(
        saleReturn: com.evvetro.pos.data.local.entity.SaleReturnEntity,
        returnItems: List<com.evvetro.pos.data.local.entity.SaleReturnItemEntity>,
        stockMovements: List<InventoryMovementEntity>,
    ) {
        recordSaleReturnWithRefunds(
            saleReturn = saleReturn,
            returnItems = returnItems,
            stockMovements = stockMovements,
            returnAllocations = emptyList(),
            batchRestoration = emptyList(),
        )
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReturnBatchAllocations(
        items: List<com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity>,
    )

    /**
     * Sums ledger rows across all branches, unlike returnCustomerCreditBalance, which keeps only
     * one branch.
     */
    @Query(
        "SELECT COALESCE(SUM(amountMinor), 0) FROM customer_ledger_entries " +
            "WHERE businessId = :businessId AND customerId = :customerId",
    )
    suspend fun getCustomerCreditBalance(
        businessId: String,
        customerId: String,
    ): Long

    @Query(
        "SELECT COALESCE(SUM(amountMinor), 0) FROM customer_ledger_entries " +
            "WHERE businessId = :businessId AND customerId = :customerId AND branchId = :branchId",
    )
    suspend fun returnCustomerCreditBalance(
        businessId: String,
        customerId: String,
        branchId: String,
    ): Long

    /**
     * Null when the customer row is missing or has no limit. Checkout treats both cases as no
     * limit.
     */
    @Query("SELECT creditLimitMinor FROM customers WHERE businessId = :businessId AND id = :customerId LIMIT 1")
    suspend fun getCustomerCreditLimit(
        businessId: String,
        customerId: String,
    ): Long?

    @Query(
        "SELECT COALESCE((SELECT currentBalanceMinor FROM customer_store_credit_accounts " +
            "WHERE businessId = :businessId AND customerId = :customerId LIMIT 1), 0)",
    )
    /**
     * The scalar subquery yields null when no account exists, and COALESCE turns that into 0.
     */
    suspend fun getStoreCreditBalance(
        businessId: String,
        customerId: String,
    ): Long

    @Query(
        "SELECT * FROM customer_store_credit_accounts " +
            "WHERE businessId = :businessId AND customerId = :customerId LIMIT 1",
    )
    suspend fun returnStoreCreditAccount(
        businessId: String,
        customerId: String,
    ): com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStoreCreditAccount(
        value: com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity,
    )

    /**
     * REPLACE overwrites a transaction row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStoreCreditTransaction(
        value: com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity,
    )

    /**
     * Sums this product's sale-line quantities in the sale and branch. Lines with any batch
     * allocation row are left out, so only unbatched quantity remains.
     */
    @Query(
        "SELECT COALESCE(SUM(quantity), 0) FROM sale_items " +
            "WHERE businessId = :businessId AND saleId = :saleId AND productId = :productId " +
            "AND branchId = :branchId " +
            "AND id NOT IN (SELECT saleItemId FROM sale_item_batch_allocations " +
            "WHERE businessId = :businessId AND saleId = :saleId AND productId = :productId " +
            "AND branchId = :branchId)",
    )
    suspend fun originalUnbatchedSaleQuantity(
        businessId: String,
        branchId: String,
        saleId: String,
        productId: String,
    ): Double

    /**
     * updatedAt is set to the same instant as resumedAt. The count returned is 1 on success and 0
     * when any condition fails.
     */
    @Query(
        "UPDATE held_sales SET resumedAt = :resumedAt, updatedAt = :resumedAt " +
            "WHERE id = :heldSaleId AND businessId = :businessId " +
            "AND cashierUserId = :cashierUserId AND resumedAt IS NULL " +
            "AND expiresAt > :resumedAt AND deletedAt IS NULL",
    )
    suspend fun markHeldSaleResumed(
        heldSaleId: String,
        businessId: String,
        cashierUserId: String,
        resumedAt: Long,
    ): Int

}
