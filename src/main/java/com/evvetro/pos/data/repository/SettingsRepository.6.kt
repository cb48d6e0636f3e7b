package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lists are stored as comma-joined strings under per-page prefixes. Reads and saves pass them
 * through the same allowed-key normalization.
 */
@Singleton
class SettingsRepository @Inject constructor(
    private val preferences: SharedPreferences
) {

    fun saveReportsPagePreferences(
        businessId: String,
        userId: String,
        value: ReportsPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(
            value.kpis, ReportsPagePreferences.allowedKpis, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Reports KPI visible.")
        val tabs = normalizeOrderedSelection(
            value.tabs, ReportsPagePreferences.allowedTabs, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one report tab visible.")
        // A default tab that is no longer visible is replaced by the first visible one. tabs is
        // non-empty here because minimum = 1.
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(
            pageUserPrefix(businessId, userId, "reports"),
            mapOf(
                "kpis.items" to kpis.joinToString(","),
                "tabs.items" to tabs.joinToString(","),
                "tabs.default" to defaultTab
            ),
            "Reports customization could not be saved."
        )
    }

    /**
     * Removing the keys makes the re-read return defaults.
     */
    fun resetReportsPagePreferences(businessId: String, userId: String): ReportsPagePreferences {
        removePageKeys(
            pageUserPrefix(businessId, userId, "reports"),
            "kpis.items",
            "tabs.items",
            "tabs.default"
        )
        return reportsPagePreferences(businessId, userId)
    }


    fun analyticsPagePreferences(
        businessId: String,
        userId: String
    ): AnalyticsPagePreferences {
        val base = pageUserPrefix(businessId, userId, "analytics")
        val tabs = orderedPreference(
            raw = preferences.getString("${base}tabs.items", null),
            defaults = AnalyticsPagePreferences.defaultTabs,
            allowed = AnalyticsPagePreferences.allowedTabs
        ).run {
            // One-time migration that makes the "health" tab visible for existing users.
            val migrated = "${base}tabs.stage12_migrated"
            // Runs once per user and business: after the flag is set, a later removal of "health"
            // sticks. "health" is appended at the end, and the whole list is written back even
            // when only defaults were read. Reset removes tabs.items but not the flag, so
            // afterwards the list comes from defaultTabs alone.
            if (preferences.getBoolean(migrated, false)) this
            else (if ("health" in this) this else this + "health").also {
                preferences.edit()
                    .putString("${base}tabs.items", it.joinToString(","))
                    .putBoolean(migrated, true)
                    .apply()
            }
        }
        // Falls back first to the first visible tab. "overview" is used only when the tab list is
        // empty.
        val defaultTab = preferences.getString("${base}tabs.default", "overview")
            ?.takeIf { it in tabs } ?: tabs.firstOrNull() ?: "overview"
        return AnalyticsPagePreferences(tabs, defaultTab)
    }

    fun saveAnalyticsPagePreferences(
        businessId: String,
        userId: String,
        value: AnalyticsPagePreferences
    ): SettingsSaveResult {
        val tabs = normalizeOrderedSelection(
            value.tabs,
            AnalyticsPagePreferences.allowedTabs,
            minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Analytics tab visible.")
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(
            pageUserPrefix(businessId, userId, "analytics"),
            mapOf(
                "tabs.items" to tabs.joinToString(","),
                "tabs.default" to defaultTab
            ),
            "Analytics customization could not be saved."
        )
    }

    fun resetAnalyticsPagePreferences(
        businessId: String,
        userId: String
    ): AnalyticsPagePreferences {
        removePageKeys(
            pageUserPrefix(businessId, userId, "analytics"),
            "tabs.items",
            "tabs.default"
        )
        return analyticsPagePreferences(businessId, userId)
    }

    fun expensePagePreferences(businessId: String, userId: String): ExpensePagePreferences {
        val userBase = pageUserPrefix(businessId, userId, "expenses")
        val businessBase = pageBusinessPrefix(businessId, "expenses")
        val kpis = orderedPreference(
            raw = preferences.getString("${userBase}kpis.items", null),
            defaults = ExpensePagePreferences.defaultKpis,
            allowed = ExpensePagePreferences.allowedKpis
        )
        val filters = orderedPreference(
            raw = preferences.getString("${userBase}filters.items", null),
            defaults = ExpensePagePreferences.defaultFilters,
            allowed = ExpensePagePreferences.allowedFilters,
            required = setOf("date_range")
        )
        val tableColumns = orderedPreference(
            raw = preferences.getString("${userBase}table.columns", null),
            defaults = ExpensePagePreferences.defaultTableColumns,
            allowed = ExpensePagePreferences.allowedTableColumns,
            required = setOf("date", "amount")
        )
        val actions = orderedPreference(
            raw = preferences.getString("${businessBase}actions.items", null),
            defaults = ExpensePagePreferences.defaultActions,
            allowed = ExpensePagePreferences.allowedActions
        )
        // The legacy toolbar string, when present, decides refresh visibility over the boolean.
        // Every expense save rewrites both, so they stay in agreement.
        val legacyToolbar = preferences.getString("${businessBase}toolbar.items", null)
        val refreshVisible = if (legacyToolbar != null) {
            "refresh" in legacyToolbar.split(',')
        } else {
            preferences.getBoolean("${businessBase}toolbar.refresh_visible", true)
        }
        return ExpensePagePreferences(
            kpis = kpis,
            filters = filters,
            tableColumns = tableColumns,
            actions = actions,
            refreshVisible = refreshVisible
        )
    }

    fun saveExpensePagePreferences(
        businessId: String,
        userId: String,
        value: ExpensePagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(
            value.kpis,
            ExpensePagePreferences.allowedKpis,
            minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Expense KPI visible.")
        val filters = normalizeOrderedSelection(
            value.filters,
            ExpensePagePreferences.allowedFilters,
            required = setOf("date_range"),
            minimum = 1
        ) ?: return SettingsSaveResult.Error("Date Range must remain available in Expenses.")
        // minimum = 2 matches the two required columns.
        val columns = normalizeOrderedSelection(
            value.tableColumns,
            ExpensePagePreferences.allowedTableColumns,
            required = setOf("date", "amount"),
            minimum = 2
        ) ?: return SettingsSaveResult.Error("Date and Amount must remain visible in the Expense table.")
        // minimum = 0 lets the business hide every Expense action.
        val actions = normalizeOrderedSelection(
            value.actions,
            ExpensePagePreferences.allowedActions,
            minimum = 0
        ) ?: return SettingsSaveResult.Error("Choose valid Expense actions.")

        // User-level and business-level keys share one editor, so a single apply() covers both
        // prefixes, which savePageBundle cannot do.
        return try {
            val userBase = pageUserPrefix(businessId, userId, "expenses")
            val businessBase = pageBusinessPrefix(businessId, "expenses")
            // toolbar.items is rebuilt by dropping every "refresh" entry, keeping the other
            // entries in order, and appending "refresh" at the end when visible. With nothing
            // stored, "refresh,exports_folder" and refreshVisible = false gives "exports_folder";
            // true gives "exports_folder,refresh".
            preferences.edit()
                .putString("${userBase}kpis.items", kpis.joinToString(","))
                .putString("${userBase}filters.items", filters.joinToString(","))
                .putString("${userBase}table.columns", columns.joinToString(","))
                .putString("${businessBase}actions.items", actions.joinToString(","))
                .putBoolean("${businessBase}toolbar.refresh_visible", value.refreshVisible)
                .putString(
                    "${businessBase}toolbar.items",
                    (
                        preferences.getString(
                            "${businessBase}toolbar.items",
                            "refresh,exports_folder"
                        ).orEmpty().split(',')
                            .filter { it != "refresh" && it.isNotBlank() } +
                            listOfNotNull("refresh".takeIf { value.refreshVisible })
                        ).distinct().joinToString(",")
                )
                .apply()
            // Only the expense page writes business-level keys, which every user of the business
            // shares, so only its save and reset mark shared settings as pending.
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Expense customization could not be saved.")
        }
    }

    fun resetExpensePagePreferences(businessId: String, userId: String): ExpensePagePreferences {
        removePageKeys(
            pageUserPrefix(businessId, userId, "expenses"),
            "kpis.items",
            "filters.items",
            "table.columns"
        )
        removePageKeys(
            pageBusinessPrefix(businessId, "expenses"),
            "actions.items",
            "toolbar.refresh_visible",
            "toolbar.items"
        )
        markSharedSettingsPending(businessId)
        changed()
        return expensePagePreferences(businessId, userId)
    }

    fun auditPagePreferences(
        businessId: String,
        userId: String
    ): AuditPagePreferences {
        val base = pageUserPrefix(businessId, userId, "audit_logs")
        return AuditPagePreferences(
            kpis = orderedPreference(
                raw = preferences.getString("${base}kpis.items", null),
                defaults = AuditPagePreferences.defaultKpis,
                allowed = AuditPagePreferences.allowedKpis
            ),
            tableColumns = orderedPreference(
                raw = preferences.getString("${base}table.columns", null),
                defaults = AuditPagePreferences.defaultTableColumns,
                allowed = AuditPagePreferences.allowedTableColumns
            )
        )
    }

    fun saveAuditPagePreferences(
        businessId: String,
        userId: String,
        value: AuditPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(
            value.kpis, AuditPagePreferences.allowedKpis, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Audit KPI visible.")
        val columns = normalizeOrderedSelection(
            value.tableColumns, AuditPagePreferences.allowedTableColumns, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Audit column visible.")
        return savePageBundle(
            pageUserPrefix(businessId, userId, "audit_logs"),
            mapOf(
                "kpis.items" to kpis.joinToString(","),
                "table.columns" to columns.joinToString(",")
            ),
            "Audit customization could not be saved."
        )
    }

    fun resetAuditPagePreferences(businessId: String, userId: String): AuditPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "audit_logs"), "kpis.items", "table.columns")
        return auditPagePreferences(businessId, userId)
    }

    /**
     * The trailing dot lets key names be appended directly, giving for example
     * "page.user.<businessId>.<userId>.reports.tabs.items".
     */
    private fun pageUserPrefix(businessId: String, userId: String, page: String): String {
        return "page.user.$businessId.$userId.$page."
    }

    private fun pageBusinessPrefix(businessId: String, page: String): String {
        return "page.business.$businessId.$page."
    }

    private fun savePageString(
        key: String,
        value: String,
        errorMessage: String
    ): SettingsSaveResult {
        return try {
            preferences.edit().putString(key, value).apply()
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error(errorMessage)
        }
    }

    private fun savePageBundle(
        prefix: String,
        values: Map<String, String>,
        errorMessage: String
    ): SettingsSaveResult {
        return try {
            // One editor and one apply() store all keys of the bundle together. changed() runs
            // only after the edit is queued.
            preferences.edit().apply {
                values.forEach { (key, value) -> putString(prefix + key, value) }
                apply()
            }
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error(errorMessage)
        }
    }

    /**
     * Always notifies through changed(). Callers that touch business-level keys mark shared
     * settings pending themselves.
     */
    private fun removePageKeys(prefix: String, vararg keys: String) {
        preferences.edit().apply {
            keys.forEach { remove(prefix + it) }
            apply()
        }
        changed()
    }

    private fun salesPageBusinessPrefix(businessId: String): String {
        return "page.business.$businessId.sales."
    }

    private fun salesPageUserPrefix(businessId: String, userId: String): String {
        return "page.user.$businessId.$userId.sales."
    }

    /**
     * A missing key yields the allowed defaults with absent required keys in front. For example,
     * required {date, amount} and defaults [amount, note] give [date, amount, note]. A stored
     * empty string is not missing: it yields only the required keys, possibly an empty list.
     */
    private fun orderedPreference(
        raw: String?,
        defaults: List<String>,
        allowed: Set<String>,
        required: Set<String> = emptySet()
    ): List<String> {
        if (raw == null) {
            val keys = defaults.filter { it in allowed }.distinct()
            // Missing required keys are placed in front of the defaults.
            return required.filter { it !in keys } + keys
        }
        // Blank pieces from stray commas such as "a,,b," are discarded before normalizing.
        val keys = raw.split(',').map { it.trim() }.filter { it.isNotBlank() }
        val normalized = normalizeOrderedSelection(
            keys,
            allowed,
            required,
            minimum = if (required.isNotEmpty()) required.size else 0
        )
        return normalized ?: defaults
    }

    /**
     * Keeps the caller's order, trims entries, drops unknown and repeated keys, and appends any
     * missing required key at the end rather than rejecting the list. For example, [" b", "x",
     * "b"] with allowed {a, b} and required {a} gives [b, a]. Returns null only when the result
     * has fewer than minimum entries.
     */
    private fun normalizeOrderedSelection(
        raw: List<String>,
        allowed: Set<String>,
        required: Set<String> = emptySet(),
        minimum: Int = 0
    ): List<String>? {
        val normalized = raw
            .map { it.trim() }
            .filter { it in allowed }
            .distinct()
            .toMutableList()
        required.forEach { key -> if (key !in normalized) normalized.add(key) }
        return normalized.takeIf {
            it.size >= minimum && required.all(it::contains)
        }
    }

    /**
     * Sales policy uses its own "sales.<businessId>.policy." keys, not the page.* layout. Each
     * value falls back to a default when absent or out of range.
     */
    fun salesPolicyPreferences(businessId: String): SalesPolicyPreferences {
        val base = "sales.$businessId.policy."
        // An unsupported stored mode reads as "NONE".
        val discountMode = preferences.getString(base + "defaultDiscountMode", "NONE")
            ?.takeIf { it in SaleDiscountModes.supported }
            ?: "NONE"
        return SalesPolicyPreferences(
            allowDiscounts = preferences.getBoolean(base + "allowDiscounts", true),
            defaultDiscountMode = discountMode,
            defaultDiscountValue = preferences.getString(base + "defaultDiscountValue", "").orEmpty(),
            defaultTaxPercent = preferences.getString(base + "defaultTaxPercent", "0")
                ?.toDoubleOrNull()
                ?.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 100.0) ?: 0.0,
            holdExpiryMinutes = preferences.getInt(base + "holdExpiryMinutes", 30)
                .coerceIn(5, 240),
            requireReturnApproval = preferences.getBoolean(base + "requireReturnApproval", true),
            requireCancelApproval = preferences.getBoolean(base + "requireCancelApproval", true),
            requireReversalReason = preferences.getBoolean(base + "requireReversalReason", true),
            returnsEnabled = preferences.getBoolean(base + "returnsEnabled", true),
            returnWindowDays = preferences.getInt(base + "returnWindowDays", 30).coerceIn(0, 3650),
            allowMixedRefunds = preferences.getBoolean(base + "allowMixedRefunds", true),
            allowStoreCredit = preferences.getBoolean(base + "allowStoreCredit", true),
            originalTenderOnly = preferences.getBoolean(base + "originalTenderOnly", false)
        )
    }

}
