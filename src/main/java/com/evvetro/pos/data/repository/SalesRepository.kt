/*
 * Runs the sale screen's writes and reads: checkout, held carts, returns and cancellations, and
 * sale and return receipt details. Each write first resolves the cart or the return against
 * current product, price-option and stock data, then checks settings and any supervisor approval.
 * It then builds every entity in memory with one shared timestamp and fresh UUIDs. Those entities
 * go to SalesWriteDao in a single call, and the audit log and the cloud sync request happen only
 * after that call succeeds. Most problems come back as Error results carrying a user-facing
 * message, and effectiveSaleStatus derives a sale's displayed status from its returns.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.dao.BatchDao
import com.evvetro.pos.data.local.dao.BatchQuantityChange
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.CustomerDao
import com.evvetro.pos.data.local.dao.HeldSaleDao
import com.evvetro.pos.data.local.dao.InventoryMovementDao
import com.evvetro.pos.data.local.dao.ProductDao
import com.evvetro.pos.data.local.dao.SaleDao
import com.evvetro.pos.data.local.dao.SaleReturnDao
import com.evvetro.pos.data.local.dao.SalesWriteDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity
import com.evvetro.pos.data.local.entity.HeldSaleEntity
import com.evvetro.pos.data.local.entity.HeldSaleItemEntity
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
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.local.model.SaleHistoryRow
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.Numbers
import com.evvetro.pos.util.ReturnApprovalGrants
import com.evvetro.pos.util.ReturnMath
import com.evvetro.pos.util.ReturnSettlement
import com.evvetro.pos.util.ReturnSettlementContract
import com.evvetro.pos.util.SaleItemPresentation
import com.evvetro.pos.util.SaleMath
import com.evvetro.pos.util.UnitPricing
import com.evvetro.pos.util.returnSaleAgeDays
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToLong
import org.json.JSONObject

/**
 * Derives the status shown for a sale from its stored status and its completed returns. Any
 * cancellation wins. Otherwise returned quantities decide when they are known, and refunded money
 * decides when they are not. For example, 3 sold and 3 returned gives REFUNDED, and 1 of 3 gives
 * PARTIALLY_RETURNED. With returnCount 0, returnedMinor 0 gives COMPLETED, and returnedMinor equal
 * to totalMinor gives REFUNDED.
 */
fun effectiveSaleStatus(
    totalMinor: Long,
    returnedMinor: Long,
    cancelCount: Long,
    storedStatus: String = "COMPLETED",
    totalQuantity: Double = 0.0,
    returnedQuantity: Double = 0.0,
    returnCount: Long = 0
): String = when {
    // Either a cancel-type return or a stored CANCELLED status makes the sale CANCELLED, whatever
    // else has been returned.
    cancelCount > 0 || storedStatus.equals("CANCELLED", ignoreCase = true) -> "CANCELLED"
    // Quantity-based checks take precedence; the small epsilon absorbs floating-point drift.
    totalQuantity > 0.0 && returnCount > 0 && returnedQuantity + 1e-9 >= totalQuantity -> "REFUNDED"
    // Reached when some return exists with a positive returned quantity that is short of the
    // total, for example 1 of 3 units. It is also reached when totalQuantity is 0.
    returnCount > 0 && returnedQuantity > 0.0 -> "PARTIALLY_RETURNED"
    // This is the money fallback, used only when no returned quantity is known; nothing refunded
    // means COMPLETED.
    returnedMinor <= 0L -> "COMPLETED"
    // A refund equal to or above the sale total counts as full; any amount between zero and the
    // total is partial.
    returnedMinor >= totalMinor -> "REFUNDED"
    else -> "PARTIALLY_RETURNED"
}

/**
 * Checkout, held sales, returns, cancellations and sale history. Every stock, payment, ledger and
 * store-credit write of a sale or a return goes through one SalesWriteDao transaction, which
 * re-checks the branch, the product and batch snapshots and the customer's limits at commit.
 */
