/*
 * Date ranges for filtering sale history, each with a display label.
 */
package com.evvetro.pos.ui.history

enum class HistoryDateFilter(val label: String) {
    TODAY("Today"),
    THIS_WEEK("Week"),
    THIS_MONTH("Month"),
    THIS_YEAR("Year"),
    CUSTOM("Custom")
}
