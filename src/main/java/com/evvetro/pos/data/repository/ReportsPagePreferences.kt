/*
 * Picks the KPIs and tabs a reports page shows and the tab it opens on, with defaults taken from
 * companion lists.
 */
package com.evvetro.pos.data.repository

/**
 * With no arguments, an instance shows all nine tabs and seven KPIs and opens on transactions.
 */
data class ReportsPagePreferences(
    val kpis: List<String> = defaultKpis,
    val tabs: List<String> = defaultTabs,
    val defaultTab: String = ReportsPagePreferences.TAB_TRANSACTIONS,
) {
    companion object {
        const val TAB_TRANSACTIONS = "transactions"
        const val TAB_ITEMS = "items"
        const val TAB_INVENTORY = "inventory"
        const val TAB_CREDIT = "credit"
        const val TAB_SUPPLIERS = "suppliers"
        const val TAB_RETURNS = "returns"
        const val TAB_PAYMENTS = "payments"
        const val TAB_EXPENSES = "expenses"
        const val TAB_PROFIT = "profit"

        val defaultTabs = listOf(TAB_TRANSACTIONS, TAB_ITEMS, TAB_INVENTORY, TAB_CREDIT, TAB_SUPPLIERS, TAB_RETURNS, TAB_PAYMENTS, TAB_EXPENSES, TAB_PROFIT)
        /**
         * Every entry here is also in defaultTabs.
         */
        val tabsAddedLater = listOf(TAB_INVENTORY, TAB_CREDIT, TAB_SUPPLIERS, TAB_RETURNS)
        val allowedTabs = defaultTabs.toSet()
        /**
         * allowedKpis is built from this list, so it holds the same seven keys.
         */
        val defaultKpis = listOf("gross_sales", "discounts", "reversals", "net_sales", "gross_profit", "expenses", "net_profit")
        val allowedKpis = defaultKpis.toSet()
    }
}
