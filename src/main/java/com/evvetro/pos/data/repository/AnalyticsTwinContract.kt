/*
 * Defines the analytics section keys and turns sales, expense, stock and customer totals into a
 * business health snapshot. businessHealth gets margin and expense ratios from percent and maps
 * them, with the stock and customer counts, to four 0–100 dimension scores. It rounds each score
 * with clampScore and averages them into an overall score. From that score it picks a tier, weak
 * areas, a summary and evidence strings for each dimension. It keeps no state, so calls can run in
 * any order.
 */
package com.evvetro.pos.data.repository

object AnalyticsTwinContract {
    const val SECTION_OVERVIEW = "overview"
    const val SECTION_SALES = "sales"
    const val SECTION_INVENTORY = "inventory"
    const val SECTION_EXPENSES = "expenses"
    const val SECTION_CUSTOMERS = "customers"
    const val SECTION_SUPPLIERS = "suppliers"
    const val SECTION_HEALTH = "health"

    /**
     * Same keys and same order as the tab list in AnalyticsPagePreferences.
     */
    val sections: List<String> = listOf(
        SECTION_OVERVIEW,
        SECTION_SALES,
        SECTION_INVENTORY,
        SECTION_EXPENSES,
        SECTION_CUSTOMERS,
        SECTION_SUPPLIERS,
        SECTION_HEALTH
    )

    /**
     * For example, (250, 1000) gives 25.0. A zero or negative denominator returns 0.0 instead of
     * dividing, and a negative numerator gives a negative percent.
     */
    fun percent(numerator: Long, denominator: Long): Double =
        if (denominator <= 0L) 0.0 else numerator.toDouble() / denominator * 100.0

    // Clamps to 0..100 and rounds to one decimal place
    private fun clampScore(value: Double): Double = kotlin.math.round(value.coerceIn(0.0, 100.0) * 10.0) / 10.0

