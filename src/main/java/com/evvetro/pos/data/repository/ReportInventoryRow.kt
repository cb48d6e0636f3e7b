/*
 * Describes one product row of an inventory report, with quantity as a Double and an optional
 * expiry.
 */
package com.evvetro.pos.data.repository

data class ReportInventoryRow(
    val productId: String,
    val productName: String,
    val sku: String,
    val categoryName: String,
    val quantityOnHand: Double,
    val stockStatus: String,
    val costValueMinor: Long,
    val retailValueMinor: Long,
    val expiryAt: Long?
)
