/*
 * Defines the permission keys a user can hold and works out which of them apply for a role.
 * defaultsForRole picks a starting set by role name. resolveForRole layers stored per-user flags
 * on top of that set, accepting both current keys and older flag names, which legacyExpansion
 * turns into current keys. Owner and admin roles ignore stored flags. Every result is a subset of
 * all, in the same order as all.
 */
package com.evvetro.pos.data.local.constant

object UserPermissions {

    const val LOGIN = "auth.login"
    const val VIEW_DASHBOARD = "dashboard.view"

    const val VIEW_USERS = "users.view"
    const val MANAGE_USERS = "users.manage"

    const val VIEW_PRODUCTS = "products.view"
    const val MANAGE_PRODUCTS = "products.manage"

    const val VIEW_INVENTORY = "inventory.view"
    const val ADJUST_STOCK = "inventory.adjust_stock"
    const val RECEIVE_STOCK = "inventory.receive_stock"

    const val VIEW_SUPPLIERS = "suppliers.view"
    const val MANAGE_SUPPLIERS = "suppliers.manage"

    const val VIEW_SALES = "sales.view"
    const val CREATE_SALE = "sales.create"
    const val HOLD_SALE = "sales.hold"
    const val RESUME_SALE = "sales.resume"
    const val REFUND_SALE = "sales.refund"

    const val VIEW_CREDIT_ACCOUNTS = "credit.view"
    const val MANAGE_CREDIT_ACCOUNTS = "credit.manage"
    const val CREATE_CREDIT_SALE = "credit.create_sale"
    const val RECORD_CREDIT_PAYMENT = "credit.record_payment"

    const val VIEW_CUSTOMERS = "customers.view"
    const val MANAGE_CUSTOMERS = "customers.manage"

    const val VIEW_EXPENSES = "expenses.view"
    const val MANAGE_EXPENSES = "expenses.manage"
    const val CREATE_EXPENSE = "expense.create"

    const val VIEW_REPORTS = "reports.view"
    const val VIEW_ANALYTICS = "analytics.view"
    const val EXPORT_DATA = "exports.create"

    const val VIEW_AUDIT_LOGS = "audit.view"
    const val MANAGE_SETTINGS = "settings.manage"

    /**
     * Master list of every current key. Its insertion order is the order resolveForRole returns,
     * and membership here decides which stored keys count as current ones.
     */
    val all: LinkedHashSet<String> = linkedSetOf(
        LOGIN,
        VIEW_DASHBOARD,
        VIEW_USERS,
        MANAGE_USERS,
        VIEW_PRODUCTS,
        MANAGE_PRODUCTS,
        VIEW_INVENTORY,
        ADJUST_STOCK,
        RECEIVE_STOCK,
        VIEW_SUPPLIERS,
        MANAGE_SUPPLIERS,
        VIEW_SALES,
        CREATE_SALE,
        HOLD_SALE,
        RESUME_SALE,
        REFUND_SALE,
        VIEW_CREDIT_ACCOUNTS,
        MANAGE_CREDIT_ACCOUNTS,
        CREATE_CREDIT_SALE,
        RECORD_CREDIT_PAYMENT,
        VIEW_CUSTOMERS,
        MANAGE_CUSTOMERS,
        VIEW_EXPENSES,
        MANAGE_EXPENSES,
        CREATE_EXPENSE,
        VIEW_REPORTS,
        VIEW_ANALYTICS,
        EXPORT_DATA,
        VIEW_AUDIT_LOGS,
        MANAGE_SETTINGS
    )

