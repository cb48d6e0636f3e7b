/*
 * Turns a stored sale line, whose quantity is kept in base units, into the figures shown to the
 * cashier and on receipts. Quantities are divided by the line's unit multiplier. The per-unit
 * price is derived from the line total, and the unit and tier labels come from UnitPricing
 * normalisation. Every quantity path goes through multiplier, so a broken multiplier falls back to
 * 1 instead of dividing by zero.
 */
package com.evvetro.pos.util

import com.evvetro.pos.data.local.entity.SaleItemEntity
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object SaleItemPresentation {
    private const val EPSILON = 0.000001

    /**
     * A NaN, infinite, zero or negative multiplier becomes 1.0, so that line then shows its base
     * quantity unchanged.
     */
    fun multiplier(item: SaleItemEntity): Double = item.unitMultiplier
        .takeIf { it.isFinite() && it > EPSILON }
        ?: 1.0

    fun displayQuantity(item: SaleItemEntity): Double =
        item.quantity / multiplier(item)

    fun displayReturnedQuantity(item: SaleItemEntity, returnedBaseQuantity: Double): Double =
        returnedBaseQuantity.coerceAtLeast(0.0) / multiplier(item)

    fun saleUnitLabel(item: SaleItemEntity): String = saleUnitLabel(item.saleUnit)

    fun saleUnitLabel(raw: String): String = when (UnitPricing.normalizeSaleUnit(raw)) {
        "pack" -> "Pack"
        "box" -> "Box"
        else -> "Piece"
    }

    fun priceTierLabel(item: SaleItemEntity): String =
        UnitPricing.normalizePriceTier(item.priceTier)
            .replaceFirstChar { it.titlecase(Locale.ROOT) }

    /**
     * Example: a line total of 1000 with quantity 24 and multiplier 12 gives a display quantity of
     * 2 and a price of 500. A near-zero quantity keeps the stored unit price.
     */
    fun displayUnitPriceMinor(item: SaleItemEntity): Long {
        val displayQuantity = displayQuantity(item)
        return if (displayQuantity <= EPSILON) {
            item.unitPriceMinor
        } else {
            BigDecimal.valueOf(item.lineTotalMinor)
                .divide(BigDecimal.valueOf(displayQuantity), 0, RoundingMode.HALF_UP)
                .longValueExact()
        }
    }

    fun conversionText(item: SaleItemEntity): String? {
        val multiplier = multiplier(item)
        if (multiplier <= 1.000001) return null
        return "1 ${saleUnitLabel(item)} = ${Numbers.formatQuantity(multiplier)} ${item.unitName}"
    }
}
