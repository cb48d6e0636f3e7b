/*
 * Holds which supplier-page KPIs and tabs are shown, and which tab opens first; by default every
 * known KPI and tab appears in a fixed order, with suppliers selected.
 */
package com.evvetro.pos.data.repository

data class SupplierPagePreferences(
    val kpis: List<String> = defaultKpis,
    val tabs: List<String> = defaultTabs,
    val defaultTab: String = TAB_SUPPLIERS,
) {
    companion object {
        const val TAB_SUPPLIERS = "suppliers"
        const val TAB_RECEIVE = "receiving"
        const val TAB_HISTORY = "history"
        const val TAB_STATEMENT = "statement"
        const val TAB_REPORT = "report"

        val defaultKpis = listOf("total", "active", "receipts", "purchase_cost", "outstanding")
        val defaultTabs = listOf(TAB_SUPPLIERS, TAB_RECEIVE, TAB_HISTORY, TAB_STATEMENT, TAB_REPORT)
        /**
         * These sets have the same members as the default lists.
         */
        val allowedKpis = defaultKpis.toSet()
        val allowedTabs = defaultTabs.toSet()
    }
}
