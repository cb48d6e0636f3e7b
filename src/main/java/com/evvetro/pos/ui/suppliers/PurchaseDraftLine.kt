package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.UnitPricing
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToLong

/**
 * All fields keep the raw entered text. Unit cost starts from the product's stored cost price.
 */
internal data class PurchaseDraftLine(
    val product: ProductEntity,
    val quantity: String = "1",
    val unitCost: String = Money.formatMinorPlain(product.costPriceMinor),
    /** Receiving unit name; defaults to "piece". */
    val receiveUnit: String = "piece",
    val lotNumber: String = "",
    val manufacturedDate: String = "",
    val expiryDate: String = "",
)

/**
 * The entered quantity times the entered unit cost, in minor units; 0 while either cannot be read.
 */
internal fun lineTotalMinor(line: PurchaseDraftLine): Long {
    val quantity = line.quantity.trim().replace(",", "").toDoubleOrNull()
        ?.takeIf { it.isFinite() && it > 0.0 } ?: return 0L
    val unitCost = Money.parseMinor(line.unitCost)?.takeIf { it >= 0L } ?: return 0L
    return (quantity * unitCost).roundToLong()
}

/**
 * The product's cost price for one receive unit: a pack or box costs its base units' worth.
 */
internal fun defaultReceivingUnitCost(product: ProductEntity, unit: String): String {
    val multiplier = UnitPricing.unitMultiplier(unit, product.packQuantity, product.boxQuantity, product.unitPricingConfigJson)
    return Money.formatMinorPlain(
        BigDecimal.valueOf(product.costPriceMinor).multiply(BigDecimal.valueOf(multiplier))
            .setScale(0, RoundingMode.HALF_UP).longValueExact()
    )
}
