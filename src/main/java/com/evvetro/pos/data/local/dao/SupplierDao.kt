/*
 * Reads suppliers, supplier ledger entries and purchases for one business through Room queries
 * that skip soft-deleted rows, and writes suppliers and ledger entries. A supplier's balance is
 * not stored but summed from its ledger entries at query time. The operational variants also
 * require the supplier's branch to exist, be undeleted and belong to the same business. The two
 * transactional write methods read first, check their rules and only then insert or update, so a
 * failed check throws before anything is written.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.evvetro.pos.data.local.constant.SupplierContract
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow

@Dao
interface SupplierDao {
    /**
     * Balance is the sum of the supplier's undeleted ledger amounts in the supplier's own branch;
     * the LEFT JOIN with COALESCE yields 0 for a supplier with no entries, and GROUP BY s.id keeps
     * one row per supplier. Returns null when no undeleted supplier matches.
     */
    @Transaction
    @Query(
        "SELECT s.*, COALESCE(SUM(l.amount_minor), 0) AS balanceMinor " +
            "FROM suppliers s LEFT JOIN supplier_ledger_entries l ON l.supplier_id = s.id AND l.branch_id = s.branch_id AND l.deleted_at IS NULL " +
            "WHERE s.id = :supplierId AND s.business_id = :businessId AND s.deleted_at IS NULL " +
            "GROUP BY s.id",
    )
    suspend fun getSupplierWithBalance(businessId: String, supplierId: String): SupplierBalanceRow?

    @Transaction
    @Query(
        "SELECT s.*, COALESCE(SUM(l.amount_minor), 0) AS balanceMinor " +
            "FROM suppliers s INNER JOIN branches b ON b.id = s.branch_id AND b.business_id = s.business_id AND b.deleted_at IS NULL " +
            "LEFT JOIN supplier_ledger_entries l ON l.supplier_id = s.id AND l.branch_id = s.branch_id AND l.deleted_at IS NULL " +
            "WHERE s.id = :supplierId AND s.business_id = :businessId AND s.deleted_at IS NULL " +
            "GROUP BY s.id",
    )
    /**
     * Same sum as getSupplierWithBalance, but the inner join on branches makes it return null when
     * the supplier's branch is deleted or belongs to another business, which
     * insertPaymentAgainstCurrentBalance relies on.
     */
    suspend fun getOperationalSupplierWithBalance(businessId: String, supplierId: String): SupplierBalanceRow?

    @Transaction
    @Query(
        "SELECT s.*, COALESCE(SUM(l.amount_minor), 0) AS balanceMinor FROM suppliers s LEFT JOIN supplier_ledger_entries l " +
            "ON l.supplier_id = s.id AND l.branch_id = s.branch_id AND l.deleted_at IS NULL " +
            "WHERE s.business_id = :businessId AND s.deleted_at IS NULL GROUP BY s.id ORDER BY s.name ASC",
    )
    /**
     * Lists every undeleted supplier of the business alphabetically with its ledger sum, including
     * suppliers whose branch is deleted.
     */
    suspend fun getSuppliersWithBalances(businessId: String): List<SupplierBalanceRow>

    /**
     * Matches the query as a substring of name, phone or email (a null email counts as empty),
     * then ranks exact name 0, name prefix 1, exact phone 2, phone prefix 3 and anything else 4,
     * with name breaking ties. For query "Al", suppliers named Al, Alpha and Sal rank 0, 1 and 4.
     * SQLite LIKE ignores ASCII case, so the = tests are stricter than the LIKE tests.
     */
    @Transaction
    @Query(
        "SELECT s.*, COALESCE(SUM(l.amount_minor), 0) AS balanceMinor FROM suppliers s INNER JOIN branches b " +
            "ON b.id = s.branch_id AND b.business_id = s.business_id AND b.deleted_at IS NULL LEFT JOIN supplier_ledger_entries l " +
            "ON l.supplier_id = s.id AND l.branch_id = s.branch_id AND l.deleted_at IS NULL " +
            "WHERE s.business_id = :businessId AND s.deleted_at IS NULL AND (s.name LIKE '%' || :query || '%' OR s.phone LIKE '%' || :query || '%' OR COALESCE(s.email, '') LIKE '%' || :query || '%') " +
            "GROUP BY s.id ORDER BY CASE WHEN s.name = :query THEN 0 WHEN s.name LIKE :query || '%' THEN 1 WHEN s.phone = :query THEN 2 WHEN s.phone LIKE :query || '%' THEN 3 ELSE 4 END, s.name ASC LIMIT :limit",
    )
    suspend fun searchSuppliersWithBalances(businessId: String, query: String, limit: Int = 5): List<SupplierBalanceRow>

    @Query(
        "SELECT s.* FROM suppliers s INNER JOIN branches b ON b.id = s.branch_id AND b.business_id = s.business_id AND b.deleted_at IS NULL " +
            "WHERE s.business_id = :businessId AND s.branch_id = :branchId AND s.deleted_at IS NULL ORDER BY s.name ASC",
    )
    /**
     * Suppliers of one branch, which writeSupplierInActiveBranch uses for both its stale-row check
     * and its duplicate check.
     */
    suspend fun operationalSuppliers(businessId: String, branchId: String): List<SupplierEntity>

    /**
     * Newest entry_date comes first and created_at breaks ties; entries of deleted suppliers are
     * dropped.
     */
    @Transaction
    @Query(
        "SELECT l.* FROM supplier_ledger_entries l INNER JOIN suppliers s ON s.id = l.supplier_id AND s.business_id = l.business_id AND s.deleted_at IS NULL " +
            "WHERE l.business_id = :businessId AND (:supplierId IS NULL OR l.supplier_id = :supplierId) AND l.deleted_at IS NULL ORDER BY l.entry_date DESC, l.created_at DESC",
    )
    suspend fun getLedger(businessId: String, supplierId: String): List<SupplierLedgerEntryEntity>

    @Transaction
    @Query(
        "SELECT l.* FROM supplier_ledger_entries l INNER JOIN suppliers s ON s.id = l.supplier_id AND s.business_id = l.business_id AND s.deleted_at IS NULL " +
            "WHERE l.business_id = :businessId AND l.deleted_at IS NULL ORDER BY l.entry_date DESC, l.created_at DESC",
    )
    suspend fun getAllLedger(businessId: String): List<SupplierLedgerEntryEntity>

    /**
     * Filters only on the item rows, so items are returned even when their purchase is deleted.
     */
    @Transaction
    @Query("SELECT * FROM purchase_items WHERE business_id = :businessId AND purchase_id = :purchaseId AND deleted_at IS NULL")
    suspend fun getPurchaseItems(businessId: String, purchaseId: String): List<PurchaseItemEntity>

    @Transaction
    @Query("SELECT * FROM suppliers WHERE id = :supplierId AND business_id = :businessId AND deleted_at IS NULL")
    suspend fun getSupplierById(businessId: String, supplierId: String): SupplierEntity?

    @Transaction
    @Query(
        "SELECT s.* FROM suppliers s INNER JOIN branches b ON b.id = s.branch_id AND b.business_id = s.business_id AND b.deleted_at IS NULL " +
            "WHERE s.id = :supplierId AND s.business_id = :businessId AND s.deleted_at IS NULL"
    )
    suspend fun getOperationalSupplierById(businessId: String, supplierId: String): SupplierEntity?

    @Transaction
    @Query(
        "SELECT p.* FROM purchases p INNER JOIN suppliers s ON s.id = p.supplier_id AND s.business_id = p.business_id AND s.deleted_at IS NULL " +
            "WHERE p.business_id = :businessId AND p.deleted_at IS NULL AND p.created_at >= :startInclusive AND p.created_at < :endExclusive",
    )
    /**
     * The range is half-open on created_at, so consecutive windows sharing a boundary never count
     * a purchase twice.
     */
    suspend fun getPurchasesInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<PurchaseEntity>

    @Transaction
    @Query(
        "SELECT pi.* FROM purchase_items pi INNER JOIN purchases p ON p.id = pi.purchase_id AND p.business_id = pi.business_id AND p.deleted_at IS NULL " +
            "INNER JOIN suppliers s ON s.id = p.supplier_id AND s.business_id = p.business_id AND s.deleted_at IS NULL " +
            "WHERE pi.business_id = :businessId AND pi.deleted_at IS NULL AND p.created_at >= :startInclusive AND p.created_at < :endExclusive",
    )
    /**
     * Items are filtered by their parent purchase's created_at, not their own, and drop out when
     * the purchase or its supplier is deleted, matching getPurchasesInRange.
     */
    suspend fun getPurchaseItemsInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<PurchaseItemEntity>

    @Transaction
    @Query(
        "SELECT l.* FROM supplier_ledger_entries l INNER JOIN suppliers s ON s.id = l.supplier_id AND s.business_id = l.business_id AND s.deleted_at IS NULL " +
            "WHERE l.business_id = :businessId AND l.deleted_at IS NULL AND l.entry_date >= :startInclusive AND l.entry_date < :endExclusive",
    )
    /**
     * Filters on entry_date rather than created_at, with the same half-open bounds.
     */
    suspend fun getLedgerInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<SupplierLedgerEntryEntity>

    @Transaction
    @Query(
        "SELECT p.* FROM purchases p INNER JOIN suppliers s ON s.id = p.supplier_id AND s.business_id = p.business_id AND s.deleted_at IS NULL " +
            "WHERE p.supplier_id = :supplierId AND p.business_id = :businessId AND p.deleted_at IS NULL ORDER BY p.purchase_date DESC, p.created_at DESC",
    )
    suspend fun getPurchasesForSupplier(businessId: String, supplierId: String): List<PurchaseEntity>

    /**
     * ABORT makes a key conflict throw, which also rolls back an enclosing transaction.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSupplier(supplier: SupplierEntity)

    @Update
    suspend fun updateSupplier(supplier: SupplierEntity)

    /**
     * A null result here makes writeSupplierInActiveBranch refuse the write.
     */
    @Query("SELECT active_branch_id FROM users WHERE id = :businessId AND deleted_at IS NULL")
    suspend fun supplierActiveBranch(businessId: String): String?

    // Inserts (expected == null) or updates a supplier after checking the active branch,
    // the unchanged stored row and uniqueness of name, phone and email within the branch.
    @androidx.room.Transaction
    suspend fun writeSupplierInActiveBranch(
        expected: com.evvetro.pos.data.local.entity.SupplierEntity?,
        updated: com.evvetro.pos.data.local.entity.SupplierEntity,
    ): com.evvetro.pos.data.local.entity.SupplierEntity {
        val branch = supplierActiveBranch(updated.businessId)
        // Fails when no active branch is set or the supplier belongs to a branch other than the
        // active one.
        check(!branch.isNullOrBlank() && updated.branchId == branch) { "Supplier branch changed. Refresh Suppliers." }
        val rows = operationalSuppliers(updated.businessId, branch)
        expected?.let {
            // Data class equality compares every field, so any change to the stored row since the
            // caller read it, or its disappearance, fails this check; a null expected skips it and
            // means insert.
            check(rows.firstOrNull { supplier -> supplier.id == updated.id } == it) { "Supplier changed. Refresh before saving." }
        }
        // The row being written is excluded by id. Stored names are trimmed and compared, ignoring
        // case, against updated.name as given. Stored phones pass through normalizePhone, and one
        // that makes it throw counts as no match. Emails are compared ignoring case. A null phone
        // or email on the update skips that test.
        check(rows.none { supplier ->
            supplier.id != updated.id &&
                (supplier.name.trim().equals(updated.name, true) ||
                    (updated.phone != null && runCatching { com.evvetro.pos.data.local.constant.SupplierContract.normalizePhone(supplier.phone.orEmpty()) }.getOrNull() == updated.phone) ||
                    (updated.email != null && supplier.email.orEmpty().equals(updated.email, true)))
        }) { "Another supplier uses this name, phone or email." }
        if (expected == null) insertSupplier(updated) else updateSupplier(updated)
        return updated
    }

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertLedgerEntry(entry: SupplierLedgerEntryEntity)

    // Posts a payment (negative amount) only if it does not exceed the supplier's current balance.
    @androidx.room.Transaction
    suspend fun insertPaymentAgainstCurrentBalance(entry: SupplierLedgerEntryEntity): SupplierLedgerEntryEntity {
        // Payments must be negative; Long.MIN_VALUE is excluded because negating it in the balance
        // check would overflow back to a negative number and pass.
        require(entry.entryType == "PAYMENT" && entry.amountMinor < 0L && entry.amountMinor != Long.MIN_VALUE) {
            "Invalid supplier payment."
        }
        // Uses the operational lookup, so a supplier whose branch is deleted has no balance row
        // and the payment is refused.
        val current = checkNotNull(getOperationalSupplierWithBalance(entry.businessId, entry.supplierId)) {
            "Supplier is unavailable in this branch."
        }
        check(entry.branchId == current.supplier.branchId) { "Supplier payment branch changed. Refresh the account." }
        // Example: balance 5000 and amount -2000 give 2000 <= 5000 and balanceAfterMinor 3000;
        // amount -6000 fails, and paying exactly 5000 leaves 0.
        check(-entry.amountMinor <= current.balanceMinor) { "Supplier payment exceeds the outstanding balance." }
        val posted = entry.copy(
            branchId = current.supplier.branchId,
            balanceAfterMinor = current.balanceMinor + entry.amountMinor,
        )
        // Runs in the same transaction as the balance read above, so the stored balanceAfterMinor
        // follows from the sum the check saw.
        insertLedgerEntry(posted)
        return posted
    }
}
