/*
 * Status choices for filtering sale history, each with a display label.
 */
package com.evvetro.pos.ui.history

enum class HistoryStatusFilter(val label: String) {
    ALL("All statuses"),
    COMPLETED("Completed"),
    RETURNED("Returned"),
    CANCELLED("Cancelled")
}
