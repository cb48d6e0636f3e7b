/*
 * Maps raw audit action strings onto dotted canonical codes, then derives a category, a severity
 * and display labels from those codes. Every classifier runs canonical first, so uppercase event
 * names, free text and already-dotted codes are all judged by the prefixes or substrings of one
 * normalised form. action and entity instead build underscore-separated keys. Blank input
 * canonicalises to system.event, which lands in the system category at info severity.
 */
package com.evvetro.pos.data.local.constant

import java.util.Locale

object AuditEventContract {

    /**
     * Exact, case-sensitive lookup from uppercase event names to canonical codes; several names
     * share one code, such as the three password events that map to user.security_changed.
     */
    private val aliases = mapOf(
        "LOGIN_SUCCESS" to "auth.login",
        "LOGIN_FAILED" to "auth.login_failed",
        "LOGIN_BLOCKED" to "auth.login_blocked",
        "LOGIN_LOCKED" to "auth.account_locked",
        "LOGIN_PIN_FAILED" to "auth.pin_failed",
        "LOGIN_PIN_VERIFIED" to "auth.pin_verified",
        "SESSION_STARTED" to "auth.session_started",
        "SESSION_ENDED" to "auth.session_ended",
        "SESSION_PASSWORD_VERIFIED" to "auth.session_verified",
        "SESSION_PASSWORD_VERIFY_FAILED" to "auth.session_verify_failed",
        "SESSION_CREDENTIAL_VERIFIED" to "auth.session_verified",
        "SESSION_CREDENTIAL_VERIFY_FAILED" to "auth.session_verify_failed",
        "SESSION_LOCKED" to "auth.session_locked",
        "SESSION_UNLOCKED" to "auth.session_unlocked",
        "SESSION_UNLOCK_FAILED" to "auth.session_unlock_failed",
        "AUTH_HASH_UPGRADED" to "auth.hash_upgraded",
        "SALE_COMPLETED" to "sale.completed",
        "SALE_HELD" to "sale.held",
        "SALE_HOLD_CANCELLED" to "sale.held_deleted",
        "SALE_HOLD_EXPIRED" to "sale.held_expired",
        "SALE_RESUMED" to "sale.resumed",
        "SALE_CANCELLED" to "sale.cancelled",
        "RETURN_COMPLETED" to "sale.returned",
        "RETURN_RECEIPT_CREATED" to "sale.return_receipt",
        "STOCK_ADJUSTMENT_COMPLETED" to "stock.adjusted",
        "STOCK_RECEIVED" to "stock.received",
        "SETTINGS_UPDATED" to "settings.updated",
        "PAGE_PREFERENCES_UPDATED" to "settings.page_preferences_updated",
        "PAGE_PREFERENCES_RESET" to "settings.page_preferences_reset",
        "USER_CREATED" to "user.created",
        "USER_UPDATED" to "user.updated",
        "USER_ACCESS_UPDATED" to "user.access_updated",
        "USER_ACCESS_RESET" to "user.access_reset",
        "USER_ACCOUNT_UNLOCKED" to "user.unlocked",
        "PASSWORD_CHANGED_BY_USER" to "user.security_changed",
        "PASSWORD_RESET_BY_ADMIN" to "user.security_changed",
        "FIRST_LOGIN_CREDENTIALS_UPDATED" to "user.security_changed",
        "DATA_EXPORT_AUTHORIZED" to "export.authorized",
        "EXPENSES_EXPORTED" to "export.expenses",
        "RECEIPT_PRINTED" to "receipt.printed",
        "RECEIPT_PRINT_FAILED" to "receipt.print_failed",
        "RECEIPT_SAVED" to "receipt.saved",
        "SECURE_RECEIPT_OPENED" to "receipt.secure_opened",
        "PRODUCT_CREATED" to "product.created",
        "PRODUCT_UPDATED" to "product.updated",
        "BULK_PRODUCTS_CREATED" to "product.bulk_import",
        "CUSTOMER_CREATED" to "customer.created",
        "CUSTOMER_UPDATED" to "customer.updated",
        "SUPPLIER_PAYMENT_RECORDED" to "supplier.payment",
        "EXPENSE_CREATED" to "expense.created",
        "EXPENSE_UPDATED" to "expense.updated",
        "EXPENSE_REVERSED" to "expense.reversed",
        "PASSWORD_CHANGE_FAILED" to "auth.password_change_failed",
        "TEMPORARY_PASSWORD_EXPIRED" to "auth.temporary_password_expired",
        "EMERGENCY_RECOVERY_REQUEST_CREATED" to "emergency.recovery.request_created",
        "EMERGENCY_RECOVERY_REQUEST_CANCELLED" to "emergency.recovery.request_cancelled",
        "EMERGENCY_RECOVERY_AUTHORIZATION_REJECTED" to "emergency.recovery.authorization_rejected",
        "EMERGENCY_RECOVERY_CLOUD_SESSION_STARTED" to "emergency.recovery.cloud_session_started",
        "EMERGENCY_RECOVERY_SESSION_STARTED" to "emergency.recovery.session_started",
        "EMERGENCY_RECOVERY_SESSION_ENDED" to "emergency.recovery.session_ended",
        "EXIT_BACKUP_CREATED" to "backup.created",
        "EXIT_BACKUP_FAILED" to "backup.failed"
    )

