/*
 * Holds which KPIs and tabs the credit page shows and which tab opens first, defaulting to every
 * listed name and the accounts tab.
 */
package com.evvetro.pos.data.repository

data class CreditPagePreferences(
    val kpis: List<String> = defaultKpis,
    val tabs: List<String> = defaultTabs,
    val defaultTab: String = TAB_ACCOUNTS
) {
    companion object {
        const val TAB_ACCOUNTS = "accounts"
        const val TAB_HISTORY = "history"
        const val TAB_REPORT = "report"

        val defaultTabs = listOf(TAB_ACCOUNTS, TAB_HISTORY, TAB_REPORT)
        /**
         * The allowed sets are built from the default lists, so every default is always allowed.
         */
        val allowedTabs = defaultTabs.toSet()

        val defaultKpis = listOf("outstanding", "customers", "credit_sales", "payments")
        val allowedKpis = defaultKpis.toSet()
    }
}
