/*
 * Holds an overall health score with its status, summary and per-dimension breakdown, alongside
 * the margin and ratio percentages and the minor-unit profit totals reported with it.
 */
package com.evvetro.pos.data.repository

data class AnalyticsHealthSnapshot(
    val score: Double,
    val status: String,
    val statusCode: String,
    val summary: String,
    val netProfitStatus: String,
    val dimensions: List<AnalyticsHealthDimension>,
    val profitMarginPercent: Double,
    val expenseRatioPercent: Double,
    val customerActivityRatioPercent: Double,
    val grossProfitMinor: Long,
    val operatingProfitMinor: Long
)
