/*
 * Declares the Room row for the products table: one record per product, keyed by a string id,
 * holding Long prices, stock settings, pack and box quantities with their prices, timestamps and a
 * sync-state string.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room stores each constructor property as a column. The Kotlin defaults, such as syncState
 * "PENDING" and zero pack and box prices, apply only when the object is built in code.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String,
    val businessId: String,
    val sku: String,
    val barcode: String? = null,
    val name: String,
    val categoryName: String? = null,
    val unitName: String = "pcs",
    val costPriceMinor: Long,
    val retailPriceMinor: Long,
    val wholesalePriceMinor: Long? = null,
    val wholesaleEnabled: Boolean = false,
    val lowStockThreshold: Double = 0.0,
    val lowStockUsesDefault: Boolean = false,
    val trackStock: Boolean = true,
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String = "PENDING",
    val expiryAt: Long? = null,
    val packQuantity: Double = 1.0,
    val packPriceMinor: Long = 0L,
    val boxQuantity: Double = 1.0,
    val boxPriceMinor: Long = 0L,
    val defaultSaleUnit: String = "piece",
    val packWholesalePriceMinor: Long = 0L,
    val boxWholesalePriceMinor: Long = 0L,
    val packsPerBox: Double = 0.0,
    val unitPricingConfigJson: String = "{}"
)
