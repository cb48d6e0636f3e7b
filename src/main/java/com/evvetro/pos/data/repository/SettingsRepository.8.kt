package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import com.evvetro.pos.data.cloud.PageCustomizationContract
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class SettingsRepository @Inject constructor(
    private val preferences: SharedPreferences
) {

    /**
     * A stored value outside AUTO_LOCK_MINUTES, as well as an absent one, reads as 10.
     */
    fun autoLockMinutes(businessId: String): Int = securityPrefix(businessId)
        .let { preferences.getInt(it + "autoLockMinutes", 10) }
        .takeIf { it in AUTO_LOCK_MINUTES } ?: 10

    fun saveAutoLockMinutes(businessId: String, minutes: Int): SettingsSaveResult {
        // Validation happens before any write, so a rejected value leaves the stored interval
        // unchanged.
        if (minutes !in AUTO_LOCK_MINUTES) return SettingsSaveResult.Error("Choose a supported auto-lock interval.")
        return try {
            // apply() updates memory immediately and writes to disk in the background. A disk
            // failure is not reported here, so the catch covers only in-process errors.
            preferences.edit().putInt(securityPrefix(businessId) + "autoLockMinutes", minutes).apply()
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Auto-lock setting could not be saved.")
        }
    }

    fun protectedActionPreferences(businessId: String): ProtectedActionPreferences {
        val prefix = securityPrefix(businessId)
        return ProtectedActionPreferences(
            exportRequiresAdmin = preferences.getBoolean(prefix + "exportRequiresAdmin", true),
            requireSupervisorCredential = preferences.getBoolean(prefix + "requireSupervisorCredential", true),
            requireReason = preferences.getBoolean(prefix + "requireReason", true)
        )
    }

    fun saveProtectedActionPreferences(
        businessId: String,
        value: ProtectedActionPreferences
    ): SettingsSaveResult {
        return try {
            val prefix = securityPrefix(businessId)
            preferences.edit()
                .putBoolean(prefix + "exportRequiresAdmin", value.exportRequiresAdmin)
                .putBoolean(prefix + "requireSupervisorCredential", value.requireSupervisorCredential)
                .putBoolean(prefix + "requireReason", value.requireReason)
                .apply()
            // These values are sent in sharedSettings.security and are flagged for sync. Auto-lock
            // is not in the payload and is not flagged.
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Protected-action settings could not be saved.")
        }
    }

    fun modulePreferences(businessId: String): ModulePreferences {
        // Core modules are always enabled; credit is only available with customers.
        val prefix = modulePrefix(businessId)
        // Credit depends on this value, so a stored credit=true still reads as false while
        // customers is off.
        val customers = preferences.getBoolean(prefix + "customers", true)
        return ModulePreferences(
            sales = true,
            inventory = true,
            customers = customers,
            credit = customers && preferences.getBoolean(prefix + "credit", true),
            suppliers = preferences.getBoolean(prefix + "suppliers", true),
            expenses = true,
            analytics = true,
            reports = true,
            auditLogs = true
        )
    }

    fun saveModulePreferences(
        businessId: String,
        value: ModulePreferences,
        pricing: Map<String, Boolean>? = null
    ): SettingsSaveResult {
        return try {
            val prefix = modulePrefix(businessId)
            // Core modules are written true regardless of the passed value, matching what
            // modulePreferences reports.
            val editor = preferences.edit()
                .putBoolean(prefix + "sales", true)
                .putBoolean(prefix + "inventory", true)
                .putBoolean(prefix + "customers", value.customers)
                .putBoolean(prefix + "credit", value.customers && value.credit)
                .putBoolean(prefix + "suppliers", value.suppliers)
                .putBoolean(prefix + "expenses", true)
                .putBoolean(prefix + "analytics", true)
                .putBoolean(prefix + "reports", true)
                .putBoolean(prefix + "audit_logs", true)
            // Any key other than wholesale, pack or box makes require throw. The catch turns that
            // into an Error, and because apply() is never reached, none of the module values are
            // written either.
            pricing?.forEach { (key, enabled) ->
                require(key in setOf("wholesale", "pack", "box"))
                editor.putBoolean(capabilityPrefix(businessId) + "pricing." + key, enabled)
            }
            editor.apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) { SettingsSaveResult.Error("Module settings could not be saved.") }
    }

    /**
     * Maps catalog keys to local storage keys. Baselines are read from profilePrefix + "baseline."
     * + storageKey.
     */
    private fun sharedProfileBaselineKeys(businessId: String): Map<String, String> = mapOf(
        "inventory.low_stock_threshold" to operationsPrefix(businessId) + "defaultLowStockThreshold",
        "inventory.expiry_alert_days" to operationsPrefix(businessId) + "expiryAlertDays",
        "sales.allow_discount" to "sales.$businessId.policy.allowDiscounts",
        "sales.product_display_mode" to "sales.$businessId.product_view_mode",
        "security.require_pin" to securityPrefix(businessId) + "requireSupervisorCredential",
        "security.require_reasons" to securityPrefix(businessId) + "requireReason",
        "receipt.show_unit_breakdown" to "receipt.$businessId.showUnitBreakdown"
    )

    fun decorateBusinessCloudPayload(businessId: String, payload: JSONObject): JSONObject {
        val policy = salesPolicyPreferences(businessId); val ops = operationsPreferences(businessId); val receipt = receiptPreferences(businessId); val protection = protectedActionPreferences(businessId); val modules = modulePreferences(businessId); val finance = financePreferences(businessId); salesPageBusinessPrefix(businessId)
        // Fixed version numbers for the profile and capability formats. A change in shape needs a
        // matching version change.
        payload.put("operatingProfileCode", currentBusinessProfileCode(businessId)); payload.put("operatingProfileConfigured", businessProfileConfigured(businessId)); payload.put("operatingProfileVersion", 1)
        // A baseline is sent only when the profile's "recommended" catalog entry has the same key.
        // It is coerced to that entry's type (Boolean or Number), and unparseable values are
        // skipped. A profile code missing from the catalog makes getJSONObject throw.
        payload.put("operatingProfileAppliedSettings", JSONObject().apply { val catalog = getCustomizationCatalog().getJSONObject("profiles").getJSONObject(currentBusinessProfileCode(businessId)).getJSONObject("recommended"); sharedProfileBaselineKeys(businessId).forEach { (key, storageKey) -> preferences.getString(profilePrefix(businessId) + "baseline." + storageKey, null)?.takeIf { catalog.has(key) }?.let { rawValue -> val value = when (catalog.opt(key)) { is Boolean -> rawValue.toBooleanStrictOrNull() ?: return@forEach; is Number -> rawValue.toDoubleOrNull() ?: return@forEach; else -> if (key == "sales.product_display_mode") rawValue.lowercase() else rawValue }; put(key, value) } } })
        payload.put("capabilityVersion", 2)
        // Overrides are sent as "enabled"/"disabled" strings, while sharedSettings below carries
        // the same flags as booleans. getValue throws if the pricing map lacks a key.
        payload.put("capabilityOverrides", JSONObject().apply { put("module.customers", if (modules.customers) "enabled" else "disabled"); put("module.credit", if (modules.credit) "enabled" else "disabled"); put("module.suppliers", if (modules.suppliers) "enabled" else "disabled"); put("pricing.wholesale", if (pricingCapabilityPreferences(businessId).getValue("wholesale")) "enabled" else "disabled"); put("pricing.pack", if (pricingCapabilityPreferences(businessId).getValue("pack")) "enabled" else "disabled"); put("pricing.box", if (pricingCapabilityPreferences(businessId).getValue("box")) "enabled" else "disabled"); put("inventory.batch_tracking", if (preferences.getBoolean(capabilityPrefix(businessId) + "batchTracking", true)) "enabled" else "disabled"); put("inventory.expiry_tracking", if (preferences.getBoolean(capabilityPrefix(businessId) + "expiryTracking", true)) "enabled" else "disabled") })
        payload.put("sharedSettings", JSONObject().apply {
        put("schemaVersion", 2)
        put("general", JSONObject().apply {
            put("dateFormat", preferences.getString(generalPrefix(businessId) + "dateFormat", "DD MMM YYYY") ?: "DD MMM YYYY")
            put("customCurrencies", JSONArray().apply { customCurrencies(businessId).forEach { currency -> put(JSONObject().put("code", currency.code).put("name", currency.name).put("symbol", currency.symbol)) } })
        })
        put("sales", JSONObject().apply { put("allowDiscounts", policy.allowDiscounts); put("defaultDiscountMode", policy.defaultDiscountMode); put("defaultDiscountValue", policy.defaultDiscountValue); put("defaultTaxPercent", policy.defaultTaxPercent); put("holdExpiryMinutes", policy.holdExpiryMinutes); put("productDisplayMode", salesProductViewMode(businessId)) })
        put("receiving", JSONObject().apply { put("highValueThresholdMinor", receivingThresholdMinor(businessId)) })
        put("inventory", JSONObject().apply { put("lowStockThreshold", ops.defaultLowStockThreshold); put("expiryAlertDays", ops.expiryAlertDays) })
        put("returns", JSONObject().apply { put("enabled", policy.returnsEnabled); put("windowDays", policy.returnWindowDays); put("requireReason", policy.requireReversalReason); put("allowMixedRefunds", policy.allowMixedRefunds); put("allowStoreCredit", policy.allowStoreCredit); put("originalTenderOnly", policy.originalTenderOnly) })
        put("receipt", JSONObject().apply { put("title", receipt.title); put("footerText", receipt.footerMessage); put("includeBusinessAddress", receipt.showAddress); put("includeBusinessPhone", receipt.showPhone); put("includeBusinessEmail", receipt.showEmail); put("showCashierName", receipt.showCashier); put("showCustomerName", receipt.showCustomer); put("showPaymentReference", receipt.showPaymentReference); put("showUnitBreakdown", receipt.showUnitBreakdown) })
        put("security", JSONObject().apply { put("exportRequiresAdmin", protection.exportRequiresAdmin); put("requireSupervisorCredential", protection.requireSupervisorCredential); put("requireReason", protection.requireReason) })
        // Stored policies are re-parsed as a JSONArray. A malformed string throws, which aborts
        // the whole payload. With no stored value, the key is omitted.
        preferences.getString(securityPrefix(businessId) + "approvalPolicies", null)?.let { put("approvalPolicies", JSONArray(it)) }
        // This must run after the "security" object is put above, because getJSONObject throws if
        // the key is absent.
        getJSONObject("security").put("enforceApproverRole", preferences.getBoolean(securityPrefix(businessId) + "enforceApproverRole", false)).put("failClosedOnMissingApprovalPolicy", preferences.getBoolean(securityPrefix(businessId) + "failClosedOnMissingApprovalPolicy", true))
        // Core modules are always sent true, mirroring modulePreferences.
        put("modules", JSONObject().apply { put("sales", true); put("inventory", true); put("expenses", true); put("analytics", true); put("reports", true); put("auditLogs", true); put("customers", modules.customers); put("credit", modules.credit); put("suppliers", modules.suppliers) })
        put("pricingCapabilities", JSONObject().apply { put("wholesale", pricingCapabilityPreferences(businessId).getValue("wholesale")); put("pack", pricingCapabilityPreferences(businessId).getValue("pack")); put("box", pricingCapabilityPreferences(businessId).getValue("box")) })
        put("inventoryCapabilities", JSONObject().apply { put("batchTracking", preferences.getBoolean(capabilityPrefix(businessId) + "batchTracking", true)); put("expiryTracking", preferences.getBoolean(capabilityPrefix(businessId) + "expiryTracking", true)) })
        put("finance", JSONObject().apply { put("warningPercent", finance.warningPercent); put("dangerPercent", finance.dangerPercent); put("defaultMonthlyBudgetMinor", finance.defaultMonthlyBudgetMinor); put("categoryBudgetsMinor", JSONObject(finance.categoryBudgetsMinor)); put("defaultCategories", JSONArray(finance.defaultCategories)) })
        put("pagePreferences", businessPageCustomization(businessId))
        })
        return payload
    }

    // Checks shared page preferences, when present, against the customization catalog.
    internal fun validateBusinessCloudSettings(payload: JSONObject) {
        // A payload without sharedSettings or pagePreferences passes unchecked.
        val shared = payload.optJSONObject("sharedSettings") ?: return
        if (!shared.has("pagePreferences")) return
        // A pagePreferences value that is not an object throws IllegalArgumentException before the
        // catalog check.
        require(shared.get("pagePreferences") is JSONObject)
        PageCustomizationContract.validate(
            getCustomizationCatalog(),
            shared.getJSONObject("pagePreferences")
        )
    }

}
