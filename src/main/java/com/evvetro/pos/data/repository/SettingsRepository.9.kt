package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import com.evvetro.pos.data.cloud.PageCustomizationContract
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryTwinContract
import java.util.Locale
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class SettingsRepository(
    private val preferences: SharedPreferences,
) {
    companion object

    /**
     * Validates a cloud settings payload and writes it into the local preferences for one business,
     * then refreshes the runtime formatting and policy configuration.
     */
    suspend fun applyBusinessCloudSettings(
        businessId: String,
        payload: JSONObject,
    ) {
        val sharedSettings = payload.optJSONObject("sharedSettings")
        // A present "pagePreferences" that is not an object rejects the whole payload before the
        // editor exists, so nothing is written.
        require(
            sharedSettings == null ||
                !sharedSettings.has("pagePreferences") ||
                sharedSettings.get("pagePreferences") is JSONObject
        )
        val pagePreferences = sharedSettings?.optJSONObject("pagePreferences")
        pagePreferences?.let { PageCustomizationContract.validate(getCustomizationCatalog(), it) }
        pricingCapabilityPreferences(businessId)
        val editor = preferences.edit()
        // A blank or uncatalogued code becomes null and skips the whole profile block.
        // "configured" defaults to true when the flag is absent.
        val operatingProfileCode = payload.optString("operatingProfileCode")
            .trim()
            .lowercase(Locale.ROOT)
            .takeIf { code -> BusinessProfilePreset.catalog.any { it.code == code } }
        if (operatingProfileCode != null) {
            editor.putString(profilePrefix(businessId) + "code", operatingProfileCode)
            editor.putBoolean(
                profilePrefix(businessId) + "configured",
                payload.optBoolean("operatingProfileConfigured", true)
            )
            payload.optJSONObject("operatingProfileAppliedSettings")?.let { applied ->
                sharedProfileBaselineKeys(businessId).forEach { (cloudKey, localKey) ->
                    val value = applied.opt(cloudKey)
                    // Only scalars are copied; JSON null, objects and arrays are skipped. Values
                    // are stored as text, so 5 becomes "5" and true becomes "true".
                    if (value is String || value is Boolean || value is Number) {
                        editor.putString(
                            profilePrefix(businessId) + "baseline." + localKey,
                            if (cloudKey == "sales.product_display_mode") value.toString().uppercase(Locale.ROOT) else value.toString()
                        )
                    }
                }
            }
        }

        // This first pass writes every override key, falling back to the currently stored value.
        // The shared settings below may then overwrite these keys, and the second pass at the end
        // puts explicit overrides back on top. Keep the three steps in this order.
        payload.optJSONObject("capabilityOverrides")?.let { overrides ->
            val module = modulePrefix(businessId)
            // Fallback reads go to committed preferences, not to the editor, so they see the state
            // from before this call.
            val customers = applyBusinessCloudSettingsOverrideEnabled(
                overrides,
                "module.customers",
                preferences.getBoolean(module + "customers", true)
            )
            editor.putBoolean(module + "customers", customers)
            // Credit is forced off whenever customers is off.
            editor.putBoolean(
                module + "credit",
                customers && applyBusinessCloudSettingsOverrideEnabled(overrides, "module.credit", preferences.getBoolean(module + "credit", true))
            )
            editor.putBoolean(
                module + "suppliers",
                applyBusinessCloudSettingsOverrideEnabled(overrides, "module.suppliers", preferences.getBoolean(module + "suppliers", true))
            )
            // Whenever overrides are present, these core modules are forced on regardless of their
            // stored values.
            listOf("sales", "inventory", "expenses", "analytics", "reports", "audit_logs").forEach {
                editor.putBoolean(module + it, true)
            }
            val sales = salesPageBusinessPrefix(businessId)
            // The fallback comes from the sales-page key, but the value is written under the
            // capability prefix, so the two keys can differ.
            editor.putBoolean(
                capabilityPrefix(businessId) + "pricing.wholesale",
                applyBusinessCloudSettingsOverrideEnabled(overrides, "pricing.wholesale", preferences.getBoolean(sales + "pricing.wholesale_enabled", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "pricing.pack",
                applyBusinessCloudSettingsOverrideEnabled(overrides, "pricing.pack", preferences.getBoolean(sales + "pricing.pack_enabled", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "pricing.box",
                applyBusinessCloudSettingsOverrideEnabled(overrides, "pricing.box", preferences.getBoolean(sales + "pricing.box_enabled", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "batchTracking",
                applyBusinessCloudSettingsOverrideEnabled(overrides, "inventory.batch_tracking", preferences.getBoolean(capabilityPrefix(businessId) + "batchTracking", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "expiryTracking",
                applyBusinessCloudSettingsOverrideEnabled(overrides, "inventory.expiry_tracking", preferences.getBoolean(capabilityPrefix(businessId) + "expiryTracking", true))
            )
        }

        if (sharedSettings != null) {
            sharedSettings.optJSONObject("general")?.let { general ->
                general.optString("dateFormat").takeIf(String::isNotBlank)?.let {
                    editor.putString(generalPrefix(businessId) + "dateFormat", BusinessFormatting.normalizeDateFormat(it))
                }
                general.optJSONArray("customCurrencies")?.let { currencies ->
                    val values = (0 until currencies.length()).mapNotNull { index ->
                        currencies.optJSONObject(index)?.let { item ->
                            val code = normalizeCurrencyCode(item.optString("code"))
                            val name = item.optString("name").trim()
                            val symbol = item.optString("symbol").trim()
                            // Entries whose normalized code is not exactly three capital letters,
                            // or that lack a name or symbol, are dropped silently. An empty array
                            // replaces the stored set with an empty one.
                            if (code.matches(Regex("^[A-Z]{3}$")) && name.isNotBlank() && symbol.isNotBlank()) {
                                CurrencyDefinition(code, name, symbol, true)
                            } else null
                        }
                    }.map(::encodeCurrency).toSet()
                    editor.putStringSet(generalPrefix(businessId) + "customCurrencies", values)
                }
            }
            sharedSettings.optJSONObject("sales")?.let { sales ->
                val p = "sales.${businessId}.policy."
                if (sales.has("allowDiscounts")) {
                    editor.putBoolean(p + "allowDiscounts", sales.optBoolean("allowDiscounts", true))
                }
                // Whenever a "sales" object is present, mode and value are always rewritten. A
                // missing or unsupported mode resets the mode to "NONE", and a missing value
                // resets the value to "".
                val mode = sales.optString("defaultDiscountMode", "NONE").takeIf(SaleDiscountModes.supported::contains) ?: "NONE"
                editor.putString(p + "defaultDiscountMode", mode)
                editor.putString(p + "defaultDiscountValue", sales.optString("defaultDiscountValue", ""))
                if (sales.has("defaultTaxPercent")) {
                    // Clamped to 0..100, so 120 is stored as "100.0".
                    editor.putString(p + "defaultTaxPercent", sales.optDouble("defaultTaxPercent", 0.0).coerceIn(0.0, 100.0).toString())
                }
                if (sales.has("holdExpiryMinutes")) {
                    // Clamped to 5..240 minutes, so 1 becomes 5. A non-numeric value falls back to
                    // 30.
                    editor.putInt(p + "holdExpiryMinutes", sales.optInt("holdExpiryMinutes", 30).coerceIn(5, 240))
                }
                sales.optString("productDisplayMode")
                    .takeIf { it in SalesProductViewModes.supported }
                    ?.let { editor.putString("sales.${businessId}.product_view_mode", it) }
            }
            sharedSettings.optJSONObject("receiving")?.let { receiving ->
                if (receiving.has("highValueThresholdMinor")) {
                    val threshold = receiving.opt("highValueThresholdMinor") as? Number
                    // The threshold must be a JSON number holding a whole value from 0 to
                    // 9,007,199,254,740,991 (2^53 - 1, the largest integer a double holds
                    // exactly). For example, 1500.5, -1 or the string "1500" all throw. Because
                    // the editor has not been applied yet, a throw here discards every edit queued
                    // in this call.
                    require(
                        threshold != null &&
                            threshold.toDouble().isFinite() &&
                            threshold.toDouble() >= 0.0 &&
                            threshold.toDouble() <= 9_007_199_254_740_991.0 &&
                            threshold.toLong().toDouble() == threshold.toDouble()
                    ) { "Invalid receiving threshold." }
                    editor.putString(
                        operationsPrefix(businessId) + "receivingThresholdMinor",
                        threshold.toLong().toString(),
                    )
                }
            }
            sharedSettings.optJSONObject("inventory")?.let { inventory ->
                if (inventory.has("lowStockThreshold")) {
                    editor.putString(
                        operationsPrefix(businessId) + "defaultLowStockThreshold",
                        InventoryTwinContract.normalizeBusinessLowStockDefault(
                            inventory.opt("lowStockThreshold")
                        ).toString(),
                    )
                }
                if (inventory.has("expiryAlertDays")) {
                    editor.putInt(
                        operationsPrefix(businessId) + "expiryAlertDays",
                        InventoryTwinContract.normalizeExpiryAlertDays(
                            inventory.opt("expiryAlertDays")
                        ),
                    )
                }
            }
            sharedSettings.optJSONObject("returns")?.let { returns ->
                val p = "sales.${businessId}.policy."
                if (returns.has("enabled")) editor.putBoolean(p + "returnsEnabled", returns.optBoolean("enabled", true))
                // Clamped to 0..3650 days. A non-numeric value falls back to 30.
                if (returns.has("windowDays")) editor.putInt(p + "returnWindowDays", returns.optInt("windowDays", 30).coerceIn(0, 3650))
                if (returns.has("requireReason")) editor.putBoolean(p + "requireReversalReason", returns.optBoolean("requireReason", true))
                if (returns.has("allowMixedRefunds")) editor.putBoolean(p + "allowMixedRefunds", returns.optBoolean("allowMixedRefunds", true))
                if (returns.has("allowStoreCredit")) editor.putBoolean(p + "allowStoreCredit", returns.optBoolean("allowStoreCredit", true))
                if (returns.has("originalTenderOnly")) editor.putBoolean(p + "originalTenderOnly", returns.optBoolean("originalTenderOnly", false))
            }
            sharedSettings.optJSONObject("receipt")?.let { receipt ->
                val p = "receipt.${businessId}."
                // A blank title falls back to "SALES RECEIPT".
                if (receipt.has("title")) editor.putString(p + "title", receipt.optString("title", "SALES RECEIPT").ifBlank { "SALES RECEIPT" })
                if (receipt.has("footerText")) editor.putString(p + "footer", receipt.optString("footerText"))
                listOf(
                    "includeBusinessAddress" to "showAddress",
                    "includeBusinessPhone" to "showPhone",
                    "includeBusinessEmail" to "showEmail",
                    "showCashierName" to "showCashier",
                    "showCustomerName" to "showCustomer",
                    "showPaymentReference" to "showPaymentReference",
                    "showUnitBreakdown" to "showUnitBreakdown",
                ).forEach { (source, suffix) ->
                    if (receipt.has(source)) editor.putBoolean(p + suffix, receipt.optBoolean(source))
                }
            }
            // The array must hold at most 200 objects, each with a unique actionCode such as
            // "approval.void_sale". The three flags must be real JSON booleans; "true" as a string
            // throws. A value that is not an array throws from getJSONArray. The array is stored
            // verbatim, extra fields included.
            if (sharedSettings.has("approvalPolicies")) {
                val approvalPolicies = sharedSettings.getJSONArray("approvalPolicies")
                require(approvalPolicies.length() <= 200) {
                    "Approval policy catalog is too large"
                }
                val actions = linkedSetOf<String>()
                for (index in 0 until approvalPolicies.length()) {
                    val policy = approvalPolicies.getJSONObject(index)
                    val action = policy.getString("actionCode")
                    require(
                        action.matches(Regex("approval\\.[a-z0-9_]+")) &&
                                actions.add(action)
                    ) { "Invalid approval action" }
                    listOf("requiresApproval", "requiresCredential", "isActive").forEach { key ->
                        require(policy.get(key) is Boolean) {
                            "Invalid approval policy flag"
                        }
                    }
                }
                editor.putString(
                    securityPrefix(businessId) + "approvalPolicies",
                    approvalPolicies.toString(),
                )
            }
            sharedSettings.optJSONObject("security")?.let { security ->
                val p = securityPrefix(businessId)
                if (security.has("enforceApproverRole")) editor.putBoolean(p + "enforceApproverRole", security.optBoolean("enforceApproverRole", false))
                if (security.has("failClosedOnMissingApprovalPolicy")) editor.putBoolean(p + "failClosedOnMissingApprovalPolicy", security.optBoolean("failClosedOnMissingApprovalPolicy", true))
                if (security.has("exportRequiresAdmin")) editor.putBoolean(p + "exportRequiresAdmin", security.optBoolean("exportRequiresAdmin", true))
                if (security.has("requireSupervisorCredential")) {
                    editor.putBoolean(
                        p + "requireSupervisorCredential",
                        security.optBoolean("requireSupervisorCredential", true),
                    )
                }
                if (security.has("requireReason")) editor.putBoolean(p + "requireReason", security.optBoolean("requireReason", true))
            }
            sharedSettings.optJSONObject("modules")?.let { modules ->
                val p = modulePrefix(businessId)
                // When "customers" is absent, the stored value is kept and still decides whether
                // credit may be enabled.
                val customers = if (modules.has("customers")) modules.optBoolean("customers", true)
                    else preferences.getBoolean(p + "customers", true)
                editor.putBoolean(p + "customers", customers)
                // Credit is written only when present, and never enabled while customers is off.
                if (modules.has("credit")) editor.putBoolean(p + "credit", customers && modules.optBoolean("credit", true))
                if (modules.has("suppliers")) editor.putBoolean(p + "suppliers", modules.optBoolean("suppliers", true))
            }
            sharedSettings.optJSONObject("pricingCapabilities")?.let { pricing ->
                salesPageBusinessPrefix(businessId)
                if (pricing.has("wholesale")) editor.putBoolean(capabilityPrefix(businessId) + "pricing.wholesale", pricing.optBoolean("wholesale", true))
                if (pricing.has("pack")) editor.putBoolean(capabilityPrefix(businessId) + "pricing.pack", pricing.optBoolean("pack", true))
                if (pricing.has("box")) editor.putBoolean(capabilityPrefix(businessId) + "pricing.box", pricing.optBoolean("box", true))
            }
            sharedSettings.optJSONObject("inventoryCapabilities")?.let { inventory ->
                if (inventory.has("batchTracking")) editor.putBoolean(capabilityPrefix(businessId) + "batchTracking", inventory.optBoolean("batchTracking", true))
                if (inventory.has("expiryTracking")) editor.putBoolean(capabilityPrefix(businessId) + "expiryTracking", inventory.optBoolean("expiryTracking", true))
            }
            sharedSettings.optJSONObject("finance")?.let { finance ->
                val p = financePrefix(businessId)
                // Percentages are clamped to 0..1000 and stored as text, so 1200 becomes "1000.0".
                if (finance.has("warningPercent")) editor.putString(p + "warningPercent", finance.optDouble("warningPercent", 60.0).coerceIn(0.0, 1000.0).toString())
                if (finance.has("dangerPercent")) editor.putString(p + "dangerPercent", finance.optDouble("dangerPercent", 85.0).coerceIn(0.0, 1000.0).toString())
                // Negative budgets are stored as 0.
                if (finance.has("defaultMonthlyBudgetMinor")) editor.putLong(p + "defaultMonthlyBudgetMinor", finance.optLong("defaultMonthlyBudgetMinor", 0L).coerceAtLeast(0L))
                // Negative and non-numeric amounts are dropped, since optLong falls back to -1.
                // Zero budgets are kept. The stored set is replaced, not merged.
                finance.optJSONObject("categoryBudgetsMinor")?.let { budgets ->
                    val values = budgets.keys().asSequence().mapNotNull { categoryId ->
                        val amount = budgets.optLong(categoryId, -1L)
                        if (amount < 0L) null else encodeBudget(categoryId, amount)
                    }.toSet()
                    editor.putStringSet(p + "categoryBudgets", values)
                }
                // Entries are trimmed and blank ones dropped. The stored set replaces the previous
                // one.
                finance.optJSONArray("defaultCategories")?.let { categories ->
                    editor.putStringSet(
                        p + "defaultCategories",
                        (0 until categories.length()).mapNotNull { categories.optString(it).trim().takeIf(String::isNotBlank) }
                            .map(::encodeText)
                            .toSet(),
                    )
                }
            }
        }

        // Explicit capability overrides win over the shared settings written above.
        payload.optJSONObject("capabilityOverrides")?.let { overrides ->
            val module = modulePrefix(businessId)
            applyBusinessCloudSettingsExplicitOverride(overrides, "module.customers")?.let {
                editor.putBoolean(module + "customers", it)
            }
            val desired = sharedSettings?.optJSONObject("modules")
                ?.takeIf { it.has("customers") }
                ?.optBoolean("customers", true)
            // Customers is resolved as explicit override, then the shared modules value, then the
            // stored value. This is the same value the shared block wrote, so credit is gated on
            // it.
            val customers = applyBusinessCloudSettingsExplicitOverride(overrides, "module.customers")
                ?: desired
                ?: preferences.getBoolean(module + "customers", true)
            applyBusinessCloudSettingsExplicitOverride(overrides, "module.credit")?.let {
                editor.putBoolean(module + "credit", customers && it)
            }
            applyBusinessCloudSettingsExplicitOverride(overrides, "module.suppliers")?.let {
                editor.putBoolean(module + "suppliers", it)
            }
            applyBusinessCloudSettingsExplicitOverride(overrides, "pricing.wholesale")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "pricing.wholesale", it)
            }
            applyBusinessCloudSettingsExplicitOverride(overrides, "pricing.pack")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "pricing.pack", it)
            }
            applyBusinessCloudSettingsExplicitOverride(overrides, "pricing.box")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "pricing.box", it)
            }
            applyBusinessCloudSettingsExplicitOverride(overrides, "inventory.batch_tracking")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "batchTracking", it)
            }
            applyBusinessCloudSettingsExplicitOverride(overrides, "inventory.expiry_tracking")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "expiryTracking", it)
            }
        }
        // Page preferences are applied after every other write, so they win over any key they
        // share with earlier steps.
        pagePreferences?.let {
            val catalog = getCustomizationCatalog()
            PageCustomizationContract.apply(catalog, editor, businessId, it)
        }
        // All queued writes, including the page preferences, land in one apply and clear the
        // pending-sync flag together. Apply updates memory at once, so the reads below see the new
        // values.
        editor.putBoolean(sharedSyncPrefix(businessId) + "pending", false).apply()
        val general = generalPreferences(businessId)
        // An unknown currency code still formats, using the code as both name and symbol.
        val currency = availableCurrencies(businessId)
            .firstOrNull { it.code == general.currencyCode }
            ?: CurrencyDefinition(general.currencyCode, general.currencyCode, general.currencyCode)
        BusinessFormatting.configure(currency.code, currency.symbol, general.dateFormat)
        val operations = operationsPreferences(businessId)
        BusinessPolicyRuntime.configure(
            operations.expiryAlertDays,
            operations.defaultLowStockThreshold,
        )
        changed()
    }

}
