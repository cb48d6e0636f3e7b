/*
 * Lists the report date-range presets, each paired with a short text label.
 */
package com.evvetro.pos.data.repository

enum class ReportPreset(val label: String) {
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    THIS_WEEK("Week"),
    THIS_MONTH("Month"),
    THIS_YEAR("Year"),
    LAST_30_DAYS("30 days"),
    CUSTOM("Custom")
}
