/*
 * A single cart entry with a Double quantity; the unit defaults to "piece" and the tier to
 * "retail".
 */
package com.evvetro.pos.data.repository

data class SaleCartLine(
    val productId: String,
    val productName: String,
    val quantity: Double,
    val saleUnit: String = "piece",
    val priceTier: String = "retail",
)
