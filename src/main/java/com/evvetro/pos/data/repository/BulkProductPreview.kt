/*
 * Immutable preview of one bulk-import row, with its line number, a Long price, and Double stock,
 * pack and box quantities.
 */
package com.evvetro.pos.data.repository

data class BulkProductPreview(
    val lineNumber: Int,
    val name: String,
    val sku: String,
    val retailPriceMinor: Long,
    val openingStock: Double,
    val defaultSaleUnit: String,
    val packQuantity: Double,
    val boxQuantity: Double
)
