/*
 * Manages products, stock levels, batches and transfers between branches for one business. Each
 * write checks the acting user's permissions first, builds the batch and movement rows in memory,
 * and then hands them to a single DAO write call; successful writes are audited and followed by
 * CloudSyncKickBus.request. Incoming stock always gets its own new batch, while reductions and
 * transfers draw down existing batches. Stock adjustments and archiving pass the rows they read to
 * the DAO write, so a state changed in between can be refused there. prepareProduct is the one
 * validation path for single edits, CSV validation and CSV import.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.InventoryMovementTypes
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.dao.BatchDao
import com.evvetro.pos.data.local.dao.BatchQuantityChange
import com.evvetro.pos.data.local.dao.InventoryMovementDao
import com.evvetro.pos.data.local.dao.InventoryWriteDao
import com.evvetro.pos.data.local.dao.ProductDao
import com.evvetro.pos.data.local.dao.StockTransferDao
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import com.evvetro.pos.data.local.model.InventoryBatchRow
import com.evvetro.pos.util.BulkProductCsv
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryCosting
import com.evvetro.pos.util.InventoryRegister
import com.evvetro.pos.util.InventoryTwinContract
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.NativePackPricing
import com.evvetro.pos.util.ProductSku
import com.evvetro.pos.util.ReturnApprovalRule
import com.evvetro.pos.util.StockAdjustmentEntry
import com.evvetro.pos.util.StockAdjustmentMode
import com.evvetro.pos.util.UnitPricing
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Quantities are Double base units, rounded to six decimals by roundQuantity where they are
 * subtracted; money is Long minor units.
 */
