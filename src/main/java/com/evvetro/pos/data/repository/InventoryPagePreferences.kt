/*
 * Holds a user's inventory page layout: which KPI cards and table columns appear, in list order,
 * and which tab opens first. Companion sets name the permitted keys for each.
 */
package com.evvetro.pos.data.repository

data class InventoryPagePreferences(
    val kpis: List<String> = defaultKpis,
    val tableColumns: List<String> = defaultTableColumns,
    val defaultSelectedTab: String = DEFAULT_TAB_DETAILS,
) {
    companion object {
        const val DEFAULT_TAB_DETAILS = "details"
        const val DEFAULT_TAB_MOVEMENTS = "movements"
        const val DEFAULT_TAB_BATCHES = "batches"

        /**
         * Contains the three tab keys, so the default selected tab, details, is always a member.
         */
        val allowedTabs = setOf(DEFAULT_TAB_DETAILS, DEFAULT_TAB_MOVEMENTS, DEFAULT_TAB_BATCHES)

        val defaultKpis = listOf(
            "products",
            "low_stock",
            "out_of_stock",
            "expired",
            "expiring_soon",
            "cost_value",
            "selling_value",
        )

        /**
         * Built from defaultKpis, so a key added there is also allowed here; the set keeps no
         * order.
         */
        val allowedKpis = defaultKpis.toSet()

        val defaultTableColumns = listOf(
            "product",
            "sku",
            "barcode",
            "category",
            "stock",
            "unit",
            "retail",
            "cost",
            "wholesale",
            "status",
        )

        /**
         * Mirrors defaultTableColumns as a set, dropping column order.
         */
        val allowedTableColumns = defaultTableColumns.toSet()
    }
}