    /**
     * Returns the dotted code used by every classifier below, and never returns a blank string.
     */
    fun canonical(action: String?): String {
        // Null and whitespace-only input both become empty here and fall back to system.event.
        val raw = action?.trim().orEmpty()
        if (raw.isBlank()) return "system.event"
        // Aliases are checked before lowercasing, so LOGIN_SUCCESS gives auth.login, while
        // login_success misses the table and becomes login.success.
        aliases[raw]?.let { return it }

        val normalised = raw.lowercase(Locale.ROOT)
        // Input that already looks dotted and has no spaces keeps its dots, and other runs of
        // characters become underscores: Stock.Adjusted-Item gives stock.adjusted_item.
        if ('.' in normalised && !normalised.contains(' ')) {
            return normalised.replace(Regex("[^a-z0-9._]+"), "_")
        }

        // Otherwise every non-alphanumeric run becomes a dot and edge dots are stripped: Sale
        // Completed! gives sale.completed, and !!! gives empty, hence system.event.
        return normalised
            .replace(Regex("[^a-z0-9]+"), ".")
            .trim('.')
            .ifBlank { "system.event" }
    }

    /**
     * Builds an underscore key rather than a dotted code, and returns null rather than a default
     * when nothing alphanumeric remains; Sale Completed! gives sale_completed, and null gives
     * null.
     */
    fun action(action: String?): String? = action
        .orEmpty()
        .trim()
        .lowercase(Locale.ROOT)
        .replace(Regex("[^a-z0-9]+"), "_")
        .trim('_')
        .ifBlank { null }

    /**
     * Entity names go through the same underscore normalisation as action keys.
     */
    fun entity(entity: String?): String? = action(entity)

    /**
     * Buckets a canonical code by its leading prefix. Branches are tried in order and the first
     * match wins; unrecognised prefixes such as system.event fall to system.
     */
    fun category(action: String?): String {
        val value = canonical(action)
        return when {
            value.startsWith("auth.") || value.startsWith("emergency.recovery.") ||
                value.startsWith("approval.") || value.startsWith("user.") -> "security"

            value.startsWith("sale.") || value.startsWith("return.") || value.startsWith("checkout.") -> "sales"
            value.startsWith("stock.") || value.startsWith("inventory.") || value.startsWith("product.") || value.startsWith("batch.") -> "inventory"
            value.startsWith("expense.") || value.startsWith("payment.") || value.startsWith("finance.") -> "finance"
            value.startsWith("customer.") || value.startsWith("credit.") -> "customers"
            value.startsWith("supplier.") || value.startsWith("purchase.") -> "suppliers"
            value.startsWith("settings.") || value.startsWith("business.") || value.startsWith("profile.") -> "settings"
            value.startsWith("export.") || value.startsWith("backup.") || value.startsWith("restore.") || value.startsWith("import.") -> "data"
            value.startsWith("cloud.") || value.startsWith("sync.") -> "cloud"
            value.startsWith("receipt.") || value.startsWith("print.") -> "receipts"
            else -> "system"
        }
    }

    /**
     * Maps the category key to a display label; any key not listed, including system, shows
     * System.
     */
    fun categoryLabel(action: String?): String = when (category(action)) {
        "security" -> "Security & Access"
        "sales" -> "Sales & Returns"
        "inventory" -> "Inventory"
        "finance" -> "Finance"
        "customers" -> "Customers & Credit"
        "suppliers" -> "Suppliers & Purchases"
        "settings" -> "Settings & Business"
        "data" -> "Data, Backup & Export"
        "cloud" -> "Cloud & Sync"
        "receipts" -> "Receipts & Printing"
        else -> "System"
    }

    /**
     * Ranks by substring rather than prefix, so a term anywhere in the code counts. Critical terms
     * are tested before warning terms, and warning terms before the notice prefixes.
     */
    fun severity(action: String?): String {
        val value = canonical(action)
        return when {
            // LOGIN_LOCKED canonicalises to auth.account_locked, which is critical.
            value.contains("tamper") || value.contains("integrity_failed") ||
                value.contains("integrity.failure") || value.contains("security_breach") ||
                value.contains("account_locked") || value.contains("emergency.recovery.password_reset") -> "critical"

            // These win over the notice prefixes below: backup.failed is a warning, not a notice,
            // and SESSION_UNLOCKED gives auth.session_unlocked, a warning because it contains
            // unlock.
            value.contains("failed") || value.contains("blocked") || value.contains("denied") ||
                value.contains("rejected") || value.contains("cancelled") || value.contains("canceled") ||
                value.contains("reversed") || value.contains("deleted") || value.contains("expired") ||
                value.contains("unlock") || value.contains("security_changed") ||
                value.contains("access_updated") || value.contains("access_reset") ||
                value.contains("password_change") || value.contains("conflict") -> "warning"

            // Reached only when no critical or warning term matched; user.created is a notice,
            // while sale.completed falls through to info.
            value.startsWith("user.") || value.startsWith("settings.") || value.startsWith("export.") ||
                value.startsWith("backup.") || value.startsWith("restore.") ||
                value.startsWith("stock.adjusted") || value.startsWith("stock.received") ||
                value.startsWith("sale.returned") || value.startsWith("supplier.payment") ||
                value.startsWith("expense.updated") || value.startsWith("emergency.recovery.") ||
                value.startsWith("cloud.") || value.startsWith("sync.") -> "notice"

            else -> "info"
        }
    }

    fun severityLabel(action: String?): String = when (severity(action)) {
        "critical" -> "Critical"
        "warning" -> "Warning"
        "notice" -> "Notice"
        else -> "Info"
    }

    /**
     * True only for security-category codes at critical or warning severity. auth.login_failed
     * qualifies; receipt.print_failed does not because its category is receipts, and user.created
     * does not because it is a notice. Each helper canonicalises the input separately.
     */
    fun isSecurityAlert(action: String?): Boolean {
        return category(action) == "security" && severity(action) in setOf("critical", "warning")
    }
}
