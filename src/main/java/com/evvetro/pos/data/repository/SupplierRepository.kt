/*
 * Manages a business's suppliers: lists and searches them with their balances, creates and edits
 * them, receives purchases into stock and records payments owed to them. Each write method first
 * calls permissionError, then validates and normalizes the entered text and builds entity rows. It
 * then hands those rows to a single DAO write whose IllegalStateException messages reach the
 * caller as SupplierActionResult.Error. A successful supplier save or payment is then audited and
 * followed by CloudSyncKickBus.request; a purchase carries its audit row into the same DAO call.
 * Receiving keeps a pending operation id in settings from just before its write until that write
 * succeeds, so a repeated identical submission returns the stored purchase. Read methods combine
 * DAO queries with in-memory grouping and sums.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.InventoryMovementTypes
import com.evvetro.pos.data.local.constant.PaymentMethods
import com.evvetro.pos.data.local.constant.SupplierContract
import com.evvetro.pos.data.local.constant.SupplierLedgerTypes
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.dao.ProductDao
import com.evvetro.pos.data.local.dao.PurchaseWriteDao
import com.evvetro.pos.data.local.dao.SupplierDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.model.SupplierBalanceRow
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.UnitPricing
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * The repository has no mutable fields of its own; state shared between calls lives in the DAOs
 * and in settingsRepository, where the pending receiving marker is kept.
 */