@Singleton
class InventoryRepository @Inject constructor(
    private val productDao: ProductDao,
    private val movementDao: InventoryMovementDao,
    private val inventoryWriteDao: InventoryWriteDao,
    private val batchDao: BatchDao,
    private val stockTransferDao: StockTransferDao,
    private val userDao: UserDao,
    private val auditRepository: AuditRepository,
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository
) {
    /**
     * Active products with their stock in the visible branch scope, archived ones apart. A
     * product's effective expiry is the earliest expiry among its batches that still hold stock,
     * or its own expiryAt when no batch holds stock; only stock-tracked products count as expired
     * or expiring soon.
     */
    suspend fun loadOverview(businessId: String): InventoryOverview {
        // Archived rows come from the same read, so archivedProducts needs no second query.
        val rows = movementDao.getInventoryProducts(businessId, includeArchived = true)
        val products = rows.filter { it.product.isActive }
        // Only batches with stock left count toward expiry, so a product whose expiring batch has
        // sold out is no longer flagged.
        val stockedBatches = batchDao.currentBatchesForBusiness(businessId)
            .filter { it.remainingQuantity > 0.0 }
            .groupBy { it.productId }
        val effectiveExpiry = products.mapNotNull { row ->
            val batches = stockedBatches[row.product.id]
            // When stocked batches exist, their earliest expiry wins over the product's own
            // expiryAt. If none of them has an expiry, the result is null. For example, batches
            // expiring on days 10 and 20 give day 10.
            val expiry = if (batches == null) row.product.expiryAt else batches.mapNotNull { it.expiryAt }.minOrNull()
            // Products without an expiry get no map entry.
            expiry?.let { row.product.id to it }
        }.toMap()
        // Expiry is compared against local midnight today.
        val todayStart = startOfToday()
        val alertDays = BusinessPolicyRuntime.expiryAlertDays()
        // Low-stock and out-of-stock counts below use all active products; only the expiry sets
        // are limited to tracked ones.
        val tracked = products.filter { it.product.trackStock }
        val expired = tracked.filter {
            InventoryTwinContract.isExpired(effectiveExpiry[it.product.id], todayStart)
        }.map { it.product.id }.toSet()
        val expiringSoon = tracked.filter {
            InventoryTwinContract.isExpiringSoon(effectiveExpiry[it.product.id], todayStart, alertDays)
        }.map { it.product.id }.toSet()
        return InventoryOverview(
            products = products,
            totalProducts = products.size,
            trackedProducts = tracked.size,
            lowStockCount = products.count { it.isLowStock },
            outOfStockCount = products.count { it.isOutOfStock },
            expiredCount = expired.size,
            expiringSoonCount = expiringSoon.size,
            expiredProductIds = expired,
            expiringSoonProductIds = expiringSoon,
            totalCostValueMinor = InventoryRegister.valuation(products),
            totalRetailValueMinor = InventoryRegister.valuation(products, retail = true),
            effectiveExpiry = effectiveExpiry,
            archivedProducts = rows.filterNot { it.product.isActive }
        )
    }

    suspend fun untrackedProductIds(businessId: String): Set<String> =
        productDao.getUntrackedProductIds(businessId).toSet()

    /**
     * Movements of the product visible in the current branch scope, newest first.
     */
    suspend fun getMovements(productId: String): List<InventoryMovementEntity> =
        movementDao.getForProduct(productId)

    /**
     * Every batch of the product in the visible branch scope, with batches that still hold stock
     * first, so the details view can show batch history and pick a batch to reduce.
     */
    suspend fun getAvailableBatches(businessId: String, productId: String): List<InventoryBatchRow> =
        batchDao.currentInventoryBatches(businessId, productId)

    /**
     * Read from the operations preferences on each call, never cached.
     */
    fun defaultLowStockThreshold(businessId: String): Double =
        settingsRepository.operationsPreferences(businessId).defaultLowStockThreshold

    /**
     * Only active products match; a blank barcode matches nothing.
     */
    suspend fun findProductByBarcode(businessId: String, barcode: String): ProductEntity? =
        barcode.trim().takeIf { it.isNotEmpty() }?.let { productDao.getByBarcode(businessId, it) }

    /**
     * The same flag applies to opening stock and bulk import.
     */
    fun stockAdjustmentReasonRequired(businessId: String): Boolean =
        settingsRepository.protectedActionPreferences(businessId).requireReason

    /**
     * The business rule for stock movements made by hand: adjustments and opening stock.
     */
    fun stockAdjustmentApprovalRule(businessId: String): ReturnApprovalRule =
        settingsRepository.returnApprovalRule(businessId, STOCK_ADJUSTMENT_ACTION)

    /**
     * Only the query is trimmed here; the matching itself is done by the DAO.
     */
    suspend fun searchProducts(businessId: String, query: String, limit: Int): List<ProductEntity> =
        productDao.search(businessId, query.trim(), limit)

    /**
     * Batches in the visible branch scope whose lot number, product name, SKU or barcode contains
     * the query, ignoring case.
     */
    suspend fun searchBatches(businessId: String, query: String, limit: Int): List<BatchSearchHit> {
        // Lower-cased with Locale.ROOT so that case folding does not depend on the device
        // language.
        val needle = query.trim().lowercase(Locale.ROOT)
        if (needle.isEmpty() || limit <= 0) return emptyList()
        // Batches of archived or unknown products are skipped, because only active products are in
        // this map.
        val products = productDao.getActiveProducts(businessId).associateBy { it.id }
        // Every batch is filtered before take(limit) applies, so the work grows with the batch
        // count, not with limit.
        return batchDao.currentBatchesForBusiness(businessId).mapNotNull { batch ->
            val product = products[batch.productId] ?: return@mapNotNull null
            // A missing lot or barcode is searched as an empty string.
            val searchable = listOf(batch.lotNumber.orEmpty(), product.name, product.sku, product.barcode.orEmpty())
            if (searchable.none { it.lowercase(Locale.ROOT).contains(needle) }) return@mapNotNull null
            // The title shows "No lot" when the lot is blank; the detail shows the quantity left
            // and, when the batch has one, its expiry as an ISO date.
            BatchSearchHit(
                batchId = batch.id,
                productId = product.id,
                title = "${product.name} • ${batch.lotNumber?.takeIf { it.isNotBlank() } ?: "No lot"}",
                detail = listOfNotNull(
                    "${InventoryRegister.formatQuantity(batch.remainingQuantity)} ${product.unitName} left",
                    batch.expiryAt?.let { "Expires ${formatDate(it)}" }
                ).joinToString(" • ")
            )
        }.take(limit)
    }

    /**
     * Creates the product and, when it tracks stock and the form holds an opening quantity, an
     * opening batch and movement in the operating branch. Opening stock follows the stock
     * adjustment rules: a reason when the business requires one, and approval when the rule asks.
     */
    suspend fun createProduct(businessId: String, userId: String, form: ProductForm): InventoryActionResult {
        // Permission is checked before any parsing.
        permissionError(businessId, userId, UserPermissions.MANAGE_PRODUCTS)?.let { return InventoryActionResult.Error(it) }
        val now = System.currentTimeMillis()
        // prepareProduct throws IllegalArgumentException with the text to show; other exceptions
        // are not caught here.
        val prepared = try {
            prepareProduct(businessId, form, existing = null, now = now)
        } catch (e: IllegalArgumentException) {
            return InventoryActionResult.Error(e.message ?: "The product could not be saved.")
        }
        val product = prepared.product
        var approval: SupervisorApprovalResult.Approved? = null
        // A reason and approval are asked for only when opening stock is above zero, so a product
        // with no opening stock needs neither.
        if (prepared.openingStock > 0.0) {
            if (stockAdjustmentReasonRequired(businessId) && form.approvalReason.isBlank()) {
                return InventoryActionResult.Error("Enter a reason for the opening stock.")
            }
            // The approver is checked before anything is written, and an Approved result is kept
            // for the audit metadata.
            when (val result = stockApproval(businessId, form.approvalUsername, form.approvalCredential)) {
                is SupervisorApprovalResult.Error -> return InventoryActionResult.Error(result.message)
                is SupervisorApprovalResult.Approved -> approval = result
                null -> Unit
            }
        }
        return try {
            if (prepared.openingStock > 0.0) {
                // Opening stock goes into the branch from adjustmentBranch, or an empty branch id
                // when there is none.
                val (batch, movement) = openingStock(prepared, userId, inventoryWriteDao.adjustmentBranch(businessId).orEmpty(), form.approvalReason)
                // The product, its opening movement and its batch are written by one DAO call.
                inventoryWriteDao.insertProductWithOpeningStockAndBatch(product, movement, batch)
            } else {
                inventoryWriteDao.insertProduct(product)
            }
            // A blank reason is recorded as null; the approver fields are null when no approval
            // was needed.
            audit(
                businessId, userId, "product.created", "Product created: ${product.name}", product.id,
                JSONObject()
                    .put("sku", product.sku)
                    .put("openingStock", prepared.openingStock)
                    .put("reason", form.approvalReason.trim().ifBlank { null })
                    .put("approvedByUserId", approval?.userId)
                    .put("approvedByUsername", approval?.username)
            )
            // Sync is requested only after a successful write.
            CloudSyncKickBus.request(businessId)
            InventoryActionResult.Success("${product.name} added.", product.id)
        } catch (e: Exception) {
            // Every write failure gets this one message.
            InventoryActionResult.Error("The product could not be saved. Check that its SKU and barcode are unique.")
        }
    }

    /**
     * Saves the form over the stored product. Stock is never booked here; the opening stock fields
     * of the form are ignored.
     */
    suspend fun updateProduct(
        businessId: String,
        userId: String,
        productId: String,
        form: ProductForm
    ): InventoryActionResult {
        permissionError(businessId, userId, UserPermissions.MANAGE_PRODUCTS)?.let { return InventoryActionResult.Error(it) }
        // A product from another business reads as not found.
        val existing = productDao.getById(productId)?.takeIf { it.businessId == businessId }
            ?: return InventoryActionResult.Error("Product not found.")
        val updated = try {
            // With an existing product, prepareProduct keeps its id, createdAt, isActive and
            // expiryAt, and books no opening stock.
            prepareProduct(businessId, form.copy(openingStock = "0"), existing, System.currentTimeMillis()).product
        } catch (e: IllegalArgumentException) {
            return InventoryActionResult.Error(e.message ?: "The product could not be saved.")
        }
        return try {
            productDao.update(updated)
            // The audit keeps both the old and the new cost and retail prices.
            audit(
                businessId, userId, "product.updated", "Product updated: ${updated.name}", updated.id,
                JSONObject()
                    .put("sku", updated.sku)
                    .put("costPriceMinor", updated.costPriceMinor)
                    .put("retailPriceMinor", updated.retailPriceMinor)
                    .put("previousCostPriceMinor", existing.costPriceMinor)
                    .put("previousRetailPriceMinor", existing.retailPriceMinor)
            )
            CloudSyncKickBus.request(businessId)
            InventoryActionResult.Success("${updated.name} updated.", updated.id)
        } catch (e: Exception) {
            InventoryActionResult.Error("The product could not be saved. Check that its SKU and barcode are unique.")
        }
    }

    /**
     * Archives (active = false) or reactivates the product. The stored row must still equal the
     * product the caller shows, so a stale list cannot overwrite newer edits.
     */
    suspend fun setProductActive(
        businessId: String,
        userId: String,
        product: ProductEntity,
        active: Boolean
    ): InventoryActionResult {
        permissionError(businessId, userId, UserPermissions.MANAGE_PRODUCTS)?.let { return InventoryActionResult.Error(it) }
        // Checked on the passed object; the DAO compares it with the stored row.
        if (product.businessId != businessId) return InventoryActionResult.Error("Product not found.")
        val action = if (active) "reactivated" else "archived"
        return try {
            // The audit row is prepared here and handed to the DAO instead of being logged
            // afterwards, so the same call writes it together with the state change.
            productDao.setProductActive(
                expected = product,
                active = active,
                now = System.currentTimeMillis(),
                audit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "product.$action",
                    eventMessage = "Product $action: ${product.name}",
                    actorUserId = userId,
                    actorUsername = runCatching { userDao.getById(userId) }.getOrNull()?.username,
                    entityType = "product",
                    entityId = product.id
                )
            )
            CloudSyncKickBus.request(businessId)
            InventoryActionResult.Success("${product.name} $action.", product.id)
        } catch (e: IllegalStateException) {
            InventoryActionResult.Error(e.message ?: "The product could not be updated.")
        } catch (e: Exception) {
            InventoryActionResult.Error("The product could not be updated.")
        }
    }

    /**
     * Books received stock into a new batch of the operating branch at the product's cost.
     */
    suspend fun receiveStock(
        businessId: String,
        userId: String,
        productId: String,
        quantity: String,
        lotNumber: String,
        expiryDate: String,
        note: String
    ): InventoryActionResult {
        permissionError(businessId, userId, UserPermissions.RECEIVE_STOCK)?.let { return InventoryActionResult.Error(it) }
        // Archived products cannot receive stock.
        val product = productDao.getById(productId)?.takeIf { it.businessId == businessId && it.isActive }
            ?: return InventoryActionResult.Error("Product not found.")
        if (!product.trackStock) return InventoryActionResult.Error("Stock is not tracked for this product.")
        val received = try {
            // A preview from 0 in ADD mode turns the text into a positive delta; parse errors
            // arrive as IllegalArgumentException with their message.
            StockAdjustmentEntry.preview(0.0, quantity, StockAdjustmentMode.ADD).delta
        } catch (e: IllegalArgumentException) {
            return InventoryActionResult.Error(e.message ?: "Enter a valid quantity.")
        }
        val lot = lotNumber.trim()
        // The limit applies after trimming.
        if (lot.length > 80) return InventoryActionResult.Error("Batch/lot must be no longer than 80 characters.")
        val expiryAt = try {
            // Blank means no expiry; a past date is refused.
            parseExpiry(expiryDate)
        } catch (e: IllegalArgumentException) {
            return InventoryActionResult.Error(e.message ?: "Enter a valid expiry date.")
        }
        val now = System.currentTimeMillis()
        val branchId = inventoryWriteDao.adjustmentBranch(businessId).orEmpty()
        // The batch is costed at the product's current cost, and receiving never changes that
        // cost.
        val batch = newBatch(product, "manual", null, lot, expiryAt, product.costPriceMinor, received, branchId, now)
        // The movement points at the batch both through referenceId and through stockBatchId.
        val movement = InventoryMovementEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            productId = product.id,
            movementType = InventoryMovementTypes.PURCHASE,
            quantityDelta = received,
            unitCostMinor = product.costPriceMinor,
            referenceType = "stock_receipt",
            referenceId = batch.id,
            note = note.trim().ifBlank { null },
            createdByUserId = userId,
            occurredAt = now,
            createdAt = now,
            stockBatchId = batch.id,
            branchId = branchId
        )
        return try {
            // The movement and the batch go in one DAO call.
            inventoryWriteDao.receiveStockWithBatch(movement, batch)
            audit(
                businessId, userId, "stock.received", "Stock received: ${product.name}", product.id,
                JSONObject().put("quantity", received).put("batchId", batch.id).put("lotNumber", lot.ifBlank { null })
            )
            CloudSyncKickBus.request(businessId)
            InventoryActionResult.Success("Received ${InventoryRegister.formatQuantity(received)} ${product.unitName}.", product.id)
        } catch (e: Exception) {
            InventoryActionResult.Error("The stock could not be received.")
        }
    }

    /**
     * Adjusts the operating branch's stock of the product by adding, reducing or counting (mode).
     * An increase goes into a new batch (at newCostPrice when given, which also moves the
     * product's cost to the weighted average); a reduction draws from reductionBatchId when given,
     * else from the batches in FEFO order, and any rest from unbatched stock. The stock, product
     * and batches read here are checked again inside the write, so a concurrent change fails it.
     */
    suspend fun setActualStock(
        businessId: String,
        userId: String,
        productId: String,
        actualQuantityText: String,
        note: String,
        lotNumber: String,
        expiryDate: String,
        reductionBatchId: String = "",
        approverUsername: String = "",
        approverCredential: String = "",
        expectedCurrentStockBase: Double? = null,
        mode: StockAdjustmentMode = StockAdjustmentMode.COUNT,
        expectedProduct: ProductEntity? = null,
        reasonCode: String = "",
        newCostPrice: String = ""
    ): InventoryActionResult {
        permissionError(businessId, userId, UserPermissions.ADJUST_STOCK)?.let { return InventoryActionResult.Error(it) }
        // Archived products cannot be adjusted.
        val product = productDao.getById(productId)?.takeIf { it.businessId == businessId && it.isActive }
            ?: return InventoryActionResult.Error("Product not found.")
        if (!product.trackStock) return InventoryActionResult.Error("Stock is not tracked for this product.")
        // Data class equality means any field changed since the caller loaded the product, such as
        // a price or updatedAt, refuses the adjustment.
        if (expectedProduct != null && expectedProduct != product) {
            return InventoryActionResult.Error("Product changed. Refresh inventory before adjusting stock.")
        }
        // An empty string is used when there is no adjustment branch; the same value is checked
        // again inside the write.
        val branchId = inventoryWriteDao.adjustmentBranch(businessId).orEmpty()
        val current = inventoryWriteDao.adjustmentBalance(businessId, product.id, branchId)
        // Compared at six decimals: 2.0000001 and 2.0 both round to 2000000 and match, while
        // 2.000001 gives 2000001 and does not.
        if (expectedCurrentStockBase != null &&
            Math.rint(current * 1_000_000.0) != Math.rint(expectedCurrentStockBase * 1_000_000.0)
        ) {
            return InventoryActionResult.Error("Stock changed. Refresh inventory before adjusting stock.")
        }
        val preview = try {
            // preview yields the delta and the resulting actual quantity; the sign of the delta
            // decides which path is taken below.
            StockAdjustmentEntry.preview(current, actualQuantityText, mode)
        } catch (e: IllegalArgumentException) {
            return InventoryActionResult.Error(e.message ?: "Enter a valid quantity.")
        }
        // A code of DAMAGE with the note "dropped" gives "DAMAGE: dropped"; either one alone is
        // used as it is.
        val reason = listOf(reasonCode.trim(), note.trim()).filter { it.isNotEmpty() }.joinToString(": ")
        if (stockAdjustmentReasonRequired(businessId) && reason.isEmpty()) {
            return InventoryActionResult.Error("Enter a reason for this stock adjustment.")
        }
        // Blank keeps the current cost; an unparsable or negative value stops the adjustment,
        // because return inside let exits the function.
        val newCost = newCostPrice.trim().takeIf { it.isNotEmpty() }?.let {
            Money.parseMinor(it)?.takeIf { value -> value >= 0L }
                ?: return InventoryActionResult.Error("Enter a valid new cost price.")
        }
        val lot = lotNumber.trim()
        if (lot.length > 80) return InventoryActionResult.Error("Batch/lot must be no longer than 80 characters.")
        val expiryAt = try {
            // Expiry is parsed only for increases, so for a reduction even an invalid date text is
            // ignored.
            if (preview.delta > 0.0) parseExpiry(expiryDate) else null
        } catch (e: IllegalArgumentException) {
            return InventoryActionResult.Error(e.message ?: "Enter a valid expiry date.")
        }
        // Approval is asked for after every input has passed, so approver credentials are never
        // checked for a form that would fail anyway.
        val approval = when (val result = stockApproval(businessId, approverUsername, approverCredential)) {
            is SupervisorApprovalResult.Error -> return InventoryActionResult.Error(result.message)
            is SupervisorApprovalResult.Approved -> result
            null -> null
        }

        val now = System.currentTimeMillis()
        // All movements of this adjustment share one referenceId, so a reduction split across
        // batches can be traced as one action.
        val adjustmentId = UUID.randomUUID().toString()
        // The movement type depends only on the sign of the delta.
        val movementType = InventoryTwinContract.adjustmentMovementType(preview.delta)
        fun movement(delta: Double, batchId: String?, unitCost: Long) = InventoryMovementEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            productId = product.id,
            movementType = movementType,
            quantityDelta = delta,
            unitCostMinor = unitCost,
            referenceType = "stock_adjustment",
            referenceId = adjustmentId,
            note = reason.ifBlank { null },
            createdByUserId = userId,
            occurredAt = now,
            createdAt = now,
            stockBatchId = batchId,
            branchId = branchId
        )
        var positiveBatch: StockBatchEntity? = null
        val consumptions = mutableListOf<BatchQuantityChange>()
        val usedBatches = mutableListOf<StockBatchEntity>()
        val movements = mutableListOf<InventoryMovementEntity>()
        // A zero delta takes the reduction path, finds nothing to take and writes no movements.
        if (preview.delta > 0.0) {
            val unitCost = newCost ?: product.costPriceMinor
            // For example, adding 10 at a new cost of 120 creates a batch of 10 costed at 120.
            positiveBatch = newBatch(product, "adjustment", adjustmentId, lot, expiryAt, unitCost, preview.delta, branchId, now)
            movements += movement(preview.delta, positiveBatch.id, unitCost)
        } else {
            // The reduction amount as a positive number.
            var remaining = -preview.delta
            // A chosen batch must belong to this business, this product and the operating branch.
            val candidates = if (reductionBatchId.isNotBlank()) {
                listOf(
                    batchDao.getBatch(reductionBatchId)?.takeIf {
                        it.businessId == businessId && it.productId == product.id && it.branchId == branchId
                    } ?: return InventoryActionResult.Error("The selected batch is not available.")
                )
            } else {
                // Without a chosen batch, batches are drawn in the order the DAO returns them.
                batchDao.availableBatchesFefo(businessId, product.id)
            }
            for (batch in candidates) {
                if (remaining <= 0.0) break
                // Reducing 7 from batches holding 5 and 4 takes 5 and then 2.
                val take = minOf(remaining, batch.remainingQuantity)
                // Skips emptied batches, so they get no zero-quantity movement.
                if (take <= 0.0) continue
                consumptions += BatchQuantityChange(batch.id, take, now)
                usedBatches += batch
                movements += movement(-take, batch.id, batch.unitCostMinor)
                // Rounded to six decimals so that float leftovers such as 1e-16 leave no
                // remainder.
                remaining = roundQuantity(remaining - take)
            }
            if (remaining > 0.0) {
                // A chosen batch has no fallback to unbatched stock.
                if (reductionBatchId.isNotBlank()) {
                    return InventoryActionResult.Error("The selected batch holds less than this reduction.")
                }
                // The rest comes off unbatched stock, at the product's cost.
                movements += movement(-remaining, null, product.costPriceMinor)
            }
        }
        return try {
            // The DAO receives the values read above next to the new rows so it can check them
            // inside the write.
            inventoryWriteDao.adjustStockWithBatches(
                movements = movements,
                positiveBatch = positiveBatch,
                consumptions = consumptions,
                expectedQuantity = current,
                expectedBranchId = branchId,
                expectedProduct = product,
                expectedBatches = usedBatches,
                audit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "stock.adjusted",
                    eventMessage = "Stock adjusted: ${product.name}",
                    actorUserId = userId,
                    actorUsername = runCatching { userDao.getById(userId) }.getOrNull()?.username,
                    actionCode = STOCK_ADJUSTMENT_ACTION,
                    entityType = "product",
                    entityId = product.id,
                    metadataJson = JSONObject()
                        .put("mode", mode.name)
                        .put("previousQuantity", current)
                        .put("actualQuantity", preview.actual)
                        .put("quantityDelta", preview.delta)
                        .put("reasonCode", reasonCode.trim().ifBlank { null })
                        .put("reason", reason.ifBlank { null })
                        .put("approvedByUserId", approval?.userId)
                        .put("approvedByUsername", approval?.username)
                        .put("approvedByRole", approval?.role)
                        .toString()
                )
            )
            // The stock is already adjusted at this point, so a failed cost update does not turn
            // the result into an error.
            if (newCost != null && preview.delta > 0.0 && newCost != product.costPriceMinor) {
                // The weighted average uses current, the stock before this adjustment, as the old
                // quantity.
                runCatching {
                    productDao.update(
                        product.copy(
                            costPriceMinor = InventoryCosting.weightedAverageMinor(current, product.costPriceMinor, preview.delta, newCost),
                            updatedAt = now,
                            syncState = "PENDING"
                        )
                    )
                }
            }
            // Sync is requested whether or not the cost update succeeded.
            CloudSyncKickBus.request(businessId)
            InventoryActionResult.Success(
                "Stock set to ${InventoryRegister.formatQuantity(preview.actual)} ${product.unitName}.",
                product.id
            )
        } catch (e: IllegalStateException) {
            InventoryActionResult.Error(e.message ?: "The stock could not be adjusted.")
        } catch (e: Exception) {
            InventoryActionResult.Error("The stock could not be adjusted.")
        }
    }

    /**
     * Reads every CSV row into a product form and checks it the way a single product is checked,
     * plus SKU and barcode clashes between rows. Nothing is written.
     */
    suspend fun validateBulkProducts(businessId: String, csvText: String): BulkProductValidation {
        val parsed = BulkProductCsv.parse(csvText)
        val errors = parsed.errors.toMutableList()
        val valid = mutableListOf<ProductForm>()
        val previews = mutableListOf<BulkProductPreview>()
        // SKUs of earlier accepted rows, upper-cased, so a later row cannot reuse one and a blank
        // SKU is generated around them.
        val skus = mutableSetOf<String>()
        // Barcodes of earlier accepted rows, lower-cased, so the comparison ignores case.
        val barcodes = mutableSetOf<String>()
        val now = System.currentTimeMillis()
        for (row in parsed.rows) {
            val values = row.values
            // A row with a numeric problem is rejected before the form is built, with its line
            // number in the message.
            BulkProductCsv.numericError(values)?.let {
                errors += "Line ${row.lineNumber}: $it"
                continue
            }
            val form = bulkForm(values)
            val prepared = try {
                // Also checks each row against products already stored.
                prepareProduct(businessId, form, existing = null, now = now, reservedSkus = skus)
            } catch (e: IllegalArgumentException) {
                errors += "Line ${row.lineNumber}: ${e.message}"
                continue
            }
            val product = prepared.product
            val barcode = product.barcode?.lowercase(Locale.ROOT)
            // add returns false on a repeat, so abc123 after ABC123 is rejected.
            if (barcode != null && !barcodes.add(barcode)) {
                errors += "Line ${row.lineNumber}: barcode ${product.barcode} appears more than once."
                continue
            }
            // Added only after every check passes, so a rejected row reserves nothing.
            skus += product.sku.uppercase(Locale.ROOT)
            // The form keeps the resolved SKU, including a generated one, so the import produces
            // the same SKU.
            valid += form.copy(sku = product.sku)
            previews += BulkProductPreview(
                lineNumber = row.lineNumber,
                name = product.name,
                sku = product.sku,
                retailPriceMinor = product.retailPriceMinor,
                openingStock = prepared.openingStock,
                defaultSaleUnit = product.defaultSaleUnit,
                packQuantity = product.packQuantity,
                boxQuantity = product.boxQuantity
            )
        }
        return BulkProductValidation(
            totalRows = parsed.rows.size,
            validProducts = valid,
            previews = previews,
            errors = errors,
            warnings = parsed.warnings
        )
    }

    /**
     * Imports validated forms in one transaction with their opening batches and movements. Any
     * opening stock needs the reason and the approval that a stock adjustment needs.
     */
    suspend fun importBulkProducts(
        businessId: String,
        userId: String,
        products: List<ProductForm>,
        reason: String,
        approverUsername: String,
        approverCredential: String
    ): InventoryActionResult {
        permissionError(businessId, userId, UserPermissions.MANAGE_PRODUCTS)?.let { return InventoryActionResult.Error(it) }
        // An empty list is refused before any other check.
        if (products.isEmpty()) return InventoryActionResult.Error("There are no products to import.")
        val now = System.currentTimeMillis()
        val skus = mutableSetOf<String>()
        val prepared = try {
            // Each form is checked again against current data, so a product stored since
            // validation can make the import fail.
            products.map { form ->
                prepareProduct(businessId, form, existing = null, now = now, reservedSkus = skus).also {
                    skus += it.product.sku.uppercase(Locale.ROOT)
                }
            }
        } catch (e: IllegalArgumentException) {
            // The first failing form stops the whole import.
            return InventoryActionResult.Error((e.message ?: "A product is invalid.") + " Validate the CSV again.")
        }
        var approval: SupervisorApprovalResult.Approved? = null
        // One reason and one approval cover all the opening stock in the import.
        if (prepared.any { it.openingStock > 0.0 }) {
            if (stockAdjustmentReasonRequired(businessId) && reason.isBlank()) {
                return InventoryActionResult.Error("Enter a reason for the opening stock.")
            }
            when (val result = stockApproval(businessId, approverUsername, approverCredential)) {
                is SupervisorApprovalResult.Error -> return InventoryActionResult.Error(result.message)
                is SupervisorApprovalResult.Approved -> approval = result
                null -> Unit
            }
        }
        val branchId = inventoryWriteDao.adjustmentBranch(businessId).orEmpty()
        // Only products with opening stock above zero get a batch and a movement.
        val opening = prepared.filter { it.openingStock > 0.0 }.map { openingStock(it, userId, branchId, reason) }
        return try {
            // Products, batches, movements and the audit row go in one DAO call, and the branch
            // read above is passed as expectedBranchId.
            inventoryWriteDao.insertBulkProducts(
                products = prepared.map { it.product },
                batches = opening.map { it.first },
                movements = opening.map { it.second },
                audit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "product.bulk_import",
                    eventMessage = "Bulk import: ${prepared.size} products",
                    actorUserId = userId,
                    actorUsername = runCatching { userDao.getById(userId) }.getOrNull()?.username,
                    actionCode = STOCK_ADJUSTMENT_ACTION,
                    entityType = "product",
                    metadataJson = JSONObject()
                        .put("count", prepared.size)
                        .put("openingStockLines", opening.size)
                        .put("reason", reason.trim().ifBlank { null })
                        .put("approvedByUserId", approval?.userId)
                        .put("approvedByUsername", approval?.username)
                        .toString()
                ),
                expectedBranchId = branchId
            )
            CloudSyncKickBus.request(businessId)
            // The id of the first product goes into the result.
            InventoryActionResult.Success("Imported ${prepared.size} products.", prepared.first().product.id)
        } catch (e: IllegalStateException) {
            InventoryActionResult.Error(e.message ?: "The products could not be imported.")
        } catch (e: Exception) {
            InventoryActionResult.Error("The products could not be imported. Check that SKUs and barcodes are unique.")
        }
    }

    suspend fun stockTransferBranches(businessId: String): List<BranchEntity> =
        stockTransferDao.activeBranches(businessId)

    suspend fun operatingBranchId(businessId: String): String =
        stockTransferDao.activeBranchId(businessId)

    /**
     * Both the query and the status are trimmed before they reach the DAO.
     */
    suspend fun stockTransferRegister(businessId: String, query: String, status: String): List<StockTransferRegisterRow> =
        stockTransferDao.register(businessId, query.trim(), status.trim())

    /**
     * Sends stock from the operating branch to another active branch. Each line is taken from the
     * source branch's batches in FEFO order, and every batch drawn on becomes one transfer line,
     * so the lot, expiry and cost travel with it. Failures are thrown with a message to show.
     */
    suspend fun dispatchStockTransfer(
        businessId: String,
        userId: String,
        destinationBranchId: String,
        lines: List<StockTransferLineRequest>,
        note: String
    ): StockTransferEntity {
        // Either the adjust or the receive permission is enough. error() throws
        // IllegalStateException with the message.
        permissionError(businessId, userId, UserPermissions.ADJUST_STOCK, UserPermissions.RECEIVE_STOCK)?.let { error(it) }
        val sourceBranchId = stockTransferDao.activeBranchId(businessId)
        // check throws IllegalStateException and require throws IllegalArgumentException, so
        // callers see both kinds of exception.
        check(sourceBranchId.isNotBlank()) { "This device has no operating branch." }
        check(destinationBranchId != sourceBranchId) { "Choose a destination other than the current branch." }
        check(stockTransferDao.activeBranches(businessId).any { it.id == destinationBranchId }) { "Destination branch is unavailable." }
        require(lines.isNotEmpty()) { "Add at least one product to the transfer." }
        // Refuses NaN and infinities as well as zero and negative quantities.
        require(lines.all { it.quantity.isFinite() && it.quantity > 0.0 }) { "Transfer quantities must be greater than zero." }
        val now = System.currentTimeMillis()
        val transferId = UUID.randomUUID().toString()
        val items = mutableListOf<StockTransferItemEntity>()
        val movements = mutableListOf<InventoryMovementEntity>()
        val consumptions = mutableListOf<Pair<String, Double>>()
        // Lines for the same product are summed first; for example, lines of 2 and 3 draw 5 across
        // its batches.
        lines.groupBy { it.productId }.forEach { (productId, productLines) ->
            val product = stockTransferDao.dispatchProduct(productId)
            check(product != null && product.businessId == businessId && product.isActive && product.trackStock) { "A product in this transfer is unavailable." }
            // Rounded before the loop so the sum carries no float leftovers.
            var remaining = roundQuantity(productLines.sumOf { it.quantity })
            // Only batches of the source branch are drawn on.
            for (batch in stockTransferDao.availableBatches(businessId, sourceBranchId, productId)) {
                if (remaining <= 0.0) break
                // For example, 5 needed from batches holding 3 and 4 gives lines of 3 and 2.
                val take = minOf(remaining, batch.remainingQuantity)
                val itemId = UUID.randomUUID().toString()
                // The line copies lot, manufacture date, expiry and unit cost from the source
                // batch, so receiveStockTransfer can rebuild them.
                items += StockTransferItemEntity(
                    id = itemId,
                    businessId = businessId,
                    transferId = transferId,
                    productId = productId,
                    quantity = take,
                    sourceStockBatchId = batch.id,
                    lotNumber = batch.lotNumber,
                    manufacturedAt = batch.manufacturedAt,
                    expiryAt = batch.expiryAt,
                    unitCostMinor = batch.unitCostMinor,
                    createdAt = now,
                    updatedAt = now
                )
                // One TRANSFER_OUT movement per batch line, tied to the source batch and branch.
                movements += InventoryMovementEntity(
                    id = UUID.randomUUID().toString(),
                    businessId = businessId,
                    productId = productId,
                    movementType = InventoryMovementTypes.TRANSFER_OUT,
                    quantityDelta = -take,
                    unitCostMinor = batch.unitCostMinor,
                    referenceType = "stock_transfer",
                    referenceId = transferId,
                    note = note.trim().ifBlank { null },
                    createdByUserId = userId,
                    occurredAt = now,
                    createdAt = now,
                    stockBatchId = batch.id,
                    branchId = sourceBranchId
                )
                // The batch decrements that writeDispatch applies.
                consumptions += batch.id to take
                remaining = roundQuantity(remaining - take)
            }
            // Thrown inside the product loop, before writeDispatch, so a shortage writes nothing.
            check(remaining <= 0.0) { "Not enough batch stock of ${product.name} in this branch." }
        }
        // The number is TRF-, the local date and time to the second, and the first four characters
        // of the id in upper case.
        val transfer = StockTransferEntity(
            id = transferId,
            businessId = businessId,
            transferNumber = "TRF-" + java.text.SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(java.util.Date(now)) +
                "-" + transferId.take(4).uppercase(Locale.ROOT),
            sourceBranchId = sourceBranchId,
            destinationBranchId = destinationBranchId,
            note = note.trim().ifBlank { null },
            dispatchedByUserId = userId,
            dispatchedAt = now,
            createdAt = now,
            updatedAt = now
        )
        // The transfer, batch decrements, lines, movements and the DISPATCHED event go in one DAO
        // call.
        stockTransferDao.writeDispatch(
            transfer = transfer,
            consumptions = consumptions,
            items = items,
            movements = movements,
            event = StockTransferEventEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                transferId = transferId,
                eventType = "DISPATCHED",
                branchId = sourceBranchId,
                actorUserId = userId,
                note = transfer.note,
                createdAt = now
            )
        )
        // lines counts batch lines, not requested products.
        audit(
            businessId, userId, "stock.transfer_dispatched", "Stock transfer dispatched: ${transfer.transferNumber}", transfer.id,
            JSONObject().put("destinationBranchId", destinationBranchId).put("lines", items.size),
            entityType = "stock_transfer"
        )
        CloudSyncKickBus.request(businessId)
        return transfer
    }

    /**
     * Receives every outstanding line of an in-transit transfer into new batches of the
     * destination branch, which must be the operating branch. Failures are thrown with a message.
     */
    suspend fun receiveStockTransfer(businessId: String, userId: String, transferId: String): StockTransferEntity {
        permissionError(businessId, userId, UserPermissions.ADJUST_STOCK, UserPermissions.RECEIVE_STOCK)?.let { error(it) }
        // error() throws IllegalStateException when the transfer is not in this business.
        val transfer = stockTransferDao.transfer(businessId, transferId) ?: error("Transfer not found.")
        // Any status other than IN_TRANSIT gives this message.
        check(transfer.status == "IN_TRANSIT") { "This transfer has already been received." }
        val now = System.currentTimeMillis()
        val batches = mutableListOf<StockBatchEntity>()
        val movements = mutableListOf<InventoryMovementEntity>()
        val links = mutableListOf<Pair<String, String>>()
        // Only lines without a destination batch are received, so no line gets a second batch.
        stockTransferDao.items(businessId, transferId).filter { it.destinationStockBatchId.isNullOrBlank() }.forEach { item ->
            val batch = StockBatchEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                productId = item.productId,
                sourceType = "transfer",
                sourceId = transferId,
                lotNumber = item.lotNumber,
                manufacturedAt = item.manufacturedAt,
                expiryAt = item.expiryAt,
                unitCostMinor = item.unitCostMinor,
                originalQuantity = item.quantity,
                remainingQuantity = item.quantity,
                receivedAt = now,
                createdAt = now,
                updatedAt = now,
                branchId = transfer.destinationBranchId
            )
            // Each line becomes its own batch in the destination branch with the line's lot, dates
            // and cost.
            batches += batch
            // The TRANSFER_IN movement mirrors the TRANSFER_OUT of the dispatch, line for line.
            movements += InventoryMovementEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                productId = item.productId,
                movementType = InventoryMovementTypes.TRANSFER_IN,
                quantityDelta = item.quantity,
                unitCostMinor = item.unitCostMinor,
                referenceType = "stock_transfer",
                referenceId = transferId,
                createdByUserId = userId,
                occurredAt = now,
                createdAt = now,
                stockBatchId = batch.id,
                branchId = transfer.destinationBranchId
            )
            // Pairs of line id and new batch id, passed as itemBatchLinks.
            links += item.id to batch.id
        }
        // Batches, movements, links and the RECEIVED event go in one DAO call.
        stockTransferDao.writeReceipt(
            businessId = businessId,
            transferId = transferId,
            userId = userId,
            receivedAt = now,
            batches = batches,
            movements = movements,
            itemBatchLinks = links,
            event = StockTransferEventEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                transferId = transferId,
                eventType = "RECEIVED",
                branchId = transfer.destinationBranchId,
                actorUserId = userId,
                createdAt = now
            )
        )
        audit(
            businessId, userId, "stock.transfer_received", "Stock transfer received: ${transfer.transferNumber}", transfer.id,
            JSONObject().put("sourceBranchId", transfer.sourceBranchId).put("lines", links.size),
            entityType = "stock_transfer"
        )
        CloudSyncKickBus.request(businessId)
        // The returned copy is built here with RECEIVED status instead of being read back from the
        // DAO.
        return transfer.copy(status = "RECEIVED", receivedByUserId = userId, receivedAt = now)
    }

    /**
     * The product row plus the parsed opening stock, lot and expiry, which openingStock turns into
     * a batch and a movement.
     */
    private class PreparedProduct(
        val product: ProductEntity,
        val openingStock: Double,
        val openingLot: String,
        val openingExpiryAt: Long?
    )

    /**
     * Checks the form the way the product editor does and builds the row, with pack and box
     * prices from UnitPricing (or NativePackPricing for a saved native-pack product). A blank SKU
     * gets the first free ProductSku candidate. Throws IllegalArgumentException with the message
     * to show.
     */
    private suspend fun prepareProduct(
        businessId: String,
        form: ProductForm,
        existing: ProductEntity?,
        now: Long,
        reservedSkus: Set<String> = emptySet()
    ): PreparedProduct {
        /**
         * The normalized name is used both for the length checks and for the saved row.
         */
        val name = ProductSku.normalizeName(form.name)
        require(name.length >= 2) { "Enter a product name with at least 2 characters." }
        require(name.length <= 120) { "Product name is too long. Keep it within 120 characters." }
        val category = form.categoryName.trim()
        require(category.length <= 80) { "Category is too long. Keep it within 80 characters." }
        val unit = form.unitName.trim()
        require(unit.isNotEmpty() && unit.length <= 24) { "Enter a base unit of at most 24 characters." }
        val barcode = form.barcode.trim()
        /**
         * Line breaks are refused so that a barcode stays one value.
         */
        require(barcode.length <= 128 && barcode.none { it == '\n' || it == '\r' }) { "Barcode must be a single value no longer than 128 characters." }
        /**
         * The barcode must not belong to another product; the product being edited may keep its
         * own.
         */
        if (barcode.isNotEmpty()) {
            val owner = productDao.getByBarcode(businessId, barcode)
            require(owner == null || owner.id == existing?.id) { "Barcode $barcode is already assigned to ${owner?.name}." }
        }
        /**
         * For a blank SKU, an edit keeps the stored SKU and a new product gets a free generated
         * one.
         */
        val sku = form.sku.trim().ifEmpty {
            if (existing != null) existing.sku else freeSku(businessId, name, category, reservedSkus)
        }
        require(sku.length <= 64 && sku.none { it == '\n' || it == '\r' }) { "SKU must be a single line and no longer than 64 characters." }
        val skuOwner = productDao.getBySku(businessId, sku)
        /**
         * reservedSkus is compared upper-cased; stored products are checked through the DAO
         * lookup.
         */
        require((skuOwner == null || skuOwner.id == existing?.id) && sku.uppercase(Locale.ROOT) !in reservedSkus) { "SKU $sku is already in use." }

        /**
         * Native-pack pricing applies only when editing a product already configured as
         * native_pack_v1 and the form asks for it, so a new product always takes the UnitPricing
         * branch.
         */
        val nativeConfig = existing?.let { UnitPricing.parseConfig(it.unitPricingConfigJson) }
            ?.takeIf { form.nativePackPricing && it.baseStockUnitModel == "native_pack_v1" }
        val product = if (existing != null && nativeConfig != null) {
            // Pack and box quantities and the default sale unit come from the stored row, not from
            // the form.
            val pricing = NativePackPricing.calculate(
                existing.packQuantity, existing.boxQuantity, form.costPrice, form.retailPrice,
                form.wholesaleEnabled, form.wholesalePrice, form.nativePieceRetailPrice,
                form.nativePieceWholesalePrice, form.boxPrice, form.boxWholesalePrice, existing.defaultSaleUnit
            )
            // In this branch, a zero cost needs acknowledgement whether or not stock is tracked.
            require(pricing.cost > 0L || form.zeroCostConfirmed) { "Acknowledge the zero-cost reporting warning." }
            // Only the price fields and the config change here; name, SKU and the other shared
            // fields are set by the final copy below.
            existing.copy(
                costPriceMinor = pricing.cost,
                retailPriceMinor = pricing.retail,
                packPriceMinor = pricing.retail,
                wholesaleEnabled = form.wholesaleEnabled,
                wholesalePriceMinor = pricing.wholesale.takeIf { form.wholesaleEnabled },
                packWholesalePriceMinor = pricing.wholesale,
                boxPriceMinor = pricing.boxRetail,
                boxWholesalePriceMinor = pricing.boxWholesale,
                unitPricingConfigJson = nativeConfig.copy(
                    nativePieceRetailPriceMinor = pricing.pieceRetail,
                    nativePieceWholesalePriceMinor = pricing.pieceWholesale
                ).toJson()
            )
        } else {
            val cost = Money.parseMinor(form.costPrice) ?: throw IllegalArgumentException("Enter a valid cost price.")
            val retail = Money.parseMinor(form.retailPrice) ?: throw IllegalArgumentException("Enter a valid retail price.")
            // Zero is allowed for both prices.
            require(cost >= 0L && retail >= 0L) { "Prices cannot be negative." }
            // Outside native-pack pricing, a zero cost needs acknowledgement only for
            // stock-tracked products.
            require(!form.trackStock || cost > 0L || form.zeroCostConfirmed) { "Acknowledge the zero-cost reporting warning." }
            // A cost of 500 with a retail price of 450 is refused.
            require(cost <= retail) { "Cost price cannot be higher than retail price." }
            // A blank rule value means 0.
            val config = UnitPricing.Config(
                pieceWholesale = UnitPricing.Rule(form.pieceWholesaleMode, number(form.pieceWholesaleRuleValue, 0.0, "Piece wholesale rule value")),
                packRetail = UnitPricing.Rule(form.packRetailMode, number(form.packRetailRuleValue, 0.0, "Pack retail rule value")),
                packWholesale = UnitPricing.Rule(form.packWholesaleMode, number(form.packWholesaleRuleValue, 0.0, "Pack wholesale rule value")),
                boxRetail = UnitPricing.Rule(form.boxRetailMode, number(form.boxRetailRuleValue, 0.0, "Box retail rule value")),
                boxWholesale = UnitPricing.Rule(form.boxWholesaleMode, number(form.boxWholesaleRuleValue, 0.0, "Box wholesale rule value"))
            )
            // The wholesale price is 0 when wholesale is disabled or the text does not parse.
            val wholesale = if (form.wholesaleEnabled) Money.parseMinor(form.wholesalePrice) ?: 0L else 0L
            // Only a manual piece wholesale price is checked here; other modes pass their rule to
            // UnitPricing.
            if (form.wholesaleEnabled && UnitPricing.normalizeMode(form.pieceWholesaleMode) == UnitPricing.MODE_MANUAL) {
                require(wholesale > 0L) { "Wholesale price must be greater than zero when wholesale is enabled." }
                require(wholesale <= retail) { "Wholesale price cannot be higher than retail price." }
            }
            // Blank pack and box quantities mean one base unit; a blank packs-per-box means 0.
            val pack = number(form.packQuantity, 1.0, "Pack quantity")
            val perBox = number(form.packsPerBox, 0.0, "Packs per box")
            val box = number(form.boxQuantity, 1.0, "Box quantity")
            require(pack >= 1.0) { "Pack quantity must be at least 1 base unit." }
            require(perBox >= 0.0) { "Packs per box cannot be negative." }
            require(box >= 1.0) { "Box quantity must be at least 1 base unit." }
            // Blank pack and box prices go in as 0, and negative ones are refused by money().
            val pricing = UnitPricing.calculate(
                costPriceMinor = cost,
                retailPriceMinor = retail,
                wholesalePriceMinor = wholesale,
                packQuantity = pack,
                packPriceMinor = money(form.packPrice, "pack price"),
                boxQuantity = box,
                boxPriceMinor = money(form.boxPrice, "box price"),
                packsPerBox = perBox,
                packWholesalePriceMinor = money(form.packWholesalePrice, "pack wholesale price"),
                boxWholesalePriceMinor = money(form.boxWholesalePrice, "box wholesale price"),
                config = config
            )
            val saleUnit = UnitPricing.normalizeSaleUnit(form.defaultSaleUnit)
            // A pack of 1, or a pack price of 0, cannot be the default sale unit.
            require(saleUnit != UnitPricing.UNIT_PACK || (pack > 1.0 && pricing.packPriceMinor > 0L)) {
                "Pack cannot be the default sale unit until its quantity and retail price are valid."
            }
            // Uses the box quantity UnitPricing returns, not the one entered.
            require(saleUnit != UnitPricing.UNIT_BOX || (pricing.boxQuantity > 1.0 && pricing.boxPriceMinor > 0L)) {
                "Box cannot be the default sale unit until its conversion and retail price are valid."
            }
            // For an edit, the id, createdAt, isActive and expiryAt come from the stored row.
            ProductEntity(
                id = existing?.id ?: UUID.randomUUID().toString(),
                businessId = businessId,
                sku = sku,
                name = name,
                costPriceMinor = cost,
                retailPriceMinor = pricing.retailPriceMinor,
                wholesalePriceMinor = pricing.wholesalePriceMinor.takeIf { form.wholesaleEnabled },
                wholesaleEnabled = form.wholesaleEnabled,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
                packQuantity = pack,
                packPriceMinor = pricing.packPriceMinor,
                boxQuantity = pricing.boxQuantity,
                boxPriceMinor = pricing.boxPriceMinor,
                defaultSaleUnit = saleUnit,
                packWholesalePriceMinor = pricing.packWholesalePriceMinor,
                boxWholesalePriceMinor = pricing.boxWholesalePriceMinor,
                packsPerBox = pricing.packsPerBox,
                unitPricingConfigJson = pricing.configJson,
                isActive = existing?.isActive ?: true,
                expiryAt = existing?.expiryAt
            )
        }
        val lowStock = form.lowStockThreshold.trim()
        /**
         * A blank threshold means the business default, which is stored with lowStockUsesDefault
         * set.
         */
        val threshold = if (lowStock.isEmpty()) null else number(lowStock, 0.0, "Low-stock level")
        require(threshold == null || InventoryTwinContract.isWholeNonNegativeThreshold(threshold)) {
            "Low-stock level must be a whole number of 0 or more, or left blank to use the business default."
        }
        val openingText = form.openingStock.trim().ifEmpty { "0" }
        /**
         * Only a new stock-tracked product takes opening stock; others get 0 without any parsing.
         */
        val opening = if (existing == null && form.trackStock) {
            // Commas are removed, and at most six decimals are allowed after trailing zeros are
            // dropped: 1,250.5 gives 1250.5, while 0.1234567 and -1 are refused.
            openingText.replace(",", "").toBigDecimalOrNull()
                ?.takeIf { it.signum() >= 0 && it.stripTrailingZeros().scale() <= 6 }
                ?.toDouble()
                ?: throw IllegalArgumentException("Enter a valid opening stock quantity.")
        } else {
            0.0
        }
        val openingLot = form.openingLotNumber.trim()
        require(openingLot.length <= 80 && openingLot.none { it == '\n' || it == '\r' }) {
            "Opening batch/lot must be a single value no longer than 80 characters."
        }
        /**
         * The expiry is read only when there is opening stock.
         */
        val openingExpiry = if (opening > 0.0) parseExpiry(form.openingExpiryDate) else null
        /**
         * The final copy sets the fields shared by both pricing branches. expiryAt keeps a stored
         * expiry, or else takes the opening batch's.
         */
        return PreparedProduct(
            product = product.copy(
                sku = sku,
                barcode = barcode.ifEmpty { null },
                name = name,
                categoryName = category.ifEmpty { null },
                unitName = unit,
                lowStockThreshold = threshold ?: defaultLowStockThreshold(businessId),
                lowStockUsesDefault = threshold == null,
                trackStock = form.trackStock,
                updatedAt = now,
                syncState = "PENDING",
                expiryAt = product.expiryAt ?: openingExpiry
            ),
            openingStock = opening,
            openingLot = openingLot,
            openingExpiryAt = openingExpiry
        )
    }

    /**
     * Tries candidates 1, 2, 3 and so on; the loop ends only when a candidate is neither reserved
     * nor stored.
     */
    private suspend fun freeSku(businessId: String, name: String, category: String, reserved: Set<String>): String {
        var index = 1
        while (true) {
            val candidate = ProductSku.candidate(name, category, index)
            if (candidate !in reserved && productDao.getBySku(businessId, candidate) == null) return candidate
            index++
        }
    }

    /**
     * The batch and the movement are dated at product.createdAt, and the batch's sourceId is the
     * product id.
     */
    private fun openingStock(
        prepared: PreparedProduct,
        userId: String,
        branchId: String,
        reason: String
    ): Pair<StockBatchEntity, InventoryMovementEntity> {
        val product = prepared.product
        val batch = newBatch(
            product, "opening", product.id, prepared.openingLot, prepared.openingExpiryAt,
            product.costPriceMinor, prepared.openingStock, branchId, product.createdAt
        )
        return batch to InventoryMovementEntity(
            id = UUID.randomUUID().toString(),
            businessId = product.businessId,
            productId = product.id,
            movementType = InventoryMovementTypes.OPENING,
            quantityDelta = prepared.openingStock,
            unitCostMinor = product.costPriceMinor,
            referenceType = "product",
            referenceId = product.id,
            note = reason.trim().ifBlank { null },
            createdByUserId = userId,
            occurredAt = product.createdAt,
            createdAt = product.createdAt,
            stockBatchId = batch.id,
            branchId = branchId
        )
    }

    /**
     * remainingQuantity starts equal to originalQuantity; a blank lot is stored as null.
     */
    private fun newBatch(
        product: ProductEntity,
        sourceType: String,
        sourceId: String?,
        lotNumber: String,
        expiryAt: Long?,
        unitCostMinor: Long,
        quantity: Double,
        branchId: String,
        now: Long
    ) = StockBatchEntity(
        id = UUID.randomUUID().toString(),
        businessId = product.businessId,
        productId = product.id,
        sourceType = sourceType,
        sourceId = sourceId,
        lotNumber = lotNumber.ifBlank { null },
        expiryAt = expiryAt,
        unitCostMinor = unitCostMinor,
        originalQuantity = quantity,
        remainingQuantity = quantity,
        receivedAt = now,
        createdAt = now,
        updatedAt = now,
        branchId = branchId
    )

    /**
     * The CSV columns mapped onto the editor's form. A wholesale price turns wholesale on; costs
     * are positive (BulkProductCsv.numericError), so no zero-cost acknowledgement is needed.
     */
    private fun bulkForm(values: Map<String, String>): ProductForm {
        // A missing or blank column takes the fallback.
        fun v(key: String, fallback: String = "") = values[key]?.trim()?.takeIf { it.isNotEmpty() } ?: fallback
        // wholesaleEnabled is derived from whether a wholesale price was given.
        return ProductForm(
            name = v("name"),
            sku = v("sku"),
            barcode = v("barcode"),
            categoryName = v("category"),
            unitName = v("unit_name", "pcs"),
            costPrice = v("cost_price"),
            retailPrice = v("unit_price"),
            wholesalePrice = v("wholesale_price"),
            wholesaleEnabled = v("wholesale_price").isNotEmpty(),
            openingStock = v("opening_stock", "0"),
            lowStockThreshold = v("low_stock_threshold"),
            openingExpiryDate = v("expiry_date"),
            packQuantity = v("pack_quantity", "1"),
            packPrice = v("pack_price"),
            packWholesalePrice = v("pack_wholesale_price"),
            packsPerBox = v("packs_per_box", "0"),
            boxQuantity = v("box_quantity", "1"),
            boxPrice = v("box_price"),
            boxWholesalePrice = v("box_wholesale_price"),
            defaultSaleUnit = v("default_sale_unit", "piece"),
            pieceWholesaleMode = v("piece_wholesale_mode", "manual"),
            pieceWholesaleRuleValue = v("piece_wholesale_value", "0"),
            packRetailMode = v("pack_retail_mode", "multiply"),
            packRetailRuleValue = v("pack_retail_value", "0"),
            packWholesaleMode = v("pack_wholesale_mode", "multiply"),
            packWholesaleRuleValue = v("pack_wholesale_value", "0"),
            boxRetailMode = v("box_retail_mode", "multiply"),
            boxRetailRuleValue = v("box_retail_value", "0"),
            boxWholesaleMode = v("box_wholesale_mode", "multiply"),
            boxWholesaleRuleValue = v("box_wholesale_value", "0")
        )
    }

    /**
     * Null when the stock adjustment rule asks for no approval.
     */
    private suspend fun stockApproval(
        businessId: String,
        approverUsername: String,
        approverCredential: String
    ): SupervisorApprovalResult? {
        val rule = stockAdjustmentApprovalRule(businessId)
        // A rule that reports an error blocks the action with that message, before the required
        // flag is looked at.
        rule.error?.let { return SupervisorApprovalResult.Error(it) }
        if (!rule.required) return null
        // The approver must hold ADJUST_STOCK, and the rule itself is passed on to the check.
        return authRepository.verifySupervisorApproval(
            businessId = businessId,
            username = approverUsername,
            credential = approverCredential,
            requiredPermission = UserPermissions.ADJUST_STOCK,
            returnRule = rule
        )
    }

    /**
     * Null when the user is active in this business and holds any of the permissions.
     */
    private suspend fun permissionError(businessId: String, userId: String, vararg permissions: String): String? {
        // A missing user gives the sign-in message before anything else is checked.
        val user = userDao.getById(userId) ?: return "Your user account is unavailable. Sign in again."
        if (!user.isActive || user.businessId != businessId) {
            return "Your user account is no longer active for this business. Sign in again."
        }
        // Permissions are resolved from the role together with the user's stored per-permission
        // overrides.
        val granted = UserPermissions.resolveForRole(
            user.role,
            userDao.getPermissions(user.id).associate { it.permissionKey to it.allowed }
        )
        // Holding any one of the listed permissions is enough.
        if (permissions.any { it in granted }) return null
        // Only the first permission is named in the message.
        return "Your account is not permitted to perform this action (${permissions.first()})."
    }

    private suspend fun audit(
        businessId: String,
        userId: String,
        eventType: String,
        message: String,
        entityId: String,
        metadata: JSONObject,
        entityType: String = "product"
    ) {
        // A failed username lookup leaves actorUsername null instead of stopping the audit.
        auditRepository.log(
            businessId = businessId,
            eventType = eventType,
            eventMessage = message,
            actorUserId = userId,
            actorUsername = runCatching { userDao.getById(userId) }.getOrNull()?.username,
            entityType = entityType,
            entityId = entityId,
            metadataJson = metadata.toString()
        )
    }

    /**
     * Blank means no expiry; otherwise an ISO date (2030-01-31) that is not in the past, stored as
     * the start of that day.
     */
    private fun parseExpiry(text: String): Long? {
        val clean = text.trim()
        if (clean.isEmpty()) return null
        val date = try {
            // LocalDate.parse expects ISO yyyy-MM-dd.
            LocalDate.parse(clean)
        } catch (e: DateTimeParseException) {
            throw IllegalArgumentException("Expiry date must be a valid date (YYYY-MM-DD).")
        }
        // Today is allowed; the comparison uses the device's local date.
        require(!date.isBefore(LocalDate.now())) { "Expiry date cannot be in the past." }
        // Stored as local midnight, in line with startOfToday for the expiry checks.
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /**
     * An ISO yyyy-MM-dd date in the device's time zone.
     */
    private fun formatDate(millis: Long): String =
        java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    /**
     * For example, 1,500 gives 1500.0 and blank gives the fallback, while abc or NaN throws.
     */
    private fun number(text: String, blank: Double, label: String): Double {
        val clean = text.trim().replace(",", "")
        if (clean.isEmpty()) return blank
        return clean.toDoubleOrNull()?.takeIf { it.isFinite() } ?: throw IllegalArgumentException("$label must be numeric.")
    }

    /**
     * Blank means 0; a negative or unparsable value throws with the label.
     */
    private fun money(text: String, label: String): Long =
        if (text.isBlank()) 0L else Money.parseMinor(text)?.takeIf { it >= 0L } ?: throw IllegalArgumentException("Enter a valid $label.")

    /**
     * HALF_UP at six decimals: 0.1 + 0.2, which is 0.30000000000000004, becomes 0.3.
     */
    private fun roundQuantity(value: Double): Double =
        BigDecimal.valueOf(value).setScale(6, java.math.RoundingMode.HALF_UP).toDouble()

    /**
     * Midnight in the device's time zone.
     */
    private fun startOfToday(): Long =
        LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private companion object {
        // Used both to look up the approval rule and as the action code of the adjustment and bulk
        // import audit rows.
        const val STOCK_ADJUSTMENT_ACTION = "approval.stock_adjustment"
    }
}
