/*
 * Holds the Compose-observable state of a sales screen: the loaded catalog and stock, the cart,
 * checkout payment fields, discount entry and any resumed held sale. The cart lives only in
 * `quantities`, keyed by product id and sale option key. cartLines resolves those keys against
 * `products`, and the subtotal, discount, tax and total methods all work from those resolved
 * lines. Quantity edits pass through cartQuantityError before commitCartQuantity, so stock is
 * checked across every line of the same product. complete, applyHeldResume and
 * clearCartAndCheckoutState each reset the payment and discount fields in their own way, reading
 * whatever salesPolicy and pagePreferences hold at that moment.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.repository.CompletedSaleReceipt
import com.evvetro.pos.data.repository.HeldSaleResume
import com.evvetro.pos.data.repository.HeldSaleSummary
import com.evvetro.pos.data.repository.ProtectedActionPreferences
import com.evvetro.pos.data.repository.SaleCartLine
import com.evvetro.pos.data.repository.SaleDiscountInput
import com.evvetro.pos.data.repository.SaleDiscountModes
import com.evvetro.pos.data.repository.SalePaymentInput
import com.evvetro.pos.data.repository.SalesPagePreferences
import com.evvetro.pos.data.repository.SalesPolicyPreferences
import com.evvetro.pos.data.repository.SalesProductViewModes
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.Numbers
import com.evvetro.pos.util.ReturnApprovalRule
import com.evvetro.pos.util.SaleItemPresentation.saleUnitLabel
import com.evvetro.pos.util.SaleMath
import com.evvetro.pos.util.UnitPricing
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Every var is backed by mutableStateOf, so composables reading it recompose when it changes.
 * Payment and discount fields hold text exactly as typed and are parsed only when totals or
 * payment inputs are built.
 */
class SalesUiState {
    var products by mutableStateOf<List<InventoryProductRow>>(emptyList())
    /**
     * Keyed by product id. A stock-tracked product with no entry here counts as zero sellable in
     * effectiveSellableBase, so none of it can be added.
     */
    var sellableStockByProduct by mutableStateOf<Map<String, Double>>(emptyMap())
    var isLoading by mutableStateOf(true)
    var errorMessage by mutableStateOf<String?>(null)
    var query by mutableStateOf("")
    var selectedCategory by mutableStateOf<String?>(null)
    /**
     * Derived by applyPagePreferences from the page preferences, with businessProductViewMode
     * passed in as the value to resolve against.
     */
    var productViewMode by mutableStateOf("TILES")
    var view by mutableStateOf(SalesView.PRODUCTS)
    var checkoutExpanded by mutableStateOf(false)
    var salesPolicy by mutableStateOf(SalesPolicyPreferences())
    var pagePreferences by mutableStateOf(SalesPagePreferences())
    var businessProductViewMode by mutableStateOf("TILES")
    var checkoutBusy by mutableStateOf(false)
    /**
     * The values compared in this class are CASH, MOMO, CARD, BANK_TRANSFER, SPLIT and CREDIT.
     */
    var paymentMethod by mutableStateOf("CASH")
    var amountReceived by mutableStateOf("")
    var paymentReference by mutableStateOf("")
    var splitCash by mutableStateOf("")
    var splitMomo by mutableStateOf("")
    var splitCard by mutableStateOf("")
    var splitBank by mutableStateOf("")
    var splitStoreCredit by mutableStateOf("")
    var splitMomoReference by mutableStateOf("")
    var splitCardReference by mutableStateOf("")
    var splitBankReference by mutableStateOf("")
    var creditInitialPaid by mutableStateOf("")
    var creditInitialMethod by mutableStateOf("CASH")
    var creditInitialReference by mutableStateOf("")
    /**
     * cartDiscountMinor acts on AMOUNT and PERCENT; NONE and any other value give a zero discount.
     */
    var discountMode by mutableStateOf("NONE")
    var discountValue by mutableStateOf("")
    var discountApprovalUsername by mutableStateOf("")
    var discountApprovalCredential by mutableStateOf("")
    var discountApprovalReason by mutableStateOf("")
    var protectedActionPreferences by mutableStateOf(ProtectedActionPreferences())
    var discountApprovalRule by mutableStateOf(ReturnApprovalRule())
    /**
     * Of the methods here, only clearCartAndCheckoutState resets this to zero.
     */
    var selectedStoreCreditMinor by mutableStateOf(0L)
    /**
     * startNewSale clears this, while lastReceipt keeps the most recent completed sale.
     */
    var receipt by mutableStateOf<CompletedSaleReceipt?>(null)
    var lastReceipt by mutableStateOf<CompletedSaleReceipt?>(null)
    var customers by mutableStateOf<List<CustomerBalanceRow>>(emptyList())
    var selectedCustomerId by mutableStateOf<String?>(null)
    var showCustomerPicker by mutableStateOf(false)
    var showQuickAddCustomer by mutableStateOf(false)
    var pendingSaleOptionProduct by mutableStateOf<InventoryProductRow?>(null)
    var heldSales by mutableStateOf<List<HeldSaleSummary>>(emptyList())
    var heldSalesCount by mutableStateOf(0)
    var heldSalesBusy by mutableStateOf(false)
    var showHoldDialog by mutableStateOf(false)
    var showHeldSalesDialog by mutableStateOf(false)
    var activeHeldSaleId by mutableStateOf<String?>(null)
    var activeHeldSaleNumber by mutableStateOf<String?>(null)
    /**
     * While activeHeldSaleId is set, this stored figure replaces the policy tax in cartTaxMinor.
     */
    var activeHeldTaxMinor by mutableStateOf<Long?>(null)
    /**
     * Maps "productId|optionKey" to a quantity in that option's sale unit. commitCartQuantity
     * removes entries instead of storing zero or negative values.
     */
    val quantities = mutableStateMapOf<String, Double>()

