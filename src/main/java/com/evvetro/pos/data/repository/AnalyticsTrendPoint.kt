/*
 * One trend bucket: its start time, label, net sales in minor units, and transaction and reversal
 * counts.
 */
package com.evvetro.pos.data.repository

data class AnalyticsTrendPoint(
    val start: Long,
    val label: String,
    val netSalesMinor: Long,
    val transactionCount: Int,
    val reversalCount: Int
)
