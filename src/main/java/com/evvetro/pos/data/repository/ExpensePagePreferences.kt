/*
 * Holds which KPIs, filters, table columns and row actions the expense page shows, and whether
 * refresh is visible; each list defaults to the full ordered set defined in the companion.
 */
package com.evvetro.pos.data.repository

data class ExpensePagePreferences(
    val kpis: List<String> = defaultKpis,
    val filters: List<String> = defaultFilters,
    val tableColumns: List<String> = defaultTableColumns,
    val actions: List<String> = defaultActions,
    val refreshVisible: Boolean = true
) {
    companion object {
        const val FILTER_SEARCH = "search"
        const val FILTER_CATEGORY = "category"
        const val FILTER_PAYMENT = "payment"
        const val FILTER_STATUS = "status"
        const val FILTER_DATE_RANGE = "date_range"
        val defaultKpis = listOf("records", "net_impact", "active_spend", "reversals")
        /**
         * Each allowed set is built from its default list, so the defaults always contain every
         * allowed key; the default lists must be declared before these sets because companion
         * properties initialize in order.
         */
        val allowedKpis = defaultKpis.toSet()
        val defaultFilters = listOf(FILTER_SEARCH, FILTER_CATEGORY, FILTER_PAYMENT, FILTER_STATUS, FILTER_DATE_RANGE)
        val allowedFilters = defaultFilters.toSet()
        val defaultTableColumns = listOf("date", "category", "description", "payment", "reference", "amount", "status", "note")
        val allowedTableColumns = defaultTableColumns.toSet()
        val defaultActions = listOf("edit", "reverse", "preview")
        val allowedActions = defaultActions.toSet()
    }
}