    /**
     * Also true when the cart view is open with an empty cart, or when a held sale is resumed but
     * none of its lines resolved.
     */
    fun hasWorkingDraft(): Boolean = quantities.isNotEmpty() || activeHeldSaleId != null || view == SalesView.CART

    /**
     * The discount fields change only when a reset is requested or the new policy forbids
     * discounts. Otherwise the current discount is kept, even if it differs from the new default.
     * Only the policy flag is checked here, not the page preference.
     */
    fun applySalesPolicy(policy: SalesPolicyPreferences, resetDiscount: Boolean = false) {
        salesPolicy = policy
        if (resetDiscount || !policy.allowDiscounts) {
            discountMode = if (policy.allowDiscounts) policy.defaultDiscountMode else "NONE"
            discountValue = if (discountMode == "NONE") "" else policy.defaultDiscountValue
        }
    }

    /**
     * An unsupported business view mode falls back to TILES. With cleanSale, the payment method
     * goes to the page default and the discount is cleared if it is disabled, but the policy's
     * default discount is not applied.
     */
    fun applyPagePreferences(preferences: SalesPagePreferences, businessViewMode: String, cleanSale: Boolean = false) {
        pagePreferences = preferences
        businessProductViewMode = businessViewMode
            .takeIf { it in SalesProductViewModes.supported }
            ?: "TILES"
        productViewMode = preferences.resolvedViewMode(businessProductViewMode)
        if (cleanSale) {
            paymentMethod = preferences.defaultPaymentMethod
            if (!effectiveDiscountEnabled()) {
                discountMode = "NONE"
                discountValue = ""
            }
        }
    }

    fun effectiveDiscountEnabled(): Boolean = salesPolicy.allowDiscounts && pagePreferences.discountEnabled

    /**
     * Names are trimmed and blanks are dropped. Duplicates are removed case-insensitively, keeping
     * the first spelling in product order, so "Drinks" and "drinks" yield one entry.
     */
    fun categories(): List<String> = products.asSequence()
        .mapNotNull { it.product.categoryName?.trim()?.takeIf(String::isNotBlank) }
        .distinctBy { it.lowercase(Locale.ROOT) }
        .sortedBy { it.lowercase(Locale.ROOT) }
        .toList()

