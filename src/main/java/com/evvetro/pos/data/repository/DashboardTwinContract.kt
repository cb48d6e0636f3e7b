/*
 * Fixed lists of period presets, KPI keys, stock-health labels and payment-method labels, plus a
 * mapping from a report range's label text to a preset.
 */
package com.evvetro.pos.data.repository

object DashboardTwinContract {
    val periodPresets = listOf(
        ReportPreset.TODAY,
        ReportPreset.THIS_WEEK,
        ReportPreset.THIS_MONTH,
        ReportPreset.THIS_YEAR,
        ReportPreset.CUSTOM,
    )

    val kpiKeys = listOf(
        "net_sales",
        "net_profit",
        "transactions",
        "outstanding_credit",
        "outstanding_creditors",
        "inventory_alerts",
        "expenses",
    )

    val stockHealthLabels = listOf("Healthy", "Low", "Out")
    val paymentMethodLabels = listOf("Cash", "MoMo", "Card", "Bank Transfer")

    /**
     * The match is on the exact label text. "30 days" maps to LAST_30_DAYS even though
     * periodPresets does not list it, and any unmatched label falls back to CUSTOM.
     */
    fun presetForRange(range: ReportRange): ReportPreset {
        return when (range.label) {
            "Today" -> ReportPreset.TODAY
            "Week" -> ReportPreset.THIS_WEEK
            "Month" -> ReportPreset.THIS_MONTH
            "Year" -> ReportPreset.THIS_YEAR
            "30 days" -> ReportPreset.LAST_30_DAYS
            else -> ReportPreset.CUSTOM
        }
    }
}
