/*
 * Sorts setting keys into three sync scopes (business-shared, per-user or kept on the device) and
 * holds the fixed lists of settings sections, core and optional modules and discount modes. The
 * scopeForKey method applies ordered prefix and suffix rules where the first match wins, and the
 * two helper predicates simply compare its result.
 */
package com.evvetro.pos.data.cloud

object SettingsTwinContract {
    const val SCHEMA_VERSION = 2

    enum class Scope { BUSINESS_SHARED, USER_SCOPED, DEVICE_LOCAL }

    val canonicalSections = listOf(
        "General", "Business Profile", "Operating Profile", "Appearance", "Security", "Operations", "Finance",
        "Sales & Approvals", "Page Customization", "Receipt & Printer", "Modules", "Subscription & Devices", "Backup & Cloud"
    )

    val coreModules = setOf("sales", "inventory", "expenses", "analytics", "reports")
    val optionalModules = setOf("customers", "credit", "suppliers")
    val discountModes = setOf("NONE", "PERCENT", "AMOUNT")

    // Credit can only be enabled together with customers.
    fun normalizeOptionalModules(customers: Boolean, credit: Boolean, suppliers: Boolean): Map<String, Boolean> =
        linkedMapOf(
            "customers" to customers,
            "credit" to (customers && credit),
            "suppliers" to suppliers
        )

    /**
     * Keys are trimmed and lowercased first, so " Printer.Name " hits the printer rule. Order
     * decides overlaps: "sales.page.grid" contains ".page." and becomes USER_SCOPED before the
     * "sales." business rule is reached, and any key no rule matches falls through to
     * DEVICE_LOCAL.
     */
    fun scopeForKey(key: String): Scope {
        val normalized = key.trim().lowercase()
        // These rules are checked first so that, for example, "security.lock.autolockminutes"
        // stays DEVICE_LOCAL even though other branches might match.
        if (normalized in setOf("appearance_mode", "font_family", "text_size") ||
            normalized.startsWith("printer.") ||
            normalized.startsWith("usb.") ||
            normalized.startsWith("bluetooth.") ||
            normalized.startsWith("backup.local.") ||
            normalized.startsWith("cloud.credential") ||
            normalized == "cloud.device_id" ||
            normalized == "cloud.api_key" ||
            (normalized.startsWith("security.") && normalized.endsWith(".autolockminutes"))
        ) return Scope.DEVICE_LOCAL
        // This branch always returns, so a "page.business." key never reaches the USER_SCOPED rule
        // for "page." below.
        if (normalized.startsWith("page.business.")) {
            val businessCustomizationItems = setOf(
                "expenses.actions.items", "expenses.toolbar.items", "sales.checkout.discount_enabled",
                "sales.pricing.wholesale_enabled", "sales.pricing.pack_enabled", "sales.pricing.box_enabled",
                "sales.actions.items", "inventory.product_fields.expiry_enabled",
                "inventory.product_fields.wholesale_enabled", "inventory.product_fields.pack_enabled",
                "inventory.product_fields.box_enabled", "inventory.bulk.columns",
                "inventory.bulk.auto_generate_sku", "inventory.bulk.category_suggestions",
                "inventory.toolbar.actions", "reports.exports.items"
            )
            // The leading dot makes the match whole-segment. "page.business.sales.actions.items"
            // is BUSINESS_SHARED, but "page.business.xsales.actions.items" and
            // "page.business.sales.theme" are DEVICE_LOCAL.
            return if (businessCustomizationItems.any { normalized.endsWith(".$it") }) {
                Scope.BUSINESS_SHARED
            } else {
                Scope.DEVICE_LOCAL
            }
        }
        if (normalized.startsWith("ui.") || normalized.contains(".page.") || normalized.contains(".user.") || normalized.startsWith("page.")) {
            return Scope.USER_SCOPED
        }
        // Only "receipt.business." is shared, so a key like "receipt.footer" ends up DEVICE_LOCAL.
        if (normalized.startsWith("business.") ||
            normalized.startsWith("general.") ||
            normalized.startsWith("sales.") ||
            normalized.startsWith("operations.") ||
            normalized.startsWith("finance.") ||
            normalized.startsWith("returns.") ||
            normalized.startsWith("receipt.business.") ||
            normalized.startsWith("modules.") ||
            normalized.startsWith("inventory.")
        ) return Scope.BUSINESS_SHARED
        return Scope.DEVICE_LOCAL
    }

    fun isDeviceLocalKey(key: String): Boolean = scopeForKey(key) == Scope.DEVICE_LOCAL

    fun isUserScopedKey(key: String): Boolean = scopeForKey(key) == Scope.USER_SCOPED
}
