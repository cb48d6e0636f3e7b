/*
 * Derives pack and box prices for a product from a piece price, a cost and per-tier pricing rules,
 * and converts quantities and costs between sale units and the unit that stock is counted in.
 * calculate runs resolve once per tier in a fixed order: piece wholesale, pack retail, pack
 * wholesale, box retail, box wholesale. Later tiers use earlier results as references, and
 * calculate returns all figures with the Config serialized by toJson. parseConfig reads that JSON
 * back with a small string scanner. unitMultiplier, baseQuantity, baseUnitCostMinor and
 * availableOptions reparse the stored JSON on each call and switch to a pack-based stock model
 * when it names NATIVE_PACK_V1.
 */
package com.evvetro.pos.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.max

/**
 * Prices are Long minor units; toJson and parseConfig treat them as hundredths of the major unit.
 */
object UnitPricing {
    /**
     * Values returned by normalizeSaleUnit; unrecognized input falls back to UNIT_PIECE.
     */
    const val UNIT_PIECE = "piece"
    const val UNIT_PACK = "pack"
    const val UNIT_BOX = "box"
    const val TIER_RETAIL = "retail"
    const val TIER_WHOLESALE = "wholesale"
    /**
     * Modes accepted by normalizeMode; any other string becomes MODE_MANUAL, which keeps the
     * caller's price unchanged.
     */
    const val MODE_MANUAL = "manual"
    const val MODE_MULTIPLY = "multiply"
    const val MODE_DISCOUNT = "discount"
    const val MODE_MARKUP = "markup"
    const val MODE_MARGIN = "margin"

    /**
     * value is a percentage for discount, markup and margin; resolve ignores it for manual and
     * multiply.
     */
    data class Rule(
        val mode: String = MODE_MANUAL,
        val value: Double = 0.0,
    )

    /**
     * Has one Rule per derived tier; piece retail has no rule because calculate always takes it
     * from the caller. toJson writes the two native piece prices only when baseStockUnitModel
     * equals NATIVE_PACK_V1.
     */
    data class Config(
        val pieceWholesale: Rule = Rule(),
        val packRetail: Rule = Rule(),
        val packWholesale: Rule = Rule(),
        val boxRetail: Rule = Rule(),
        val boxWholesale: Rule = Rule(),
        val baseStockUnitModel: String? = null,
        val nativePieceRetailPriceMinor: Long? = null,
        val nativePieceWholesalePriceMinor: Long? = null,
    ) {
        /**
         * Built by string appends in a fixed key order, with modes normalized on the way out, so
         * an unknown mode is stored as manual.
         */
        fun toJson(): String {
            val out = StringBuilder()
            out.append("{\"version\":1,")
            appendRule(out, "piece_wholesale", pieceWholesale)
            out.append(',')
            appendRule(out, "pack_retail", packRetail)
            out.append(',')
            appendRule(out, "pack_wholesale", packWholesale)
            out.append(',')
            appendRule(out, "box_retail", boxRetail)
            out.append(',')
            appendRule(out, "box_wholesale", boxWholesale)
            // Native prices go from minor units to a two-place decimal, so 1250 becomes 12.50;
            // parseConfig multiplies by 100 and rounds to reverse this.
            if (baseStockUnitModel == NATIVE_PACK_V1) {
                out.append(",\"base_stock_unit_model\":\"$NATIVE_PACK_V1\"")
                nativePieceRetailPriceMinor?.let {
                    out.append(",\"native_piece_retail_price\":")
                    out.append(BigDecimal.valueOf(it).movePointLeft(2).toPlainString())
                }
                nativePieceWholesalePriceMinor?.let {
                    out.append(",\"native_piece_wholesale_price\":")
                    out.append(BigDecimal.valueOf(it).movePointLeft(2).toPlainString())
                }
            }
            out.append('}')
            return out.toString()
        }

        private fun appendRule(out: StringBuilder, key: String, rule: Rule) {
            out.append('"').append(key).append("\":{")
            out.append("\"mode\":\"").append(normalizeMode(rule.mode)).append("\",")
            out.append("\"value\":").append(formatConfigNumber(rule.value))
            out.append('}')
        }
    }

