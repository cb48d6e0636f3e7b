package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

// This file is part 5 of 12 of the SettingsRepository class. It holds the navigation reset, the read,
// save and reset functions for the dashboard, inventory, customer, credit and supplier page preferences,
// the report export formats and the reports page preferences. The members below are declared in the
// other parts:
//
// private fun changed()
// private fun inheritedProfile(businessId: String): BusinessProfilePreset
// fun navigationPagePreferences(businessId: String, userId: String): NavigationPagePreferences
// private fun pageUserPrefix(businessId: String, userId: String, page: String): String
// private fun pageBusinessPrefix(businessId: String, page: String): String
// private fun savePageBundle(prefix: String, values: Map<String, String>, errorMessage: String): SettingsSaveResult
// private fun removePageKeys(prefix: String, vararg keys: String)
// private fun orderedPreference(raw: String?, defaults: List<String>, allowed: Set<String>, required: Set<String>): List<String>
// private fun normalizeOrderedSelection(raw: List<String>, allowed: Set<String>, required: Set<String>, minimum: Int): List<String>?
//
// In both of the last two, `required` has a default value.
@Singleton
class SettingsRepository @Inject constructor(
    private val preferences: SharedPreferences
) {
    fun resetNavigationPagePreferences(businessId: String, userId: String): NavigationPagePreferences {
        // Only the sidebar route list is cleared, and the caller gets the preferences as they read
        // after the reset.
        removePageKeys(pageUserPrefix(businessId, userId, "navigation"), "sidebar.routes")
        return navigationPagePreferences(businessId, userId)
    }

    fun dashboardPagePreferences(businessId: String, userId: String): DashboardPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "dashboard")
        val profile = inheritedProfile(businessId)
        return DashboardPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), profile.dashboardKpis ?: DashboardPagePreferences.defaultKpis, DashboardPagePreferences.allowedKpis),
            orderedPreference(preferences.getString("${prefix}panels.items", null), profile.dashboardPanels ?: DashboardPagePreferences.defaultPanels, DashboardPagePreferences.allowedPanels),
            preferences.getBoolean("${prefix}toolbar.refresh_visible", true)
        )
    }

    fun saveDashboardPagePreferences(
        businessId: String,
        userId: String,
        value: DashboardPagePreferences
    ): SettingsSaveResult {
        // Both selections are checked before any write. If either fails, nothing is stored, so a
        // page is never half-saved.
        val kpis = normalizeOrderedSelection(value.kpis, DashboardPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Dashboard KPI visible.")
        val panels = normalizeOrderedSelection(value.panels, DashboardPagePreferences.allowedPanels, minimum = 0)
            ?: return SettingsSaveResult.Error("Choose valid Dashboard panels.")
        // apply() updates the in-memory values at once and writes to disk in the background.
        // Success here does not mean the disk write has finished.
        return try {
            preferences.edit()
                .putString("${pageUserPrefix(businessId, userId, "dashboard")}kpis.items", kpis.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "dashboard")}panels.items", panels.joinToString(","))
                .putBoolean("${pageUserPrefix(businessId, userId, "dashboard")}toolbar.refresh_visible", value.refreshVisible)
                .apply()
            // changed() runs only after the edit is applied. It never runs when validation returns
            // early.
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) {
            SettingsSaveResult.Error("Dashboard customization could not be saved.")
        }
    }

    /**
     * Removing the keys lets the next read fall back to profile or class defaults. The method
     * returns that fresh read, not the old value.
     */
    fun resetDashboardPagePreferences(businessId: String, userId: String): DashboardPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "dashboard"), "kpis.items", "panels.items", "toolbar.refresh_visible")
        return dashboardPagePreferences(businessId, userId)
    }

    fun inventoryPagePreferences(businessId: String, userId: String): InventoryPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "inventory")
        val profile = inheritedProfile(businessId)
        return InventoryPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), profile.inventoryKpis ?: InventoryPagePreferences.defaultKpis, InventoryPagePreferences.allowedKpis),
            orderedPreference(preferences.getString("${prefix}table.columns", null), profile.inventoryColumns ?: InventoryPagePreferences.defaultTableColumns, InventoryPagePreferences.allowedTableColumns, setOf("product")),
            preferences.getString("${prefix}selected.default_tab", profile.inventoryDefaultTab ?: "details")
                ?.takeIf { it in InventoryPagePreferences.allowedTabs }
                ?: profile.inventoryDefaultTab
                ?: "details"
        )
    }

    fun saveInventoryPagePreferences(
        businessId: String,
        userId: String,
        value: InventoryPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, InventoryPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Inventory KPI visible.")
        // "product" is required and at least one column must stay, so the Inventory table always
        // keeps its Product column.
        val columns = normalizeOrderedSelection(value.tableColumns, InventoryPagePreferences.allowedTableColumns, setOf("product"), 1)
            ?: return SettingsSaveResult.Error("Product must remain visible in the Inventory table.")
        if (value.defaultSelectedTab !in InventoryPagePreferences.allowedTabs) {
            return SettingsSaveResult.Error("Choose a valid Inventory default tab.")
        }
        return try {
            preferences.edit()
                .putString("${pageUserPrefix(businessId, userId, "inventory")}kpis.items", kpis.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "inventory")}table.columns", columns.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "inventory")}selected.default_tab", value.defaultSelectedTab)
                .apply()
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) {
            SettingsSaveResult.Error("Inventory customization could not be saved.")
        }
    }

    fun resetInventoryPagePreferences(businessId: String, userId: String): InventoryPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "inventory"), "kpis.items", "table.columns", "selected.default_tab")
        return inventoryPagePreferences(businessId, userId)
    }

    /**
     * Unlike the other pages, Customer defaults come only from CustomerPagePreferences and never
     * from the business profile.
     */
    fun customerPagePreferences(businessId: String, userId: String): CustomerPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "customers")
        return CustomerPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), CustomerPagePreferences.defaultKpis, CustomerPagePreferences.allowedKpis),
            orderedPreference(preferences.getString("${prefix}table.columns", null), CustomerPagePreferences.defaultTableColumns, CustomerPagePreferences.allowedTableColumns, setOf("name")),
            preferences.getBoolean("${prefix}history.visible", true)
        )
    }

    fun saveCustomerPagePreferences(
        businessId: String,
        userId: String,
        value: CustomerPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, CustomerPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Customer KPI visible.")
        // "name" is required here, which matches the required set the read passes to
        // orderedPreference.
        val columns = normalizeOrderedSelection(value.tableColumns, CustomerPagePreferences.allowedTableColumns, setOf("name"), 1)
            ?: return SettingsSaveResult.Error("Customer Name must remain visible.")
        return try {
            preferences.edit()
                .putString("${pageUserPrefix(businessId, userId, "customers")}kpis.items", kpis.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "customers")}table.columns", columns.joinToString(","))
                .putBoolean("${pageUserPrefix(businessId, userId, "customers")}history.visible", value.historyVisible)
                .apply()
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) {
            SettingsSaveResult.Error("Customer customization could not be saved.")
        }
    }

    fun resetCustomerPagePreferences(businessId: String, userId: String): CustomerPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "customers"), "kpis.items", "table.columns", "history.visible")
        return customerPagePreferences(businessId, userId)
    }

    fun creditPagePreferences(businessId: String, userId: String): CreditPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "credit")
        val profile = inheritedProfile(businessId)
        // Credit tabs can inherit from the business profile, but Credit KPIs always use the class
        // defaults.
        val tabs = orderedPreference(preferences.getString("${prefix}tabs.items", null), profile.creditTabs ?: CreditPagePreferences.defaultTabs, CreditPagePreferences.allowedTabs)
        return CreditPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), CreditPagePreferences.defaultKpis, CreditPagePreferences.allowedKpis),
            tabs,
            preferences.getString("${prefix}tabs.default", profile.creditDefaultTab ?: "accounts")?.takeIf { it in tabs } ?: tabs.firstOrNull() ?: profile.creditDefaultTab ?: "accounts"
        )
    }

    fun saveCreditPagePreferences(
        businessId: String,
        userId: String,
        value: CreditPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, CreditPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Credit KPI visible.")
        val tabs = normalizeOrderedSelection(value.tabs, CreditPagePreferences.allowedTabs, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Credit tab visible.")
        // An unknown or hidden default tab is replaced with the first kept tab instead of failing.
        // For example, tabs [x, y] with default z store x.
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(pageUserPrefix(businessId, userId, "credit"), mapOf(
            "kpis.items" to kpis.joinToString(","),
            "tabs.items" to tabs.joinToString(","),
            "tabs.default" to defaultTab
        ), "Credit customization could not be saved.")
    }

    /**
     * The default-tab key is removed together with the tab list, so a default left over from an
     * old tab list cannot survive the reset.
     */
    fun resetCreditPagePreferences(businessId: String, userId: String): CreditPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "credit"), "kpis.items", "tabs.items", "tabs.default")
        return creditPagePreferences(businessId, userId)
    }

    fun supplierPagePreferences(businessId: String, userId: String): SupplierPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "suppliers")
        val profile = inheritedProfile(businessId)
        // Supplier tabs inherit from the profile the same way Credit tabs do, and the KPIs use the
        // class defaults.
        val tabs = orderedPreference(preferences.getString("${prefix}tabs.items", null), profile.supplierTabs ?: SupplierPagePreferences.defaultTabs, SupplierPagePreferences.allowedTabs)
        return SupplierPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), SupplierPagePreferences.defaultKpis, SupplierPagePreferences.allowedKpis),
            tabs,
            preferences.getString("${prefix}tabs.default", profile.supplierDefaultTab ?: "suppliers")?.takeIf { it in tabs } ?: tabs.firstOrNull() ?: profile.supplierDefaultTab ?: "suppliers"
        )
    }

    fun saveSupplierPagePreferences(
        businessId: String,
        userId: String,
        value: SupplierPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, SupplierPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Supplier KPI visible.")
        val tabs = normalizeOrderedSelection(value.tabs, SupplierPagePreferences.allowedTabs, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Supplier tab visible.")
        // The same rule as the Credit save applies: a default outside the kept tabs becomes the
        // first kept tab, so the stored default is always one of the stored tabs.
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(pageUserPrefix(businessId, userId, "suppliers"), mapOf(
            "kpis.items" to kpis.joinToString(","),
            "tabs.items" to tabs.joinToString(","),
            "tabs.default" to defaultTab
        ), "Supplier customization could not be saved.")
    }

    fun resetSupplierPagePreferences(businessId: String, userId: String): SupplierPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "suppliers"), "kpis.items", "tabs.items", "tabs.default")
        return supplierPagePreferences(businessId, userId)
    }

    /**
     * Export formats are stored per business, not per user, so every user of a business sees the
     * same list. With nothing stored, all three formats are listed.
     */
    fun reportExportFormats(businessId: String): List<String> = orderedPreference(
        preferences.getString("${pageBusinessPrefix(businessId, "reports")}exports.items", null),
        listOf("pdf", "excel", "csv"),
        setOf("pdf", "excel", "csv")
    )

    /**
     * Report tabs are built in two steps: the saved or inherited list first, then any tab from
     * newStage11Tabs that it lacks.
     */
    fun reportsPagePreferences(businessId: String, userId: String): ReportsPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "reports")
        val profile = inheritedProfile(businessId)
        val rawTabs = orderedPreference(preferences.getString("${prefix}tabs.items", null), profile.reportTabs ?: ReportsPagePreferences.defaultTabs, ReportsPagePreferences.allowedTabs)
        // Tabs added later are appended so that saved tab lists still show them.
        val newTabs = ReportsPagePreferences.newStage11Tabs.filterNot(rawTabs::contains)
        // distinct() drops any repeat that survives the merge, so each tab appears once. For
        // example, saved tabs "a,b" plus new tabs [b, c] give [a, b, c].
        val tabs = (rawTabs + newTabs).distinct()
        // A saved default that is no longer among the visible tabs falls back to the first visible
        // tab. The profile default and the literal are used only when the tab list is empty.
        val defaultTab = preferences.getString("${prefix}tabs.default", profile.reportDefaultTab ?: "transactions")?.takeIf { it in tabs }
            ?: tabs.firstOrNull()
            ?: profile.reportDefaultTab
            ?: "transactions"
        return ReportsPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), ReportsPagePreferences.defaultKpis, ReportsPagePreferences.allowedKpis),
            tabs,
            defaultTab
        )
    }

}
