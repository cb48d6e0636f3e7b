/*
 * Holds the analytics tab keys, which tabs are shown and which one opens first. The companion
 * defines the seven keys once, so the default list and the allowed set stay in step.
 */
package com.evvetro.pos.data.repository

data class AnalyticsPagePreferences(
    val tabs: List<String> = defaultTabs,
    val defaultTab: String = TAB_OVERVIEW
) {
    companion object {
        const val TAB_OVERVIEW = "overview"
        const val TAB_SALES = "sales"
        const val TAB_INVENTORY = "inventory"
        const val TAB_EXPENSES = "expenses"
        const val TAB_CUSTOMERS = "customers"
        const val TAB_SUPPLIERS = "suppliers"
        const val TAB_HEALTH = "health"

        val defaultTabs = listOf(
            TAB_OVERVIEW,
            TAB_SALES,
            TAB_INVENTORY,
            TAB_EXPENSES,
            TAB_CUSTOMERS,
            TAB_SUPPLIERS,
            TAB_HEALTH
        )

        /**
         * Built from defaultTabs, so a tab added there is allowed too.
         */
        val allowedTabs = defaultTabs.toSet()
    }
}