    /**
     * Result of calculate; a pack or box price of 0 means that unit was not priced because its
     * quantity was not above 1.
     */
    data class Result(
        val retailPriceMinor: Long,
        val wholesalePriceMinor: Long,
        val packPriceMinor: Long,
        val packWholesalePriceMinor: Long,
        val boxPriceMinor: Long,
        val boxWholesalePriceMinor: Long,
        val packCostMinor: Long,
        val boxCostMinor: Long,
        val packsPerBox: Double,
        val boxQuantity: Double,
        val configJson: String,
    )

    /**
     * unitMultiplier is how many stock units one sale of this option removes; unitTotalPriceMinor
     * is the price of one such sale.
     */
    data class SaleOption(
        val saleUnit: String,
        val priceTier: String,
        val unitMultiplier: Double,
        val unitTotalPriceMinor: Long,
    ) {
        /**
         * For example, key is pack:wholesale and label is Pack • Wholesale.
         */
        val key: String get() = "$saleUnit:$priceTier"
        val label: String
            get() {
                val unit = saleUnit.replaceFirstChar { it.titlecase(Locale.ROOT) }
                val tier = priceTier.replaceFirstChar { it.titlecase(Locale.ROOT) }
                return "$unit • $tier"
            }
    }

    fun normalizeSaleUnit(raw: String?): String {
        // Underscores and hyphens become spaces, so box_other and box-other both match box other;
        // null or unknown input yields piece.
        val value = raw?.trim()?.lowercase(Locale.ROOT)?.replace('_', ' ')?.replace('-', ' ')
        return when (value) {
            "pack", "pk", "bundle", "packet" -> UNIT_PACK
            "box", "box / other", "box other", "box/other", "other", "carton", "crate" -> UNIT_BOX
            else -> UNIT_PIECE
        }
    }

    fun normalizePriceTier(raw: String?): String {
        // Only wholesale, ignoring case and surrounding spaces, selects wholesale; null or
        // anything else is retail.
        return when (raw?.trim()?.lowercase(Locale.ROOT)) {
            TIER_WHOLESALE -> TIER_WHOLESALE
            else -> TIER_RETAIL
        }
    }

    private val supportedModes = setOf(
        MODE_MANUAL,
        MODE_MULTIPLY,
        MODE_DISCOUNT,
        MODE_MARKUP,
        MODE_MARGIN,
    )

    fun normalizeMode(raw: String?): String {
        val value = raw?.trim()?.lowercase(Locale.ROOT).orEmpty()
        return if (value in supportedModes) {
            value
        } else {
            MODE_MANUAL
        }
    }

    fun parseConfig(raw: String?): Config {
        // Null or blank input gives all-manual rules and the piece-based stock model.
        if (raw.isNullOrBlank()) return Config()

        // A missing object, a missing or non-numeric value, or a non-finite number gives value
        // 0.0, and an unknown mode becomes manual.
        fun rule(key: String): Rule {
            val objectBody = extractObjectBody(raw, key) ?: return Rule()
            val mode = extractStringField(objectBody, "mode")
            val value = extractNumberField(objectBody, "value") ?: 0.0
            return Rule(normalizeMode(mode), value.finiteOr(0.0))
        }

        // Any other model name is dropped, so the config falls back to the piece-based stock
        // model.
        val baseModel = extractStringField(raw, "base_stock_unit_model")?.takeIf { it == NATIVE_PACK_V1 }
        // Native prices must be finite and non-negative; 12.5 becomes 1250 minor units.
        return Config(
            pieceWholesale = rule("piece_wholesale"),
            packRetail = rule("pack_retail"),
            packWholesale = rule("pack_wholesale"),
            boxRetail = rule("box_retail"),
            boxWholesale = rule("box_wholesale"),
            baseStockUnitModel = baseModel,
            nativePieceRetailPriceMinor = extractNumberField(raw, "native_piece_retail_price")
                ?.takeIf { it.isFinite() && it >= 0.0 }
                ?.let { Math.round(it * 100.0) },
            nativePieceWholesalePriceMinor = extractNumberField(raw, "native_piece_wholesale_price")
                ?.takeIf { it.isFinite() && it >= 0.0 }
                ?.let { Math.round(it * 100.0) },
        )
    }

