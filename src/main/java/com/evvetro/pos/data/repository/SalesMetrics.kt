/*
 * Carries one set of sales totals as plain values: Long amounts named with a Minor suffix and
 * Double unit counts, computed elsewhere.
 */
package com.evvetro.pos.data.repository

data class SalesMetrics(
    val grossSalesMinor: Long,
    val discountsMinor: Long,
    val refundedNetSalesMinor: Long,
    val cancelledNetSalesMinor: Long,
    val refundsMinor: Long,
    val cancellationsMinor: Long,
    val netSalesMinor: Long,
    val netCostMinor: Long,
    val estimatedGrossProfitMinor: Long,
    val unitsSold: Double,
    val unitsReturned: Double
)