    fun businessHealth(
        netSalesMinor: Long,
        grossProfitMinor: Long,
        operatingProfitMinor: Long,
        operatingExpensesMinor: Long,
        totalProducts: Int,
        lowStockCount: Int,
        outOfStockCount: Int,
        expiredCount: Int,
        expiringSoonCount: Int,
        activeCustomerCount: Int,
        totalCustomerCount: Int
    ): AnalyticsHealthSnapshot {
        // Both ratios stay unrounded and go unchanged into the evidence text and the snapshot.
        // With no net sales both are 0.0, so cost control scores 100 and profitability scores 0.
        val profitMarginPercent = percent(operatingProfitMinor, netSalesMinor)
        val operatingExpenseRatio = percent(operatingExpensesMinor, netSalesMinor)

        // Business Profitability
        val profitabilityScore = (profitMarginPercent * 4.0).coerceIn(0.0, 100.0)

        // Cost Control
        val costControlScore = (100.0 - (operatingExpenseRatio * 1.5)).coerceIn(0.0, 100.0)

        // Inventory Health
        val inventoryPenalty = if (totalProducts > 0) {
            (lowStockCount.toDouble() / totalProducts * 35.0) +
            (outOfStockCount.toDouble() / totalProducts * 40.0) +
            (expiredCount.toDouble() / totalProducts * 55.0) +
            (expiringSoonCount.toDouble() / totalProducts * 12.0)
        } else {
            0.0
        }
        // Example: 100 products with 10 low, 5 out, 2 expired and 4 expiring soon give a penalty
        // of 3.5 + 2.0 + 1.1 + 0.48 = 7.08, so the score is 92.92. With no products the score is
        // 100.
        val inventoryHealthScore = (100.0 - inventoryPenalty).coerceIn(0.0, 100.0)

        // Customer Strength
        val activeCustomerRatio = if (totalCustomerCount > 0) {
            activeCustomerCount.toDouble() / totalCustomerCount * 100.0
        } else {
            0.0
        }
        // Any positive sales add a 25-point base. Because the ratio is weighted by 0.7, the score
        // tops out at 95. For example, 30 of 50 active gives 25 + 42 = 67.
        val customerBasePresence = if (netSalesMinor > 0L) 25.0 else 0.0
        val customerStrengthScore = (customerBasePresence + activeCustomerRatio * 0.7).coerceIn(0.0, 100.0)

        val pScore = clampScore(profitabilityScore)
        val costScore = clampScore(costControlScore)
        val invScore = clampScore(inventoryHealthScore)
        val custScore = clampScore(customerStrengthScore)

        // Averages the already rounded scores and then rounds again. For example, 100, 40, 92.9
        // and 67 sum to 299.9 and average 74.975, which becomes 75.0, the moderate tier.
        val overallScore = clampScore((pScore + costScore + invScore + custScore) / 4.0)
        val tier = when {
            overallScore >= 85.0 -> "strong"
            overallScore >= 60.0 -> "moderate"
            else -> "needs_attention"
        }
        val tierLabel = when (tier) {
            "strong" -> "\uD83D\uDFE2 Strong"
            "moderate" -> "\uD83D\uDFE1 Moderate"
            else -> "\uD83D\uDD34 Needs Attention"
        }
        // Weak areas keep this fixed order and only shape the summary when the tier isn't strong.
        // A strong score can still hide one area below 55, for example 40 with three 100s.
        val weakAreas = buildList {
            if (pScore < 55.0) add("profitability")
            if (costScore < 55.0) add("cost control")
            if (invScore < 55.0) add("inventory health")
            if (custScore < 55.0) add("customer strength")
        }
        val summary = when {
            tier == "strong" -> {
                "Business performance is healthy, with stable fundamentals across profit, cost, stock, and customers."
            }
            weakAreas.isEmpty() -> {
                "Business performance is moderate. Watch margins and keep operating discipline tight."
            }
            weakAreas.size == 1 -> {
                "Business needs attention mainly in ${weakAreas.first()}."
            }
            else -> {
                // With three areas this reads "profitability, cost control, and inventory health".
                val joined = weakAreas.dropLast(1).joinToString(", ")
                val last = weakAreas.last()
                "Business needs attention in $joined, and $last."
            }
        }
        // Depends only on the sign of operating profit, not on any score.
        val profitStatusLabel = when {
            operatingProfitMinor > 0L -> "\uD83D\uDFE2 Healthy"
            operatingProfitMinor == 0L -> "\uD83D\uDFE1 Break-even"
            else -> "\uD83D\uDD34 Loss"
        }

        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        val profitEvidence = "Profit margin is ${String.format("%.2f", profitMarginPercent)}% on net sales."
        val costEvidence = "Expenses consume ${String.format("%.2f", operatingExpenseRatio)}% of net sales."
        val inventoryEvidence = "$lowStockCount low stock, $outOfStockCount out of stock, $expiredCount expired, $expiringSoonCount expiring soon."
        val customerEvidence = "$activeCustomerCount active customers out of $totalCustomerCount total customers."

        val dimensions = listOf(
            AnalyticsHealthDimension("Profitability", pScore, profitEvidence),
            AnalyticsHealthDimension("Cost Control", costScore, costEvidence),
            AnalyticsHealthDimension("Inventory Health", invScore, inventoryEvidence),
            AnalyticsHealthDimension("Customer Strength", custScore, customerEvidence)
        )

        // grossProfitMinor feeds no score; it is only carried into the snapshot.
        return AnalyticsHealthSnapshot(
            score = overallScore,
            status = tierLabel,
            statusCode = tier,
            summary = summary,
            netProfitStatus = profitStatusLabel,
            dimensions = dimensions,
            profitMarginPercent = profitMarginPercent,
            expenseRatioPercent = operatingExpenseRatio,
            customerActivityRatioPercent = activeCustomerRatio,
            grossProfitMinor = grossProfitMinor,
            operatingProfitMinor = operatingProfitMinor
        )
    }
}
