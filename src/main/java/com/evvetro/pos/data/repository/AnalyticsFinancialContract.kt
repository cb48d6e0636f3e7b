/*
 * Turns raw minor-unit sales, cost and expense totals into one snapshot: build derives net sales,
 * net cost, gross profit and operating profit in sequence, and takes both percentages against net
 * sales.
 */
package com.evvetro.pos.data.repository

/**
 * Settlement contract for Analytics.
 *
 * Refunds and cancellations reduce net sales, reversed cost reduces net cost,
 * and operating expenses are subtracted after gross profit.
 */
internal object AnalyticsFinancialContract {
    fun build(
        grossSalesMinor: Long,
        discountsMinor: Long,
        refundedSalesMinor: Long,
        cancelledSalesMinor: Long,
        grossCostMinor: Long,
        reversedCostMinor: Long,
        operatingExpensesMinor: Long
    ): AnalyticsFinancialSnapshot {
        val reversals = refundedSalesMinor + cancelledSalesMinor
        // Example: gross sales 10000, discounts 500 and refunds 1000 give net sales 8500; cost
        // 6000 less 200 reversed gives net cost 5800, so gross profit is 2700.
        val netSales = grossSalesMinor - discountsMinor - reversals
        val netCost = grossCostMinor - reversedCostMinor
        val grossProfit = netSales - netCost
        // Nothing is clamped, so a loss stays negative here and also gives a negative profit
        // margin.
        val operatingProfit = grossProfit - operatingExpensesMinor
        return AnalyticsFinancialSnapshot(
            grossSalesMinor = grossSalesMinor,
            discountsMinor = discountsMinor,
            refundedSalesMinor = refundedSalesMinor,
            cancelledSalesMinor = cancelledSalesMinor,
            reversalsMinor = reversals,
            netSalesMinor = netSales,
            grossCostMinor = grossCostMinor,
            reversedCostMinor = reversedCostMinor,
            netCostMinor = netCost,
            grossProfitMinor = grossProfit,
            operatingExpensesMinor = operatingExpensesMinor,
            operatingProfitMinor = operatingProfit,
            profitMarginPercent = percent(operatingProfit, netSales),
            expenseRatioPercent = percent(operatingExpensesMinor, netSales)
        )
    }

    /** Average a minor-unit total, rounding half away from zero, without using floating point. */
    fun averageMinor(totalMinor: Long, count: Int): Long {
        // A count of zero or less yields 0.
        if (count <= 0) return 0L
        val divisor = count.toLong()
        // The magnitude is rounded and then the sign is put back, so 7 over 2 gives 4 and -7 over
        // 2 gives -4.
        return if (totalMinor >= 0L) {
            (totalMinor + divisor / 2L) / divisor
        } else {
            -((-totalMinor + divisor / 2L) / divisor)
        }
    }

    /**
     * A zero or negative denominator yields 0.0, so a period with no net sales reports a 0% ratio
     * rather than infinity.
     */
    fun percent(numerator: Long, denominator: Long): Double =
        if (denominator <= 0L) 0.0 else numerator.toDouble() / denominator.toDouble() * 100.0
}
