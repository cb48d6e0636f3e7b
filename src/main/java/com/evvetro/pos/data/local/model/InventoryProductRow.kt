/*
 * Derives a product's stock status from its on-hand quantity, handing threshold and status rules
 * to InventoryTwinContract.
 */
package com.evvetro.pos.data.local.model

import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryTwinContract

data class InventoryProductRow(
    val product: ProductEntity,
    val quantityOnHand: Double
) {
    /**
     * Passes the product's own threshold, its use-default flag and the runtime policy default; the
     * contract decides which value applies.
     */
    val effectiveLowStockThreshold: Double
        get() = InventoryTwinContract.effectiveLowStockThreshold(
            product.lowStockThreshold,
            product.lowStockUsesDefault,
            BusinessPolicyRuntime.defaultLowStockThreshold()
        )

    /**
     * Recomputed on every read, so each flag below calls the contract again.
     */
    private val twinStatus: String
        get() = InventoryTwinContract.stockStatus(
            quantityOnHand,
            effectiveLowStockThreshold,
            product.trackStock
        )

    val isOutOfStock: Boolean get() = twinStatus == "OUT_OF_STOCK"
    val isLowStock: Boolean get() = twinStatus == "LOW_STOCK"

    /**
     * Checked here rather than through the twin status: inactive or untracked products, NaN or
     * infinite quantities, and zero or negative quantities are all not in stock.
     */
    val isInStock: Boolean
        get() = product.isActive && product.trackStock && quantityOnHand.isFinite() && quantityOnHand > 0.0
}
