/*
 * Defines a fixed set of business-type presets, each pairing a code, display name, description and
 * highlight lines with optional values for stock, expiry, discount, sales-view, approval and
 * per-page layout settings. One read-only catalog in the companion object holds eight entries,
 * built together when the companion is first used. Several entries take their lists from the
 * default values of the dashboard, inventory, reports, credit and supplier preference types
 * instead of writing them out again. The GENERAL_RETAIL constant names one of these entries by its
 * code. Nothing here applies a preset; the type only carries the values.
 */
package com.evvetro.pos.data.repository

/**
 * Holds one preset. Only code, name, description and highlights are required. Every other property
 * defaults to null, which marks a setting the preset leaves unset rather than a false, zero or
 * empty value. Because this is a data class, two presets are equal when all their properties
 * match, so equals does not treat code as an identity. Tab, KPI, column and panel keys, and
 * salesProductViewMode, are plain strings that are not checked here. A misspelt key such as "TILE"
 * for "TILES" is kept as written. The order of entries inside each list is kept as given.
 */
data class BusinessProfilePreset(
    val code: String,
    val name: String,
    val description: String,
    val highlights: List<String>,
    val lowStockThreshold: Double? = null,
    val expiryAlertDays: Int? = null,
    val allowDiscounts: Boolean? = null,
    val salesProductViewMode: String? = null,
    val requireSupervisorCredential: Boolean? = null,
    val requireReason: Boolean? = null,
    val dashboardKpis: List<String>? = null,
    val dashboardPanels: List<String>? = null,
    val inventoryKpis: List<String>? = null,
    val inventoryColumns: List<String>? = null,
    val inventoryDefaultTab: String? = null,
    val reportTabs: List<String>? = null,
    val reportDefaultTab: String? = null,
    val creditTabs: List<String>? = null,
    val creditDefaultTab: String? = null,
    val supplierTabs: List<String>? = null,
    val supplierDefaultTab: String? = null,
) {
    /**
     * Members here are reached through the class name and are created once, when the companion is
     * first used. Building the catalog at that point also reads default lists from
     * DashboardPagePreferences, InventoryPagePreferences, ReportsPagePreferences,
     * CreditPagePreferences and SupplierPagePreferences, so those types are loaded along with it.
     * Both members are vals, and the catalog comes from listOf, which returns a read-only list.
     * Adding, removing or changing a preset therefore means editing the list below, not changing
     * it at run time.
     */
    companion object {
        /**
         * Equals the code of the General Retail entry in the catalog. That entry writes the
         * literal "general_retail" instead of referring to this constant, so the two must be
         * changed together, or no catalog entry will carry this code. It is the only preset code
         * exposed as a constant. The other seven codes appear only as literals inside their own
         * entries.
         */
        const val GENERAL_RETAIL = "general_retail"

        /**
         * Eight presets in fixed order: pharmacy, supermarket, wholesale, general_retail,
         * electronics, cosmetics, restaurant, custom. Their codes are distinct, but nothing here
         * enforces that. Pharmacy and wholesale alone set requireSupervisorCredential and
         * requireReason. Electronics, cosmetics and restaurant leave allowDiscounts null.
         * Cosmetics and restaurant fill only the thresholds, view mode and dashboard KPIs. Custom
         * fills every optional field except the two approval flags. Low-stock thresholds run from
         * 3.0 for electronics to 15.0 for wholesale, and expiry windows from 30 to 90 days.
         * Presets that share KPI keys order them differently; for example, pharmacy starts
         * dashboardKpis with inventory_alerts, while wholesale starts with net_sales, then
         * outstanding_credit.
         */
        val catalog: List<BusinessProfilePreset> = listOf(
            BusinessProfilePreset(
                code = "pharmacy",
                name = "Pharmacy",
                description = "Expiry-first inventory and medicine-friendly operational priorities.",
                highlights = listOf(
                    "Expired and expiring products become prominent",
                    "Negative stock remains blocked by inventory rules",
                    "Approval and reason controls stay prominent"
                ),
                lowStockThreshold = 10.0,
                expiryAlertDays = 90,
                allowDiscounts = true,
                salesProductViewMode = "TABLE",
                requireSupervisorCredential = true,
                requireReason = true,
                dashboardKpis = listOf(
                    "inventory_alerts",
                    "net_sales",
                    "net_profit",
                    "transactions",
                    "outstanding_credit"
                ),
                dashboardPanels = listOf(
                    "recent_sales",
                    "top_products"
                ),
                inventoryKpis = listOf(
                    "expired",
                    "expiring_soon",
                    "low_stock",
                    "products",
                    "selling_value"
                ),
                inventoryColumns = listOf(
                    "product",
                    "category",
                    "stock",
                    "unit",
                    "retail",
                    "cost",
                    "sku",
                    "status"
                ),
                inventoryDefaultTab = "details",
                reportTabs = listOf(
                    "items",
                    "transactions",
                    "payments"
                ),
                reportDefaultTab = "items",
            ),
            BusinessProfilePreset(
                code = "supermarket",
                name = "Supermarket / Grocery",
                description = "Fast counter selling and dense stock operations for busy grocery stores.",
                highlights = listOf(
                    "Tile-led selling is preferred",
                    "Low-stock and expiry stay visible",
                    "Transaction speed remains the priority"
                ),
                lowStockThreshold = 8.0,
                expiryAlertDays = 60,
                allowDiscounts = true,
                salesProductViewMode = "TILES",
                dashboardKpis = listOf(
                    "net_sales",
                    "transactions",
                    "inventory_alerts",
                    "net_profit",
                    "outstanding_credit"
                ),
                dashboardPanels = listOf(
                    "recent_sales",
                    "top_products"
                ),
                inventoryKpis = listOf(
                    "products",
                    "selling_value",
                    "low_stock",
                    "expiring_soon",
                    "expired"
                ),
                inventoryColumns = listOf(
                    "product",
                    "sku",
                    "category",
                    "stock",
                    "unit",
                    "retail",
                    "cost",
                    "status"
                ),
            ),
            BusinessProfilePreset(
                code = "wholesale",
                name = "Wholesale Shop",
                description = "Bulk selling, credit accounts, suppliers and receiving take priority.",
                highlights = listOf(
                    "Table-led selling is preferred",
                    "Outstanding credit is promoted",
                    "Supplier receiving opens as a first-class workflow"
                ),
                lowStockThreshold = 15.0,
                expiryAlertDays = 60,
                allowDiscounts = true,
                salesProductViewMode = "TABLE",
                requireSupervisorCredential = true,
                requireReason = true,
                dashboardKpis = listOf(
                    "net_sales",
                    "outstanding_credit",
                    "net_profit",
                    "transactions",
                    "inventory_alerts"
                ),
                dashboardPanels = listOf(
                    "recent_sales",
                    "top_products"
                ),
                inventoryKpis = listOf(
                    "products",
                    "selling_value",
                    "low_stock",
                    "out_of_stock"
                ),
                inventoryColumns = listOf(
                    "product",
                    "sku",
                    "category",
                    "stock",
                    "unit",
                    "retail",
                    "wholesale",
                    "cost",
                    "status"
                ),
                creditTabs = CreditPagePreferences.defaultTabs,
                creditDefaultTab = "accounts",
                supplierTabs = listOf(
                    "receiving",
                    "suppliers",
                    "history",
                    "statement",
                    "report"
                ),
                supplierDefaultTab = "receiving",
            ),
            BusinessProfilePreset(
                code = "general_retail",
                name = "General Retail",
                description = "Balanced defaults for mixed retail shops and general stores.",
                highlights = listOf(
                    "Retail-first selling with optional wholesale",
                    "Expiry remains available per product",
                    "Balanced sales, inventory and credit priorities"
                ),
                lowStockThreshold = 5.0,
                expiryAlertDays = 60,
                allowDiscounts = true,
                salesProductViewMode = "TILES",
                dashboardKpis = listOf(
                    "net_sales",
                    "net_profit",
                    "transactions",
                    "inventory_alerts",
                    "outstanding_credit"
                ),
                dashboardPanels = listOf(
                    "recent_sales",
                    "top_products"
                ),
                inventoryKpis = listOf(
                    "products",
                    "selling_value",
                    "low_stock",
                    "out_of_stock",
                    "expired",
                    "expiring_soon"
                ),
                inventoryColumns = InventoryPagePreferences.defaultTableColumns,
            ),
            BusinessProfilePreset(
                code = "electronics",
                name = "Electronics / Accessories",
                description = "Piece-led stock, cost visibility and high-value product operations.",
                highlights = listOf(
                    "Retail and cost values stay prominent",
                    "Expiry is de-emphasized",
                    "Dense table selling is preferred"
                ),
                lowStockThreshold = 3.0,
                expiryAlertDays = 30,
                salesProductViewMode = "TABLE",
                inventoryKpis = listOf(
                    "products",
                    "selling_value",
                    "cost_value",
                    "low_stock",
                    "out_of_stock"
                ),
                inventoryColumns = listOf(
                    "product",
                    "sku",
                    "stock",
                    "unit",
                    "retail",
                    "cost",
                    "category",
                    "status"
                ),
            ),
            BusinessProfilePreset(
                code = "cosmetics",
                name = "Cosmetics / Beauty",
                description = "Retail-led product browsing with expiry and low-stock attention available.",
                highlights = listOf(
                    "Fast tile browsing is preferred",
                    "Expiry remains available",
                    "Customer-linked sales stay visible"
                ),
                lowStockThreshold = 5.0,
                expiryAlertDays = 90,
                salesProductViewMode = "TILES",
                dashboardKpis = listOf(
                    "net_sales",
                    "net_profit",
                    "transactions",
                    "inventory_alerts",
                    "outstanding_credit"
                ),
            ),
            BusinessProfilePreset(
                code = "restaurant",
                name = "Restaurant / Food",
                description = "Fast product tiles, quick checkout and daily sales visibility.",
                highlights = listOf(
                    "Tile-based selling is preferred",
                    "Daily sales and transaction speed are promoted",
                    "Compact counter workflow stays primary"
                ),
                lowStockThreshold = 5.0,
                expiryAlertDays = 30,
                salesProductViewMode = "TILES",
                dashboardKpis = listOf(
                    "net_sales",
                    "transactions",
                    "net_profit",
                    "inventory_alerts"
                ),
            ),
            BusinessProfilePreset(
                code = "custom",
                name = "Other / Custom",
                description = "Neutral retail-safe defaults with every workspace left available for manual shaping.",
                highlights = listOf(
                    "No industry-specific workflow is forced",
                    "Neutral stock and expiry defaults remain available",
                    "All page customization controls remain available"
                ),
                lowStockThreshold = 5.0,
                expiryAlertDays = 60,
                allowDiscounts = true,
                salesProductViewMode = "TILES",
                dashboardKpis = DashboardPagePreferences.defaultKpis,
                dashboardPanels = DashboardPagePreferences.defaultPanels,
                inventoryKpis = InventoryPagePreferences.defaultKpis,
                inventoryColumns = InventoryPagePreferences.defaultTableColumns,
                inventoryDefaultTab = "details",
                reportTabs = ReportsPagePreferences.defaultTabs,
                reportDefaultTab = "transactions",
                creditTabs = CreditPagePreferences.defaultTabs,
                creditDefaultTab = "accounts",
                supplierTabs = SupplierPagePreferences.defaultTabs,
                supplierDefaultTab = "suppliers",
            )
        )
    }
}
