/*
 * Holds the Compose-observable text of the product create/edit screen, seeded from an existing
 * ProductEntity when one is given, and turns it into a ProductForm for saving. Every field stays
 * as typed text. Prices are parsed into minor units only inside pricingPreview, nativePricing,
 * validateForSave and hasPriceRisk. A product is on the native pack path only in edit mode when
 * its stored pricing config names that model; that path goes through NativePackPricing, using the
 * stored pack and box quantities. Every other product goes through UnitPricing with five
 * mode/value rules. validateForSave returns the first failing message or null, and hasPriceRisk
 * flags prices that fall below cost.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.ProductForm
import com.evvetro.pos.util.InventoryTwinContract
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.NativePackPricing
import com.evvetro.pos.util.Numbers
import com.evvetro.pos.util.UnitPricing
import java.time.LocalDate
import java.time.format.DateTimeParseException

/**
 * Holds the product editor's field state, save validation and pricing preview.
 */
class ProductEditorState(
    initialProduct: ProductEntity?,
    defaultLowStockThreshold: Double = 0.0,
    approvalUsernameDefault: String = ""
) {
    /**
     * True when an entity is supplied. Edit mode blanks the opening stock, lot and expiry in
     * toProductForm and skips the opening-stock checks in validateForSave.
     */
    val editMode = initialProduct != null
    val businessDefaultLowStockThreshold = defaultLowStockThreshold

    var name by mutableStateOf(initialProduct?.name.orEmpty())
    var sku by mutableStateOf(initialProduct?.sku.orEmpty())
    var barcode by mutableStateOf(initialProduct?.barcode.orEmpty())
    var category by mutableStateOf(initialProduct?.categoryName.orEmpty())
    var unit by mutableStateOf(initialProduct?.unitName ?: "pcs")
    /**
     * Uses formatMinorPlain directly, so a stored zero cost is still shown. Fields built with
     * moneyText show blank for zero or less.
     */
    var costPrice by mutableStateOf(initialProduct?.costPriceMinor?.let(Money::formatMinorPlain).orEmpty())
    /**
     * Starts false even when editing, so a zero-cost product must be acknowledged again on each
     * save that validateForSave checks.
     */
    var zeroCostConfirmed by mutableStateOf(false)
    var retailPrice by mutableStateOf(initialProduct?.retailPriceMinor?.let(Money::formatMinorPlain).orEmpty())
    var wholesaleEnabled by mutableStateOf(initialProduct?.wholesaleEnabled ?: false)
    /**
     * moneyText gives an empty string for null, zero or negative amounts.
     */
    var wholesalePrice by mutableStateOf(initialProduct?.wholesalePriceMinor.moneyText())
    var trackStock by mutableStateOf(initialProduct?.trackStock ?: true)
    /**
     * Opening stock, lot and expiry only reach the form for new products; toProductForm overrides
     * them in edit mode.
     */
    var openingStock by mutableStateOf("0")
    /**
     * A blank value means the product follows the business default. The stored threshold is shown
     * only when lowStockUsesDefault is false.
     */
    var lowStock by mutableStateOf(
        initialProduct?.let { if (it.lowStockUsesDefault) "" else Numbers.formatQuantity(it.lowStockThreshold) }.orEmpty()
    )
    var openingLotNumber by mutableStateOf("")
    /**
     * Defaults to true, so the expiry date is neither sent nor validated unless the user clears No
     * expiry.
     */
    var openingNoExpiry by mutableStateOf(true)
    var openingExpiryDate by mutableStateOf("")

    /**
     * Receives null for new products. The parsed config supplies the initial rule modes and values
     * below, and decides nativePackPricing.
     */
    private val initialPricingConfig = UnitPricing.parseConfig(initialProduct?.unitPricingConfigJson)
    /**
     * Never true for new products, because editMode is false without an initial entity.
     */
    val nativePackPricing = editMode && initialPricingConfig.baseStockUnitModel == "native_pack_v1"
    /**
     * Kept for nativePricing, which reads pack quantity, box quantity and default sale unit from
     * the stored entity rather than from the editable fields.
     */
    private val nativeInitial = initialProduct
    var nativePieceRetailPrice by mutableStateOf(initialPricingConfig.nativePieceRetailPriceMinor?.let(Money::formatMinorPlain).orEmpty())
    var nativePieceWholesalePrice by mutableStateOf(initialPricingConfig.nativePieceWholesalePriceMinor.moneyText())

    // Native pack products show the pack prices, when set, in the base price fields.
    init {
        if (nativePackPricing && initialProduct != null) {
            // Runs after retailPrice and wholesalePrice are declared, so it overwrites their
            // seeded values. A pack price of 0 falls back to the stored retail price; for example,
            // packPriceMinor 0 with retailPriceMinor 500 shows 500 minor units.
            retailPrice = Money.formatMinorPlain(initialProduct.packPriceMinor.takeIf { it > 0 } ?: initialProduct.retailPriceMinor)
            // If both the pack wholesale and the base wholesale prices are zero or less, moneyText
            // leaves the field blank.
            wholesalePrice = (initialProduct.packWholesalePriceMinor.takeIf { it > 0 } ?: initialProduct.wholesalePriceMinor).moneyText()
        }
    }

    /**
     * quantityText shows "1" for a stored quantity of zero or less; for example, 12.0 is formatted
     * and 0.0 becomes "1".
     */
    var packQuantity by mutableStateOf(initialProduct?.packQuantity?.quantityText("1") ?: "1")
    var packPrice by mutableStateOf(initialProduct?.packPriceMinor.moneyText())
    var packWholesalePrice by mutableStateOf(initialProduct?.packWholesalePriceMinor.moneyText())
    /**
     * Zero is kept as "0" here rather than replaced, since zero packs per box is a valid value.
     */
    var packsPerBox by mutableStateOf(initialProduct?.packsPerBox?.let { Numbers.formatQuantity(it) } ?: "0")
    var boxQuantity by mutableStateOf(initialProduct?.boxQuantity?.quantityText("1") ?: "1")
    var boxPrice by mutableStateOf(initialProduct?.boxPriceMinor.moneyText())
    var boxWholesalePrice by mutableStateOf(initialProduct?.boxWholesalePriceMinor.moneyText())
    var defaultSaleUnit by mutableStateOf(initialProduct?.defaultSaleUnit ?: "piece")
    var pieceWholesaleMode by mutableStateOf(initialPricingConfig.pieceWholesale.mode)
    var pieceWholesaleRuleValue by mutableStateOf(Numbers.formatQuantity(initialPricingConfig.pieceWholesale.value))
    /**
     * New products default each pack and box rule to "multiply". Piece wholesale always takes its
     * mode from the parsed config, even for new products.
     */
    var packRetailMode by mutableStateOf(if (initialProduct == null) "multiply" else initialPricingConfig.packRetail.mode)
    var packRetailRuleValue by mutableStateOf(Numbers.formatQuantity(initialPricingConfig.packRetail.value))
    var packWholesaleMode by mutableStateOf(if (initialProduct == null) "multiply" else initialPricingConfig.packWholesale.mode)
    var packWholesaleRuleValue by mutableStateOf(Numbers.formatQuantity(initialPricingConfig.packWholesale.value))
    var boxRetailMode by mutableStateOf(if (initialProduct == null) "multiply" else initialPricingConfig.boxRetail.mode)
    var boxRetailRuleValue by mutableStateOf(Numbers.formatQuantity(initialPricingConfig.boxRetail.value))
    var boxWholesaleMode by mutableStateOf(if (initialProduct == null) "multiply" else initialPricingConfig.boxWholesale.mode)
    var boxWholesaleRuleValue by mutableStateOf(Numbers.formatQuantity(initialPricingConfig.boxWholesale.value))

    /**
     * Opens when any pack or box quantity or price is set, or any rule mode normalises to
     * something other than "manual".
     */
    var showAdvancedPricing by mutableStateOf(initialAdvancedPricing(initialProduct, initialPricingConfig))
    var showPackPricing by mutableStateOf(
        initialProduct?.let {
            // A pack quantity of exactly 1.0 with no pack prices keeps the section hidden, unless
            // pack is the default sale unit.
            it.packQuantity > 1.0 ||
                it.packPriceMinor > 0 ||
                it.packWholesalePriceMinor > 0 ||
                UnitPricing.normalizeSaleUnit(it.defaultSaleUnit) == "pack"
        } ?: false
    )
    var showBoxPricing by mutableStateOf(
        initialProduct?.let {
            it.boxQuantity > 1.0 ||
                it.packsPerBox > 0 ||
                it.boxPriceMinor > 0 ||
                it.boxWholesalePriceMinor > 0 ||
                UnitPricing.normalizeSaleUnit(it.defaultSaleUnit) == "box"
        } ?: false
    )
    var approvalUsername by mutableStateOf(approvalUsernameDefault)
    var approvalCredential by mutableStateOf("")
    var approvalReason by mutableStateOf("")
    var localError by mutableStateOf<String?>(null)

    /**
     * Passes the text unparsed; the repository side receives raw strings. Expiry is blanked both
     * in edit mode and when No expiry is selected.
     */
    fun toProductForm(): ProductForm = ProductForm(
        name = name,
        sku = sku,
        barcode = barcode,
        categoryName = category,
        unitName = unit,
        costPrice = costPrice,
        zeroCostConfirmed = zeroCostConfirmed,
        retailPrice = retailPrice,
        wholesalePrice = wholesalePrice,
        wholesaleEnabled = wholesaleEnabled,
        trackStock = trackStock,
        openingStock = if (editMode) "0" else openingStock,
        lowStockThreshold = lowStock,
        openingLotNumber = if (editMode) "" else openingLotNumber,
        openingExpiryDate = if (editMode || openingNoExpiry) "" else openingExpiryDate,
        packQuantity = packQuantity,
        packPrice = packPrice,
        packWholesalePrice = packWholesalePrice,
        packsPerBox = packsPerBox,
        boxQuantity = boxQuantity,
        boxPrice = boxPrice,
        boxWholesalePrice = boxWholesalePrice,
        defaultSaleUnit = defaultSaleUnit,
        pieceWholesaleMode = pieceWholesaleMode,
        pieceWholesaleRuleValue = pieceWholesaleRuleValue,
        packRetailMode = packRetailMode,
        packRetailRuleValue = packRetailRuleValue,
        packWholesaleMode = packWholesaleMode,
        packWholesaleRuleValue = packWholesaleRuleValue,
        boxRetailMode = boxRetailMode,
        boxRetailRuleValue = boxRetailRuleValue,
        boxWholesaleMode = boxWholesaleMode,
        boxWholesaleRuleValue = boxWholesaleRuleValue,
        nativePackPricing = nativePackPricing,
        nativePieceRetailPrice = nativePieceRetailPrice,
        nativePieceWholesalePrice = nativePieceWholesalePrice,
        approvalUsername = approvalUsername,
        approvalCredential = approvalCredential,
        approvalReason = approvalReason
    )

    /**
     * requireNotNull throws when no initial product exists. Both callers here wrap this call in
     * runCatching, so such a failure becomes an error message or false. Prices come from the
     * edited fields.
     */
    fun nativePricing(): NativePackPricing.Result {
        requireNotNull(nativeInitial)
        return NativePackPricing.calculate(
            nativeInitial.packQuantity,
            nativeInitial.boxQuantity,
            costPrice,
            retailPrice,
            wholesaleEnabled,
            wholesalePrice,
            nativePieceRetailPrice,
            nativePieceWholesalePrice,
            boxPrice,
            boxWholesalePrice,
            nativeInitial.defaultSaleUnit
        )
    }

    /**
     * Any exception thrown during parsing or inside UnitPricing.calculate makes this return null.
     * An unparseable price counts as 0. An unparseable pack or box quantity counts as 1.0, and
     * packsPerBox and rule values count as 0.0; for example, packQuantity "abc" previews as 1.0.
     */
    fun pricingPreview(): UnitPricing.Result? = runCatching {
        val cost = Money.parseMinor(costPrice) ?: 0L
        val retail = Money.parseMinor(retailPrice) ?: 0L
        val wholesale = if (wholesaleEnabled) Money.parseMinor(wholesalePrice) ?: 0L else 0L
        UnitPricing.calculate(
            costPriceMinor = cost,
            retailPriceMinor = retail,
            wholesalePriceMinor = wholesale,
            packQuantity = number(packQuantity, 1.0),
            packPriceMinor = Money.parseMinor(packPrice) ?: 0L,
            boxQuantity = number(boxQuantity, 1.0),
            boxPriceMinor = Money.parseMinor(boxPrice) ?: 0L,
            packsPerBox = number(packsPerBox, 0.0),
            packWholesalePriceMinor = Money.parseMinor(packWholesalePrice) ?: 0L,
            boxWholesalePriceMinor = Money.parseMinor(boxWholesalePrice) ?: 0L,
            config = UnitPricing.Config(
                pieceWholesale = UnitPricing.Rule(pieceWholesaleMode, number(pieceWholesaleRuleValue, 0.0)),
                packRetail = UnitPricing.Rule(packRetailMode, number(packRetailRuleValue, 0.0)),
                packWholesale = UnitPricing.Rule(packWholesaleMode, number(packWholesaleRuleValue, 0.0)),
                boxRetail = UnitPricing.Rule(boxRetailMode, number(boxRetailRuleValue, 0.0)),
                boxWholesale = UnitPricing.Rule(boxWholesaleMode, number(boxWholesaleRuleValue, 0.0))
            )
        )
    }.getOrNull()

    /**
     * Checks run in order and the first failure's message is returned. The native path only checks
     * the zero-cost acknowledgement, plus whatever NativePackPricing.calculate throws, whose
     * message becomes the result; name, SKU and the other checks are skipped there.
     */
    fun validateForSave(): String? {
        if (nativePackPricing) {
            return runCatching {
                val pricing = nativePricing()
                // On this path cost of zero or less needs acknowledgement even when stock is not
                // tracked, unlike the check further down.
                if (pricing.cost <= 0L && !zeroCostConfirmed) {
                    throw IllegalArgumentException("Acknowledge the zero-cost reporting warning.")
                }
            }.exceptionOrNull()?.message
        }
        val cleanName = name.trim()
        // Length is measured after trimming, so "  a  " fails with length 1.
        if (cleanName.length < 2) {
            return "Enter a product name with at least 2 characters."
        }
        if (cleanName.length > 120) {
            return "Product name is too long. Keep it within 120 characters."
        }
        // Measured on the untrimmed text; any CR or LF rejects the value.
        if (sku.length > 64 || sku.any { it == '\n' || it == '\r' }) {
            return "SKU must be a single line and no longer than 64 characters."
        }
        if (barcode.length > 128 || barcode.any { it == '\n' || it == '\r' }) {
            return "Barcode must be a single value no longer than 128 characters."
        }
        if (category.length > 80) {
            return "Category is too long. Keep it within 80 characters."
        }
        if (unit.trim().isBlank()) return "Enter the base unit, for example pcs, bottle, kg or metre."
        if (unit.length > 24) {
            return "Unit name is too long. Keep it within 24 characters."
        }
        val cost = Money.parseMinor(costPrice) ?: return "Enter a valid cost price."
        val retail = Money.parseMinor(retailPrice) ?: return "Enter a valid retail price."
        // Only reached when both prices parse; cost is checked before retail.
        if (cost < 0L || retail < 0L) return "Prices cannot be negative."
        // The zero-cost acknowledgement is needed only for stock-tracked products on this path.
        if (trackStock && cost == 0L && !zeroCostConfirmed) {
            return "Acknowledge the zero-cost reporting warning."
        }
        // Equal cost and retail is allowed.
        if (cost > retail) return "Cost price cannot be higher than retail price."
        // Blank quantities default to 1, 0 and 1. strictNumber strips commas, so "1,000" gives
        // 1000.0.
        val pack = strictNumber(packQuantity.ifBlank { "1" }) ?: return "Enter a valid pack quantity."
        val perBox = strictNumber(packsPerBox.ifBlank { "0" }) ?: return "Enter a valid packs-per-box quantity."
        val box = strictNumber(boxQuantity.ifBlank { "1" }) ?: return "Enter a valid box quantity."
        // Fractional packs such as 0.5 are rejected, while 1.5 passes.
        if (pack < 1.0) {
            return "Pack quantity must be at least 1 base unit."
        }
        if (perBox < 0.0) return "Packs per box cannot be negative."
        if (box < 1.0) {
            return "Box quantity must be at least 1 base unit."
        }
        if (trackStock && lowStock.isNotBlank()) {
            // Whether the threshold is a whole non-negative number is decided by
            // InventoryTwinContract.
            val threshold = strictNumber(lowStock) ?: return "Enter a valid whole-number low-stock level."
            if (!InventoryTwinContract.isWholeNonNegativeThreshold(threshold)) {
                return "Low-stock level must be a whole number of 0 or more, or left blank to use the business default."
            }
        }
        if (!editMode && trackStock) {
            // Blank opening stock is not defaulted here, so it fails as invalid.
            val stock = strictNumber(openingStock) ?: return "Enter a valid opening stock quantity."
            if (stock < 0.0) return "Opening stock cannot be negative."
            if (openingLotNumber.length > 80 ||
                openingLotNumber.any { it == '\n' || it == '\r' }
            ) {
                return "Opening batch/lot must be a single value no longer than 80 characters."
            }
            // Expiry matters only when opening stock is positive and No expiry is cleared.
            if (stock > 0.0 && !openingNoExpiry) {
                if (openingExpiryDate.isBlank()) {
                    return "Choose the opening batch expiry date or select No expiry."
                }
                // LocalDate.parse expects ISO yyyy-MM-dd. A parse failure becomes null, and the
                // elvis operator then returns the message.
                val expiry = try {
                    LocalDate.parse(openingExpiryDate.trim())
                } catch (e: DateTimeParseException) {
                    null
                } ?: return "Opening batch expiry date must be a valid date."
                // Today's date passes, because only dates strictly before LocalDate.now() in the
                // system default zone are rejected.
                if (expiry.isBefore(LocalDate.now())) {
                    return "Opening batch expiry date cannot be in the past."
                }
            }
        }
        // A typed wholesale price is validated only when the piece wholesale mode normalises to
        // manual.
        if (wholesaleEnabled && UnitPricing.normalizeMode(pieceWholesaleMode) == "manual") {
            val wholesale = Money.parseMinor(wholesalePrice)
                ?: return "Enter a valid wholesale price."
            if (wholesale <= 0L) {
                return "Wholesale price must be greater than zero when wholesale is enabled."
            }
            // Wholesale equal to retail is allowed.
            if (wholesale > retail) return "Wholesale price cannot be higher than retail price."
        }
        val ruleFields = listOf(
            "Piece wholesale" to pieceWholesaleRuleValue,
            "Pack retail" to packRetailRuleValue,
            "Pack wholesale" to packWholesaleRuleValue,
            "Box retail" to boxRetailRuleValue,
            "Box wholesale" to boxWholesaleRuleValue
        )
        // Blank rule values count as 0. The first non-numeric value, in list order, is reported by
        // its label.
        ruleFields.firstOrNull { (_, value) -> strictNumber(value.ifBlank { "0" }) == null }?.let {
            return "${it.first} rule value must be numeric."
        }
        // Earlier checks already parsed cost, retail and every rule value, so a null here comes
        // from an exception inside UnitPricing.calculate or its parsing.
        val preview = pricingPreview() ?: return "Review the advanced Piece / Pack / Box pricing rules; one or more values are invalid."
        val sale = UnitPricing.normalizeSaleUnit(defaultSaleUnit)
        // Pack uses the typed quantity but the preview's computed pack price. Box uses the
        // preview's box quantity rather than the typed field.
        if (sale == "pack" &&
            (pack <= 1.0 || preview.packPriceMinor <= 0L)
        ) return "Pack cannot be the default sale unit until its quantity and retail price are valid."
        if (sale == "box" &&
            (preview.boxQuantity <= 1.0 || preview.boxPriceMinor <= 0L)
        ) return "Box cannot be the default sale unit until its conversion and retail price are valid."
        return null
    }

    /**
     * On the native path this returns NativePackPricing's belowCost flag, or false if the
     * calculation throws.
     */
    fun hasPriceRisk(): Boolean {
        if (nativePackPricing) return runCatching { nativePricing().belowCost }.getOrDefault(false)
        val retail = Money.parseMinor(retailPrice)
        // Only a retail price that parses to exactly zero is flagged here. An unparseable retail
        // price is null and falls through, and an unparseable cost returns false.
        if (retail == 0L) return true
        val cost = Money.parseMinor(costPrice) ?: return false
        val preview = pricingPreview() ?: return false
        // Prices of zero are ignored. For example, a pack price of 900 against a pack cost of 1000
        // flags risk, while a blank box price does not.
        return (wholesaleEnabled && preview.wholesalePriceMinor > 0L && preview.wholesalePriceMinor < cost) ||
            listOf(
                preview.packPriceMinor to preview.packCostMinor,
                preview.packWholesalePriceMinor to preview.packCostMinor,
                preview.boxPriceMinor to preview.boxCostMinor,
                preview.boxWholesalePriceMinor to preview.boxCostMinor
            ).any { (price, cost) -> price > 0L && price < cost }
    }

    private companion object {
        fun Long?.moneyText(): String = this?.takeIf { it > 0L }?.let(Money::formatMinorPlain).orEmpty()
        fun Double.quantityText(fallback: String): String =
            if (this > 0.0) Numbers.formatQuantity(this) else fallback
        /**
         * Trims the text, removes every comma and rejects NaN or infinity. Note that "1,5" becomes
         * 15.0, not 1.5.
         */
        fun strictNumber(value: String): Double? =
            value.trim().replace(",", "").toDoubleOrNull()?.takeIf { it.isFinite() }
        /**
         * The fallback applies only when strictNumber returns null.
         */
        fun number(value: String, fallback: Double): Double = strictNumber(value) ?: fallback
        /**
         * Returns false for new products. Existing products open advanced pricing under the same
         * quantity and price checks as showPackPricing and showBoxPricing, plus any rule mode that
         * is not manual.
         */
        fun initialAdvancedPricing(product: ProductEntity?, config: UnitPricing.Config): Boolean =
            product?.let {
                it.packQuantity > 1.0 || it.boxQuantity > 1.0 || it.packsPerBox > 0.0 ||
                    it.packPriceMinor > 0L ||
                    it.packWholesalePriceMinor > 0L || it.boxPriceMinor > 0L ||
                    it.boxWholesalePriceMinor > 0L || sequenceOf(
                        config.pieceWholesale, config.packRetail, config.packWholesale,
                        config.boxRetail, config.boxWholesale
                    ).any { rule -> UnitPricing.normalizeMode(rule.mode) != "manual" }
            } ?: false
    }
}
