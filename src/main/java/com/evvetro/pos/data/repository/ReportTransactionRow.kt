/*
 * Holds one sale as a report row, with its total and timestamp stored as Long values.
 */
package com.evvetro.pos.data.repository

data class ReportTransactionRow(
    val saleId: String,
    val saleNumber: String,
    val cashierName: String,
    val paymentMethod: String,
    val itemCount: Int,
    val totalMinor: Long,
    val status: String,
    val occurredAt: Long,
)