    // Lightweight JSON scan: returns the text between the braces of the object stored under key,
    // skipping braces that appear inside string literals.
    private fun extractObjectBody(raw: String, key: String): String? {
        val keyToken = "\"$key\""
        // Takes the first occurrence of the quoted key anywhere in raw, whatever its nesting
        // level.
        val keyIndex = raw.indexOf(keyToken)
        if (keyIndex < 0) return null
        // Only whitespace may separate the key, the colon and the opening brace; anything else
        // returns null.
        var cursor = keyIndex + keyToken.length
        while (cursor < raw.length && raw[cursor].isWhitespace()) cursor++
        if (cursor >= raw.length || raw[cursor] != ':') return null
        cursor++
        while (cursor < raw.length && raw[cursor].isWhitespace()) cursor++
        if (cursor >= raw.length || raw[cursor] != '{') return null

        val start = cursor + 1
        // depth counts from the brace just matched. Braces inside string literals are ignored, and
        // an escaped quote does not end a string.
        var depth = 1
        var inString = false
        var escaped = false
        cursor++
        while (cursor < raw.length) {
            val ch = raw[cursor]
            if (inString) {
                if (escaped) {
                    escaped = false
                } else if (ch == '\\') {
                    escaped = true
                } else if (ch == '"') {
                    inString = false
                }
            } else if (ch == '"') {
                inString = true
            } else if (ch == '{') {
                depth++
            } else if (ch == '}') {
                depth--
                if (depth == 0) return raw.substring(start, cursor)
            }
            cursor++
        }
        // An unbalanced object runs to the end of input and gives null, which parseConfig turns
        // into a default Rule.
        return null
    }

    // Index of the first non-whitespace character after "key":, or null if absent.
    private fun fieldValueStart(body: String, key: String): Int? {
        val keyToken = "\"$key\""
        val keyIndex = body.indexOf(keyToken)
        if (keyIndex < 0) return null
        var cursor = keyIndex + keyToken.length
        while (cursor < body.length && body[cursor].isWhitespace()) cursor++
        if (cursor >= body.length || body[cursor] != ':') return null
        cursor++
        while (cursor < body.length && body[cursor].isWhitespace()) cursor++
        return cursor.takeIf { it < body.length }
    }

    private fun extractStringField(body: String, key: String): String? {
        var cursor = fieldValueStart(body, key) ?: return null
        // A value that is not a string literal, such as a number, gives null.
        if (body[cursor] != '"') return null
        val start = cursor + 1
        cursor++
        var escaped = false
        // Escape sequences are skipped but returned raw, not unescaped; an unterminated string
        // gives null.
        while (cursor < body.length) {
            val ch = body[cursor]
            if (escaped) {
                escaped = false
            } else if (ch == '\\') {
                escaped = true
            } else if (ch == '"') {
                return body.substring(start, cursor)
            }
            cursor++
        }
        return null
    }

    private fun extractNumberField(body: String, key: String): Double? {
        val start = fieldValueStart(body, key) ?: return null
        var cursor = start
        while (cursor < body.length && body[cursor] in "-+0123456789.eE") cursor++
        if (cursor == start) return null
        return body.substring(start, cursor).toDoubleOrNull()
    }

