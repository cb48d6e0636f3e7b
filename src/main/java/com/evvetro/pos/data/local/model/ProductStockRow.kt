/*
 * Read-only row holding a product's identity, optional barcode, on-hand quantity and low-stock
 * threshold.
 */
package com.evvetro.pos.data.local.model

data class ProductStockRow(
    val productId: String,
    val productName: String,
    val sku: String,
    val barcode: String?,
    val quantityOnHand: Double,
    val lowStockThreshold: Double
)
