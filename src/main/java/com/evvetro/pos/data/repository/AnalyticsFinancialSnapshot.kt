package com.evvetro.pos.data.repository

/** Minor-unit financial totals. Percentages remain derived from these totals. */
data class AnalyticsFinancialSnapshot(
    val grossSalesMinor: Long,
    val discountsMinor: Long,
    val refundedSalesMinor: Long,
    val cancelledSalesMinor: Long,
    val reversalsMinor: Long,
    val netSalesMinor: Long,
    val grossCostMinor: Long,
    val reversedCostMinor: Long,
    val netCostMinor: Long,
    val grossProfitMinor: Long,
    val operatingExpensesMinor: Long,
    val operatingProfitMinor: Long,
    val profitMarginPercent: Double,
    val expenseRatioPercent: Double
)
