package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import com.evvetro.pos.util.BusinessPolicyRuntime
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsRepository @Inject constructor(
    private val preferences: SharedPreferences
) {
    /**
     * Writes a preset's recommendations into preferences for one business and user. It returns
     * counts of written and kept keys, or an Error when the profile code is unknown or the final
     * write throws.
     */
    fun applyBusinessProfilePreset(
        businessId: String,
        userId: String,
        profileCode: String,
        preserveExisting: Boolean
    ): BusinessProfileApplyResult {
        // An unknown code returns before an editor is opened, so nothing is written.
        val preset = BusinessProfilePreset.catalog.firstOrNull { it.code == profileCode }
            ?: return BusinessProfileApplyResult.Error("Choose a valid business profile.")

        val editor = preferences.edit()
        val baselinePrefix = "${profilePrefix(businessId)}baseline."
        var applied = 0
        var skipped = 0

        fun currentString(key: String): String? {
            return when (val value = preferences.all[key] ?: return null) {
                is Boolean -> value.toString()
                else -> value.toString()
            }
        }

        fun recommendedString(value: Any): String = when (value) {
            is Boolean -> value.toString()
            else -> value.toString()
        }

        // When preserving, an existing value is only overwritten if it still equals the
        // recommendation recorded the last time a profile was applied.
        fun shouldApply(key: String): Boolean {
            // Keys that are not stored yet are always written, even when preserving.
            if (!preserveExisting || !preferences.contains(key)) return true
            // Without a recorded baseline the stored value is treated as the user's own choice and
            // kept.
            val previousRecommendation = preferences.getString("$baselinePrefix$key", null)
                ?: return false
            val current = currentString(key)
            // Also compares as numbers, so a stored "5" matches a baseline of "5.0".
            return current == previousRecommendation ||
                current?.toDoubleOrNull()?.let { it == previousRecommendation.toDoubleOrNull() } == true
        }

        fun recordBaseline(key: String, value: Any) {
            editor.putString("$baselinePrefix$key", recommendedString(value))
        }

        fun putString(key: String, value: String) {
            // shouldApply reads committed preferences, not this editor. If a key is put twice in
            // one run, the later put wins.
            if (shouldApply(key)) {
                editor.putString(key, value)
                applied++
            } else {
                skipped++
            }
            // The baseline is recorded even when the write is skipped, so the next preserving
            // apply compares against this newer recommendation.
            recordBaseline(key, value)
        }

        fun putBoolean(key: String, value: Boolean) {
            if (shouldApply(key)) {
                editor.putBoolean(key, value)
                applied++
            } else {
                skipped++
            }
            recordBaseline(key, value)
        }

        fun putInt(key: String, value: Int) {
            if (shouldApply(key)) {
                editor.putInt(key, value)
                applied++
            } else {
                skipped++
            }
            recordBaseline(key, value)
        }

        preset.lowStockThreshold?.let { putString("${operationsPrefix(businessId)}defaultLowStockThreshold", it.toString()) }
        preset.expiryAlertDays?.let { putInt("${operationsPrefix(businessId)}expiryAlertDays", it) }
        preset.allowDiscounts?.let { putBoolean("sales.$businessId.policy.allowDiscounts", it) }
        // The view mode is written both for the business and for this user's sales page.
        preset.salesProductViewMode?.let { mode ->
            putString("sales.$businessId.product_view_mode", mode)
            putString(salesPageUserPrefix(businessId, userId) + "products.view_mode", mode)
        }
        preset.requireSupervisorCredential?.let { putBoolean("${securityPrefix(businessId)}requireSupervisorCredential", it) }
        preset.requireReason?.let { putBoolean("${securityPrefix(businessId)}requireReason", it) }

        // Unknown and duplicate ids are dropped. An empty result writes nothing rather than
        // clearing the page.
        preset.dashboardKpis?.filter { it in DashboardPagePreferences.allowedKpis }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "dashboard") + "kpis.items", it.joinToString(","))
            }
        preset.dashboardPanels?.filter { it in DashboardPagePreferences.allowedPanels }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "dashboard") + "panels.items", it.joinToString(","))
            }
        preset.inventoryKpis?.filter { it in InventoryPagePreferences.allowedKpis }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "inventory") + "kpis.items", it.joinToString(","))
            }
        // "product" is always kept as a column and is prepended when missing. An empty list
        // therefore stores just "product".
        preset.inventoryColumns?.filter { it in InventoryPagePreferences.allowedTableColumns }?.distinct()
            ?.let { columns -> (if ("product" in columns) columns else listOf("product") + columns).distinct() }
            ?.let { putString(pageUserPrefix(businessId, userId, "inventory") + "table.columns", it.joinToString(",")) }
        preset.inventoryDefaultTab?.takeIf { it in InventoryPagePreferences.allowedTabs }?.let {
            putString(pageUserPrefix(businessId, userId, "inventory") + "selected.default_tab", it)
        }
        preset.reportTabs?.filter { it in ReportsPagePreferences.allowedTabs }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "reports") + "tabs.items", it.joinToString(","))
                // The default tab must be one of the stored tabs, and otherwise falls back to the
                // first one.
                putString(
                    pageUserPrefix(businessId, userId, "reports") + "tabs.default",
                    preset.reportDefaultTab?.takeIf { tab -> tab in it } ?: it.first(),
                )
            }
        preset.creditTabs?.filter { it in CreditPagePreferences.allowedTabs }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "credit") + "tabs.items", it.joinToString(","))
                putString(
                    pageUserPrefix(businessId, userId, "credit") + "tabs.default",
                    preset.creditDefaultTab?.takeIf { tab -> tab in it } ?: it.first(),
                )
            }
        preset.supplierTabs?.filter { it in SupplierPagePreferences.allowedTabs }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "suppliers") + "tabs.items", it.joinToString(","))
                putString(
                    pageUserPrefix(businessId, userId, "suppliers") + "tabs.default",
                    preset.supplierDefaultTab?.takeIf { tab -> tab in it } ?: it.first(),
                )
            }

        val recommended = getCustomizationCatalog()
            .getJSONObject("profiles")
            .getJSONObject(preset.code)
            .getJSONObject("recommended")
        sharedProfileBaselineKeys(businessId).forEach { (sharedKey, localKey) ->
            if (recommended.has(sharedKey)) {
                when (val value = recommended.get(sharedKey)) {
                    is Boolean -> putBoolean(localKey, value)
                    is Number -> {
                        // Expiry alert days are stored as an Int, like the preset path above.
                        // Other numbers are stored as strings.
                        if (sharedKey == "inventory.expiry_alert_days") {
                            putInt(localKey, value.toInt())
                        } else {
                            putString(localKey, value.toString())
                        }
                    }
                    is String -> putString(
                        localKey,
                        if (sharedKey == "sales.product_display_mode") value.uppercase(Locale.ROOT) else value,
                    )
                }
            }
        }

        val capabilities = getCustomizationCatalog()
            .getJSONObject("profiles")
            .getJSONObject(preset.code)
            .getJSONObject("capabilities")
        val capabilityKeys = mapOf(
            "module.customers" to "${modulePrefix(businessId)}customers",
            "module.credit" to "${modulePrefix(businessId)}credit",
            "module.suppliers" to "${modulePrefix(businessId)}suppliers",
            "pricing.wholesale" to "${capabilityPrefix(businessId)}pricing.wholesale",
            "pricing.pack" to "${capabilityPrefix(businessId)}pricing.pack",
            "pricing.box" to "${capabilityPrefix(businessId)}pricing.box",
            "inventory.batch_tracking" to "${capabilityPrefix(businessId)}batchTracking",
            "inventory.expiry_tracking" to "${capabilityPrefix(businessId)}expiryTracking",
        )
        capabilityKeys.forEach { (sharedKey, localKey) ->
            val enabled = capabilities.getBoolean(sharedKey)
            // When preserving, a capability that is on, or unset (read as on), is never switched
            // off. Only its baseline is recorded.
            if (preserveExisting && !enabled && preferences.getBoolean(localKey, true)) {
                skipped++
                recordBaseline(localKey, enabled)
            } else {
                putBoolean(localKey, enabled)
            }
        }

        return try {
            // apply() updates the in-memory map at once and writes to disk later, so the reads
            // below already see the new values.
            editor
                .putString("${profilePrefix(businessId)}code", preset.code)
                .putBoolean("${profilePrefix(businessId)}configured", true)
                .putLong("${profilePrefix(businessId)}lastAppliedAt", System.currentTimeMillis())
                .apply()
            val operations = operationsPreferences(businessId)
            // The runtime is configured only after the edits are applied, so it gets the effective
            // values rather than the preset's.
            BusinessPolicyRuntime.configure(operations.expiryAlertDays, operations.defaultLowStockThreshold)
            markSharedSettingsPending(businessId)
            changed()
            BusinessProfileApplyResult.Success(preset, applied, skipped)
        } catch (exception: Exception) {
            BusinessProfileApplyResult.Error(
                "Business profile recommendations could not be applied.",
            )
        }
    }
    private fun profilePrefix(businessId: String): String = "business.profile.$businessId."

}
