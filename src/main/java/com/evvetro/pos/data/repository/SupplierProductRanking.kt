/*
 * Holds a product's quantity, receipt count and total in minor units.
 */
package com.evvetro.pos.data.repository

data class SupplierProductRanking(
    val id: String,
    val name: String,
    val quantity: Double,
    val receiptCount: Int,
    val totalMinor: Long,
)