    /**
     * Negative prices are clamped to 0, and non-finite or below-1 quantities to 1. resolve throws
     * IllegalArgumentException for a rule that fails validateRule, and longValueExact throws
     * ArithmeticException if a result overflows Long.
     */
    fun calculate(
        costPriceMinor: Long,
        retailPriceMinor: Long,
        wholesalePriceMinor: Long = 0,
        packQuantity: Double = 1.0,
        packPriceMinor: Long = 0,
        boxQuantity: Double = 1.0,
        boxPriceMinor: Long = 0,
        packsPerBox: Double = 0.0,
        packWholesalePriceMinor: Long = 0,
        boxWholesalePriceMinor: Long = 0,
        config: Config = Config(),
    ): Result {
        val cost = costPriceMinor.coerceAtLeast(0)
        val retail = retailPriceMinor.coerceAtLeast(0)
        val wholesale = wholesalePriceMinor.coerceAtLeast(0)
        val packQty = max(1.0, packQuantity.finiteOr(1.0))
        var boxQty = max(1.0, boxQuantity.finiteOr(1.0))
        var boxPackCount = max(0.0, packsPerBox.finiteOr(0.0))
        // A positive packsPerBox redefines the box as that many packs, so pack 6 with packsPerBox
        // 4 gives boxQty 24. Otherwise, when packs hold more than one piece and the box is at
        // least as large, packsPerBox is derived: box 24 and pack 6 give 4.0, box 10 and pack 4
        // give 2.5.
        if (boxPackCount > 0.0) {
            boxQty = packQty * boxPackCount
        } else if (packQty > 1.0 && boxQty >= packQty) {
            boxPackCount = boxQty / packQty
        }

        // Passes 0 as the wholesale reference, so multiply mode falls back to retail times 1.
        val pieceWholesale = resolve(config.pieceWholesale, wholesale, retail, 0, cost, 1.0, wholesale = true)
        // The piece wholesale result is the wholesale reference for the pack and box tiers, so it
        // must be resolved first.
        val pieceBasePrice = pieceWholesale

        // A pack is priced only when it holds more than one piece. In discount mode with value 10,
        // retail 100 and pack 6 give 600 × 90 / 100 = 540.
        val packRetail = if (packQty > 1.0)
            resolve(config.packRetail, packPriceMinor, retail, pieceBasePrice, cost, packQty, wholesale = false)
        else 0L
        // Per-piece retail implied by the pack price, 540 / 6 = 90 above; falls back to piece
        // retail when packRetail is 0.
        val retailFromPack = packRetail.takeIf { packQty > 0 && it > 0 }?.let {
            divideMoney(it, packQty)
        } ?: retail
        // retailTotalReferenceMinor makes discount start from the exact pack retail rather than
        // retailFromPack × packQty, which can differ after the rounded division.
        val packWholesale = if (packQty > 1.0)
            resolve(
                config.packWholesale,
                packWholesalePriceMinor,
                retailFromPack,
                pieceBasePrice,
                cost,
                packQty,
                wholesale = true,
                retailTotalReferenceMinor = packRetail.takeIf { it > 0 },
            )
        else 0L

        // Box tiers mirror pack tiers using boxQty in pieces, which may have been replaced above
        // by packQty × packsPerBox.
        val boxRetail = if (boxQty > 1.0)
            resolve(config.boxRetail, boxPriceMinor, retail, pieceBasePrice, cost, boxQty, wholesale = false)
        else 0L
        val retailFromBox = boxRetail.takeIf { boxQty > 0 && it > 0 }?.let {
            divideMoney(it, boxQty)
        } ?: retail
        val boxWholesale = if (boxQty > 1.0)
            resolve(
                config.boxWholesale,
                boxWholesalePriceMinor,
                retailFromBox,
                pieceBasePrice,
                cost,
                boxQty,
                wholesale = true,
                retailTotalReferenceMinor = boxRetail.takeIf { it > 0 },
            )
        else 0L

        // Pack and box costs are piece cost times quantity, rounded half up.
        return Result(
            retailPriceMinor = retail,
            wholesalePriceMinor = pieceWholesale,
            packPriceMinor = packRetail,
            packWholesalePriceMinor = packWholesale,
            boxPriceMinor = boxRetail,
            boxWholesalePriceMinor = boxWholesale,
            packCostMinor = multiplyMoney(cost, packQty),
            boxCostMinor = multiplyMoney(cost, boxQty),
            packsPerBox = boxPackCount,
            boxQuantity = boxQty,
            configJson = config.toJson(),
        )
    }

