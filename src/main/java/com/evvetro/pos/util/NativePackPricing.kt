/*
 * Validates and derives pack, piece and box prices for an item sold in packs of `size` pieces,
 * where boxes hold `box` pieces. Each text field is parsed through money. The quantity, sale-unit
 * and wholesale rules are then checked with require, and any failure throws
 * IllegalArgumentException with a user-facing message. Finally, suggested piece prices are filled
 * in, and every positive tier is compared with the pack cost through isBelow.
 */
package com.evvetro.pos.util

import java.math.BigDecimal

object NativePackPricing {
    /**
     * Piece fields carry only custom prices and are null when the rounded suggestion was used;
     * belowCost is true if any positive tier sells under cost.
     */
    data class Result(
        val cost: Long,
        val retail: Long,
        val wholesale: Long,
        val pieceRetail: Long?,
        val pieceWholesale: Long?,
        val boxRetail: Long,
        val boxWholesale: Long,
        val belowCost: Boolean,
    )

    fun calculate(
        size: Double,
        box: Double,
        costText: String,
        retailText: String,
        wholesaleEnabled: Boolean,
        wholesaleText: String,
        pieceRetailText: String,
        pieceWholesaleText: String,
        boxRetailText: String,
        boxWholesaleText: String,
        defaultSaleUnit: String = "pack",
    ): Result {
        // Quantities must be whole numbers no larger than 2^53 - 1.
        require(
            size.isFinite() && size > 1 && size % 1.0 == 0.0 &&
                size <= 9_007_199_254_740_991.0
        ) { "Saved native-pack quantities are invalid." }
        /**
         * A box may hold a single piece, but a pack needs at least two; the 2^53 - 1 cap keeps
         * whole values exact as Double.
         */
        require(
            box.isFinite() && box >= 1 && box % 1.0 == 0.0 &&
                box <= 9_007_199_254_740_991.0
        ) { "Saved native-pack quantities are invalid." }
        val cost = money(costText, "cost per pack")
        val retail = money(retailText, "retail per pack")
        require(retail > 0 && retail >= cost) { "Pack retail must be positive and at least its cost." }
        /**
         * When wholesale is disabled, its text is ignored rather than parsed.
         */
        val wholesale = if (wholesaleEnabled) money(wholesaleText, "wholesale per pack", true) else 0L
        val customPieceRetail = pieceRetailText.ifBlank { null }
            ?.let { money(it, "piece retail") }
        /**
         * A custom piece wholesale of zero collapses to null like a blank, whereas a zero piece
         * retail is rejected below.
         */
        val customPieceWholesale = pieceWholesaleText.ifBlank { null }
            ?.let { money(it, "piece wholesale") }
            ?.takeIf { it > 0 }
        require(customPieceRetail == null || customPieceRetail > 0) {
            "Custom piece retail must be positive or blank for a suggestion."
        }
        val boxRetail = money(boxRetailText, "box retail", true)
        val boxWholesale = money(boxWholesaleText, "box wholesale", true)
        require(defaultSaleUnit.lowercase() in setOf(
            "piece",
            "pack",
            "box",
        )) { "Saved default sale unit is unsupported." }
        require(!defaultSaleUnit.equals("box", ignoreCase = true) || boxRetail > 0) {
            "The default Box sale unit requires a positive box retail price."
        }
        /**
         * This applies only when a box tier is priced; box and size are compared as piece counts.
         */
        require((boxRetail == 0L && boxWholesale == 0L) || box >= size) {
            "A priced box must contain at least one saved pack."
        }
        require(wholesaleEnabled || (customPieceWholesale == null && boxWholesale == 0L)) {
            "Enable wholesale before configuring wholesale tiers."
        }
        /**
         * Example: retail 1000 and size 12 give 83.33, which rounds to 83; retail 5 and size 12
         * rounds to 0, which fails the next check.
         */
        val pieceRetail = customPieceRetail ?: Math.round(retail / size)
        val pieceWholesale = customPieceWholesale ?: Math.round(wholesale / size)
        require(pieceRetail > 0) {
            "Suggested piece retail rounds to zero. Enter a positive custom price."
        }
        require(
            !wholesaleEnabled || wholesale > 0 || pieceWholesale > 0 || boxWholesale > 0
        ) {
            "Configure at least one positive wholesale tier."
        }
        /**
         * Each tier is scaled to a common piece basis; e.g. cost 1200, size 12, box 48, box retail
         * 4000: 4000*12 = 48000 < 1200*48 = 57600, so it is below cost.
         */
        val belowCost = isBelow(cost, wholesale, 1.0)
            || isBelow(cost, pieceRetail, 1.0, size)
            || isBelow(cost, pieceWholesale, 1.0, size)
            || isBelow(cost, boxRetail, box, size)
            || isBelow(cost, boxWholesale, box, size)
        return Result(
            cost = cost,
            retail = retail,
            wholesale = wholesale,
            pieceRetail = customPieceRetail,
            pieceWholesale = customPieceWholesale,
            boxRetail = boxRetail,
            boxWholesale = boxWholesale,
            belowCost = belowCost,
        )
    }

    /**
     * A blank is read as 0 only when blankIsZero is set; otherwise a null from Money.parseMinor or
     * a value outside 0..2^53-1 fails.
     */
    private fun money(
        raw: String,
        label: String,
        blankIsZero: Boolean = false,
    ): Long {
        val value = if (blankIsZero && raw.isBlank()) 0L else Money.parseMinor(raw)
        require(value != null && value in 0L..9_007_199_254_740_991L) {
            "Enter a valid $label."
        }
        return value
    }

    // Compares price * priceUnits against cost * costUnits without floating-point loss.
    private fun isBelow(
        cost: Long,
        price: Long,
        costUnits: Double,
        priceUnits: Double = 1.0,
    ): Boolean =
        price > 0 && price.toBigDecimal().multiply(priceUnits.toBigDecimal()) <
            cost.toBigDecimal().multiply(costUnits.toBigDecimal())
}
