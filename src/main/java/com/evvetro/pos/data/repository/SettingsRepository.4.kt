package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import com.evvetro.pos.data.cloud.PageCustomizationContract
import java.util.Locale
import javax.inject.Singleton
import org.json.JSONException
import org.json.JSONObject

/**
 * All settings share one SharedPreferences file. Keys are namespaced by businessId, and per-user
 * keys also by userId.
 */
@Singleton
class SettingsRepository(
    private val preferences: SharedPreferences,
) {
    private fun customCurrencies(businessId: String): List<CurrencyDefinition> {
        // getStringSet is nullable from Java, hence the second fallback.
        val customCurrenciesSet = preferences.getStringSet(generalPrefix(businessId) + "customCurrencies", emptySet()) ?: emptySet()
        // Entries that fail to decode are skipped. Sorting by code gives a stable order, since the
        // stored set has none.
        return customCurrenciesSet.mapNotNull { currencyStr ->
            decodeCurrency(currencyStr)
        }.sortedBy { it.code }
    }

    // Only custom currencies are persisted; built-in definitions are dropped before encoding.
    private fun persistCustomCurrencies(businessId: String, values: List<CurrencyDefinition>) {
        // putStringSet replaces the whole stored set, and identical encodings collapse into one
        // entry.
        preferences.edit()
            .putStringSet(
                generalPrefix(businessId) + "customCurrencies",
                values.filter { it.isCustom }.map { encodeCurrency(it) }.toSet(),
            )
            .apply()
    }

    fun receiptPreferences(businessId: String): ReceiptPreferences {
        // Receipt keys are per business, so each business keeps its own receipt layout.
        val prefix = "receipt.$businessId."
        return ReceiptPreferences(
            title = preferences.getString(prefix + "title", "SALES RECEIPT").orEmpty().ifBlank { "SALES RECEIPT" },
            footerMessage = preferences.getString(prefix + "footer", "Thank you for your business.").orEmpty(),
            showAddress = preferences.getBoolean(prefix + "showAddress", true),
            showPhone = preferences.getBoolean(prefix + "showPhone", true),
            showEmail = preferences.getBoolean(prefix + "showEmail", false),
            showCashier = preferences.getBoolean(prefix + "showCashier", true),
            showCustomer = preferences.getBoolean(prefix + "showCustomer", true),
            showPaymentReference = preferences.getBoolean(prefix + "showPaymentReference", true),
            showUnitBreakdown = preferences.getBoolean(prefix + "showUnitBreakdown", true),
            digitalReceiptIntro = preferences.getString(prefix + "digitalReceiptIntro", "Thank you for shopping with {business}. Here is your receipt.").orEmpty(),
            digitalUseCustomerPhone = preferences.getBoolean(prefix + "digitalUseCustomerPhone", true),
            defaultCountryCode = preferences.getString(prefix + "defaultCountryCode", "+233").orEmpty(),
            whatsAppTarget = preferences.getString(prefix + "whatsAppTarget", "auto")
                ?.takeIf { it in ReceiptWhatsAppTargets.supported }
                ?: "auto",
        )
    }

    fun saveReceiptPreferences(businessId: String, value: ReceiptPreferences): SettingsSaveResult {
        val title = value.title.trim()
        if (title.isBlank()) return SettingsSaveResult.Error("Receipt title cannot be empty.")
        if (value.whatsAppTarget !in ReceiptWhatsAppTargets.supported) return SettingsSaveResult.Error("Choose a valid WhatsApp delivery app.")
        val countryCode = value.defaultCountryCode.trim()
        // Only the digit count is checked and blank is allowed. "+233" has 3 digits and passes,
        // "+12345" has 5 and is rejected. Non-digit characters are stored as typed.
        if (countryCode.isNotBlank() && countryCode.filter(Char::isDigit).length !in 1..4) {
            return SettingsSaveResult.Error("Default calling code should contain 1 to 4 digits.")
        }
        return try {
            val prefix = "receipt.$businessId."
            preferences.edit()
                .putString(prefix + "title", title)
                .putString(prefix + "footer", value.footerMessage.trim())
                .putBoolean(prefix + "showAddress", value.showAddress)
                .putBoolean(prefix + "showPhone", value.showPhone)
                .putBoolean(prefix + "showEmail", value.showEmail)
                .putBoolean(prefix + "showCashier", value.showCashier)
                .putBoolean(prefix + "showCustomer", value.showCustomer)
                .putBoolean(prefix + "showPaymentReference", value.showPaymentReference)
                .putBoolean(prefix + "showUnitBreakdown", value.showUnitBreakdown)
                .putString(prefix + "digitalReceiptIntro", value.digitalReceiptIntro.trim())
                .putBoolean(prefix + "digitalUseCustomerPhone", value.digitalUseCustomerPhone)
                .putString(prefix + "defaultCountryCode", value.defaultCountryCode.trim())
                .putString(prefix + "whatsAppTarget", value.whatsAppTarget)
                .apply()
            // Business-wide saves mark shared settings pending. The per-user setters below,
            // setSalesPageViewMode and applySalesPagePreset, only call changed().
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Receipt preferences could not be saved.")
        }
    }

    fun salesProductViewMode(businessId: String): String {
        // getString may return null, and null is never in supported, so it also falls back to
        // "TILES".
        return preferences.getString("sales.$businessId.product_view_mode", "TILES")
            .takeIf { it in SalesProductViewModes.supported }
            ?: "TILES"
    }

    fun setSalesProductViewMode(businessId: String, mode: String): SettingsSaveResult {
        if (mode !in SalesProductViewModes.supported) return SettingsSaveResult.Error("Choose a valid Sales product view.")
        return try {
            preferences.edit().putString("sales.$businessId.product_view_mode", mode).apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Sales product view could not be saved.")
        }
    }

    // Moves the legacy Sales page pricing flags into the capability namespace on first read.
    fun pricingCapabilityPreferences(businessId: String): Map<String, Boolean> {
        // All migration writes go through one editor and are applied together. Once every
        // capability key exists, later calls change nothing.
        val editor = preferences.edit()
        var changed = false
        val values = listOf("wholesale", "pack", "box").associateWith { capability ->
            val key = capabilityPrefix(businessId) + "pricing.$capability"
            if (!preferences.contains(key)) {
                val legacyKey = salesPageBusinessPrefix(businessId) + "pricing.${capability}_enabled"
                editor.putBoolean(key, preferences.getBoolean(legacyKey, true)).remove(legacyKey)
                changed = true
            }
            // The editor above has not been applied yet, so on a first call the capability key is
            // still absent and this falls back to the legacy flag, which is also still present.
            // The returned value matches what is being migrated.
            preferences.getBoolean(key, preferences.getBoolean(salesPageBusinessPrefix(businessId) + "pricing.${capability}_enabled", true))
        }
        // Writes only when at least one capability was migrated. A capability with no legacy flag
        // is stored as true.
        if (changed) editor.apply()
        return values
    }

    @Throws(JSONException::class)
    fun businessPageCustomization(businessId: String): JSONObject {
        // Runs the migration first so the collected snapshot sees the capability keys rather than
        // the legacy Sales flags.
        pricingCapabilityPreferences(businessId)
        return PageCustomizationContract.collect(getCustomizationCatalog(), preferences, businessId)
    }

    fun saveBusinessPageCustomization(businessId: String, snapshot: JSONObject): SettingsSaveResult = try {
        val editor = preferences.edit()
        PageCustomizationContract.apply(getCustomizationCatalog(), editor, businessId, snapshot)
        // Runs only if the contract accepts the snapshot. When it throws, the editor is dropped
        // and nothing from the snapshot is stored.
        editor.apply()
        markSharedSettingsPending(businessId)
        changed()
        SettingsSaveResult.Success
    } catch (exception: Exception) {
        SettingsSaveResult.Error("Invalid business page customization.")
    }

    fun salesPagePreferences(
        businessId: String,
        userId: String,
        applyCapabilities: Boolean = true,
    ): SalesPagePreferences {
        // Migrates legacy pricing flags before any capability is read. Each pricing toggle below
        // is the stored Sales flag ANDed with its capability, unless applyCapabilities is false.
        pricingCapabilityPreferences(businessId)
        val businessPrefix = salesPageBusinessPrefix(businessId)
        val userPrefix = salesPageUserPrefix(businessId, userId)
        val policy = salesPolicyPreferences(businessId)
        return SalesPagePreferences(
            productsViewMode = preferences.getString(userPrefix + "products.view_mode", "FOLLOW_BUSINESS")
                .takeIf { it in SalesPageViewModes.supported } ?: "FOLLOW_BUSINESS",
            productTableColumns = orderedPreference(
                preferences.getString(userPrefix + "products.table_columns", null),
                SalesPagePreferences.defaultProductTableColumns,
                SalesPagePreferences.allowedProductTableColumns,
                required = setOf("product"),
            ),
            cartColumns = orderedPreference(
                preferences.getString(userPrefix + "cart.columns", null),
                SalesPagePreferences.defaultCartColumns,
                SalesPagePreferences.allowedCartColumns,
                required = setOf("product", "quantity", "remove"),
            ),
            defaultPaymentMethod = preferences.getString(userPrefix + "checkout.default_payment_method", "CASH")
                .takeIf { it in SalesPagePreferences.allowedDefaultPayments } ?: "CASH",
            discountEnabled = preferences.getBoolean(businessPrefix + "checkout.discount_enabled", true) &&
                (!applyCapabilities || policy.allowDiscounts),
            keepPaymentMethod = preferences.getBoolean(userPrefix + "after_checkout.keep_payment_method", false),
            keepCustomer = preferences.getBoolean(userPrefix + "after_checkout.keep_customer", false),
            wholesaleEnabled = preferences.getBoolean(businessPrefix + "pricing.wholesale_enabled", true) &&
                (!applyCapabilities || pricingCapabilityPreferences(businessId).getValue("wholesale")),
            packEnabled = preferences.getBoolean(businessPrefix + "pricing.pack_enabled", true) &&
                (!applyCapabilities || pricingCapabilityPreferences(businessId).getValue("pack")),
            boxEnabled = preferences.getBoolean(businessPrefix + "pricing.box_enabled", true) &&
                (!applyCapabilities || pricingCapabilityPreferences(businessId).getValue("box")),
            actions = orderedPreference(
                preferences.getString(businessPrefix + "actions.items", null),
                SalesPagePreferences.defaultActions,
                SalesPagePreferences.allowedActions,
            ),
        )
    }

    fun saveSalesPagePreferences(
        businessId: String,
        userId: String,
        value: SalesPagePreferences,
    ): SettingsSaveResult {
        if (value.productsViewMode !in SalesPageViewModes.supported) return SettingsSaveResult.Error("Choose a valid Sales product presentation.")
        if (value.defaultPaymentMethod !in SalesPagePreferences.allowedDefaultPayments) return SettingsSaveResult.Error("Choose a valid default payment method.")
        // A null result means the selection broke the allowed or required rules. Each minimum
        // equals the size of the required set for that list.
        val productColumns = normalizeOrderedSelection(
            value.productTableColumns,
            SalesPagePreferences.allowedProductTableColumns,
            setOf("product"),
            minimum = 1,
        ) ?: return SettingsSaveResult.Error("Keep Product visible in the Sales product table.")
        val cartColumns = normalizeOrderedSelection(
            value.cartColumns,
            SalesPagePreferences.allowedCartColumns,
            setOf("product", "quantity", "remove"),
            minimum = 3,
        ) ?: return SettingsSaveResult.Error("Product, Quantity and Remove must remain visible in the cart.")
        // Actions have no required entries, so an empty list is valid.
        val actions = normalizeOrderedSelection(
            value.actions,
            SalesPagePreferences.allowedActions,
            minimum = 0,
        ) ?: return SettingsSaveResult.Error("Choose valid Sales actions.")
        val businessPrefix = salesPageBusinessPrefix(businessId)
        val userPrefix = salesPageUserPrefix(businessId, userId)
        return try {
            // Per-user keys (view, columns, payment, after-checkout) and per-business keys
            // (discount, pricing, actions) are written in one commit. Lists are stored
            // comma-joined.
            preferences.edit()
                .putString(userPrefix + "products.view_mode", value.productsViewMode)
                .putString(userPrefix + "products.table_columns", productColumns.joinToString(","))
                .putString(userPrefix + "cart.columns", cartColumns.joinToString(","))
                .putString(userPrefix + "checkout.default_payment_method", value.defaultPaymentMethod)
                .putBoolean(userPrefix + "after_checkout.keep_payment_method", value.keepPaymentMethod)
                .putBoolean(userPrefix + "after_checkout.keep_customer", value.keepCustomer)
                .putBoolean(businessPrefix + "checkout.discount_enabled", value.discountEnabled)
                .putBoolean(businessPrefix + "pricing.wholesale_enabled", value.wholesaleEnabled)
                .putBoolean(businessPrefix + "pricing.pack_enabled", value.packEnabled)
                .putBoolean(businessPrefix + "pricing.box_enabled", value.boxEnabled)
                .putString(businessPrefix + "actions.items", actions.joinToString(","))
                .apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Sales page customization could not be saved.")
        }
    }

    fun resetSalesPagePreferences(businessId: String, userId: String): SalesPagePreferences {
        val businessPrefix = salesPageBusinessPrefix(businessId)
        val userPrefix = salesPageUserPrefix(businessId, userId)
        // Removing the keys makes every read fall back to its default. Pricing capability keys are
        // left alone, so the capabilities still limit the reset toggles.
        preferences.edit()
            .remove(userPrefix + "products.view_mode")
            .remove(userPrefix + "products.table_columns")
            .remove(userPrefix + "cart.columns")
            .remove(userPrefix + "checkout.default_payment_method")
            .remove(userPrefix + "after_checkout.keep_payment_method")
            .remove(userPrefix + "after_checkout.keep_customer")
            .remove(businessPrefix + "checkout.discount_enabled")
            .remove(businessPrefix + "pricing.wholesale_enabled")
            .remove(businessPrefix + "pricing.pack_enabled")
            .remove(businessPrefix + "pricing.box_enabled")
            .remove(businessPrefix + "actions.items")
            .apply()
        markSharedSettingsPending(businessId)
        changed()
        // Returns a fresh read so callers get the defaults after capabilities are applied.
        return salesPagePreferences(businessId, userId)
    }

    fun applySalesPagePreset(businessId: String, userId: String, preset: String): SalesPagePreferences {
        // Locale.ROOT keeps lowercasing independent of the device locale. Any unknown preset maps
        // to "FOLLOW_BUSINESS".
        val presentation = when (preset.lowercase(Locale.ROOT)) {
            "compact" -> "TABLE"
            "touch" -> "TILES"
            else -> "FOLLOW_BUSINESS"
        }
        // A preset changes only the user's product presentation. Columns, payment and actions keep
        // their stored values.
        preferences.edit()
            .putString(salesPageUserPrefix(businessId, userId) + "products.view_mode", presentation)
            .apply()
        // This write has no catch, unlike setSalesPageViewMode.
        changed()
        return salesPagePreferences(businessId, userId)
    }

    fun setSalesPageViewMode(businessId: String, userId: String, mode: String): SettingsSaveResult {
        if (mode !in SalesPageViewModes.supported) return SettingsSaveResult.Error("Choose a valid Sales product presentation.")
        return try {
            preferences.edit().putString(salesPageUserPrefix(businessId, userId) + "products.view_mode", mode).apply()
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Sales product presentation could not be saved.")
        }
    }

    fun navigationPagePreferences(businessId: String, userId: String): NavigationPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "navigation")
        return NavigationPagePreferences(
            routes = orderedPreference(
                preferences.getString(prefix + "sidebar.routes", null),
                NavigationPagePreferences.defaultRoutes,
                NavigationPagePreferences.allowedRoutes,
                required = setOf("dashboard"),
            ),
        )
    }

    fun saveNavigationPagePreferences(
        businessId: String,
        userId: String,
        value: NavigationPagePreferences,
    ): SettingsSaveResult {
        // Dashboard is the one required route, so a selection without it is rejected rather than
        // saved.
        val routes = normalizeOrderedSelection(
            value.routes,
            NavigationPagePreferences.allowedRoutes,
            required = setOf("dashboard"),
            minimum = 1,
        ) ?: return SettingsSaveResult.Error("Dashboard must remain visible in navigation.")
        return savePageString(
            key = pageUserPrefix(businessId, userId, "navigation") + "sidebar.routes",
            value = routes.joinToString(","),
            errorMessage = "Navigation customization could not be saved.",
        )
    }
}