    fun baseQuantity(
        displayQuantity: Double,
        saleUnit: String,
        packQuantity: Double,
        boxQuantity: Double,
        configJson: String? = null,
    ): Double {
        // Converts a quantity in the sale unit to stock units; non-finite quantities count as 0.
        // In the piece model, 3 packs of 6 give 18; in the native model, 3 pieces of a 6-pack give
        // 0.5.
        val multiplier = unitMultiplier(saleUnit, packQuantity, boxQuantity, configJson)
        return displayQuantity.finiteOr(0.0) * multiplier
    }

    fun unitMultiplier(
        unit: String,
        packQuantity: Double,
        boxQuantity: Double,
        configJson: String? = null,
    ): Double {
        val config = parseConfig(configJson)
        // Stock is counted in packs: a pack is 1, a piece is 1/items and a box is
        // boxQuantity/items, at least 1. items is at least 2. With pack 6 and box 24, a piece is
        // 1/6 and a box is 4.
        if (config.baseStockUnitModel == NATIVE_PACK_V1) {
            val items = max(2.0, packQuantity.finiteOr(1.0))
            return when (normalizeSaleUnit(unit)) {
                UNIT_PACK -> 1.0
                UNIT_BOX -> max(1.0, boxQuantity.finiteOr(1.0) / items)
                else -> 1.0 / items
            }
        }
        // Stock is counted in pieces, so pack and box use their piece counts, at least 1.
        return when (normalizeSaleUnit(unit)) {
            UNIT_PACK -> max(1.0, packQuantity.finiteOr(1.0))
            UNIT_BOX -> max(1.0, boxQuantity.finiteOr(1.0))
            else -> 1.0
        }
    }

    fun baseUnitCostMinor(
        purchaseUnitCostMinor: Long,
        unit: String,
        packQuantity: Double,
        boxQuantity: Double,
        configJson: String? = null,
    ): Long {
        // Gives the cost per stock unit, rounded half up. A 600 pack of 6 in the piece model gives
        // 100; a 2400 box of 24 with 6-packs in the native model gives 600.
        val multiplier = unitMultiplier(unit, packQuantity, boxQuantity, configJson)
        // Guards the division below.
        if (multiplier <= 0.0) return 0L
        return BigDecimal.valueOf(purchaseUnitCostMinor.coerceAtLeast(0))
            .divide(BigDecimal.valueOf(multiplier), 0, RoundingMode.HALF_UP)
            .longValueExact()
    }

