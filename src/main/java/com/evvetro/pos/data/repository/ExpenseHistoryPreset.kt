/*
 * Expense history range choices, each with a short label string.
 */
package com.evvetro.pos.data.repository

enum class ExpenseHistoryPreset(val label: String) {
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    THIS_WEEK("Week"),
    THIS_MONTH("Month"),
    THIS_YEAR("Year"),
    CUSTOM("Custom"),
    ALL("All"),
}