    // Maps older permission flag names to the current permission keys.
    private val legacyExpansion: Map<String, Set<String>> = mapOf(
        "ACCESS_SALES" to setOf(CREATE_SALE, HOLD_SALE, RESUME_SALE),
        "ACCESS_SALES_HISTORY" to setOf(VIEW_SALES),
        "ACCESS_INVENTORY" to setOf(VIEW_PRODUCTS, VIEW_INVENTORY),
        "ACCESS_CUSTOMERS" to setOf(VIEW_CUSTOMERS, VIEW_CREDIT_ACCOUNTS),
        "ACCESS_SUPPLIERS" to setOf(VIEW_SUPPLIERS),
        "ACCESS_EXPENSES" to setOf(VIEW_EXPENSES),
        "ACCESS_REPORTS" to setOf(VIEW_REPORTS, VIEW_ANALYTICS, EXPORT_DATA),
        "MANAGE_USERS" to setOf(VIEW_USERS, MANAGE_USERS),
        "VIEW_COST_PROFIT" to setOf(VIEW_ANALYTICS),
        "CHANGE_PRICES" to setOf(MANAGE_PRODUCTS),
        "ADJUST_STOCK" to setOf(ADJUST_STOCK),
        "RECEIVE_STOCK" to setOf(RECEIVE_STOCK),
        "RECORD_EXPENSE" to setOf(CREATE_EXPENSE, MANAGE_EXPENSES),
        "DEBTOR_PAYMENTS" to setOf(RECORD_CREDIT_PAYMENT),
        "SUPPLIER_PAYMENTS" to setOf(MANAGE_SUPPLIERS),
        "RETURNS_CANCELS" to setOf(REFUND_SALE),
        "CREATE_CREDIT_SALES" to setOf(CREATE_CREDIT_SALE),
        "MANAGE_SETTINGS" to setOf(MANAGE_SETTINGS),
        "VIEW_AUDIT_LOGS" to setOf(VIEW_AUDIT_LOGS)
    )

    /**
     * Role names are compared after uppercasing, so "manager" and "Manager" match. Any role not
     * listed, including an empty string, gets the last and smallest set. Owner-type roles get the
     * shared all set itself.
     */
    fun defaultsForRole(role: String): Set<String> {
        return when (role.uppercase()) {
            "ADMIN", "OWNER", "BUSINESS_OWNER" -> all
            "MANAGER" -> linkedSetOf(
                LOGIN,
                VIEW_DASHBOARD,
                VIEW_PRODUCTS,
                MANAGE_PRODUCTS,
                VIEW_INVENTORY,
                ADJUST_STOCK,
                RECEIVE_STOCK,
                VIEW_SUPPLIERS,
                MANAGE_SUPPLIERS,
                VIEW_SALES,
                CREATE_SALE,
                HOLD_SALE,
                RESUME_SALE,
                REFUND_SALE,
                VIEW_CREDIT_ACCOUNTS,
                MANAGE_CREDIT_ACCOUNTS,
                CREATE_CREDIT_SALE,
                RECORD_CREDIT_PAYMENT,
                VIEW_CUSTOMERS,
                MANAGE_CUSTOMERS,
                VIEW_EXPENSES,
                CREATE_EXPENSE,
                MANAGE_EXPENSES,
                VIEW_REPORTS,
                VIEW_ANALYTICS
            )
            else -> linkedSetOf(
                LOGIN,
                VIEW_PRODUCTS,
                VIEW_SALES,
                CREATE_SALE,
                HOLD_SALE,
                RESUME_SALE,
                VIEW_CUSTOMERS,
                VIEW_CREDIT_ACCOUNTS
            )
        }
    }

    /**
     * Stored maps current keys or legacy flag names to on/off. For each key, a stored current key
     * wins first, then the first legacy flag that expands to it, then membership in the role
     * defaults.
     */
    fun resolveForRole(role: String, stored: Map<String, Boolean>): Set<String> {
        if (role.equals("BUSINESS_OWNER", ignoreCase = true) ||
            role.equals("OWNER", ignoreCase = true)
        ) {
            return all
        }
        if (role.equals("ADMIN", ignoreCase = true)) {
            return all
        }

        val defaults = defaultsForRole(role)
        // With no stored flags at all, the role defaults apply unchanged.
        if (stored.isEmpty()) {
            return defaults
        }

        // Keys not in all, including legacy names, are dropped here; the next step handles legacy
        // names.
        val resolved = stored
            .filterKeys { it in all }
            .toMutableMap()

        // putIfAbsent keeps an explicit current key over a legacy flag, and the first legacy flag
        // seen over later ones. For example, {"ACCESS_REPORTS": true, "reports.view": false}
        // leaves reports.view false but turns on analytics.view and exports.create.
        stored.forEach { (key, enabled) ->
            legacyExpansion[key].orEmpty().forEach { permissionKey ->
                resolved.putIfAbsent(permissionKey, enabled)
            }
        }

        // Keys with no stored or legacy value fall back to the defaults. So a stored false can
        // remove a default, and a stored true can add a key outside the defaults.
        return all.filterTo(linkedSetOf()) { key -> resolved[key] ?: (key in defaults) }
    }
}
