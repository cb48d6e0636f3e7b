/*
 * Maps one sale item id to the quantity returned against it.
 */
package com.evvetro.pos.data.local.model

data class ReturnedQuantityRow(
    val saleItemId: String,
    val returnedQuantity: Double
)