@Singleton
class SalesRepository @Inject constructor(
    private val movementDao: InventoryMovementDao,
    private val saleDao: SaleDao,
    private val salesWriteDao: SalesWriteDao,
    private val customerDao: CustomerDao,
    private val saleReturnDao: SaleReturnDao,
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val productDao: ProductDao,
    private val batchDao: BatchDao,
    private val heldSaleDao: HeldSaleDao,
    private val auditRepository: AuditRepository,
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository,
    private val receiptSecurityRepository: ReceiptSecurityRepository
) {
    /** Active products with stock in the operating branch, for the sale screen. */
    suspend fun loadSaleProducts(businessId: String): List<InventoryProductRow> =
        movementDao.getOperationalInventoryProducts(businessId)

    /** Sellable stock (unexpired batches plus unbatched stock, capped by on-hand) per tracked product. */
    suspend fun sellableStock(businessId: String, products: List<InventoryProductRow>): Map<String, Double> =
        products.filter { it.product.trackStock }
            .associate { it.product.id to stockPosition(businessId, it).sellable }

    /**
     * Re-reads one product and checks the candidate cart's lines for it against its sellable
     * stock, measured in base units across every unit and tier of the product.
     */
    suspend fun validateCartStock(
        businessId: String,
        cart: List<SaleCartLine>,
        productId: String
    ): CartStockValidationResult {
        // The product is re-read fresh instead of trusting the row the cart was built from, so a
        // product deactivated since loading is refused here.
        val current = movementDao.getInventoryProduct(businessId, productId)
            ?: return CartStockValidationResult.Error("This product is no longer available for sale.")
        // Only this product's cart lines are resolved, and their base quantities are summed across
        // units and tiers. Any invalid line among them fails the whole check. For example, 2 packs
        // of 6 plus 3 singles gives 15.
        val requested = when (val resolved = resolveLines(businessId, cart.filter { it.productId == productId })) {
            is SaleLineResolution.Error -> return CartStockValidationResult.Error(resolved.message)
            is SaleLineResolution.Success -> resolved.lines.sumOf { it.baseQuantity }
        }
        // Untracked products always pass, and their sellable figure is null rather than a number.
        if (!current.product.trackStock) return CartStockValidationResult.Success(current, null)
        val sellable = stockPosition(businessId, current).sellable
        // The epsilon lets tiny floating-point excess through. A request of 5.0000000001 against 5
        // passes, while 5.01 fails with the stock message.
        if (requested - sellable > STOCK_EPSILON) {
            return CartStockValidationResult.Error(stockMessage(current, requested, sellable))
        }
        // On success the caller gets the fresh row together with the sellable amount used for the
        // check.
        return CartStockValidationResult.Success(current, sellable)
    }

    /**
     * Validates and prices the cart, checks the discount and its approval, resolves the customer,
     * the payments and the cash, and plans batch consumption and store-credit redemption. It then
     * hands everything to SalesWriteDao in one call. The order matters: each step returns an Error
     * before anything is written, so a failed check leaves no partial sale. The audit log, the
     * receipt seal and the sync request run only after the write succeeds.
     */
    suspend fun completeSale(
        businessId: String,
        userId: String,
        cart: List<SaleCartLine>,
        paymentMethod: String,
        amountReceivedText: String = "",
        paymentReference: String = "",
        splitPayments: List<SalePaymentInput> = emptyList(),
        creditInitialPayment: SalePaymentInput? = null,
        customerId: String? = null,
        discount: SaleDiscountInput = SaleDiscountInput(),
        heldSaleId: String? = null
    ): SaleActionResult {
        // An empty cart is refused before any settings or database read.
        if (cart.isEmpty()) return SaleActionResult.Error("Add at least one product to the cart.")
        // Bundles the effective sales policy, this user's sales page preferences and the module
        // switches, read once for this checkout.
        val policy = runtimePolicy(businessId, userId)
        // The method is trimmed and upper-cased, so " cash " and "Cash" both become CASH for every
        // comparison below.
        val method = paymentMethod.trim().uppercase(Locale.ROOT)
        // Credit sales need the credit module; the other methods have no module check here.
        if (method == "CREDIT" && !policy.modules.credit) {
            return SaleActionResult.Error("Credit sales are turned off in Settings.")
        }
        // Checkout needs a non-blank active branch, which is stored on the sale and used for the
        // customer balance lookup.
        val branchId = salesWriteDao.activeCheckoutBranch(businessId)?.takeIf { it.isNotBlank() }
            ?: return SaleActionResult.Error("No active branch is selected for checkout.")
        val lines = when (val resolved = resolveLines(businessId, cart)) {
            is SaleLineResolution.Error -> return SaleActionResult.Error(resolved.message)
            is SaleLineResolution.Success -> resolved.lines
        }
        // A held sale is looked up only among the caller's own holds. A heldSaleId that is given
        // but not found aborts the sale instead of being ignored.
        val held = heldSaleId?.let {
            heldSaleDao.getOwned(it, businessId, userId)
                ?: return SaleActionResult.Error("The held sale could not be found.")
        }
        // The subtotal is the sum of already rounded line totals, so it matches the stored line
        // subtotals exactly.
        val subtotal = lines.sumOf { it.lineTotalMinor }
        // A null result means the discount text or mode could not be used, which is different from
        // a zero discount.
        val discountMinor = discountAmount(discount, subtotal)
            ?: return SaleActionResult.Error("Enter a valid discount.")
        // A non-zero discount needs both the business policy and this user's page setting to allow
        // discounts. A zero discount passes even when both are off.
        if (discountMinor > 0 && !(policy.sales.allowDiscounts && policy.page.discountEnabled)) {
            return SaleActionResult.Error("Discounts are turned off in Settings.")
        }
        // The discount approval rule is read only when a discount is applied. A rule error stops
        // the sale, and a required rule needs a supervisor verified for CREATE_SALE.
        val discountApproval = if (discountMinor > 0) {
            val rule = settingsRepository.returnApprovalRule(businessId, DISCOUNT_APPROVAL)
            // A rule that reports an error blocks the sale with that message instead of being
            // skipped.
            rule.error?.let { return SaleActionResult.Error(it) }
            // The approval result is kept only to record the approver's id in the audit entry.
            if (rule.required) {
                when (
                    val approval = authRepository.verifySupervisorApproval(
                        businessId,
                        discount.approvalUsername,
                        discount.approvalCredential,
                        UserPermissions.CREATE_SALE,
                        rule
                    )
                ) {
                    is SupervisorApprovalResult.Error -> return SaleActionResult.Error(approval.message)
                    is SupervisorApprovalResult.Approved -> approval
                }
            } else null
        } else null
        // A resumed hold keeps its stored tax, floored at zero, instead of recomputing it from
        // today's tax percent. A fresh cart takes the default tax percent of the undiscounted
        // subtotal.
        val taxMinor = held?.taxMinor?.coerceAtLeast(0L) ?: SaleMath.percentOf(subtotal, policy.sales.defaultTaxPercent)
        // Computes the totals, the cost, the profit and the per-line splits of discount and tax
        // once, for both the sale header and the items.
        val financials = financials(lines, discountMinor, taxMinor)
        // A blank or missing customer id resolves to no customer; an inactive or unknown customer
        // is an error.
        val customer = when (val context = customerContext(businessId, customerId, branchId)) {
            is CustomerContextResult.Error -> return SaleActionResult.Error(context.message)
            is CustomerContextResult.Success -> context.value
        }
        // Customer-bound methods need a customer. A SPLIT that contains store credit is caught
        // later, when redemption is planned.
        if (method in setOf("CREDIT", "STORE_CREDIT") && customer == null) {
            return SaleActionResult.Error("Choose a customer for this payment method.")
        }
        // Turns the chosen method into concrete payment rows that add up to the sale total.
        val payments = when (
            val resolved = resolvePayments(method, financials.totalMinor, paymentReference, splitPayments, creditInitialPayment)
        ) {
            is PaymentResolution.Error -> return SaleActionResult.Error(resolved.message)
            is PaymentResolution.Success -> resolved.payments
        }
        // Works out the amount paid and the change. Only CASH reads the typed amount.
        val cash = when (val resolved = resolveCash(method, amountReceivedText, financials.totalMinor, payments)) {
            is CashResolution.Error -> return SaleActionResult.Error(resolved.message)
            is CashResolution.Success -> resolved
        }

        // One timestamp is used for the sale, its items, movements, payments, allocations and
        // document number, so they all carry the same time.
        val now = System.currentTimeMillis()
        val saleId = UUID.randomUUID().toString()
        val saleNumber = documentNumber("S", now)
        // Item ids are made before the items themselves, so batch allocations can point at their
        // sale items while planning.
        val itemIds = lines.map { UUID.randomUUID().toString() }
        // The batch plan re-reads stock and can still fail here even if the cart passed an earlier
        // stock check.
        val plan = when (val planned = planBatches(businessId, lines, itemIds, now)) {
            is BatchPlanResult.Error -> return SaleActionResult.Error(planned.message)
            is BatchPlanResult.Success -> planned
        }
        // Store credit can appear as the single method or as one or more split rows, so every
        // STORE_CREDIT row is summed.
        val storeCreditMinor = payments.filter { it.paymentMethod == "STORE_CREDIT" }.sumOf { it.amountMinor }
        // Redemption is planned against the customer's current store-credit balance; with no store
        // credit it yields no transaction.
        val redemption = when (val planned = planStoreCreditRedemption(businessId, userId, customer, storeCreditMinor, saleId, saleNumber, now)) {
            is StoreCreditPlanResult.Error -> return SaleActionResult.Error(planned.message)
            is StoreCreditPlanResult.Success -> planned.transaction
        }
        // The sale is stored as COMPLETED with the held sale's note, if any. Its totals come from
        // financials, not from the held header.
        val sale = SaleEntity(
            id = saleId,
            businessId = businessId,
            saleNumber = saleNumber,
            cashierUserId = userId,
            subtotalMinor = financials.subtotalMinor,
            discountMinor = financials.discountMinor,
            totalMinor = financials.totalMinor,
            paymentMethod = method,
            amountPaidMinor = cash.amountPaidMinor,
            changeDueMinor = cash.changeDueMinor,
            status = "COMPLETED",
            note = held?.note,
            completedAt = now,
            createdAt = now,
            customerId = customer?.customer?.id,
            taxMinor = financials.taxMinor,
            totalCostMinor = financials.totalCostMinor,
            grossProfitMinor = financials.grossProfitMinor,
            branchId = branchId
        )
        // Quantity is stored in base units, while unitPriceMinor is the price of one sold unit of
        // the chosen option. The unit and multiplier saved with the item let returns convert back.
        // The line total includes tax, but line profit does not: for a 3000 line with a 300
        // discount, 150 tax and 2000 cost, the total is 2850 and the profit is 700.
        val items = lines.mapIndexed { index, line ->
            val lineDiscount = financials.lineDiscounts[index]
            val lineTax = financials.lineTaxes[index]
            SaleItemEntity(
                id = itemIds[index],
                saleId = saleId,
                businessId = businessId,
                productId = line.current.product.id,
                productName = line.current.product.name,
                sku = line.current.product.sku,
                unitName = line.current.product.unitName,
                quantity = line.baseQuantity,
                unitPriceMinor = line.option.unitTotalPriceMinor,
                unitCostMinor = line.current.product.costPriceMinor,
                lineSubtotalMinor = line.lineTotalMinor,
                discountMinor = lineDiscount,
                lineTotalMinor = line.lineTotalMinor - lineDiscount + lineTax,
                createdAt = now,
                lineTaxMinor = lineTax,
                lineProfitMinor = line.lineTotalMinor - lineDiscount - lineCostMinor(line),
                saleUnit = line.option.saleUnit,
                unitMultiplier = line.option.unitMultiplier,
                priceTier = line.option.priceTier
            )
        }
        // Each tracked line produces one negative movement per batch allocation, plus one for any
        // part no batch covered. For example, 12 units with 9 allocated give movements of -9 by
        // batch and -3 unbatched. Untracked lines produce none.
        val movements = lines.flatMapIndexed { index, line ->
            if (!line.current.product.trackStock) return@flatMapIndexed emptyList()
            val allocated = plan.allocations.filter { it.saleItemId == itemIds[index] }
            val unbatched = line.baseQuantity - allocated.sumOf { it.quantity }
            allocated.map { movement(line.current.product, "SALE", -it.quantity, saleId, userId, now, it.stockBatchId) } +
                listOfNotNull(
                    movement(line.current.product, "SALE", -unbatched, saleId, userId, now, null)
                        .takeIf { unbatched > STOCK_EPSILON }
                )
        }
        // Only the credit portion becomes debt. With a 10000 total and 4000 paid now in cash, the
        // ledger records 6000 as a credit sale and 4000 as the initial payment.
        val creditMinor = payments.filter { it.paymentMethod == "CREDIT" }.sumOf { it.amountMinor }
        val ledgerEntry = if (creditMinor > 0 && customer != null) {
            CustomerLedgerEntryEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                customerId = customer.customer.id,
                entryType = "CREDIT_SALE",
                amountMinor = creditMinor,
                paymentMethod = creditInitialPayment?.paymentMethod,
                referenceType = "SALE",
                referenceId = saleId,
                note = "Credit sale $saleNumber",
                createdByUserId = userId,
                occurredAt = now,
                createdAt = now,
                saleId = saleId,
                referenceNumber = saleNumber,
                saleTotalMinor = financials.totalMinor,
                initialPaymentMinor = financials.totalMinor - creditMinor,
                openingCreditBalanceMinor = customer.balanceBeforeMinor
            )
        } else null
        // Every row of the sale, including the held-sale resume and the store-credit redemption,
        // is passed in one call. Any exception ends checkout with its message, and nothing after
        // this runs.
        try {
            salesWriteDao.completeSaleWithPayments(
                sale = sale,
                items = items,
                stockMovements = movements,
                payments = payments.map {
                    // Payment rows get fresh ids here, with the sale's timestamp.
                    SalePaymentEntity(
                        id = UUID.randomUUID().toString(),
                        saleId = saleId,
                        businessId = businessId,
                        paymentMethod = it.paymentMethod,
                        amountMinor = it.amountMinor,
                        referenceNumber = it.referenceNumber,
                        createdAt = now
                    )
                },
                allocations = plan.allocations,
                batchConsumption = plan.consumption,
                customerLedgerEntry = ledgerEntry,
                resumedHeldSaleId = held?.id,
                storeCreditRedemption = redemption,
                expectedProducts = lines.map { it.current.product }.distinctBy { it.id },
                expectedBatches = plan.batches
            )
        } catch (e: Exception) {
            // Falls back to a generic message when the exception carries none.
            return SaleActionResult.Error(e.message ?: "The sale could not be completed.")
        }
        // The audit entry is written only for a committed sale; a missing user just leaves the
        // username null.
        val actor = userDao.getById(userId)
        auditRepository.log(
            businessId,
            "SALE_COMPLETED",
            "Sale $saleNumber completed",
            userId,
            actor?.username,
            "sale_complete",
            "sale",
            saleId,
            JSONObject()
                .put("saleNumber", saleNumber)
                .put("totalMinor", financials.totalMinor)
                .put("paymentMethod", method)
                .put("discountMinor", discountMinor)
                .put("discountApprovedByUserId", discountApproval?.userId)
                .put("heldSaleId", held?.id)
                .toString()
        )
        // A failure to seal the receipt does not undo the sale; the receipt is returned without
        // security data.
        val security = runCatching { receiptSecurityRepository.sealSale(businessId, saleId) }.getOrNull()
        // Asks for a cloud sync of this business after the local commit.
        CloudSyncKickBus.request(businessId)
        // The balance due on the receipt is the credit portion, which is zero for sales not on
        // credit.
        return SaleActionResult.Success(
            CompletedSaleReceipt(
                saleId = saleId,
                saleNumber = saleNumber,
                totalMinor = financials.totalMinor,
                paymentMethod = method,
                amountPaidMinor = cash.amountPaidMinor,
                changeDueMinor = cash.changeDueMinor,
                itemCount = items.size,
                completedAt = now,
                customerName = customer?.customer?.name,
                balanceDueMinor = creditMinor,
                payments = payments,
                receiptSecurity = security
            )
        )
    }

    /**
     * Saves the resolved cart as a held sale that expires after a bounded number of minutes. The
     * prices, discount and tax fixed now are what a later resume returns.
     */
    suspend fun holdSale(
        businessId: String,
        userId: String,
        cart: List<SaleCartLine>,
        paymentMethod: String,
        customerId: String?,
        discount: SaleDiscountInput,
        label: String?,
        holdExpiryMinutes: Int
    ): HeldSaleActionResult {
        // An empty cart cannot be held.
        if (cart.isEmpty()) return HeldSaleActionResult.Error("Add products before holding the sale.")
        // Lines are resolved against current prices, so a cart with a product or option that is
        // gone cannot be held.
        val lines = when (val resolved = resolveLines(businessId, cart)) {
            is SaleLineResolution.Error -> return HeldSaleActionResult.Error(resolved.message)
            is SaleLineResolution.Success -> resolved.lines
        }
        // The subtotal and discount are computed the same way as at checkout.
        val subtotal = lines.sumOf { it.lineTotalMinor }
        // An unreadable discount blocks the hold, just as it blocks checkout.
        val discountMinor = discountAmount(discount, subtotal)
            ?: return HeldSaleActionResult.Error("Enter a valid discount.")
        // Tax is the default percent of the undiscounted subtotal. It is stored so that
        // completeSale can reuse it when the hold is resumed.
        val taxMinor = SaleMath.percentOf(subtotal, settingsRepository.salesPolicyPreferences(businessId).defaultTaxPercent)
        val now = System.currentTimeMillis()
        // The expiry is clamped to 5 through 240 minutes. Asking for 2 minutes gives now plus
        // 300000 ms, and 300 minutes becomes 240. A missing branch is stored as an empty string
        // rather than refusing the hold.
        val held = HeldSaleEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            holdNumber = documentNumber("H", now),
            cashierUserId = userId,
            customerId = customerId?.takeIf { it.isNotBlank() },
            paymentMethod = paymentMethod,
            discountMode = discount.mode,
            discountValueText = discount.valueText,
            subtotalMinor = subtotal,
            discountMinor = discountMinor,
            taxMinor = taxMinor,
            totalMinor = (subtotal - discountMinor + taxMinor).coerceAtLeast(0L),
            note = label?.trim()?.takeIf { it.isNotEmpty() },
            status = HeldSaleStatuses.HELD,
            heldAt = now,
            expiresAt = now + holdExpiryMinutes.coerceIn(5, 240) * 60_000L,
            resumedAt = null,
            branchId = salesWriteDao.activeCheckoutBranch(businessId).orEmpty()
        )
        // Held items keep the quantity as entered in the sold unit, not in base units, together
        // with the option's unit, tier, multiplier and price at hold time.
        val items = lines.map { line ->
            HeldSaleItemEntity(
                id = UUID.randomUUID().toString(),
                heldSaleId = held.id,
                businessId = businessId,
                productId = line.current.product.id,
                productName = line.current.product.name,
                sku = line.current.product.sku,
                quantity = line.request.quantity,
                saleUnit = line.option.saleUnit,
                priceTier = line.option.priceTier,
                unitMultiplier = line.option.unitMultiplier,
                unitTotalPriceMinor = line.option.unitTotalPriceMinor,
                lineTotalMinor = line.lineTotalMinor,
                createdAt = now
            )
        }
        // The header and items are inserted together through insertBundle.
        try {
            heldSaleDao.insertBundle(held, items)
        } catch (e: Exception) {
            // The exception's detail is not passed on; the user sees a fixed message.
            return HeldSaleActionResult.Error("The sale could not be held.")
        }
        // Only a successful hold is audited.
        logHeldSale(businessId, userId, "SALE_HELD", "Sale held as ${held.holdNumber}", held)
        // The summary reports how many lines were held.
        return HeldSaleActionResult.Held(HeldSaleSummary.from(held, items.size))
    }

    /**
     * Due holds are expired first, so the count excludes holds past their expiry time.
     */
    suspend fun countHeldSales(businessId: String, userId: String): Int {
        // Expiry is scoped to this user's holds in this business.
        heldSaleDao.expireDue(businessId, userId, System.currentTimeMillis())
        // Counts this user's active holds in this business after the expiry pass.
        return heldSaleDao.countActive(businessId, userId)
    }

    /**
     * Lists this user's active holds, each with its line count.
     */
    suspend fun listHeldSales(businessId: String, userId: String): List<HeldSaleSummary> {
        // Holds are expired before listing, so an overdue hold never shows as active.
        heldSaleDao.expireDue(businessId, userId, System.currentTimeMillis())
        // Each summary's item count comes from a separate query per hold.
        return heldSaleDao.listActive(businessId, userId).map {
            HeldSaleSummary.from(it, heldSaleDao.getItems(it.id).size)
        }
    }

    /**
     * Gives the held cart back as it was stored. Lines whose product or price option is gone are
     * left out, and price or stock changes are reported as warnings. The hold is only marked
     * resumed when the sale completes.
     */
    suspend fun resumeHeldSale(businessId: String, userId: String, heldId: String): HeldSaleResumeResult {
        // Expiry runs first, so a hold past its time is reported as expired instead of being
        // resumed.
        heldSaleDao.expireDue(businessId, userId, System.currentTimeMillis())
        // Only the caller's own hold can be resumed.
        val held = heldSaleDao.getOwned(heldId, businessId, userId)
            ?: return HeldSaleResumeResult.Error("The held sale could not be found.")
        // Any status other than HELD is refused, and the message shows the status in lower case.
        if (held.status != HeldSaleStatuses.HELD) {
            return HeldSaleResumeResult.Error("${held.holdNumber} is ${held.status.lowercase(Locale.ROOT)} and can no longer be resumed.")
        }
        // Warnings are collected for the UI; none of them stops the resume.
        val warnings = mutableListOf<String>()
        // Each stored line is matched again to the product's current options by normalised unit
        // and tier.
        val lines = heldSaleDao.getItems(held.id).mapNotNull { item ->
            val row = movementDao.getInventoryProduct(businessId, item.productId)
            // A product that exists but no longer offers the stored unit or tier counts as
            // unavailable.
            val option = row?.let { current ->
                saleOptions(current.product).firstOrNull {
                    it.saleUnit == UnitPricing.normalizeSaleUnit(item.saleUnit) &&
                        it.priceTier == UnitPricing.normalizePriceTier(item.priceTier)
                }
            }
            // A missing product or option drops the line with a warning.
            if (row == null || option == null) {
                warnings += "${item.productName} is no longer available and was left out."
                return@mapNotNull null
            }
            // A price change only produces a warning. The new price applies, because the cart line
            // below carries no price.
            if (option.unitTotalPriceMinor != item.unitTotalPriceMinor) {
                warnings += "${row.product.name} has a new price since the sale was held."
            }
            // The rebuilt cart line uses the product's current name and the stored quantity in
            // sold units. The stock pass that follows runs only if resolveLines accepts every kept
            // line; otherwise no stock warning is added.
            SaleCartLine(item.productId, row.product.name, item.quantity, option.saleUnit, option.priceTier)
        }
        (resolveLines(businessId, lines) as? SaleLineResolution.Success)?.lines
            ?.groupBy { it.current.product.id }
            ?.values
            ?.forEach { productLines ->
                val row = productLines.first().current
                // Untracked products are skipped, and lines of one product are summed before they
                // are compared with stock.
                if (!row.product.trackStock) return@forEach
                // Lines in different units of the same product are added in base units.
                val requested = productLines.sumOf { it.baseQuantity }
                // Sellable stock is measured the same way as at checkout.
                val sellable = stockPosition(businessId, row).sellable
                // A shortfall only warns; the blocking stock check happens in completeSale.
                if (requested - sellable > STOCK_EPSILON) warnings += stockMessage(row, requested, sellable)
            }
        // The resume is audited here even though the hold stays HELD until the sale completes.
        logHeldSale(businessId, userId, "SALE_RESUMED", "Held sale ${held.holdNumber} resumed", held)
        // Tax and discount come back exactly as held, and completeSale reuses the held tax when
        // given this heldSaleId.
        return HeldSaleResumeResult.Success(
            HeldSaleResume(
                heldSaleId = held.id,
                holdNumber = held.holdNumber,
                lines = lines,
                paymentMethod = held.paymentMethod,
                customerId = held.customerId,
                discount = SaleDiscountInput(mode = held.discountMode, valueText = held.discountValueText),
                taxMinor = held.taxMinor,
                note = held.note,
                warnings = warnings
            )
        )
    }

    /**
     * Cancels a hold the caller owns and audits the deletion.
     */
    suspend fun deleteHeldSale(businessId: String, userId: String, heldId: String): HeldSaleActionResult {
        // The hold is read first so its number can appear in the messages and the audit entry.
        val held = heldSaleDao.getOwned(heldId, businessId, userId)
            ?: return HeldSaleActionResult.Error("The held sale could not be found.")
        // A zero row count means the hold changed between the read and the cancel, for example by
        // expiring or being resumed, so nothing is audited.
        if (heldSaleDao.cancel(heldId, businessId, userId) == 0) {
            return HeldSaleActionResult.Error("${held.holdNumber} is no longer held.")
        }
        // Deletion is audited only after a row was actually cancelled.
        logHeldSale(businessId, userId, "SALE_HOLD_CANCELLED", "Held sale ${held.holdNumber} deleted", held)
        // The result carries the hold number for the confirmation message.
        return HeldSaleActionResult.Deleted(held.holdNumber)
    }

    /**
     * History rows come straight from SaleDao, with a default limit of 5000.
     */
    suspend fun loadSalesHistory(businessId: String, limit: Int = 5_000): List<SaleHistoryRow> =
        saleDao.getHistoryRows(businessId, limit)

    /**
     * The query is trimmed before searching.
     */
    suspend fun searchSalesGlobal(businessId: String, query: String, limit: Int): List<SaleEntity> =
        saleDao.searchSalesGlobal(businessId, query.trim(), limit)

    /** The sale with its lines, payments, returns, people and receipt seal, or null when not visible. */
    suspend fun loadSaleDetails(businessId: String, saleId: String): SaleDetails? {
        // A sale that SaleDao does not report as visible returns null.
        val sale = saleDao.getVisibleById(businessId, saleId) ?: return null
        // A missing business record also makes the whole result null.
        val business = businessDao.getById(businessId) ?: return null
        // Items, returns and return items are loaded once and reused for the totals and the
        // status.
        val items = saleDao.getItemsForSale(saleId)
        val returns = saleReturnDao.getReturnsForSale(businessId, saleId)
        val returnItems = saleReturnDao.getReturnItemsForSale(saleId)
        // Cancellations are excluded from the refunded amount and the returned quantities; they
        // count only through cancelCount.
        val completedReturnIds = returns.filter { !isCancellation(it) }.map { it.id }.toSet()
        // The refunded money is the sum of completed returns' refund amounts.
        val returnedMinor = returns.filter { it.id in completedReturnIds }.sumOf { it.refundAmountMinor }
        // Marks which of this sale's products are untracked, so the UI can treat their stock
        // differently.
        val untracked = productDao.getUntrackedProductIds(businessId).toSet()
        // The returned count is the number of distinct completed return ids that have at least one
        // item row. Two returns holding three item rows count as 2.
        return SaleDetails(
            sale = sale,
            items = items,
            payments = saleDao.getPaymentsForSale(saleId),
            business = business,
            cashier = userDao.getById(sale.cashierUserId),
            customer = sale.customerId?.let { customerDao.getCustomerById(businessId, it) },
            returns = returns,
            returnItems = returnItems,
            returnedQuantityBySaleItem = saleReturnDao.getReturnedQuantities(saleId)
                .associate { it.saleItemId to it.returnedQuantity },
            effectiveStatus = effectiveSaleStatus(
                totalMinor = sale.totalMinor,
                returnedMinor = returnedMinor,
                cancelCount = returns.count { isCancellation(it) }.toLong(),
                storedStatus = sale.status,
                totalQuantity = items.sumOf { it.quantity },
                returnedQuantity = returnItems.filter { it.returnId in completedReturnIds }.sumOf { it.quantity },
                returnCount = returnItems.groupingBy { it.returnId }.eachCount().keys.count { it in completedReturnIds }.toLong()
            ),
            returnedMinor = returnedMinor,
            receiptSecurity = runCatching { receiptSecurityRepository.verifyLocalSale(businessId, saleId) }.getOrNull(),
            untrackedProductIds = items.map { it.productId }.filter { it in untracked }.toSet()
        )
    }

    /**
     * Builds a return receipt, or null when the return, its sale or the business is missing.
     */
    suspend fun loadReturnReceiptDetails(businessId: String, returnId: String): ReturnReceiptDetails? {
        // The return is looked up within the business.
        val saleReturn = saleReturnDao.getReturnById(businessId, returnId) ?: return null
        // The sale is fetched by id alone, so its business is compared to keep another business's
        // sale from being shown.
        val sale = saleDao.getById(saleReturn.saleId)?.takeIf { it.businessId == businessId } ?: return null
        // A missing business makes the whole receipt null through the early return inside the
        // constructor call.
        return ReturnReceiptDetails(
            sale = sale,
            saleReturn = saleReturn,
            items = saleReturnDao.getReturnItemsForReturn(returnId),
            settlements = saleReturnDao.getSettlementsForReturn(businessId, returnId),
            business = businessDao.getById(businessId) ?: return null,
            customer = sale.customerId?.let { customerDao.getCustomerById(businessId, it) },
            processor = userDao.getById(saleReturn.createdByUserId)
        )
    }

    /**
     * Returns part of a sale. Quantities are keyed by sale item id and given in the unit the item
     * was sold in. A credit sale's debt is reversed first; the rest is refunded by refundMethod,
     * or by the settlement rows given, which must add up to it.
     */
    suspend fun processReturn(
        businessId: String,
        userId: String,
        saleId: String,
        quantities: Map<String, Double>,
        reason: String,
        refundMethod: String = "CASH",
        refundReference: String? = null,
        settlements: List<ReturnSettlementRequest> = emptyList(),
        approverUsername: String = "",
        approverCredential: String = "",
        returnToStock: Boolean = true
    ): SaleReturnActionResult = reverseSale(
        businessId, userId, saleId, quantities, reason, false, refundMethod, refundReference,
        settlements, approverUsername, approverCredential, returnToStock
    )

    /** Reverses everything on a sale that has no returns yet, refunding its original tenders. */
    suspend fun cancelSale(
        businessId: String,
        userId: String,
        saleId: String,
        reason: String,
        approverUsername: String = "",
        approverCredential: String = ""
    ): SaleReturnActionResult = reverseSale(
        businessId, userId, saleId, emptyMap(), reason, true, "CASH", null,
        emptyList(), approverUsername, approverCredential, true
    )

    /**
     * Handles both returns and cancellations. It checks policy, branch and prior returns, turns
     * quantities into base units, and prices each selection against what was already returned.
     * Then it applies the approval rule, settles the refund as credit reversal first and the rest
     * by tender or store credit, restores stock batch by batch, and writes it all in one DAO call.
     * For a cancellation the quantities map is ignored and every remaining unit is reversed.
     */
    private suspend fun reverseSale(
        businessId: String,
        userId: String,
        saleId: String,
        quantities: Map<String, Double>,
        reason: String,
        cancel: Boolean,
        refundMethod: String,
        refundReference: String?,
        settlementRequests: List<ReturnSettlementRequest>,
        approverUsername: String,
        approverCredential: String,
        returnToStock: Boolean
    ): SaleReturnActionResult {
        // The effective policy decides whether returns are on, whether a reason is needed, the
        // window, the approval rules and the refund options.
        val policy = settingsRepository.effectiveSalesPolicyPreferences(businessId)
        // Disabling returns blocks returns only; cancellations still go through.
        if (!cancel && !policy.returnsEnabled) {
            return SaleReturnActionResult.Error("Returns are disabled in Settings > Sales & approvals.")
        }
        // The reason is trimmed once and reused in the return row, the ledger note and the audit
        // entry.
        val cleanReason = reason.trim()
        // With the reason requirement on, a blank reason is refused, with wording that depends on
        // whether it is a cancel or a return.
        if (policy.requireReversalReason && cleanReason.isEmpty()) {
            return SaleReturnActionResult.Error(if (cancel) "Enter a reason for cancelling the sale." else "Enter a reason for the return.")
        }
        // The operating branch must be set, and it must match the sale's branch below.
        val branchId = salesWriteDao.activeCheckoutBranch(businessId)?.takeIf { it.isNotBlank() }
            ?: return SaleReturnActionResult.Error("No active branch is selected.")
        // The sale is read through the write DAO's returnOriginalSale.
        val sale = salesWriteDao.returnOriginalSale(businessId, saleId)
            ?: return SaleReturnActionResult.Error("The sale could not be found.")
        // Returns and cancellations can only be made in the branch where the sale was rung up.
        if (sale.branchId != branchId) return SaleReturnActionResult.Error("This sale belongs to another branch.")
        // Any earlier cancellation blocks further returns, and a cancel needs a sale with no
        // returns at all.
        val priorReturns = saleReturnDao.getReturnsForSale(businessId, saleId)
        if (priorReturns.any { isCancellation(it) }) return SaleReturnActionResult.Error("This sale has already been cancelled.")
        if (cancel && priorReturns.isNotEmpty()) {
            return SaleReturnActionResult.Error("This sale already has returns and can no longer be cancelled.")
        }
        // Returned quantities per sale item are already in base units.
        val items = saleDao.getItemsForSale(saleId)
        val priorItems = saleReturnDao.getReturnItemsForSale(saleId)
        val returnedBase = saleReturnDao.getReturnedQuantities(saleId).associate { it.saleItemId to it.returnedQuantity }
        val selections = mutableListOf<ReturnSelection>()
        // Each sale item is checked in order, and the first invalid one ends the whole request.
        for (item in items) {
            // Items never returned start from zero.
            val already = returnedBase[item.id] ?: 0.0
            val remaining = (item.quantity - already).coerceAtLeast(0.0)
            // A return converts the entered quantity from the sold unit to base units. For
            // example, 2 packs with multiplier 6 gives 12. Items missing from the map are skipped,
            // while a cancel takes everything still unreturned.
            val base = if (cancel) remaining else (quantities[item.id] ?: continue) * SaleItemPresentation.multiplier(item)
            // NaN, infinity and negative values are refused. A zero quantity is not an error; it
            // is skipped just below.
            if (!base.isFinite() || base < 0.0) return SaleReturnActionResult.Error("Enter a valid quantity for ${item.productName}.")
            // Quantities at or below the epsilon do not create a selection.
            if (base <= STOCK_EPSILON) continue
            // Asking for more than remains is refused, with the remainder shown back in the sold
            // unit.
            if (base - remaining > STOCK_EPSILON) {
                // The remaining quantity is converted back to the unit the item was sold in for
                // the message.
                val left = Numbers.formatQuantity(SaleItemPresentation.displayReturnedQuantity(item, remaining))
                return SaleReturnActionResult.Error("Only $left ${item.productName} can still be returned.")
            }
            // This item's earlier return rows supply the amounts already refunded, so the
            // incremental pieces can be priced.
            val prior = priorItems.filter { it.saleItemId == item.id }
            // Each amount is priced by ReturnMath.incrementalMinor from the original amount, the
            // sold quantity, the quantity already returned, this quantity and the amount already
            // returned. The same rule is used for refund, subtotal, discount, tax and cost.
            fun portion(originalMinor: Long, returnedMinor: Long) =
                ReturnMath.incrementalMinor(originalMinor, item.quantity, already, base, returnedMinor)
            // The original cost is rebuilt as the sold quantity times the stored unit cost,
            // rounded. For example, 12 × 250 gives 3000.
            selections += ReturnSelection(
                item = item,
                baseQuantity = base,
                refundMinor = portion(item.lineTotalMinor, prior.sumOf { it.refundMinor }),
                subtotalMinor = portion(item.lineSubtotalMinor, prior.sumOf { it.subtotalMinor }),
                discountMinor = portion(item.discountMinor, prior.sumOf { it.discountMinor }),
                taxMinor = portion(item.lineTaxMinor, prior.sumOf { it.taxMinor }),
                costMinor = portion((item.quantity * item.unitCostMinor).roundToLong(), prior.sumOf { it.costMinor }),
                disposition = if (returnToStock) "SELLABLE" else "DAMAGED"
            )
        }
        // Nothing selected ends here, with a message that depends on whether it was a cancel or a
        // return.
        if (selections.isEmpty()) {
            return SaleReturnActionResult.Error(if (cancel) "Nothing is left to cancel on this sale." else "Choose at least one item to return.")
        }
        // The refund total is the sum of the priced selections; it is later split into credit
        // reversal and settlements.
        val totalMinor = selections.sumOf { it.refundMinor }

        // The approval action key is also the audit action and the key under which the grant is
        // consumed.
        val action = if (cancel) CANCEL_APPROVAL else REFUND_APPROVAL
        // The requester's role feeds the window override, and their username goes into the audit
        // entry.
        val requester = userDao.getById(userId)
        // The window applies only to returns, and only when it is above zero. With a 30-day
        // window, a sale 31 days old is outside it.
        val outsideWindow = !cancel && policy.returnWindowDays > 0 &&
            returnSaleAgeDays(sale.completedAt) > policy.returnWindowDays
        // The base rule for cancel or return is adjusted by forWindowOverride, using the window
        // flag and the requester's role.
        val rule = (if (cancel) policy.cancelApprovalRule else policy.returnApprovalRule)
            .forWindowOverride(outsideWindow, requester?.role.orEmpty())
        // A rule that reports an error blocks the reversal with that message.
        rule.error?.let { return SaleReturnActionResult.Error(it) }
        // A required rule needs a supervisor verified for REFUND_SALE on this action and this
        // sale.
        val approver = if (rule.required) {
            when (
                val approval = authRepository.verifySupervisorApproval(
                    businessId,
                    approverUsername,
                    approverCredential,
                    UserPermissions.REFUND_SALE,
                    rule,
                    action,
                    saleId
                )
            ) {
                is SupervisorApprovalResult.Error -> return SaleReturnActionResult.Error(approval.message)
                is SupervisorApprovalResult.Approved -> approval
            }
        } else null
        // A verified approval must also be consumed as a grant for this business, action,
        // approver, rule and sale. If the grant cannot be consumed, the approver has to confirm
        // again.
        if (approver != null && !ReturnApprovalGrants.consume(businessId, action, approver.userId, rule, saleId)) {
            return SaleReturnActionResult.Error("The approval has expired. Ask the approver to confirm again.")
        }

        // One timestamp and one return id tie together the return header, its items, settlements,
        // movements and ledger rows.
        val now = System.currentTimeMillis()
        val returnId = UUID.randomUUID().toString()
        val returnNumber = documentNumber("R", now)
        // The sale's payments drive both the credit reversal and the original-tender refunds.
        val payments = saleDao.getPaymentsForSale(saleId)
        // Credit reversal is planned first, and only the rest of the total needs a refund
        // settlement.
        val reversal = creditReversalPlan(
            businessId, userId, sale, payments, priorReturns, totalMinor, branchId, returnId, returnNumber, cleanReason, now
        )
        // The sale's customer is loaded for store credit. A sale with no customer makes
        // store-credit refunds fail.
        val customer = sale.customerId?.let { salesWriteDao.checkoutCustomer(businessId, it) }
        // Settles totalMinor minus the reversal. For example, with a total of 5000 and a reversal
        // of 3000, 2000 is settled.
        val plan = when (
            val planned = planSettlements(
                businessId, returnId, payments, policy, totalMinor - reversal.amountMinor, cancel,
                refundMethod, refundReference, settlementRequests, customer != null, now
            )
        ) {
            is ReturnSettlementPlanResult.Error -> return SaleReturnActionResult.Error(planned.message)
            is ReturnSettlementPlanResult.Success -> planned
        }
        // The credit reversal row, if any, comes before the settlement rows.
        val rows = listOfNotNull(reversal.settlementRow) + plan.rows
        try {
            // ReturnSettlementContract checks the combined rows against the reversal, refund,
            // store-credit and total amounts. Only IllegalArgumentException is turned into an
            // Error result.
            ReturnSettlementContract.validate(
                rows.map { ReturnSettlement(it.settlementType, it.paymentMethod.orEmpty(), it.amountMinor, it.referenceNumber.orEmpty()) },
                reversal.amountMinor,
                plan.cashRefundMinor,
                plan.storeCreditMinor,
                totalMinor
            )
        } catch (e: IllegalArgumentException) {
            return SaleReturnActionResult.Error(e.message ?: "The refund settlement is invalid.")
        }
        // Store credit is issued only when some of the settlement is store credit, and it needs
        // the sale's customer.
        val storeCredit = when (val planned = planStoreCreditIssue(businessId, userId, customer, plan.storeCreditMinor, sale, returnId, returnNumber, now)) {
            is StoreCreditPlanResult.Error -> return SaleReturnActionResult.Error(planned.message)
            is StoreCreditPlanResult.Success -> planned
        }

        // Return item ids are made first, so batch restorations can refer to them.
        val returnItemIds = selections.map { UUID.randomUUID().toString() }
        // Restored quantities are summed per batch, in the order batches are first touched.
        val restoration = linkedMapOf<String, Double>()
        val returnAllocations = mutableListOf<SaleReturnItemBatchAllocationEntity>()
        val movements = mutableListOf<InventoryMovementEntity>()
        // Damaged returns, deleted products and untracked products restore no stock.
        selections.forEachIndexed { index, selection ->
            val product = productDao.getById(selection.item.productId)
            if (!returnToStock || product == null || !product.trackStock) return@forEachIndexed
            // Sums what earlier returns of this same sale item already put back into each batch,
            // so no batch is refilled past what was taken from it.
            val restoredBefore = priorItems.filter { it.saleItemId == selection.item.id }
                .flatMap { batchDao.returnAllocations(it.id) }
                .groupBy { it.stockBatchId }
                .mapValues { (_, rows) -> rows.sumOf { it.quantity } }
            // open tracks how much of this selection still has to be restored.
            var open = selection.baseQuantity
            // Allocations are walked in reverse, so the batch consumed last is refilled first. For
            // allocations A 3 and B 2, returning 4 restores B 2 and then A 2. If B already had 2
            // restored, returning 2 goes to A.
            for (allocation in batchDao.saleAllocations(selection.item.id).asReversed()) {
                // Stops as soon as the whole selection has been placed.
                if (open <= STOCK_EPSILON) break
                // The room in a batch is what this item took from it minus what earlier returns
                // already restored.
                val room = allocation.quantity - (restoredBefore[allocation.stockBatchId] ?: 0.0)
                val take = minOf(open, room)
                // Full or negative room is skipped.
                if (take <= STOCK_EPSILON) continue
                open -= take
                restoration[allocation.stockBatchId] = (restoration[allocation.stockBatchId] ?: 0.0) + take
                returnAllocations += SaleReturnItemBatchAllocationEntity(
                    UUID.randomUUID().toString(), returnItemIds[index], businessId, allocation.stockBatchId, take, now
                )
                // Every restored batch share gets its own positive SALE_RETURN movement against
                // that batch.
                movements += movement(product, "SALE_RETURN", take, returnId, userId, now, allocation.stockBatchId)
            }
            // Any part that no allocation can take goes back as unbatched stock.
            if (open > STOCK_EPSILON) movements += movement(product, "SALE_RETURN", open, returnId, userId, now, null)
        }
        // Return items are stored in base units, together with the sale item's unit, multiplier
        // and tier.
        val returnItems = selections.mapIndexed { index, selection ->
            SaleReturnItemEntity(
                id = returnItemIds[index],
                returnId = returnId,
                saleId = saleId,
                saleItemId = selection.item.id,
                productId = selection.item.productId,
                productName = selection.item.productName,
                unitName = selection.item.unitName,
                quantity = selection.baseQuantity,
                unitPriceMinor = selection.item.unitPriceMinor,
                refundMinor = selection.refundMinor,
                createdAt = now,
                subtotalMinor = selection.subtotalMinor,
                discountMinor = selection.discountMinor,
                taxMinor = selection.taxMinor,
                costMinor = selection.costMinor,
                returnToStock = returnToStock,
                disposition = selection.disposition,
                saleUnit = selection.item.saleUnit,
                unitMultiplier = selection.item.unitMultiplier,
                priceTier = selection.item.priceTier
            )
        }
        // The header method is the single method used. With both a credit reversal and a cash
        // refund it is MIXED. With no rows at all it falls back to the plan's header method.
        val methods = listOfNotNull("CREDIT".takeIf { reversal.amountMinor > 0 }) + plan.rows.mapNotNull { it.paymentMethod }
        // The header stores the total along with its split into credit reversal, settled refund
        // and store credit.
        val saleReturn = SaleReturnEntity(
            id = returnId,
            businessId = businessId,
            saleId = saleId,
            returnNumber = returnNumber,
            returnType = if (cancel) "CANCEL" else "RETURN",
            refundMethod = methods.distinct().singleOrNull() ?: if (methods.isEmpty()) plan.headerMethod else "MIXED",
            refundAmountMinor = totalMinor,
            reason = cleanReason,
            createdByUserId = userId,
            occurredAt = now,
            createdAt = now,
            subtotalMinor = selections.sumOf { it.subtotalMinor },
            discountMinor = selections.sumOf { it.discountMinor },
            taxMinor = selections.sumOf { it.taxMinor },
            financialStatus = if (cancel) "CANCELLED" else "COMPLETED",
            approvedByUserId = approver?.userId,
            refundReference = plan.headerReference,
            creditReversalMinor = reversal.amountMinor,
            settledRefundMinor = plan.cashRefundMinor,
            storeCreditMinor = plan.storeCreditMinor,
            branchId = branchId
        )
        // The return, items, movements, batch restoration, ledger entry, settlements and
        // store-credit rows are all written in one DAO call.
        try {
            salesWriteDao.recordSaleReturnWithRefunds(
                saleReturn = saleReturn,
                returnItems = returnItems,
                stockMovements = movements,
                returnAllocations = returnAllocations,
                batchRestoration = restoration.map { BatchQuantityChange(it.key, it.value, now) },
                customerLedgerEntry = reversal.ledgerEntry,
                settlements = rows,
                storeCreditAccount = storeCredit.account,
                storeCreditTransaction = storeCredit.transaction
            )
        } catch (e: Exception) {
            // A failed write returns the exception message or a fixed fallback, and nothing is
            // audited.
            return SaleReturnActionResult.Error(e.message ?: "The return could not be saved.")
        }
        // The audit entry names the approver and breaks down the refund.
        auditRepository.log(
            businessId,
            if (cancel) "SALE_CANCELLED" else "RETURN_COMPLETED",
            if (cancel) "Sale ${sale.saleNumber} cancelled" else "Return $returnNumber recorded for sale ${sale.saleNumber}",
            userId,
            requester?.username,
            action,
            "sale_return",
            returnId,
            JSONObject()
                .put("saleId", saleId)
                .put("saleNumber", sale.saleNumber)
                .put("returnNumber", returnNumber)
                .put("refundAmountMinor", totalMinor)
                .put("creditReversalMinor", reversal.amountMinor)
                .put("settledRefundMinor", plan.cashRefundMinor)
                .put("storeCreditMinor", plan.storeCreditMinor)
                .put("reason", cleanReason)
                .put("approvedByUserId", approver?.userId)
                .put("approvedByUsername", approver?.username)
                .toString()
        )
        // Requests a cloud sync only after a successful write.
        CloudSyncKickBus.request(businessId)
        // Earlier cancellations are excluded, although an earlier cancellation would already have
        // stopped this call.
        val completedBefore = priorReturns.filter { !isCancellation(it) }
        // A cancellation adds nothing to the returned money, since cancelCount already makes the
        // status CANCELLED.
        val returnedMinor = completedBefore.sumOf { it.refundAmountMinor } + if (cancel) 0L else totalMinor
        // The status is derived in memory from the totals before and after this return, without
        // reading them back from the database.
        return SaleReturnActionResult.Success(
            returnNumber = returnNumber,
            refundAmountMinor = totalMinor,
            effectiveStatus = effectiveSaleStatus(
                totalMinor = sale.totalMinor,
                returnedMinor = returnedMinor,
                cancelCount = if (cancel) 1 else 0,
                storedStatus = sale.status,
                totalQuantity = items.sumOf { it.quantity },
                returnedQuantity = returnedBase.values.sum() + selections.sumOf { it.baseQuantity },
                returnCount = completedBefore.size.toLong() + if (cancel) 0 else 1
            ),
            creditReversalMinor = reversal.amountMinor,
            settledRefundMinor = plan.cashRefundMinor,
            storeCreditMinor = plan.storeCreditMinor
        )
    }

    /**
     * Three settings reads grouped for checkout: effective sales policy, this user's page
     * preferences and module switches.
     */
    private fun runtimePolicy(businessId: String, userId: String) = SalesRuntimePolicy(
        sales = settingsRepository.effectiveSalesPolicyPreferences(businessId),
        page = settingsRepository.salesPagePreferences(businessId, userId),
        modules = settingsRepository.modulePreferences(businessId)
    )

    /**
     * Passes the product's retail, wholesale, pack, box and JSON pricing fields to UnitPricing to
     * list the units and tiers it can be sold in.
     */
    private fun saleOptions(product: ProductEntity): List<UnitPricing.SaleOption> = with(product) {
        UnitPricing.availableOptions(
            retailPriceMinor,
            wholesaleEnabled,
            wholesalePriceMinor,
            packQuantity,
            packPriceMinor,
            packWholesalePriceMinor,
            boxQuantity,
            boxPriceMinor,
            boxWholesalePriceMinor,
            unitPricingConfigJson,
        )
    }

    /**
     * Turns cart requests into priced lines, or returns the first problem found.
     */
    private suspend fun resolveLines(businessId: String, cart: List<SaleCartLine>): SaleLineResolution {
        val lines = cart.map { request ->
            if (!request.quantity.isFinite() || request.quantity <= 0.0) {
                return SaleLineResolution.Error("Enter a valid quantity for ${request.productName}.")
            }
            // The product is re-read for each line, so two lines of the same product each read it.
            val current = movementDao.getInventoryProduct(businessId, request.productId)
                ?: return SaleLineResolution.Error("${request.productName} is no longer available for sale.")
            // The requested unit and tier are normalised before they are compared with the
            // options.
            val option = saleOptions(current.product).firstOrNull {
                it.saleUnit == UnitPricing.normalizeSaleUnit(request.saleUnit) &&
                    it.priceTier == UnitPricing.normalizePriceTier(request.priceTier)
            } ?: return SaleLineResolution.Error("The selected unit or price of ${current.product.name} is no longer offered.")
            // Quantities are multiplied out to base units and the line is priced. For example, 2
            // packs with multiplier 6 at 1500 give 12 base units and 3000. A 0.5 quantity at 999
            // rounds to 500.
            ResolvedSaleLine(
                request = request,
                current = current,
                option = option,
                baseQuantity = request.quantity * option.unitMultiplier,
                lineTotalMinor = (request.quantity * option.unitTotalPriceMinor).roundToLong()
            )
        }
        // Reached only when every line resolved.
        return SaleLineResolution.Success(lines)
    }

    /**
     * Gathers on-hand stock, the sellable batches as of today's start, and the stock not held in
     * any batch.
     */
    private suspend fun stockPosition(businessId: String, row: InventoryProductRow): StockPosition {
        // Unbatched stock is on-hand minus the available batch total, floored at zero. With 10 on
        // hand and batches totalling 7, 3 are unbatched.
        val batched = batchDao.availableBatchesFefo(businessId, row.product.id).sumOf { it.remainingQuantity }
        return StockPosition(
            onHand = row.quantityOnHand,
            sellableBatches = batchDao.sellableBatchesFefo(businessId, row.product.id, todayStartMillis()),
            unbatched = (row.quantityOnHand - batched).coerceAtLeast(0.0)
        )
    }

    /**
     * The sellable figure is floored at zero for display, and quantities are in the product's base
     * unit name.
     */
    private fun stockMessage(row: InventoryProductRow, requested: Double, sellable: Double): String =
        "Not enough stock for ${row.product.name}: the sale needs ${Numbers.formatQuantity(requested)} " +
            "${row.product.unitName}, but only ${Numbers.formatQuantity(sellable.coerceAtLeast(0.0))} " +
            "sellable ${row.product.unitName} is available."

    /**
     * Plans each tracked line against its product's unexpired batches, earliest expiry first; what
     * the batches cannot cover comes from unbatched stock. Fails when the product's sellable
     * stock is short of everything the cart asks for.
     */
    private suspend fun planBatches(
        businessId: String,
        lines: List<ResolvedSaleLine>,
        itemIds: List<String>,
        now: Long
    ): BatchPlanResult {
        // allocations collects one row per line and batch, consumed the totals per batch, and
        // touched the batch snapshots for the commit check.
        val allocations = mutableListOf<SaleItemBatchAllocationEntity>()
        val consumed = linkedMapOf<String, Double>()
        val touched = linkedMapOf<String, StockBatchEntity>()
        // Lines of one product are planned together, because they draw on the same stock.
        lines.indices.groupBy { lines[it].current.product.id }.values.forEach { indices ->
            val row = lines[indices.first()].current
            // Untracked products get no allocations.
            if (!row.product.trackStock) return@forEach
            // Stock is read once per product for the whole group.
            val stock = stockPosition(businessId, row)
            // The sum over all of this product's lines is checked first, so one line cannot pass
            // while the group is short.
            val requested = indices.sumOf { lines[it].baseQuantity }
            // A shortfall above the epsilon ends planning with the stock message.
            if (requested - stock.sellable > STOCK_EPSILON) {
                return BatchPlanResult.Error(stockMessage(row, requested, stock.sellable))
            }
            // left holds each batch's remaining quantity and is shared by all lines of this
            // product.
            val left = stock.sellableBatches.associate { it.id to it.remainingQuantity }.toMutableMap()
            // Lines take from the batches in list order. With batches A 5 and B 10 and lines of 3
            // and 4, the first line takes A 3 and the second takes A 2 and B 2.
            indices.forEach { index ->
                var open = lines[index].baseQuantity
                // Batches are visited in the order sellableBatchesFefo returned them.
                for (batch in stock.sellableBatches) {
                    if (open <= STOCK_EPSILON) break
                    // A batch already emptied by an earlier line gives a take of zero.
                    val take = minOf(open, left.getValue(batch.id))
                    // Near-zero takes are skipped, so no empty allocation rows are created.
                    if (take <= STOCK_EPSILON) continue
                    left[batch.id] = left.getValue(batch.id) - take
                    open -= take
                    // Consumption adds up across lines, giving one change per batch.
                    consumed[batch.id] = (consumed[batch.id] ?: 0.0) + take
                    // Each batch snapshot is recorded once, for the DAO to check against at
                    // commit.
                    touched[batch.id] = batch
                    // An allocation row links this sale item's id to the batch for the quantity
                    // taken.
                    allocations += SaleItemBatchAllocationEntity(
                        UUID.randomUUID().toString(), itemIds[index], businessId, batch.id, take, now
                    )
                }
            }
        }
        // Whatever a line did not get from batches is left out of the plan; completeSale turns it
        // into an unbatched movement.
        return BatchPlanResult.Success(
            allocations = allocations,
            consumption = consumed.map { BatchQuantityChange(it.key, it.value, now) },
            batches = touched.values.toList()
        )
    }

    /**
     * Cost is the base quantity times the product's current cost price, rounded. For example, 12 ×
     * 250 gives 3000.
     */
    private fun lineCostMinor(line: ResolvedSaleLine): Long =
        (line.baseQuantity * line.current.product.costPriceMinor).roundToLong()

    /**
     * Builds the sale totals and the per-line discount and tax splits from the resolved lines.
     */
    private fun financials(lines: List<ResolvedSaleLine>, discountMinor: Long, taxMinor: Long): SaleFinancials {
        // Rounded line totals serve both as the subtotal and as the input for splitting the
        // discount and tax across lines.
        val subtotals = lines.map { it.lineTotalMinor }
        val subtotal = subtotals.sum()
        val totalCost = lines.sumOf { lineCostMinor(it) }
        // The total is floored at zero. Gross profit leaves tax out: a subtotal of 10000 with 1000
        // discount and 6000 cost gives 3000.
        return SaleFinancials(
            subtotalMinor = subtotal,
            discountMinor = discountMinor,
            taxMinor = taxMinor,
            totalMinor = (subtotal - discountMinor + taxMinor).coerceAtLeast(0L),
            totalCostMinor = totalCost,
            grossProfitMinor = subtotal - discountMinor - totalCost,
            lineDiscounts = SaleMath.allocateAcrossLines(subtotals, discountMinor),
            lineTaxes = SaleMath.allocateAcrossLines(subtotals, taxMinor)
        )
    }

    /** Null when the discount value cannot be read; an amount above the subtotal is refused too. */
    private fun discountAmount(discount: SaleDiscountInput, subtotalMinor: Long): Long? = when (discount.mode) {
        // An amount discount must parse and lie between 0 and the subtotal.
        SaleDiscountModes.AMOUNT -> Money.parseMinor(discount.valueText)?.takeIf { it in 0L..subtotalMinor }
        // A comma is read as a decimal point, so "12,5" becomes 12.5%. Values outside 0 to 100,
        // and unreadable ones, give null.
        SaleDiscountModes.PERCENT -> discount.valueText.trim().replace(",", ".").toDoubleOrNull()
            ?.takeIf { it.isFinite() && it in 0.0..100.0 }
            ?.let { SaleMath.percentOf(subtotalMinor, it) }
        // No discount is zero; any unknown mode gives null.
        SaleDiscountModes.NONE -> 0L
        else -> null
    }

    /**
     * Resolves the optional checkout customer and their branch credit balance.
     */
    private suspend fun customerContext(businessId: String, customerId: String?, branchId: String): CustomerContextResult {
        // A blank id means no customer, which is a success and not an error.
        val id = customerId?.trim()?.takeIf { it.isNotEmpty() } ?: return CustomerContextResult.Success(null)
        val customer = salesWriteDao.checkoutCustomer(businessId, id)
        // Inactive customers are refused just like missing ones.
        if (customer == null || !customer.isActive) {
            return CustomerContextResult.Error("The selected customer is inactive or no longer exists.")
        }
        // The balance is read for this branch and recorded as the opening balance on a credit
        // sale's ledger entry.
        return CustomerContextResult.Success(
            CustomerSaleContext(customer, salesWriteDao.returnCustomerCreditBalance(businessId, id, branchId))
        )
    }

    /**
     * Builds the payment rows for a method and checks that they add up to the total.
     */
    private fun resolvePayments(
        method: String,
        totalMinor: Long,
        reference: String,
        splitPayments: List<SalePaymentInput>,
        creditInitialPayment: SalePaymentInput?
    ): PaymentResolution {
        // A blank reference is stored as null.
        val cleanReference = reference.trim().takeIf { it.isNotEmpty() }
        // CASH is in TENDERS too, but it matches the first branch, so cash and store credit never
        // carry a reference.
        val payments = when (method) {
            "CASH", "STORE_CREDIT" -> listOf(SalePaymentInput(method, totalMinor))
            in TENDERS -> listOf(SalePaymentInput(method, totalMinor, cleanReference))
            "SPLIT" -> {
                // Split rows may use the tenders or store credit, but not CREDIT, and every amount
                // must be positive.
                if (splitPayments.any { it.paymentMethod !in TENDERS + "STORE_CREDIT" || it.amountMinor <= 0 }) {
                    return PaymentResolution.Error("Split payments take positive cash, MoMo, card, bank or store-credit amounts.")
                }
                // Split amounts must match the total exactly, with no overpayment and no change.
                if (splitPayments.sumOf { it.amountMinor } != totalMinor) {
                    return PaymentResolution.Error("Split payments must add up to ${Money.formatMinor(totalMinor)}.")
                }
                splitPayments
            }
            "CREDIT" -> {
                // A zero or negative initial payment is treated as none.
                val initial = creditInitialPayment?.takeIf { it.amountMinor > 0 }
                // The amount paid now must use a tender and be below the total, so some credit
                // always remains.
                if (initial != null && (initial.paymentMethod !in TENDERS || initial.amountMinor >= totalMinor)) {
                    return PaymentResolution.Error("The amount paid now must be below the total and paid by cash, MoMo, card or bank.")
                }
                // With a total of 10000 and 4000 paid now, the rows are the 4000 payment and 6000
                // on CREDIT.
                listOfNotNull(initial, SalePaymentInput("CREDIT", totalMinor - (initial?.amountMinor ?: 0L)))
            }
            else -> return PaymentResolution.Error("Choose a payment method.")
        }
        // Zero rows are dropped, so a sale totalling zero ends up with no payment rows.
        return PaymentResolution.Success(payments.filter { it.amountMinor > 0 })
    }

    /**
     * Works out the amount paid and change due; only CASH can produce change.
     */
    private fun resolveCash(
        method: String,
        amountReceivedText: String,
        totalMinor: Long,
        payments: List<SalePaymentInput>
    ): CashResolution = when (method) {
        "CASH" -> {
            // A blank amount counts as exact payment.
            val received = if (amountReceivedText.isBlank()) totalMinor else Money.parseMinor(amountReceivedText)
            when {
                // Unparseable or negative amounts are refused.
                received == null || received < 0 -> CashResolution.Error("Enter a valid cash amount.")
                // Underpayment is refused; otherwise the change is the difference. For example,
                // 5000 against 4200 gives 800.
                received < totalMinor -> CashResolution.Error("Cash received is less than the total due.")
                else -> CashResolution.Success(received, received - totalMinor)
            }
        }
        "CREDIT" -> CashResolution.Success(payments.filter { it.paymentMethod != "CREDIT" }.sumOf { it.amountMinor }, 0L)
        else -> CashResolution.Success(totalMinor, 0L)
    }

    /**
     * Plans the store-credit redemption transaction for a sale, or none when no store credit is
     * used.
     */
    private suspend fun planStoreCreditRedemption(
        businessId: String,
        userId: String,
        customer: CustomerSaleContext?,
        amountMinor: Long,
        saleId: String,
        saleNumber: String,
        now: Long
    ): StoreCreditPlanResult {
        // No store credit used means no transaction at all.
        if (amountMinor <= 0) return StoreCreditPlanResult.Success(null, null)
        // Store credit in a split needs a customer too.
        val customerId = customer?.customer?.id
            ?: return StoreCreditPlanResult.Error("Choose the customer whose store credit is used.")
        // The balance is read before the write; the DAO call then commits the transaction.
        val balance = salesWriteDao.getStoreCreditBalance(businessId, customerId)
        // The balance must cover the whole amount; partial use is not allowed.
        if (balance < amountMinor) {
            return StoreCreditPlanResult.Error("Store credit balance is ${Money.formatMinor(balance)}, less than ${Money.formatMinor(amountMinor)}.")
        }
        // Redemption builds no account row, only a negative transaction with the balance after it.
        return StoreCreditPlanResult.Success(
            account = null,
            transaction = CustomerStoreCreditTransactionEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                customerId = customerId,
                saleId = saleId,
                transactionType = "REDEEM",
                amountDeltaMinor = -amountMinor,
                balanceAfterMinor = balance - amountMinor,
                referenceNumber = saleNumber,
                createdByUserId = userId,
                createdAt = now
            )
        )
    }

    /**
     * Plans the store-credit account update and ISSUE transaction for a return.
     */
    private suspend fun planStoreCreditIssue(
        businessId: String,
        userId: String,
        customer: CustomerEntity?,
        amountMinor: Long,
        sale: SaleEntity,
        returnId: String,
        returnNumber: String,
        now: Long
    ): StoreCreditPlanResult {
        // A zero store-credit amount means no rows.
        if (amountMinor <= 0) return StoreCreditPlanResult.Success(null, null)
        // Store credit needs the sale's customer.
        if (customer == null) return StoreCreditPlanResult.Error("Store credit needs a customer on the sale.")
        // Reads the customer's current store-credit balance.
        val balance = salesWriteDao.getStoreCreditBalance(businessId, customer.id)
        // The account row and the transaction both carry the new balance. For example, 2000 plus
        // 500 gives 2500.
        return StoreCreditPlanResult.Success(
            account = CustomerStoreCreditAccountEntity(customer.id, businessId, balance + amountMinor, now),
            transaction = CustomerStoreCreditTransactionEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                customerId = customer.id,
                returnId = returnId,
                saleId = sale.id,
                transactionType = "ISSUE",
                amountDeltaMinor = amountMinor,
                balanceAfterMinor = balance + amountMinor,
                referenceNumber = returnNumber,
                createdByUserId = userId,
                createdAt = now
            )
        )
    }

    /**
     * The part of a return that reduces the customer's debt: no more than the credit the sale
     * issued and not yet reversed, and no more than the customer still owes in this branch.
     */
    private suspend fun creditReversalPlan(
        businessId: String,
        userId: String,
        sale: SaleEntity,
        payments: List<SalePaymentEntity>,
        priorReturns: List<SaleReturnEntity>,
        totalMinor: Long,
        branchId: String,
        returnId: String,
        returnNumber: String,
        reason: String,
        now: Long
    ): CreditReversalPlan {
        // Sales without a customer have no debt to reverse.
        val customerId = sale.customerId ?: return CreditReversalPlan()
        // Only CREDIT payment rows count as issued credit.
        val issued = payments.filter { it.paymentMethod == "CREDIT" }.sumOf { it.amountMinor }
        // Sales without a credit portion skip the reversal.
        if (issued <= 0) return CreditReversalPlan()
        // ReturnMath.creditReversalAmount gets the refund total, the credit issued, the credit
        // already reversed by earlier returns, and the customer's branch balance.
        val amount = ReturnMath.creditReversalAmount(
            totalMinor,
            issued,
            priorReturns.sumOf { it.creditReversalMinor },
            salesWriteDao.returnCustomerCreditBalance(businessId, customerId, branchId)
        )
        // A non-positive result means no ledger entry and no settlement row.
        if (amount <= 0) return CreditReversalPlan()
        // The ledger entry is negative to reduce the debt. The matching settlement row is
        // positive, so it counts toward the refund total.
        return CreditReversalPlan(
            amountMinor = amount,
            ledgerEntry = CustomerLedgerEntryEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                customerId = customerId,
                entryType = "CREDIT_REVERSAL",
                amountMinor = -amount,
                paymentMethod = "CREDIT",
                referenceType = "SALE_RETURN",
                referenceId = returnId,
                note = reason.ifEmpty { null },
                createdByUserId = userId,
                occurredAt = now,
                createdAt = now,
                saleId = sale.id,
                referenceNumber = returnNumber
            ),
            settlementRow = RefundSettlementEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                returnId = returnId,
                settlementType = "CREDIT_REVERSAL",
                paymentMethod = "CREDIT",
                amountMinor = amount,
                referenceNumber = returnNumber,
                createdAt = now
            )
        )
    }

    /**
     * Settles what is left after the credit reversal. A cancellation refunds the sale's own
     * tenders; a return uses the rows given or else one row by refundMethod.
     */
    private fun planSettlements(
        businessId: String,
        returnId: String,
        payments: List<SalePaymentEntity>,
        policy: SalesPolicyPreferences,
        remainingMinor: Long,
        cancel: Boolean,
        refundMethod: String,
        refundReference: String?,
        requests: List<ReturnSettlementRequest>,
        hasCustomer: Boolean,
        now: Long
    ): ReturnSettlementPlanResult {
        // The refund method is normalised, and it is also the header fallback when there are no
        // rows.
        val method = refundMethod.trim().uppercase(Locale.ROOT)
        // When nothing is left after credit reversal no rows are made, even if requests were
        // given.
        val wanted = when {
            remainingMinor <= 0 -> emptyList()
            // Cancels always refund the sale's own tenders and ignore refundMethod and requests.
            cancel -> originalTenderRefunds(payments, remainingMinor)
            // Explicit settlement rows take priority over refundMethod.
            requests.isNotEmpty() -> requests
            // Store credit becomes a single row with no payment method.
            method == "STORE_CREDIT" -> listOf(ReturnSettlementRequest("STORE_CREDIT", null, remainingMinor))
            else -> listOf(ReturnSettlementRequest("REFUND", method, remainingMinor, refundReference?.trim()?.ifEmpty { null }))
        }.map { it.copy(settlementType = it.settlementType.trim().uppercase(Locale.ROOT)) }
        // The rows must add up exactly to the remainder, with a negative remainder treated as
        // zero.
        if (wanted.sumOf { it.amountMinor } != remainingMinor.coerceAtLeast(0L)) {
            return ReturnSettlementPlanResult.Error("Refund settlements must add up to ${Money.formatMinor(remainingMinor)}.")
        }
        // Cancels may split across tenders even when mixed refunds are off.
        if (!cancel && wanted.size > 1 && !policy.allowMixedRefunds) {
            return ReturnSettlementPlanResult.Error("Mixed refunds are turned off in Settings > Sales & approvals.")
        }
        // Store credit always needs a customer; cancels ignore the allowStoreCredit setting.
        if (wanted.any { it.settlementType == "STORE_CREDIT" }) {
            if (!hasCustomer) return ReturnSettlementPlanResult.Error("Store credit needs a customer on the sale.")
            if (!cancel && !policy.allowStoreCredit) {
                return ReturnSettlementPlanResult.Error("Store credit refunds are turned off in Settings > Sales & approvals.")
            }
        }
        // Under the original-tender rule, each REFUND row must use a method the sale was paid
        // with; store-credit rows are not checked.
        if (!cancel && policy.originalTenderOnly) {
            // The sale's payment methods, CREDIT included, form the allowed set.
            val tenders = payments.map { it.paymentMethod }.toSet()
            // Refund rows whose method is outside the allowed set are refused.
            if (wanted.any { it.settlementType == "REFUND" && it.paymentMethod !in tenders }) {
                return ReturnSettlementPlanResult.Error("Refunds must go back to the sale's original payment method.")
            }
        }
        // Store-credit rows get the STORE_CREDIT method; other methods are trimmed and
        // upper-cased.
        val rows = wanted.map {
            RefundSettlementEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                returnId = returnId,
                settlementType = it.settlementType,
                paymentMethod = if (it.settlementType == "STORE_CREDIT") "STORE_CREDIT" else it.paymentMethod?.trim()?.uppercase(Locale.ROOT),
                amountMinor = it.amountMinor,
                referenceNumber = it.referenceNumber,
                createdAt = now
            )
        }
        // REFUND rows add up to the settled refund and STORE_CREDIT rows to the store credit. The
        // header takes the single distinct method or MIXED, and the first row reference or the
        // given one.
        return ReturnSettlementPlanResult.Success(
            rows = rows,
            cashRefundMinor = rows.filter { it.settlementType == "REFUND" }.sumOf { it.amountMinor },
            storeCreditMinor = rows.filter { it.settlementType == "STORE_CREDIT" }.sumOf { it.amountMinor },
            headerMethod = rows.mapNotNull { it.paymentMethod }.distinct().singleOrNull()
                ?: if (rows.isEmpty()) method else "MIXED",
            headerReference = rows.firstNotNullOfOrNull { it.referenceNumber } ?: refundReference
        )
    }

    /** The sale's own non-credit tenders, in order, up to the amount; anything above them goes back in cash. */
    private fun originalTenderRefunds(payments: List<SalePaymentEntity>, amountMinor: Long): List<ReturnSettlementRequest> {
        // left tracks how much of the amount still has to be assigned to a tender.
        var left = amountMinor
        // Tenders are filled in payment order. For CARD 3000, STORE_CREDIT 2000 and CREDIT 5000,
        // an amount of 4000 gives CARD 3000 and STORE_CREDIT 1000.
        val rows = payments.filter { it.paymentMethod != "CREDIT" && it.amountMinor > 0 }.mapNotNull { payment ->
            val take = minOf(left, payment.amountMinor)
            left -= take
            // Once the amount is used up, later tenders give no row.
            if (take <= 0) return@mapNotNull null
            // A store-credit tender is refunded as store credit, not cash.
            if (payment.paymentMethod == "STORE_CREDIT") {
                ReturnSettlementRequest("STORE_CREDIT", null, take)
            } else {
                // Other tenders are refunded to their own method with their original reference.
                ReturnSettlementRequest("REFUND", payment.paymentMethod, take, payment.referenceNumber)
            }
        }
        // Any amount above the non-credit tenders goes back as CASH. With the tenders above, 6000
        // adds CASH 1000.
        return if (left > 0) rows + ReturnSettlementRequest("REFUND", "CASH", left) else rows
    }

    /**
     * Builds one stock movement. The unit cost is the product's cost now, and the reference type
     * repeats the movement type.
     */
    private fun movement(
        product: ProductEntity,
        type: String,
        quantityDelta: Double,
        referenceId: String,
        userId: String,
        now: Long,
        batchId: String?
    ) = InventoryMovementEntity(
        id = UUID.randomUUID().toString(),
        businessId = product.businessId,
        productId = product.id,
        movementType = type,
        quantityDelta = quantityDelta,
        unitCostMinor = product.costPriceMinor,
        referenceType = type,
        referenceId = referenceId,
        createdByUserId = userId,
        occurredAt = now,
        createdAt = now,
        stockBatchId = batchId
    )

    /**
     * Audits a hold event with the hold's number and total.
     */
    private suspend fun logHeldSale(businessId: String, userId: String, eventType: String, message: String, held: HeldSaleEntity) {
        auditRepository.log(
            businessId,
            eventType,
            message,
            userId,
            userDao.getById(userId)?.username,
            "sale_hold",
            "held_sale",
            held.id,
            JSONObject()
                .put("holdNumber", held.holdNumber)
                .put("totalMinor", held.totalMinor)
                .toString()
        )
    }

    /**
     * A return counts as a cancellation by its type or its financial status, ignoring case.
     */
    private fun isCancellation(saleReturn: SaleReturnEntity): Boolean =
        saleReturn.returnType.equals("CANCEL", ignoreCase = true) ||
            saleReturn.financialStatus.equals("CANCELLED", ignoreCase = true)

    /**
     * Start of today in the device's time zone, the cutoff passed for sellable batches.
     */
    private fun todayStartMillis(): Long =
        LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** For example S-251216-142501-3F9A: prefix, local date and time, four random hex digits. */
    private fun documentNumber(prefix: String, now: Long): String =
        "$prefix-${NUMBER_TIME.format(Instant.ofEpochMilli(now))}-${UUID.randomUUID().toString().take(4).uppercase(Locale.ROOT)}"

    /**
     * Shared constants for stock tolerance, approval keys, tenders and document numbers.
     */
    private companion object {
        /**
         * Tolerance for floating-point quantity comparisons in stock checks and allocations.
         */
        const val STOCK_EPSILON = 0.000001
        /**
         * Settings keys for the approval rules; the refund and cancel keys are also used as audit
         * actions.
         */
        const val DISCOUNT_APPROVAL = "approval.discount_sale"
        const val REFUND_APPROVAL = "approval.refund_sale"
        const val CANCEL_APPROVAL = "approval.cancel_sale"
        /**
         * CREDIT and STORE_CREDIT are not in TENDERS, so they cannot be a credit sale's initial
         * payment.
         */
        val TENDERS = setOf("CASH", "MOMO", "CARD", "BANK_TRANSFER")
        /**
         * Formats document-number times in the device's time zone.
         */
        val NUMBER_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyMMdd-HHmmss").withZone(ZoneId.systemDefault())
    }
}

