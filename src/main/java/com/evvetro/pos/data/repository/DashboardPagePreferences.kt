/*
 * Holds the chosen dashboard KPI and panel keys and a refresh flag, with the full default lists
 * used when none are given.
 */
package com.evvetro.pos.data.repository

data class DashboardPagePreferences(
    val kpis: List<String> = defaultKpis,
    val panels: List<String> = defaultPanels,
    val refreshVisible: Boolean = true
) {
    companion object {
        val defaultKpis = DashboardTwinContract.kpiKeys
        /**
         * The allowed sets hold exactly the default keys, for membership checks.
         */
        val allowedKpis = defaultKpis.toSet()
        val defaultPanels = listOf(
            "top_products",
            "recent_sales"
        )
        val allowedPanels = defaultPanels.toSet()
    }
}