    /**
     * An empty search or no category matches everything. The query is trimmed and lowercased, so "
     * COLA " looks for "cola" as a substring of name, SKU, barcode or category. The category test
     * ignores case but compares the product's category untrimmed.
     */
    fun filteredProducts(): List<InventoryProductRow> {
        val search = query.trim().lowercase(Locale.ROOT)
        val category = selectedCategory?.trim()?.takeIf(String::isNotBlank)
        return products.filter { row ->
            val categoryMatches = category == null ||
                row.product.categoryName.orEmpty().equals(category, ignoreCase = true)
            val searchMatches = search.isBlank() || listOf(
                row.product.name.lowercase(Locale.ROOT),
                row.product.sku.lowercase(Locale.ROOT),
                row.product.barcode.orEmpty().lowercase(Locale.ROOT),
                row.product.categoryName.orEmpty().lowercase(Locale.ROOT),
            ).any { it.contains(search) }
            categoryMatches && searchMatches
        }
    }

    /**
     * Returns every option the product's pricing defines, ignoring page preferences. cartLines and
     * applyHeldResume use it, so existing lines still resolve after pack, box or wholesale selling
     * is turned off.
     */
    private fun allSaleOptions(row: InventoryProductRow): List<UnitPricing.SaleOption> = with(row.product) {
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
     * This is the list offered for new additions. The wholesale tier is hidden unless the page
     * enables it, pack and box units follow their page flags, and any other unit is always kept.
     */
    fun saleOptions(row: InventoryProductRow): List<UnitPricing.SaleOption> = allSaleOptions(row).filter { option ->
        val unit = UnitPricing.normalizeSaleUnit(option.saleUnit)
        val tier = UnitPricing.normalizePriceTier(option.priceTier)
        val tierAllowed = tier != "wholesale" || pagePreferences.wholesaleEnabled
        val unitAllowed = when (unit) {
            "pack" -> pagePreferences.packEnabled
            "box" -> pagePreferences.boxEnabled
            else -> true
        }
        tierAllowed && unitAllowed
    }

    // Cart keys have the form "productId|optionKey".
    fun cartLines(): List<CartUiLine> = quantities.mapNotNull { (key, quantity) ->
        if (quantity <= 0.0) return@mapNotNull null
        // The split is at the last '|', so a product id may itself contain '|', while the option
        // key is everything after the final one.
        val splitAt = key.lastIndexOf('|')
        // Keys with an empty product id or an empty option key are skipped.
        if (splitAt <= 0 || splitAt == key.lastIndex) return@mapNotNull null
        val productId = key.substring(0, splitAt)
        val optionKey = key.substring(splitAt + 1)
        // A line whose product or option no longer exists is left out of the result but stays in
        // quantities.
        val row = products.firstOrNull { it.product.id == productId } ?: return@mapNotNull null
        val option = allSaleOptions(row).firstOrNull { it.key == optionKey } ?: return@mapNotNull null
        // The result is sorted by product name ignoring case, then by ascending unit multiplier,
        // then by price tier.
        CartUiLine(key = key, row = row, option = option, quantity = quantity)
    }.sortedWith(
        compareBy<CartUiLine> { it.row.product.name.lowercase(Locale.ROOT) }
            .thenBy { it.option.unitMultiplier }
            .thenBy { it.option.priceTier },
    )

    /**
     * Sums raw quantities across mixed sale units, so 2 packs plus 3 singles gives 5.
     */
    fun cartUnits(lines: List<CartUiLine>): Double = lines.sumOf { it.quantity }

    /**
     * Each line is rounded to whole minor units before summing, e.g. 1.5 × 333 = 499.5 becomes
     * 500.
     */
    fun cartSubtotalMinor(lines: List<CartUiLine>): Long = lines.sumOf { line ->
        (line.quantity * line.option.unitTotalPriceMinor).roundToLong()
    }

    /**
     * AMOUNT is parsed as money and clamped to the subtotal. PERCENT accepts a comma decimal and
     * is capped at 100. For example, subtotal 1999 with "12,5" gives 249.875, rounded to 250.
     * Unparsable, non-finite or non-positive input gives zero.
     */
    fun cartDiscountMinor(lines: List<CartUiLine>): Long {
        val subtotal = cartSubtotalMinor(lines)
        if (subtotal <= 0L) return 0L
        return when (discountMode) {
            "AMOUNT" -> (Money.parseMinor(discountValue) ?: 0L).coerceIn(0L, subtotal)
            "PERCENT" -> {
                val percent = discountValue.trim().replace(",", ".").toDoubleOrNull()
                if (percent == null || !percent.isFinite() || percent <= 0.0) {
                    0L
                } else {
                    ((subtotal * percent.coerceAtMost(100.0)) / 100.0)
                        .roundToLong()
                        .coerceAtMost(subtotal)
                }
            }
            else -> 0L
        }
    }

    fun cartTaxMinor(lines: List<CartUiLine>): Long {
        val subtotal = cartSubtotalMinor(lines)
        if (subtotal <= 0L) return 0L
        // A resumed held sale uses its stored tax, with negatives raised to zero, instead of the
        // policy percentage.
        activeHeldTaxMinor?.takeIf { activeHeldSaleId != null }?.let { return it.coerceAtLeast(0L) }
        // A missing or non-finite percentage means no tax; other values are clamped to 0–100.
        val percent = salesPolicy.defaultTaxPercent?.takeIf(Double::isFinite)?.coerceIn(0.0, 100.0) ?: 0.0
        return if (percent <= 0.0) 0L else SaleMath.percentOf(subtotal, percent)
    }

    /**
     * Tax is computed on the subtotal before the discount. For example, subtotal 10000, discount
     * 1000 and tax 1500 give 10500. The result never goes below zero.
     */
    fun cartTotalMinor(lines: List<CartUiLine>): Long = (
        cartSubtotalMinor(lines) - cartDiscountMinor(lines) + cartTaxMinor(lines)
    ).coerceAtLeast(0L)

    /**
     * Must produce the same shape that cartLines splits apart.
     */
    fun cartKey(productId: String, option: UnitPricing.SaleOption): String = "$productId|${option.key}"

    /**
     * Untracked products return Double.MAX_VALUE, so stock limits never bind. Tracked products get
     * the smaller of on-hand and sellable stock, both floored at zero; on-hand 12 with sellable 8
     * gives 8.
     */
    private fun effectiveSellableBase(row: InventoryProductRow): Double {
        if (!row.product.trackStock) return Double.MAX_VALUE
        val onHand = row.quantityOnHand.coerceAtLeast(0.0)
        val sellable = sellableStockByProduct[row.product.id]?.coerceAtLeast(0.0) ?: 0.0
        return minOf(onHand, sellable)
    }

    fun sellableBaseAvailable(row: InventoryProductRow): Double = effectiveSellableBase(row)

    /**
     * Returns a message the caller can show, or null when the requested quantity fits.
     */
    fun cartQuantityError(
        row: InventoryProductRow,
        option: UnitPricing.SaleOption,
        requested: Double,
        currentLines: List<CartUiLine>,
    ): String? {
        val product = row.product
        val key = cartKey(product.id, option)
        // Negative requests become zero and always pass, so removing a line is never blocked. NaN
        // and infinity pass through this step and are rejected just below.
        val units = requested.coerceAtLeast(0.0)
        if (!units.isFinite()) return "Enter a valid quantity for ${product.name}."
        if (!product.trackStock) return null
        // Counts the product's other lines in base units. The line being edited is excluded
        // because the request replaces its quantity rather than adding to it.
        val committedBase = currentLines
            .filter { it.row.product.id == product.id && it.key != key }
            .sumOf { it.quantity * it.option.unitMultiplier }
        val effectiveSellable = effectiveSellableBase(row)
        val available = (effectiveSellable - committedBase).coerceAtLeast(0.0)
        // The comparison is in sale units with a small tolerance for floating error. Example:
        // sellable 20, with another line of 2 packs × 6 committing 12, leaves 8; 1 box of 12 gives
        // 1 − 8/12 ≈ 0.33, which is rejected, and the message reports 12 + 12 = 24 needed.
        if (units - available / option.unitMultiplier > 0.000001) {
            val unit = saleUnitLabel(option.saleUnit)
            val requestedTotal = Numbers.formatQuantity(option.unitMultiplier * units + committedBase)
            val committedSuffix = if (committedBase > 0.000001) {
                " after the other ${product.name} lines already in the cart"
            } else {
                ""
            }
            // The unit label gets an "s" unless the quantity is exactly 1.
            return "Cannot add ${Numbers.formatQuantity(units)} $unit${if (units == 1.0) "" else "s"}. " +
                "The cart would need $requestedTotal ${product.unitName}, but only " +
                "${Numbers.formatQuantity(effectiveSellable)} sellable ${product.unitName} is available" +
                "$committedSuffix."
        }
        return null
    }

    /**
     * Performs no stock check; setCartQuantity validates first. A zero or negative quantity
     * removes the line.
     */
    fun commitCartQuantity(row: InventoryProductRow, option: UnitPricing.SaleOption, requested: Double) {
        val key = cartKey(row.product.id, option)
        val finalQuantity = requested.coerceAtLeast(0.0)
        if (finalQuantity <= 0.0) quantities.remove(key) else quantities[key] = finalQuantity
    }

    /**
     * Builds the cart as it would look after setting this option to the requested quantity, with
     * the edited line moved to the end. A request of zero or less drops the line. Lines cartLines
     * cannot resolve are not included.
     */
    fun candidateSaleCart(row: InventoryProductRow, option: UnitPricing.SaleOption, requested: Double) =
        cartLines()
            .filter { it.key != cartKey(row.product.id, option) }
            .map { SaleCartLine(it.row.product.id, it.row.product.name, it.quantity, it.option.saleUnit, it.option.priceTier) }
            .toMutableList()
            .apply {
                if (requested > 0.0) {
                    add(SaleCartLine(row.product.id, row.product.name, requested, option.saleUnit, option.priceTier))
                }
            }

    /**
     * Unlike cartQuantityError, this counts every line of the product, including this option's own
     * line, so it gives how many more can be added on top. For example, 11.9999999 base units left
     * with a multiplier of 6 gives (11.9999999 + 0.000001) / 6, which floors to 2. Untracked
     * products return infinity.
     */
    fun additionalSaleUnitsAvailable(
        row: InventoryProductRow,
        option: UnitPricing.SaleOption,
        currentLines: List<CartUiLine>,
    ): Double {
        if (!row.product.trackStock) return Double.POSITIVE_INFINITY
        val othersBase = currentLines
            .filter { it.row.product.id == row.product.id }
            .sumOf { it.quantity * it.option.unitMultiplier }
        val availableBase = (effectiveSellableBase(row) - othersBase).coerceAtLeast(0.0)
        return Math.floor((availableBase + 0.000001) / option.unitMultiplier).coerceAtLeast(0.0)
    }

    /**
     * Only replaces a row whose id is already present; an unknown row is not added. Sellable stock
     * is updated only for tracked products with a value, so null keeps the previous entry.
     */
    fun refreshProductAvailability(row: InventoryProductRow, sellableQuantity: Double?) {
        products = products.map { if (it.product.id == row.product.id) row else it }
        if (row.product.trackStock && sellableQuantity != null) {
            sellableStockByProduct = sellableStockByProduct +
                (row.product.id to sellableQuantity.coerceAtLeast(0.0))
        }
    }

    /**
     * On failure, quantities is left unchanged and the message is returned.
     */
    fun setCartQuantity(
        row: InventoryProductRow,
        option: UnitPricing.SaleOption,
        requested: Double,
        currentLines: List<CartUiLine>,
    ): String? {
        val error = cartQuantityError(row, option, requested, currentLines)
        if (error == null) commitCartQuantity(row, option, requested)
        return error
    }

    /**
     * Clears only the fields that do not belong to the new method. The single reference survives
     * for MOMO, CARD and BANK_TRANSFER, and amountReceived survives only for CASH.
     */
    fun changePaymentMethod(method: String) {
        paymentMethod = method
        errorMessage = null
        if (method != "CASH") amountReceived = ""
        if (method !in setOf("MOMO", "CARD", "BANK_TRANSFER")) paymentReference = ""
        if (method != "SPLIT") {
            splitCash = ""; splitMomo = ""; splitCard = ""; splitBank = ""; splitStoreCredit = ""
            splitMomoReference = ""; splitCardReference = ""; splitBankReference = ""
        }
        if (method != "CREDIT") {
            creditInitialPaid = ""
            creditInitialMethod = "CASH"
            creditInitialReference = ""
        }
    }

    /**
     * Quantities stay in sale units, with the unit and tier carried alongside.
     */
    fun saleCart(lines: List<CartUiLine>) = lines.map {
        SaleCartLine(it.row.product.id, it.row.product.name, it.quantity, it.option.saleUnit, it.option.priceTier)
    }

    /**
     * Gives an empty list unless the method is SPLIT. Each part whose amount parses to a positive
     * value is included, in a fixed order. Blank, invalid or zero amounts are dropped, and store
     * credit never carries a reference.
     */
    fun splitPayments(): List<SalePaymentInput> = if (paymentMethod != "SPLIT") emptyList() else listOfNotNull(
        paymentInput("CASH", splitCash),
        paymentInput("MOMO", splitMomo, splitMomoReference),
        paymentInput("CARD", splitCard, splitCardReference),
        paymentInput("BANK_TRANSFER", splitBank, splitBankReference),
        paymentInput("STORE_CREDIT", splitStoreCredit),
    )

    /**
     * Returns null unless the method is CREDIT and the initial amount parses to a positive value.
     * A blank reference becomes null.
     */
    fun creditInitialPayment(): SalePaymentInput? {
        if (paymentMethod != "CREDIT") return null
        val amount = Money.parseMinor(creditInitialPaid)
        if (amount == null || amount <= 0L) return null
        val reference = creditInitialReference.trim().ifBlank { null }
        return SalePaymentInput(creditInitialMethod, amount, reference)
    }

    /**
     * The method and customer are captured before the reset so keepPaymentMethod and keepCustomer
     * can restore them afterwards. The discount returns to the policy default only when both the
     * policy and the page allow discounts. query, products and selectedStoreCreditMinor are left
     * as they are.
     */
    fun complete(receipt: CompletedSaleReceipt) {
        val previousMethod = paymentMethod
        val previousCustomerId = selectedCustomerId
        this.receipt = receipt
        lastReceipt = receipt
        quantities.clear()
        amountReceived = ""
        paymentReference = ""
        splitCash = ""; splitMomo = ""; splitCard = ""; splitBank = ""; splitStoreCredit = ""
        splitMomoReference = ""; splitCardReference = ""; splitBankReference = ""
        creditInitialPaid = ""
        creditInitialMethod = "CASH"
        creditInitialReference = ""
        discountMode = if (effectiveDiscountEnabled()) salesPolicy.defaultDiscountMode else "NONE"
        discountValue = if (discountMode == "NONE") "" else salesPolicy.defaultDiscountValue
        discountApprovalUsername = ""
        discountApprovalCredential = ""
        discountApprovalReason = ""
        paymentMethod = if (pagePreferences.keepPaymentMethod) {
            previousMethod
        } else {
            pagePreferences.defaultPaymentMethod
        }
        selectedCustomerId = if (pagePreferences.keepCustomer) {
            previousCustomerId
        } else {
            null
        }
        activeHeldSaleId = null
        activeHeldSaleNumber = null
        activeHeldTaxMinor = null
        checkoutExpanded = false
        view = SalesView.COMPLETE
    }

    /**
     * Passes the raw discount text and approval fields along, without parsing or checking them.
     */
    fun discountInput(): SaleDiscountInput = SaleDiscountInput(
        mode = discountMode,
        valueText = discountValue,
        approvalUsername = discountApprovalUsername,
        approvalCredential = discountApprovalCredential,
        approvalReason = discountApprovalReason,
    )

    /**
     * When discounts are disabled, the mode is forced to NONE and the method returns early,
     * leaving the approval fields and errorMessage untouched. Switching between AMOUNT and PERCENT
     * keeps the value text, so the same text is then read under the new mode.
     */
    fun changeDiscountMode(mode: String) {
        if (!effectiveDiscountEnabled()) {
            discountMode = "NONE"
            discountValue = ""
            return
        }
        discountMode = if (mode in SaleDiscountModes.supported) mode else "NONE"
        if (discountMode == "NONE") {
            discountValue = ""
            discountApprovalUsername = ""
            discountApprovalCredential = ""
            discountApprovalReason = ""
        }
        errorMessage = null
    }

    /**
     * Rebuilds the cart from a held sale. Lines are matched by normalized sale unit and price tier
     * against every option, ignoring page preferences. A line whose product is not loaded, or that
     * has no matching option, is dropped.
     */
    fun applyHeldResume(resume: HeldSaleResume) {
        quantities.clear()
        resume.lines.forEach { held ->
            val row = products.firstOrNull { it.product.id == held.productId } ?: return@forEach
            val option = allSaleOptions(row).firstOrNull {
                it.saleUnit == UnitPricing.normalizeSaleUnit(held.saleUnit) &&
                    it.priceTier == UnitPricing.normalizePriceTier(held.priceTier)
            } ?: return@forEach
            // If two held lines resolve to the same key, the later one overwrites the earlier.
            quantities[cartKey(held.productId, option)] = held.quantity
        }
        paymentMethod = resume.paymentMethod
        selectedCustomerId = resume.customerId
        // The stored discount is applied as is, without going through changeDiscountMode.
        discountMode = resume.discount.mode
        discountValue = resume.discount.valueText
        amountReceived = ""
        paymentReference = ""
        splitCash = ""
        splitMomo = ""
        splitCard = ""
        splitBank = ""
        splitStoreCredit = ""
        splitMomoReference = ""
        splitCardReference = ""
        splitBankReference = ""
        creditInitialPaid = ""
        creditInitialMethod = "CASH"
        creditInitialReference = ""
        activeHeldSaleId = resume.heldSaleId
        activeHeldSaleNumber = resume.holdNumber
        // cartTaxMinor uses this figure for as long as activeHeldSaleId stays set.
        activeHeldTaxMinor = resume.taxMinor
        checkoutExpanded = false
        errorMessage = null
        view = SalesView.CART
    }

    /**
     * Unlike complete, this always resets the payment method to the page default, clears the
     * customer and store credit, and leaves the view and receipt untouched.
     */
    fun clearCartAndCheckoutState() {
        checkoutExpanded = false
        quantities.clear()
        amountReceived = ""
        paymentReference = ""
        splitCash = ""
        splitMomo = ""
        splitCard = ""
        splitBank = ""
        splitStoreCredit = ""
        splitMomoReference = ""
        splitCardReference = ""
        splitBankReference = ""
        creditInitialPaid = ""
        creditInitialMethod = "CASH"
        creditInitialReference = ""
        discountMode = if (effectiveDiscountEnabled()) salesPolicy.defaultDiscountMode else "NONE"
        discountValue = if (discountMode == "NONE") "" else salesPolicy.defaultDiscountValue
        discountApprovalUsername = ""
        discountApprovalCredential = ""
        discountApprovalReason = ""
        selectedStoreCreditMinor = 0L
        paymentMethod = pagePreferences.defaultPaymentMethod
        selectedCustomerId = null
        activeHeldSaleId = null
        activeHeldSaleNumber = null
        activeHeldTaxMinor = null
        errorMessage = null
    }

    /**
     * Leaves the cart, quantities and lastReceipt as they are; it only dismisses the receipt,
     * clears the search and returns to the product grid.
     */
    fun startNewSale() {
        receipt = null
        errorMessage = null
        query = ""
        view = SalesView.PRODUCTS
    }

    /**
     * Returns null when the text does not parse or is not positive. A blank reference becomes
     * null.
     */
    private fun paymentInput(method: String, text: String, reference: String = ""): SalePaymentInput? {
        val amount = Money.parseMinor(text)
        if (amount == null || amount <= 0L) return null
        val cleanReference = reference.trim().takeIf(String::isNotBlank)
        return SalePaymentInput(method, amount, cleanReference)
    }
}
