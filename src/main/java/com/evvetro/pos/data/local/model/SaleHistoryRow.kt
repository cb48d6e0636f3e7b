/*
 * Holds one sale's summary as a flat row, with money as Long minor units and item, SKU and payment
 * details packed into strings.
 */
package com.evvetro.pos.data.local.model

/**
 * returnedQuantity and returnCount default to zero when a caller omits them.
 */
data class SaleHistoryRow(
    val saleId: String,
    val saleNumber: String,
    val totalMinor: Long,
    val paymentMethod: String,
    val paymentMethods: String,
    val storedStatus: String,
    val completedAt: Long,
    val customerId: String?,
    val customerName: String?,
    val cashierName: String?,
    val itemNames: String,
    val itemSkus: String,
    val itemCount: Double,
    val paymentReferences: String,
    val returnedMinor: Long,
    val cancelCount: Long,
    val returnedQuantity: Double = 0.0,
    val returnCount: Long = 0L,
)
