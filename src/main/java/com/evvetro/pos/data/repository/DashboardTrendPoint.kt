/*
 * One day of trend data: day start, label, net sales in minor units, transaction and reversal
 * counts.
 */
package com.evvetro.pos.data.repository

data class DashboardTrendPoint(
    val dayStart: Long,
    val label: String,
    val netSalesMinor: Long,
    val transactionCount: Int,
    val reversalCount: Int,
)
