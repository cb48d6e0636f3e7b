/*
 * Holds one product's sales totals, with unit counts as Double and money amounts as Long.
 */
package com.evvetro.pos.data.repository

data class TopProductPerformance(
    val productId: String,
    val productName: String,
    val unitsSold: Double,
    val unitsReturned: Double,
    val netUnitsSold: Double,
    val grossMinor: Long,
    val reversedMinor: Long,
    val netSalesMinor: Long,
)