    /**
     * Lists unit and tier pairs in a fixed order and skips any whose price is not positive; piece
     * wholesale also needs wholesaleEnabled.
     */
    fun availableOptions(
        retailPriceMinor: Long,
        wholesaleEnabled: Boolean,
        wholesalePriceMinor: Long?,
        packQuantity: Double,
        packPriceMinor: Long,
        packWholesalePriceMinor: Long,
        boxQuantity: Double,
        boxPriceMinor: Long,
        boxWholesalePriceMinor: Long,
        unitPricingConfigJson: String? = null,
    ): List<SaleOption> {
        val config = parseConfig(unitPricingConfigJson)
        return buildList {
            if (config.baseStockUnitModel == NATIVE_PACK_V1) {
                val items = max(2.0, packQuantity.finiteOr(1.0))
                // Without a stored native price, the piece price is the pack price divided by
                // items, or retailPriceMinor divided by items when the pack price is 0. Pack 600
                // with items 6 gives 100; a stored wholesale price of 0 is ignored.
                val pieceRetail = config.nativePieceRetailPriceMinor
                    ?: Math.round((if (packPriceMinor > 0) packPriceMinor else retailPriceMinor) / items)
                val pieceWholesale = config.nativePieceWholesalePriceMinor?.takeIf { it > 0 }
                    ?: Math.round((if (packWholesalePriceMinor > 0) packWholesalePriceMinor else wholesalePriceMinor ?: 0L) / items)
                if (pieceRetail > 0) add(SaleOption(UNIT_PIECE, TIER_RETAIL, 1.0 / items, pieceRetail))
                if (wholesaleEnabled && pieceWholesale > 0) add(SaleOption(UNIT_PIECE, TIER_WHOLESALE, 1.0 / items, pieceWholesale))
                if (packPriceMinor > 0) add(SaleOption(UNIT_PACK, TIER_RETAIL, 1.0, packPriceMinor))
                if (wholesaleEnabled && packWholesalePriceMinor > 0) add(SaleOption(UNIT_PACK, TIER_WHOLESALE, 1.0, packWholesalePriceMinor))
                // A box is offered only if it holds at least one pack: box 24 and items 6 give 4,
                // while box 4 gives about 0.67 and no option.
                val boxMultiplier = boxQuantity.finiteOr(1.0) / items
                if (boxMultiplier >= 1.0 && boxPriceMinor > 0) add(SaleOption(UNIT_BOX, TIER_RETAIL, boxMultiplier, boxPriceMinor))
                if (wholesaleEnabled && boxMultiplier >= 1.0 && boxWholesalePriceMinor > 0) add(SaleOption(UNIT_BOX, TIER_WHOLESALE, boxMultiplier, boxWholesalePriceMinor))
                // Returning here keeps the piece-model options below out of native configs.
                return@buildList
            }
            if (retailPriceMinor > 0) add(SaleOption(UNIT_PIECE, TIER_RETAIL, 1.0, retailPriceMinor))
            if (wholesaleEnabled && (wholesalePriceMinor ?: 0L) > 0) add(SaleOption(UNIT_PIECE, TIER_WHOLESALE, 1.0, wholesalePriceMinor ?: 0L))
            // Pack and box options need more than one piece and use their piece count as
            // multiplier.
            val pack = max(1.0, packQuantity.finiteOr(1.0))
            if (pack > 1.0 && packPriceMinor > 0) add(SaleOption(UNIT_PACK, TIER_RETAIL, pack, packPriceMinor))
            if (pack > 1.0 && packWholesalePriceMinor > 0) add(SaleOption(UNIT_PACK, TIER_WHOLESALE, pack, packWholesalePriceMinor))
            val box = max(1.0, boxQuantity.finiteOr(1.0))
            if (box > 1.0 && boxPriceMinor > 0) add(SaleOption(UNIT_BOX, TIER_RETAIL, box, boxPriceMinor))
            if (box > 1.0 && boxWholesalePriceMinor > 0) add(SaleOption(UNIT_BOX, TIER_WHOLESALE, box, boxWholesalePriceMinor))
        }
    }

    /**
     * Returns a user-facing message, or null if the rule is valid. Discount and margin must lie in
     * [0, 100); 100 would make a discount price 0 and divide margin pricing by zero. Markup only
     * needs to be non-negative.
     */
    fun validateRule(rule: Rule): String? {
        val mode = normalizeMode(rule.mode)
        val value = rule.value.finiteOr(0.0)
        if (mode in setOf(MODE_DISCOUNT, MODE_MARGIN) && (value < 0.0 || value >= 100.0)) {
            return "${mode.replaceFirstChar { it.titlecase(Locale.ROOT) }} percentage must be from 0 up to, but not including, 100."
        }
        if (mode == MODE_MARKUP && value < 0.0) {
            return "Markup percentage cannot be negative."
        }
        return null
    }

