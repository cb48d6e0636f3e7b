/*
 * Holds which KPIs and table columns a customer page shows, and whether history is visible.
 */
package com.evvetro.pos.data.repository

data class CustomerPagePreferences(
    val kpis: List<String> = defaultKpis,
    val tableColumns: List<String> = defaultTableColumns,
    val historyVisible: Boolean = true,
) {
    companion object {
        val defaultKpis: List<String> = listOf("total", "active", "debtors", "outstanding")
        /**
         * Derived from defaultKpis, so it always matches that list.
         */
        val allowedKpis: Set<String> = defaultKpis.toSet()
        val defaultTableColumns: List<String> = listOf("name", "phone", "email", "status", "balance")
        /**
         * Written out apart from defaultTableColumns, so the two sets can diverge when either is
         * edited.
         */
        val allowedTableColumns: Set<String> = setOf("name", "phone", "email", "status", "balance")
    }
}