@Singleton
class SupplierRepository @Inject constructor(
    private val supplierDao: SupplierDao,
    private val productDao: ProductDao,
    private val purchaseWriteDao: PurchaseWriteDao,
    private val userDao: UserDao,
    private val auditRepository: AuditRepository,
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository,
) {
    /**
     * Null when the user is active in this business and holds the permission, else a message.
     */
    private suspend fun permissionError(businessId: String, userId: String, permission: String): String? {
        // A missing user, an inactive user and a user of another business all produce a message
        // rather than an exception, so callers wrap it straight into SupplierActionResult.Error.
        val user = userDao.getById(userId) ?: return "Your user account is unavailable. Sign in again."
        if (!user.isActive || user.businessId != businessId) {
            return "Your user account is no longer active for this business. Sign in again."
        }
        // Per-user overrides go in as a map from permission key to allowed flag, where a duplicate
        // key keeps its last value. resolveForRole merges them with the role's permissions into
        // the collection tested below.
        val effective = UserPermissions.resolveForRole(
            user.role,
            userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed },
        )
        return if (permission in effective) null
        else "Your account is not permitted to perform this action ($permission)."
    }

    /**
     * Suppliers in the visible branch scope with their balances, the month's receipts and the
     * payables aged oldest purchase first (SupplierPayableAging) over every supplier.
     */
    suspend fun loadOverview(businessId: String): SupplierOverview {
        // The counts and money totals in the overview all come from this one list of balances as
        // the DAO computes them.
        val suppliers = supplierDao.getSuppliersWithBalances(businessId)
        val month = ReportRanges.thisMonth()
        // The month window is half-open: a purchase received exactly at startInclusive counts, one
        // at endExclusive does not.
        val monthPurchases = supplierDao.getPurchasesInRange(businessId, month.startInclusive, month.endExclusive)
        // Aging is computed separately for each supplier's ledger and the buckets are then summed.
        // A supplier with no ledger rows adds nothing, and with no ledgers at all
        // oldestOutstandingDays falls back to 0.
        val aging = supplierDao.getAllLedger(businessId).groupBy { it.supplierId }
            .values.map { SupplierPayableAging.fromLedger(it) }
        // outstandingMinor clamps each negative balance to zero before summing, so a credit never
        // offsets another supplier's debt. For example, balances 500, -200 and 300 give 800, and
        // creditorCount is 2.
        return SupplierOverview(
            suppliers = suppliers,
            supplierCount = suppliers.size,
            activeSupplierCount = suppliers.count { it.supplier.isActive },
            creditorCount = suppliers.count { it.balanceMinor > 0L },
            outstandingMinor = suppliers.sumOf { it.balanceMinor.coerceAtLeast(0L) },
            monthPurchasesMinor = monthPurchases.sumOf { it.totalMinor },
            monthPurchaseCount = monthPurchases.size,
            ageCurrentMinor = aging.sumOf { it.currentMinor },
            age31To60Minor = aging.sumOf { it.days31To60Minor },
            age61To90Minor = aging.sumOf { it.days61To90Minor },
            age90PlusMinor = aging.sumOf { it.days90PlusMinor },
            oldestOutstandingDays = aging.maxOfOrNull { it.oldestOutstandingDays } ?: 0,
        )
    }

    /** Active products that can be received. */
    suspend fun loadProducts(businessId: String): List<ProductEntity> = productDao.getActiveProducts(businessId)

    /**
     * The query is trimmed and the limit is clamped to 1..10.
     */
    suspend fun searchSuppliers(businessId: String, query: String, limit: Int = 5): List<SupplierBalanceRow> =
        supplierDao.searchSuppliersWithBalances(businessId, query.trim(), limit.coerceIn(1, 10))

    /**
     * Null when the DAO finds no such supplier for the business.
     */
    suspend fun getSupplier(businessId: String, supplierId: String): SupplierBalanceRow? =
        supplierDao.getSupplierWithBalance(businessId, supplierId)

    /** The supplier's account ledger (statement), newest first. */
    suspend fun getLedger(businessId: String, supplierId: String): List<SupplierLedgerEntryEntity> =
        supplierDao.getLedger(businessId, supplierId)

    /**
     * Reads the same ledger that getLedger returns; SupplierPayableAging does the bucketing and
     * the day counting.
     */
    suspend fun getPayableAging(businessId: String, supplierId: String): SupplierPayableAgingSnapshot =
        SupplierPayableAging.fromLedger(supplierDao.getLedger(businessId, supplierId))

    /** The supplier's purchase receipts, newest first. */
    suspend fun getPurchases(businessId: String, supplierId: String): List<PurchaseEntity> =
        supplierDao.getPurchasesForSupplier(businessId, supplierId)

    /** A purchase with its lines and its supplier's current balance, for preview and printing. */
    suspend fun getPurchaseReceipt(businessId: String, purchase: PurchaseEntity): PurchaseReceiptDetails =
        PurchaseReceiptDetails(
            purchase = purchase,
            items = supplierDao.getPurchaseItems(businessId, purchase.id),
            supplier = supplierDao.getSupplierWithBalance(businessId, purchase.supplierId),
        )

    /**
     * Purchases received in the range with their lines, the ranking of suppliers and products by
     * cost and the daily trend.
     */
    suspend fun loadPurchaseWorkspace(businessId: String, range: ReportRange): SupplierPurchaseWorkspace {
        val purchases = supplierDao.getPurchasesInRange(businessId, range.startInclusive, range.endExclusive)
        // Items are read with the same bounds as the purchases, so itemsByPurchase and the product
        // ranking cover the receipts in this range.
        val items = supplierDao.getPurchaseItemsInRange(businessId, range.startInclusive, range.endExclusive)
        val supplierRows = supplierDao.getSuppliersWithBalances(businessId)
        // The supplier's current name is preferred. A supplier missing from supplierRows falls
        // back to the name stored on its first purchase row.
        val names = supplierRows.associate { it.supplier.id to it.supplier.name }
        // The sum of all receipt totals in the range; it feeds both the summary total and the
        // average.
        val total = purchases.sumOf { it.totalMinor }
        /**
         * Swapped arguments put the largest total first; equal totals tie.
         */
        val topSuppliers = purchases.groupBy { it.supplierId }.map { (supplierId, rows) ->
            SupplierPurchaseRanking(
                id = supplierId,
                name = names[supplierId] ?: rows.first().supplierName,
                receiptCount = rows.size,
                totalMinor = rows.sumOf { it.totalMinor },
                lastReceivedAt = rows.maxOf { it.receivedAt },
            )
        }.sortedWith { o1, o2 ->
            compareValues(o2.totalMinor, o1.totalMinor)
        }
        // Products rank by line total. quantity sums base quantities, so lines received in
        // different units add up in one unit. receiptCount counts distinct purchases, so two lines
        // of one product on the same receipt count once. The name comes from the first item row.
        val topProducts = items.groupBy { it.productId }.map { (productId, rows) ->
            SupplierProductRanking(
                id = productId,
                name = rows.first().productName,
                quantity = rows.sumOf { it.quantity },
                receiptCount = rows.map { it.purchaseId }.distinct().size,
                totalMinor = rows.sumOf { it.lineTotalMinor },
            )
        }.sortedWith { o1, o2 ->
            compareValues(o2.totalMinor, o1.totalMinor)
        }
        // SimpleDateFormat uses the device's default time zone, so each receipt is grouped under
        // its local calendar day. The fixed yyyy-MM-dd width makes the string order below
        // chronological. A new formatter is made for each call, since SimpleDateFormat is not
        // thread-safe.
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        /**
         * Lexical order: "10" sorts before "9", so keys need equal width.
         */
        val trend = purchases.groupBy { dayFormat.format(Date(it.receivedAt)) }.map { (dayKey, rows) ->
            SupplierPurchaseTrend(dayKey, rows.size, rows.sumOf { it.totalMinor })
        }.sortedWith { o1, o2 ->
            compareValues(o1.dayKey, o2.dayKey)
        }
        // The average uses integer division and truncates: 3 receipts totalling 1000 give 333.
        // With no receipts it is 0 instead of a division by zero.
        return SupplierPurchaseWorkspace(
            range = range,
            purchases = purchases,
            itemsByPurchase = items.groupBy { it.purchaseId },
            supplierRows = supplierRows,
            summary = SupplierPurchaseSummary(
                receiptCount = purchases.size,
                supplierCount = purchases.map { it.supplierId }.distinct().size,
                totalMinor = total,
                averageMinor = if (purchases.isEmpty()) 0L else total / purchases.size,
            ),
            topSuppliers = topSuppliers,
            topProducts = topProducts,
            trend = trend,
        )
    }

    /** Receipts at or above this total need a reason and a manager/admin approval. */
    fun receivingThresholdMinor(businessId: String): Long = settingsRepository.receivingThresholdMinor(businessId)

    /**
     * Throws IllegalArgumentException through require when the cleaned name has fewer than 2 or
     * more than NAME_MAX characters. Length is measured after cleanName, not on the raw input.
     * Both callers catch the exception and return its message.
     */
    private fun normalizeSupplierFields(
        name: String,
        phone: String,
        email: String,
        address: String,
        contactPerson: String,
        note: String,
    ): NormalizedSupplierFields {
        val cleanName = SupplierContract.cleanName(name)
        require(cleanName.length >= 2) { "Enter the supplier's name." }
        require(cleanName.length <= SupplierContract.NAME_MAX) {
            "Supplier name is too long (maximum ${SupplierContract.NAME_MAX} characters)."
        }
        // Each optional field passes through its own SupplierContract helper, and the results are
        // kept as the nullable fields of NormalizedSupplierFields.
        return NormalizedSupplierFields(
            name = cleanName,
            phone = SupplierContract.normalizePhone(phone),
            email = SupplierContract.normalizeEmail(email),
            address = SupplierContract.cleanAddress(address),
            contactPerson = SupplierContract.cleanContactPerson(contactPerson),
            note = SupplierContract.cleanNote(note),
        )
    }

    /**
     * Checks run in order: permission, then fields, then the active branch. The first failure is
     * returned and nothing is written.
     */
    suspend fun addSupplier(
        businessId: String,
        userId: String,
        name: String,
        phone: String,
        email: String,
        address: String,
        contactPerson: String,
        note: String,
    ): SupplierActionResult {
        // Because permission is checked before the input, an unauthorised user gets the permission
        // message whatever they typed.
        permissionError(businessId, userId, UserPermissions.MANAGE_SUPPLIERS)?.let { return SupplierActionResult.Error(it) }
        val fields = try {
            normalizeSupplierFields(name, phone, email, address, contactPerson, note)
        } catch (e: IllegalArgumentException) {
            return SupplierActionResult.Error(e.message ?: "Check the supplier details.")
        }
        // With no active branch reported, creation stops here before any row is built.
        val branchId = supplierDao.supplierActiveBranch(businessId)
            ?: return SupplierActionResult.Error("Choose an active branch before creating a supplier.")
        // createdAt and updatedAt share one timestamp for a new supplier.
        val now = System.currentTimeMillis()
        val supplier = SupplierEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            name = fields.name,
            phone = fields.phone,
            email = fields.email,
            address = fields.address,
            contactPerson = fields.contactPerson,
            note = fields.note,
            createdAt = now,
            updatedAt = now,
            branchId = branchId,
        )
        // expected is null for a new supplier, so the DAO has no stored row to compare with.
        return saveSupplier(null, supplier, userId, "supplier.created", "Supplier created: ${supplier.name}", "CREATE")
    }

    suspend fun updateSupplier(
        businessId: String,
        supplierId: String,
        userId: String,
        name: String,
        phone: String,
        email: String,
        address: String,
        contactPerson: String,
        note: String,
        active: Boolean,
    ): SupplierActionResult {
        permissionError(businessId, userId, UserPermissions.MANAGE_SUPPLIERS)?.let { return SupplierActionResult.Error(it) }
        // Only a supplier returned by getOperationalSupplierById can be edited. Unknown ids, and
        // ids of another business, give "Supplier not found."
        val existing = supplierDao.getOperationalSupplierById(businessId, supplierId)
            ?: return SupplierActionResult.Error("Supplier not found.")
        val fields = try {
            normalizeSupplierFields(name, phone, email, address, contactPerson, note)
        } catch (e: IllegalArgumentException) {
            return SupplierActionResult.Error(e.message ?: "Check the supplier details.")
        }
        // copy keeps id, businessId, branchId and createdAt from the stored row. isActive follows
        // the active argument, so deactivation goes through this path, and syncState is set back
        // to PENDING.
        val updated = existing.copy(
            name = fields.name,
            phone = fields.phone,
            email = fields.email,
            address = fields.address,
            contactPerson = fields.contactPerson,
            note = fields.note,
            isActive = active,
            updatedAt = System.currentTimeMillis(),
            syncState = "PENDING",
        )
        // The stored row read above is passed as the expected row for the DAO to compare against
        // what it finds.
        return saveSupplier(existing, updated, userId, "supplier.updated", "Supplier updated: ${updated.name}", "UPDATE")
    }

    /**
     * The DAO checks the branch, the stored row and duplicates inside its transaction; its
     * messages are shown as written.
     */
    private suspend fun saveSupplier(
        expected: SupplierEntity?,
        supplier: SupplierEntity,
        userId: String,
        eventType: String,
        message: String,
        actionCode: String,
    ): SupplierActionResult {
        // An IllegalStateException message from the DAO is shown to the user as written. Any other
        // exception is replaced by a generic message, so its text never reaches the screen.
        val saved = try {
            supplierDao.writeSupplierInActiveBranch(expected, supplier)
        } catch (e: IllegalStateException) {
            return SupplierActionResult.Error(e.message ?: "The supplier could not be saved.")
        } catch (_: Exception) {
            return SupplierActionResult.Error("The supplier could not be saved.")
        }
        // Audit and the sync request run only after the write returned. runCatching around the
        // username lookup leaves the name null on a failed read instead of failing a change that
        // is already saved.
        auditRepository.log(
            businessId = supplier.businessId,
            eventType = eventType,
            eventMessage = message,
            actorUserId = userId,
            actorUsername = runCatching { userDao.getById(userId)?.username }.getOrNull(),
            actionCode = actionCode,
            entityType = "supplier",
            entityId = supplier.id,
        )
        CloudSyncKickBus.request(supplier.businessId)
        // Returns the entity that the DAO write gave back.
        return SupplierActionResult.SupplierSaved(saved)
    }

    /**
     * Receives a purchase into stock: one item per line (in base units through the line's receive
     * unit), a batch and a movement per stock-tracked line, a PURCHASE ledger entry for the total
     * and a PAYMENT entry for what was paid now, and the new base cost on each product whose cost
     * changed. Receipts at or above the receiving threshold need a reason and an approver. A
     * resubmission of the same receipt after an interrupted save returns the stored purchase.
     */
    suspend fun receivePurchase(
        businessId: String,
        supplierId: String,
        userId: String,
        lines: List<PurchaseLineInput>,
        invoiceNumber: String,
        dateText: String,
        paymentMethod: String,
        amountPaidText: String,
        note: String,
        reason: String = "",
        approverUsername: String = "",
        approverCredential: String = "",
    ): SupplierActionResult {
        // Permission is checked first. Supplier state, line count, payment method and text lengths
        // are then checked before any line is normalized.
        permissionError(businessId, userId, UserPermissions.RECEIVE_STOCK)?.let { return SupplierActionResult.Error(it) }
        val supplier = supplierDao.getOperationalSupplierById(businessId, supplierId)
            ?: return SupplierActionResult.Error("Supplier not found.")
        // An inactive supplier is refused here, even though getOperationalSupplierById returned
        // it.
        if (!supplier.isActive) return SupplierActionResult.Error("Supplier is inactive. Reactivate it before receiving stock.")
        if (lines.isEmpty()) return SupplierActionResult.Error("Add at least one product to receive.")
        // CREDIT is accepted only here, where part or all of the total may stay owed.
        if (paymentMethod !in purchasePaymentMethods) return SupplierActionResult.Error("Choose a valid payment method.")
        // Invoice numbers over 80 characters and notes over NOTE_MAX, both measured after
        // trimming, are refused.
        val invoice = invoiceNumber.trim()
        if (invoice.length > 80) return SupplierActionResult.Error("Invoice number is too long (maximum 80 characters).")
        val cleanNote = note.trim()
        if (cleanNote.length > SupplierContract.NOTE_MAX) {
            return SupplierActionResult.Error("Notes are too long (maximum ${SupplierContract.NOTE_MAX} characters).")
        }
        // Lines are normalized in order. The first invalid line's message is returned and later
        // lines are not read.
        val normalized = try {
            lines.map { normalizePurchaseLine(businessId, it) }
        } catch (e: PurchaseValidationException) {
            return SupplierActionResult.Error(e.message ?: "Check the purchase lines.")
        }
        // Math.addExact throws ArithmeticException instead of wrapping if the sum overflows Long.
        val totalMinor = normalized.fold(0L) { sum, line -> Math.addExact(sum, line.lineTotalMinor) }
        // A blank amount means nothing paid now; text that Money.parseMinor rejects returns an
        // error. For example, a total of 10000 with 4000 paid leaves 6000 owed, the value
        // PurchaseSaved reports.
        val paidMinor = if (amountPaidText.isBlank()) 0L else Money.parseMinor(amountPaidText)
            ?: return SupplierActionResult.Error("Enter a valid amount paid.")
        if (paidMinor < 0L || paidMinor > totalMinor) {
            return SupplierActionResult.Error("Amount paid must be between zero and the purchase total.")
        }
        // Returns null, and so this message, for text that is not an ISO date or for a day after
        // today.
        val receivedAt = receivedAt(dateText) ?: return SupplierActionResult.Error("Enter a receiving date (YYYY-MM-DD) that is not in the future.")
        // An IllegalStateException while reading the threshold setting is shown with its own
        // message.
        val threshold = try {
            settingsRepository.receivingThresholdMinor(businessId)
        } catch (e: IllegalStateException) {
            return SupplierActionResult.Error(e.message ?: "Invalid receiving threshold.")
        }
        val cleanReason = reason.trim()
        // The comparison is inclusive: with a threshold of 50000, a total of 50000 needs approval
        // and 49999 does not. The reason must be at least 3 characters after trimming and is
        // checked before the approver. The approver is verified for RECEIVE_STOCK, and the result
        // only feeds the audit metadata.
        val approval = if (totalMinor >= threshold) {
            if (cleanReason.length < 3) return SupplierActionResult.Error("Enter a reason for this high-value receipt.")
            when (val result = authRepository.verifySupervisorApproval(
                businessId = businessId,
                username = approverUsername,
                credential = approverCredential,
                requiredPermission = UserPermissions.RECEIVE_STOCK,
            )) {
                is SupervisorApprovalResult.Error -> return SupplierActionResult.Error(result.message)
                is SupervisorApprovalResult.Approved -> result
            }
        } else {
            null
        }
        // The branch is fixed before the operation id is chosen, because the pending marker is
        // stored per business, branch and user.
        val branchId = purchaseWriteDao.receivingBranch(businessId)
            ?: return SupplierActionResult.Error("Choose an active branch before receiving stock.")

        // The operation id is kept until the write is known to have finished, so the same receipt
        // submitted again after an interrupted save is matched to its stored purchase.
        val fingerprint = listOf(supplierId, invoice, dateText.trim(), paymentMethod, amountPaidText.trim(), cleanNote, lines.joinToString(";"))
            .joinToString("|").hashCode().toString()
        // The marker has the form "operationId|fingerprint", and the fingerprint is the String
        // hashCode of the raw inputs joined with "|". split with limit 2 keeps the marker's first
        // "|" as the only separator.
        val pending = settingsRepository.pendingReceiving(businessId, branchId, userId)?.split('|', limit = 2)
        // The stored id is reused only when the fingerprints match. No marker, or a receipt with
        // any input changed, gets a fresh UUID and is treated as new.
        val operationId = pending?.takeIf { it.size == 2 && it[1] == fingerprint }?.get(0) ?: UUID.randomUUID().toString()
        // Purchase ids take the form "operationId:1", so this lookup by the "operationId:" prefix
        // finds a purchase saved by an earlier attempt. If one is found, the marker is cleared and
        // that purchase is returned with its remaining balance clamped at zero.
        purchaseWriteDao.receivingReplay(businessId, "$operationId:")?.let { stored ->
            settingsRepository.clearPendingReceiving(businessId, branchId, userId)
            return SupplierActionResult.PurchaseSaved(stored, (stored.totalMinor - stored.amountPaidMinor).coerceAtLeast(0L))
        }
        // The marker is saved before the insert and cleared only after it succeeds. A failure or
        // crash in between leaves the id for the next identical attempt.
        settingsRepository.savePendingReceiving(businessId, branchId, userId, "$operationId|$fingerprint")

        val now = System.currentTimeMillis()
        // purchaseNumber joins the local time to the second with the first four characters of the
        // operation id, upper-cased. A blank invoice or note is stored as null.
        val purchase = PurchaseEntity(
            id = "$operationId:1",
            businessId = businessId,
            supplierId = supplier.id,
            supplierName = supplier.name,
            purchaseNumber = "PUR-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date(now)) +
                "-" + operationId.take(4).uppercase(Locale.ROOT),
            invoiceNumber = invoice.ifBlank { null },
            totalMinor = totalMinor,
            amountPaidMinor = paidMinor,
            paymentMethod = paymentMethod,
            note = cleanNote.ifBlank { null },
            receivedAt = receivedAt,
            createdByUserId = userId,
            createdAt = now,
            branchId = branchId,
        )
        // preparePurchase reads each product again to decide cost updates, and those reads become
        // expectedProducts for the write to check.
        val prepared = preparePurchase(purchase, normalized, userId, now)
        return try {
            // All rows, including the prepared audit record, go to one DAO call, so the audit
            // entry is written with the purchase rather than logged afterwards.
            purchaseWriteDao.insertPurchaseBundle(
                purchase = prepared.purchase,
                items = prepared.items,
                ledgerEntries = prepared.ledgerEntries,
                stockMovements = prepared.movements,
                batches = prepared.batches,
                productUpdates = prepared.productUpdates,
                expectedProducts = prepared.expectedProducts,
                expectedSupplier = supplier,
                receivingAudit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "purchase.received",
                    eventMessage = "Purchase received: ${purchase.purchaseNumber} from ${supplier.name}",
                    actorUserId = userId,
                    actorUsername = runCatching { userDao.getById(userId)?.username }.getOrNull(),
                    actionCode = "purchase.receive",
                    entityType = "purchase",
                    entityId = purchase.id,
                    metadataJson = JSONObject()
                        .put("totalMinor", totalMinor)
                        .put("amountPaidMinor", paidMinor)
                        .put("paymentMethod", paymentMethod)
                        .put("lineCount", prepared.items.size)
                        .put("reason", cleanReason.ifBlank { null })
                        .put("approvalRequired", approval != null)
                        .put("approvedByUserId", approval?.userId)
                        .put("approvedByUsername", approval?.username)
                        .put("approvedByRole", approval?.role)
                        .toString(),
                ),
            )
            // Clearing the marker on success means the next receipt, even an identical one, gets a
            // new operation id.
            settingsRepository.clearPendingReceiving(businessId, branchId, userId)
            CloudSyncKickBus.request(businessId)
            // The second value is what remains owed: the total minus the amount paid.
            SupplierActionResult.PurchaseSaved(purchase, totalMinor - paidMinor)
        } catch (e: IllegalStateException) {
            // The same error mapping as saveSupplier: only IllegalStateException messages are
            // shown, and in both catch branches the pending marker stays in place.
            SupplierActionResult.Error(e.message ?: "The purchase could not be saved.")
        } catch (_: Exception) {
            SupplierActionResult.Error("The purchase could not be saved.")
        }
    }

    /**
     * Reads one entered line against its product: the receive unit's multiplier gives the base
     * quantity and base unit cost; the line total is the entered quantity times the entered cost.
     */
    private suspend fun normalizePurchaseLine(businessId: String, input: PurchaseLineInput): NormalizedPurchaseLine {
        // A product of another business, or an inactive one, gets the same message as a product
        // that no longer exists.
        val product = productDao.getById(input.productId)?.takeIf { it.businessId == businessId && it.isActive }
            ?: throw PurchaseValidationException("A product on this receipt is no longer available.")
        // Commas are removed before parsing, so "1,000" reads as 1000 and "1,5" as 15. NaN,
        // infinity, zero and negative values are refused.
        val quantity = input.quantityText.trim().replace(",", "").toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 }
            ?: throw PurchaseValidationException("Enter a quantity above zero for ${product.name}.")
        // A cost of zero is accepted; negative or unparsable cost text is refused.
        val unitCost = Money.parseMinor(input.unitCostText)?.takeIf { it >= 0L }
            ?: throw PurchaseValidationException("Enter a valid unit cost for ${product.name}.")
        val unit = UnitPricing.normalizeSaleUnit(input.receiveUnit)
        // The multiplier converts one receive unit into base units, using the product's pack and
        // box quantities and its unit pricing config. With a multiplier of 12, a quantity of 3
        // gives baseQuantity 36.
        val multiplier = UnitPricing.unitMultiplier(unit, product.packQuantity, product.boxQuantity, product.unitPricingConfigJson)
        val lot = input.lotNumber.trim()
        if (lot.length > 80) throw PurchaseValidationException("Batch/lot must be no longer than 80 characters.")
        val dates = batchDates(product.name, input.manufacturedDateText, input.expiryDateText)
        // The line total uses the entered quantity and cost, not the base values, and rounds half
        // up to whole minor units. For example, 2.5 at 333 is 832.5, stored as 833. longValueExact
        // throws if the result does not fit in a Long.
        return NormalizedPurchaseLine(
            productId = product.id,
            productName = product.name,
            unitName = product.unitName,
            trackStock = product.trackStock,
            baseQuantity = quantity * multiplier,
            baseUnitCostMinor = UnitPricing.baseUnitCostMinor(unitCost, unit, product.packQuantity, product.boxQuantity, product.unitPricingConfigJson),
            receivedUnit = unit,
            unitMultiplier = multiplier,
            purchaseQuantity = quantity,
            purchaseUnitCostMinor = unitCost,
            lineTotalMinor = BigDecimal.valueOf(quantity).multiply(BigDecimal.valueOf(unitCost))
                .setScale(0, RoundingMode.HALF_UP).longValueExact(),
            lotNumber = lot.ifBlank { null },
            manufacturedAt = dates.manufacturedAt,
            expiryAt = dates.expiryAt,
        )
    }

    /**
     * Blank dates are absent. A manufacture date cannot be in the future, an expiry date cannot be
     * in the past, and expiry must come after manufacture.
     */
    private fun batchDates(productName: String, manufacturedText: String, expiryText: String): PurchaseBatchDates {
        // Blank text gives null. A malformed date becomes a PurchaseValidationException naming the
        // field and the product. LocalDate.parse accepts ISO YYYY-MM-DD only.
        fun parse(text: String, label: String): LocalDate? = text.trim().takeIf { it.isNotEmpty() }?.let {
            try {
                LocalDate.parse(it)
            } catch (_: DateTimeParseException) {
                throw PurchaseValidationException("$label for $productName must use YYYY-MM-DD.")
            }
        }
        val manufactured = parse(manufacturedText, "Manufacture date")
        val expiry = parse(expiryText, "Expiry date")
        // Today is the device's local date, so the future and past checks follow the device clock
        // and zone.
        val today = LocalDate.now()
        if (manufactured != null && manufactured.isAfter(today)) {
            throw PurchaseValidationException("Manufacture date for $productName cannot be in the future.")
        }
        if (expiry != null && expiry.isBefore(today)) {
            throw PurchaseValidationException("Expiry date for $productName cannot be in the past.")
        }
        // Equal dates are refused, because expiry must be strictly later than manufacture.
        if (manufactured != null && expiry != null && !expiry.isAfter(manufactured)) {
            throw PurchaseValidationException("Expiry date for $productName must be after its manufacture date.")
        }
        // Both dates are stored as epoch millis at the start of the day in the device's default
        // zone.
        val zone = ZoneId.systemDefault()
        return PurchaseBatchDates(
            manufacturedAt = manufactured?.atStartOfDay(zone)?.toInstant()?.toEpochMilli(),
            expiryAt = expiry?.atStartOfDay(zone)?.toInstant()?.toEpochMilli(),
        )
    }

    /** Blank or today is now; an earlier day is pinned to its noon; a future day is refused. */
    private fun receivedAt(dateText: String): Long? {
        val clean = dateText.trim()
        // A blank date means the receipt is stamped with the current time.
        if (clean.isEmpty()) return System.currentTimeMillis()
        val date = try {
            LocalDate.parse(clean)
        } catch (_: DateTimeParseException) {
            return null
        }
        val today = LocalDate.now()
        // A past day's noon stays twelve hours from either midnight, so it formats as the same
        // calendar day under any zone offset up to twelve hours.
        return when {
            date.isAfter(today) -> null
            date == today -> System.currentTimeMillis()
            else -> date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
    }

    /**
     * The purchase's rows. A product whose base cost differs from this receipt's cost (its lines'
     * total over their base quantity) takes the new cost; the product read for the line is kept as
     * the snapshot the write checks against.
     */
    private suspend fun preparePurchase(
        purchase: PurchaseEntity,
        lines: List<NormalizedPurchaseLine>,
        userId: String,
        now: Long,
    ): PreparedPurchase {
        val items = mutableListOf<PurchaseItemEntity>()
        val movements = mutableListOf<InventoryMovementEntity>()
        val batches = mutableListOf<StockBatchEntity>()
        // A stock-tracked line gets a batch whose original and remaining quantities are both the
        // full base quantity, at the base unit cost. An untracked line gets no batch and no
        // movement, only an item with a null stockBatchId.
        lines.forEach { line ->
            val batch = if (line.trackStock) {
                StockBatchEntity(
                    id = UUID.randomUUID().toString(),
                    businessId = purchase.businessId,
                    productId = line.productId,
                    sourceType = "purchase",
                    sourceId = purchase.id,
                    lotNumber = line.lotNumber,
                    manufacturedAt = line.manufacturedAt,
                    expiryAt = line.expiryAt,
                    unitCostMinor = line.baseUnitCostMinor,
                    originalQuantity = line.baseQuantity,
                    remainingQuantity = line.baseQuantity,
                    receivedAt = purchase.receivedAt,
                    createdAt = now,
                    updatedAt = now,
                    branchId = purchase.branchId,
                ).also { batches += it }
            } else {
                null
            }
            // Items keep the base quantity and base cost in quantity and unitCostMinor, and record
            // the entered unit, multiplier, quantity and cost alongside them.
            items += PurchaseItemEntity(
                id = UUID.randomUUID().toString(),
                purchaseId = purchase.id,
                businessId = purchase.businessId,
                productId = line.productId,
                productName = line.productName,
                unitName = line.unitName,
                quantity = line.baseQuantity,
                unitCostMinor = line.baseUnitCostMinor,
                lineTotalMinor = line.lineTotalMinor,
                createdAt = now,
                receivedUnit = line.receivedUnit,
                unitMultiplier = line.unitMultiplier,
                purchaseQuantity = line.purchaseQuantity,
                purchaseUnitCostMinor = line.purchaseUnitCostMinor,
                stockBatchId = batch?.id,
            )
            if (batch != null) {
                // The positive quantityDelta adds the base quantity to stock, dated at receivedAt
                // and linked to its batch and purchase.
                movements += InventoryMovementEntity(
                    id = UUID.randomUUID().toString(),
                    businessId = purchase.businessId,
                    productId = line.productId,
                    movementType = InventoryMovementTypes.PURCHASE,
                    quantityDelta = line.baseQuantity,
                    unitCostMinor = line.baseUnitCostMinor,
                    referenceType = "purchase",
                    referenceId = purchase.id,
                    note = purchase.purchaseNumber,
                    createdByUserId = userId,
                    occurredAt = purchase.receivedAt,
                    createdAt = now,
                    stockBatchId = batch.id,
                    branchId = purchase.branchId,
                )
            }
        }
        val expected = mutableListOf<ProductEntity>()
        val updates = mutableListOf<ProductEntity>()
        // Lines of the same product are merged before the new cost is computed, giving a weighted
        // cost. For example, 10 units for 1000 plus 30 units for 3600 give 4600 / 40 = 115. A
        // product that can no longer be read gets neither a snapshot nor an update.
        lines.groupBy { it.productId }.forEach { (productId, productLines) ->
            val product = productDao.getById(productId) ?: return@forEach
            expected += product
            val quantity = productLines.sumOf { it.baseQuantity }
            val newCost = BigDecimal.valueOf(productLines.sumOf { it.lineTotalMinor })
                .divide(BigDecimal.valueOf(quantity), 0, RoundingMode.HALF_UP).longValueExact()
            // Only a changed cost produces an update row, marked PENDING. A product whose cost is
            // unchanged is still in expected.
            if (newCost != product.costPriceMinor) {
                updates += product.copy(costPriceMinor = newCost, updatedAt = now, syncState = "PENDING")
            }
        }
        // The PURCHASE entry carries the full total as a positive amount, and payments are stored
        // as negative amounts against it.
        val ledger = mutableListOf(
            SupplierLedgerEntryEntity(
                id = UUID.randomUUID().toString(),
                businessId = purchase.businessId,
                supplierId = purchase.supplierId,
                entryType = SupplierLedgerTypes.PURCHASE,
                amountMinor = purchase.totalMinor,
                referenceType = "purchase",
                referenceId = purchase.id,
                note = purchase.note,
                createdByUserId = userId,
                occurredAt = purchase.receivedAt,
                createdAt = now,
                purchaseId = purchase.id,
                referenceNumber = purchase.purchaseNumber,
                branchId = purchase.branchId,
            ),
        )
        // The payment on receipt copies the PURCHASE entry with a new id, a negative amount and
        // the payment method. createdAt is one millisecond later, so it sorts after the purchase
        // when ordered by creation time.
        if (purchase.amountPaidMinor > 0L) {
            ledger += ledger.first().copy(
                id = UUID.randomUUID().toString(),
                entryType = SupplierLedgerTypes.PAYMENT,
                amountMinor = -purchase.amountPaidMinor,
                paymentMethod = purchase.paymentMethod,
                note = "Paid on receipt",
                createdAt = now + 1,
            )
        }
        return PreparedPurchase(purchase, items, ledger, movements, batches, updates, expected)
    }

    /**
     * Records a payment to the supplier; it cannot exceed the outstanding balance, which the DAO
     * checks again inside its write.
     */
    suspend fun recordPayment(
        businessId: String,
        supplierId: String,
        userId: String,
        amountText: String,
        method: String,
        reference: String,
        note: String,
    ): SupplierActionResult {
        // Permission, method, text lengths and amount are all checked before the supplier and its
        // balance are read.
        permissionError(businessId, userId, UserPermissions.MANAGE_SUPPLIERS)?.let { return SupplierActionResult.Error(it) }
        if (method !in supplierPaymentMethods) return SupplierActionResult.Error("Choose a valid payment method.")
        val cleanReference = reference.trim()
        if (cleanReference.length > 80) return SupplierActionResult.Error("Payment reference is too long (maximum 80 characters).")
        val cleanNote = note.trim()
        if (cleanNote.length > 240) return SupplierActionResult.Error("Payment note is too long (maximum 240 characters).")
        // Money.parseMinor gives minor units, and zero or negative amounts are refused after
        // parsing.
        val amount = Money.parseMinor(amountText) ?: return SupplierActionResult.Error("Enter a valid payment amount.")
        if (amount <= 0L) return SupplierActionResult.Error("Payment must be greater than zero.")
        val current = supplierDao.getOperationalSupplierWithBalance(businessId, supplierId)
            ?: return SupplierActionResult.Error("Supplier not found.")
        // A zero or negative balance refuses any payment. Otherwise the amount may equal but not
        // exceed the balance: a balance of 7000 allows 7000 but not 7001.
        if (current.balanceMinor <= 0L) return SupplierActionResult.Error("This supplier has no outstanding balance.")
        if (amount > current.balanceMinor) return SupplierActionResult.Error("Payment cannot exceed the outstanding balance.")
        val now = System.currentTimeMillis()
        // The reference fills both referenceId and referenceNumber, and is null when blank. A
        // blank note becomes "Supplier payment". The entry takes the supplier's own branch.
        val entry = SupplierLedgerEntryEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            supplierId = supplierId,
            entryType = SupplierLedgerTypes.PAYMENT,
            amountMinor = -amount,
            paymentMethod = method,
            referenceType = "SUPPLIER_PAYMENT",
            referenceId = cleanReference.ifBlank { null },
            note = cleanNote.ifBlank { "Supplier payment" },
            createdByUserId = userId,
            occurredAt = now,
            createdAt = now,
            referenceNumber = cleanReference.ifBlank { null },
            branchId = current.supplier.branchId,
        )
        // Errors are mapped as in saveSupplier. The returned posting supplies balanceAfterMinor
        // for the audit metadata and the result.
        val posted = try {
            supplierDao.insertPaymentAgainstCurrentBalance(entry)
        } catch (e: IllegalStateException) {
            return SupplierActionResult.Error(e.message ?: "The payment could not be recorded.")
        } catch (_: Exception) {
            return SupplierActionResult.Error("The payment could not be recorded.")
        }
        // Audit and the sync request run only after the posting succeeded.
        auditRepository.log(
            businessId = businessId,
            eventType = "supplier.payment",
            eventMessage = "Supplier payment recorded: ${current.supplier.name}",
            actorUserId = userId,
            actorUsername = runCatching { userDao.getById(userId)?.username }.getOrNull(),
            actionCode = "supplier_payment",
            entityType = "supplier",
            entityId = supplierId,
            metadataJson = JSONObject()
                .put("amountMinor", amount)
                .put("remainingBalanceMinor", posted.balanceAfterMinor)
                .put("paymentMethod", method)
                .toString(),
        )
        CloudSyncKickBus.request(businessId)
        return SupplierActionResult.PaymentSaved(posted)
    }

    /**
     * CREDIT is only in purchasePaymentMethods, so a later payment made through recordPayment can
     * never be recorded as credit.
     */
    private companion object {
        val supplierPaymentMethods = listOf(PaymentMethods.CASH, PaymentMethods.MOMO, PaymentMethods.CARD, PaymentMethods.BANK_TRANSFER)
        val purchasePaymentMethods = supplierPaymentMethods + PaymentMethods.CREDIT
    }
}

/**
 * Only name is non-null; every other supplier field may be absent.
 */
private data class NormalizedSupplierFields(
    val name: String,
    val phone: String?,
    val email: String?,
    val address: String?,
    val contactPerson: String?,
    val note: String?,
)

/**
 * Money fields are whole minor units in Long; quantities are Double so fractional amounts fit.
 */
private data class NormalizedPurchaseLine(
    val productId: String,
    val productName: String,
    val unitName: String,
    val trackStock: Boolean,
    val baseQuantity: Double,
    val baseUnitCostMinor: Long,
    val receivedUnit: String,
    val unitMultiplier: Double,
    val purchaseQuantity: Double,
    val purchaseUnitCostMinor: Long,
    val lineTotalMinor: Long,
    val lotNumber: String?,
    val manufacturedAt: Long?,
    val expiryAt: Long?,
)

/**
 * Batch dates for one line as Long values; either may be null.
 */
private data class PurchaseBatchDates(
    val manufacturedAt: Long?,
    val expiryAt: Long?,
)

/**
 * Subclasses IllegalArgumentException, so handlers for that type also catch it.
 */
private class PurchaseValidationException(message: String) : IllegalArgumentException(message)