    /**
     * Prices one tier for multiplier pieces; the reference arguments let a tier build on retail,
     * on piece wholesale or on a retail total already computed.
     */
    private fun resolve(
        rule: Rule,
        manualPriceMinor: Long,
        retailReferenceMinor: Long,
        wholesaleReferenceMinor: Long,
        costMinor: Long,
        multiplier: Double,
        wholesale: Boolean,
        retailTotalReferenceMinor: Long? = null,
    ): Long {
        val mode = normalizeMode(rule.mode)
        val value = rule.value.finiteOr(0.0)
        // An invalid percentage throws here, out of calculate.
        validateRule(Rule(mode, value))?.let { throw IllegalArgumentException(it) }
        val itemMultiplier = multiplier.finiteOr(1.0).let { max(1.0, it) }
        return when (mode) {
            // Multiply ignores value and scales a reference by the quantity. Wholesale tiers use
            // piece wholesale; if that is 0, the piece tier falls back to retail, while pack and
            // box tiers return 0.
            MODE_MULTIPLY -> {
                val reference = if (wholesale)
                    wholesaleReferenceMinor.takeIf { it > 0 } ?: if (itemMultiplier <= 1.0) retailReferenceMinor else return 0L
                else
                    retailReferenceMinor
                multiplyMoney(reference.coerceAtLeast(0), itemMultiplier)
            }
            // Takes value percent off the retail total: 540 at 10 gives 486.
            MODE_DISCOUNT -> {
                val base = retailTotalReferenceMinor?.let { BigDecimal.valueOf(it) }
                    ?: BigDecimal.valueOf(retailReferenceMinor.coerceAtLeast(0)).multiply(BigDecimal.valueOf(itemMultiplier))
                base.multiply(BigDecimal("100").subtract(BigDecimal.valueOf(value)))
                    .divide(BigDecimal("100"), 0, RoundingMode.HALF_UP).longValueExact()
            }
            // Adds value percent to total cost: cost 50 for 6 pieces at 20 gives 300 × 120 / 100 =
            // 360.
            MODE_MARKUP -> BigDecimal.valueOf(costMinor.coerceAtLeast(0))
                .multiply(BigDecimal.valueOf(itemMultiplier))
                .multiply(BigDecimal("100").add(BigDecimal.valueOf(value)))
                .divide(BigDecimal("100"), 0, RoundingMode.HALF_UP).longValueExact()
            // Prices so that value percent of the price is profit: cost 300 at 25 gives 30000 / 75
            // = 400; validateRule keeps the divisor positive.
            MODE_MARGIN -> BigDecimal.valueOf(costMinor.coerceAtLeast(0))
                .multiply(BigDecimal.valueOf(itemMultiplier))
                .multiply(BigDecimal("100"))
                .divide(BigDecimal("100").subtract(BigDecimal.valueOf(value)), 0, RoundingMode.HALF_UP).longValueExact()
            else -> manualPriceMinor.coerceAtLeast(0)
        }
    }

    /**
     * Rounds half up to whole minor units: 33 × 1.5 = 49.5 becomes 50.
     */
    private fun multiplyMoney(minor: Long, multiplier: Double): Long =
        BigDecimal.valueOf(minor).multiply(BigDecimal.valueOf(multiplier))
            .setScale(0, RoundingMode.HALF_UP).longValueExact()

    /**
     * Returns 0 for a non-positive divisor; otherwise rounds half up, so 100 / 3 gives 33.
     */
    private fun divideMoney(minor: Long, divisor: Double): Long {
        if (divisor <= 0.0) return 0L
        return BigDecimal.valueOf(minor).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).longValueExact()
    }

    private fun percentMoney(minor: Long, percent: Double): Long =
        BigDecimal.valueOf(minor).multiply(BigDecimal.valueOf(percent)).divide(BigDecimal("100"), 0, RoundingMode.HALF_UP).longValueExact()

    /**
     * Applied to Double inputs throughout to replace NaN and infinities with a default.
     */
    private fun Double.finiteOr(fallback: Double): Double = if (isFinite()) this else fallback
    private const val NATIVE_PACK_V1 = "native_pack_v1"

    /**
     * Writes values without trailing zeros or an exponent, so 10.0 becomes 10; non-finite values
     * are written as 0.0.
     */
    private fun formatConfigNumber(value: Double): String {
        return if (value.isFinite()) {
            BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
        } else {
            "0.0"
        }
    }
}