/** Stock of one product in the operating branch, in base units. */
private data class StockPosition(
    val onHand: Double,
    val sellableBatches: List<StockBatchEntity>,
    val unbatched: Double
) {
    /**
     * Sellable stock is batches plus unbatched, capped by on-hand and floored at zero. For
     * example, on-hand 10, sellable batches 4 and unbatched 3 gives 7.
     */
    val sellable: Double get() = minOf(onHand, sellableBatches.sumOf { it.remainingQuantity } + unbatched).coerceAtLeast(0.0)
}

/**
 * lineDiscounts and lineTaxes follow the order of the resolved lines.
 */
private data class SaleFinancials(
    val subtotalMinor: Long,
    val discountMinor: Long,
    val taxMinor: Long,
    val totalMinor: Long,
    val totalCostMinor: Long,
    val grossProfitMinor: Long,
    val lineDiscounts: List<Long>,
    val lineTaxes: List<Long>,
)

/**
 * Outcome of resolveLines: priced lines, or the first error message.
 */
private sealed interface SaleLineResolution {
    data class Success(val lines: List<ResolvedSaleLine>) : SaleLineResolution

    data class Error(val message: String) : SaleLineResolution
}

/**
 * Outcome of resolvePayments: payment rows, or a message.
 */
private sealed interface PaymentResolution {
    data class Success(val payments: List<SalePaymentInput>) : PaymentResolution
    data class Error(val message: String) : PaymentResolution
}

/**
 * Settings read once per checkout.
 */
private data class SalesRuntimePolicy(
    val sales: SalesPolicyPreferences,
    val page: SalesPagePreferences,
    val modules: ModulePreferences,
)

/**
 * A successful result with a null value means the sale has no customer.
 */
private sealed interface CustomerContextResult {
    data class Success(val value: CustomerSaleContext?) : CustomerContextResult
    data class Error(val message: String) : CustomerContextResult
}

/**
 * The customer together with their branch credit balance before this sale.
 */
private data class CustomerSaleContext(
    val customer: CustomerEntity,
    val balanceBeforeMinor: Long
)
