/*
 * Computes the quantity-weighted average unit cost, in minor units, after stock is received.
 */
package com.evvetro.pos.util

import kotlin.math.roundToLong

object InventoryCosting {
    fun weightedAverageMinor(
        currentQuantity: Double,
        currentUnitCostMinor: Long,
        receivedQuantity: Double,
        receivedUnitCostMinor: Long,
    ): Long {
        if (receivedQuantity <= 0.0) return currentUnitCostMinor
        if (currentQuantity <= 0.0) return receivedUnitCostMinor
        val nextQuantity = currentQuantity + receivedQuantity
        // For example, 10 units at 500 plus 5 at 800 gives (5000 + 4000) / 15 = 600.
        return (((currentQuantity * currentUnitCostMinor) + (receivedQuantity * receivedUnitCostMinor)) / nextQuantity).roundToLong()
    }
}
