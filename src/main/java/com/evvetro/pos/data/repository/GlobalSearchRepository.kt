/*
 * Builds one ranked list of search hits across the point-of-sale workspaces for a signed-in
 * session. search moves the work to the IO dispatcher and hands it to searchLocal. searchLocal
 * checks the query, then matches fixed page and settings entries in memory. It then queries each
 * repository in turn, but only for modules that are switched on and permissions the session holds.
 * Every hit becomes a GlobalSearchResult with a type, id, title, detail line and route key, and
 * the merged list is deduplicated, ranked by searchRank and capped at MAX_RESULTS.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.util.Money
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Its only fields are the injected repositories, so each search reads current data from them and
 * carries nothing between calls.
 */
class GlobalSearchRepository(
    private val inventoryRepository: InventoryRepository,
    private val customerRepository: CustomerRepository,
    private val supplierRepository: SupplierRepository,
    private val salesRepository: SalesRepository,
    private val expenseRepository: ExpenseRepository,
    private val userManagementRepository: UserManagementRepository,
    private val auditRepository: AuditRepository
) {
    /**
     * The default of 5 is clamped later to 1..MAX_LIMIT_PER_TYPE, and the returned list never
     * exceeds MAX_RESULTS whatever limit is passed.
     */
    suspend fun search(
        session: AuthSession,
        modules: ModulePreferences,
        text: String,
        limitPerType: Int = 5
    ): List<GlobalSearchResult> = withContext(Dispatchers.IO) {
        searchLocal(session = session, modules = modules, query = text, limitPerType = limitPerType)
    }

    private suspend fun searchLocal(
        session: AuthSession,
        modules: ModulePreferences,
        query: String,
        limitPerType: Int
    ): List<GlobalSearchResult> {
        val cleanQuery = query.trim()
        // Trimming comes before the length check, so " a " becomes "a" (length 1 < 2) and returns
        // an empty list without calling any repository.
        if (cleanQuery.length < MIN_QUERY_LENGTH) return emptyList()
        // The lowercased needle is used only for in-memory filtering and ranking; repositories
        // receive cleanQuery with its original case.
        val needle = cleanQuery.lowercase()
        // Out-of-range limits are clamped rather than rejected: 0 becomes 1 and 25 becomes 10.
        val limit = limitPerType.coerceIn(1, MAX_LIMIT_PER_TYPE)
        val results = mutableListOf<GlobalSearchResult>()

        // Pages match on title or detail, so "stock" finds the Inventory page through its detail
        // text. Pages are capped at 6 regardless of limit, while settings use limit.
        results += accessiblePages(session, modules)
            .filter { it.title.lowercase().contains(needle) || it.detail.lowercase().contains(needle) }
            .take(6)
        results += settingsTargets(session)
            .filter { it.title.lowercase().contains(needle) || it.detail.lowercase().contains(needle) }
            .take(limit)

        if (modules.inventory && session.can("inventory.view")) {
            // The detail joins only the non-blank SKU, barcode and category with " • ", so it is
            // an empty string when all three are blank.
            inventoryRepository.searchProducts(session.businessId, cleanQuery, limit).forEach { product ->
                results += GlobalSearchResult(
                    GlobalSearchType.PRODUCT,
                    product.id,
                    product.name,
                    listOfNotNull(
                        product.sku.takeIf { it.isNotBlank() },
                        product.barcode?.takeIf { it.isNotBlank() },
                        product.categoryName?.takeIf { it.isNotBlank() }
                    ).joinToString(" • "),
                    "inventory"
                )
            }
        }

        if (modules.customers && session.can("customers.view")) {
            customerRepository.searchCustomers(session.businessId, cleanQuery, limit).forEach { account ->
                val customer = account.customer
                results += GlobalSearchResult(
                    GlobalSearchType.CUSTOMER,
                    customer.id,
                    customer.name,
                    listOfNotNull(customer.phone?.takeIf { it.isNotBlank() }, customer.email?.takeIf { it.isNotBlank() }).joinToString(" • "),
                    "customers"
                )
            }
        }

        if (modules.sales && session.can("sales.view")) {
            // Each sale produces two entries, a SALE and a RECEIPT with the same id. The later
            // dedupe key includes the type, so both survive, and sales can add up to twice the
            // limit.
            salesRepository.searchSalesGlobal(session.businessId, cleanQuery, limit).forEach { sale ->
                val detail = "${Money.formatMinor(sale.totalMinor)} • ${sale.paymentMethod}"
                results += GlobalSearchResult(
                    GlobalSearchType.SALE,
                    sale.id,
                    sale.saleNumber,
                    detail,
                    "history"
                )
                results += GlobalSearchResult(
                    GlobalSearchType.RECEIPT,
                    sale.id,
                    "Receipt ${sale.saleNumber}",
                    detail,
                    "history"
                )
            }
        }

        if (modules.suppliers && session.can("suppliers.view")) {
            supplierRepository.searchSuppliers(session.businessId, cleanQuery, limit).forEach { account ->
                val supplier = account.supplier
                results += GlobalSearchResult(
                    GlobalSearchType.SUPPLIER,
                    supplier.id,
                    supplier.name,
                    listOfNotNull(supplier.phone?.takeIf { it.isNotBlank() }, supplier.email?.takeIf { it.isNotBlank() }).joinToString(" • "),
                    "suppliers"
                )
            }
        }

        if (modules.credit && session.can("credit.view")) {
            // Credit accounts are loaded in full and filtered here rather than in the repository.
            // The balance is matched as its raw minor-unit number, so a balance of 12500 matches
            // "125" but not a formatted amount such as "125.00".
            customerRepository.loadCreditAccounts(session.businessId)
                .asSequence()
                .filter { account ->
                    val customer = account.customer.customer
                    customer.name.lowercase().contains(needle) ||
                        (customer.phone ?: "").lowercase().contains(needle) ||
                        account.customer.balanceMinor.toString().contains(needle)
                }
                .take(limit)
                .forEach { account ->
                    val customer = account.customer.customer
                    // The result id is the customer id, not an account id, so credit hits point at
                    // the customer.
                    results += GlobalSearchResult(
                        GlobalSearchType.CREDIT_ACCOUNT,
                        customer.id,
                        customer.name,
                        "${Money.formatMinor(account.customer.balanceMinor)} outstanding",
                        "credit"
                    )
                }
        }

        if (modules.inventory && session.can("inventory.view")) {
            // The product id is passed as an extra argument after the route key, so a batch hit
            // also names the product it belongs to.
            inventoryRepository.searchBatches(session.businessId, cleanQuery, limit).forEach { batch ->
                results += GlobalSearchResult(
                    GlobalSearchType.BATCH,
                    batch.batchId,
                    batch.title,
                    batch.detail,
                    "inventory",
                    batch.productId
                )
            }
        }

        if (modules.inventory && session.can("inventory.view")) {
            // This call takes no limit, so take(limit) trims the register here. Underscores in the
            // status are turned into spaces for display, e.g. IN_TRANSIT shows as "IN TRANSIT".
            inventoryRepository.stockTransferRegister(session.businessId, cleanQuery, "").take(limit).forEach { transfer ->
                results += GlobalSearchResult(
                    GlobalSearchType.STOCK_TRANSFER,
                    transfer.id,
                    transfer.transferNumber,
                    "${transfer.sourceBranchName} → ${transfer.destinationBranchName} • ${transfer.status.replace('_', ' ')}",
                    "inventory"
                )
            }
        }

        if (modules.expenses && session.can("expenses.view")) {
            // The description is appended with its own separator only when it is non-null; the
            // cleaned query is passed as an extra argument after the route key.
            expenseRepository.searchExpenses(session.businessId, cleanQuery, limit).forEach { expense ->
                results += GlobalSearchResult(
                    GlobalSearchType.EXPENSE,
                    expense.id,
                    expense.categoryName,
                    "${Money.formatMinor(expense.amountMinor)} • ${expense.paymentMethod}${expense.description?.let { " • $it" }.orEmpty()}",
                    "expenses",
                    cleanQuery
                )
            }
        }

        // The users section is gated only by permission, with no module flag, and matches display
        // name, username or role in memory over the full list from loadUsers.
        if (session.can("users.view") || session.can("users.manage")) {
            userManagementRepository.loadUsers(session)
                .asSequence()
                .filter { userItem ->
                    userItem.user.displayName.lowercase().contains(needle) ||
                        userItem.user.username.lowercase().contains(needle) ||
                        userItem.user.role.lowercase().contains(needle)
                }
                .take(limit)
                .forEach { userItem ->
                    results += GlobalSearchResult(
                        GlobalSearchType.USER,
                        userItem.user.id,
                        userItem.user.displayName,
                        "${userItem.user.username} • ${userItem.user.role}",
                        "users",
                        cleanQuery
                    )
                }
        }

        if (modules.auditLogs && session.can("audit.view")) {
            // The title falls back to the event type when the message is blank, and the actor
            // shows as "System" when the username is null or blank.
            auditRepository.searchAllTime(session.businessId, cleanQuery, limit).forEach { log ->
                results += GlobalSearchResult(
                    GlobalSearchType.AUDIT_EVENT,
                    log.id,
                    log.eventMessage.ifBlank { log.eventType },
                    "${log.eventType} • ${log.actorUsername?.takeIf { it.isNotBlank() } ?: "System"}",
                    "audit",
                    cleanQuery
                )
            }
        }

        // Dedupe keeps the first entry per type and id. Sorting then applies searchRank and breaks
        // ties by lowercase title before the total cap. For the query "sales", the Sales page
        // scores 5 - 3 = 2, the "Sales & Approvals" setting scores 6 - 1 = 5, and a product titled
        // "Sales Tag" scores 10 - 1 = 9.
        return results
            .distinctBy { "${it.type}:${it.id}" }
            .sortedWith(compareBy<GlobalSearchResult> { it.searchRank(needle) }.thenBy { it.title.lowercase() })
            .take(MAX_RESULTS)
    }

    // Lower ranks sort first; exact and prefix title matches move a result up.
    private fun GlobalSearchResult.searchRank(needle: String): Int {
        // This when has no else branch, so a new GlobalSearchType value must be given a weight
        // here before the code compiles. The weights put pages and settings ahead of records and
        // audit events last.
        val typeWeight = when (type) {
            GlobalSearchType.PRODUCT -> 10
            GlobalSearchType.CUSTOMER -> 12
            GlobalSearchType.SALE -> 8
            GlobalSearchType.RECEIPT -> 9
            GlobalSearchType.SUPPLIER -> 14
            GlobalSearchType.CREDIT_ACCOUNT -> 15
            GlobalSearchType.EXPENSE -> 16
            GlobalSearchType.BATCH -> 18
            GlobalSearchType.STOCK_TRANSFER -> 19
            GlobalSearchType.USER -> 20
            GlobalSearchType.AUDIT_EVENT -> 22
            GlobalSearchType.SETTING -> 6
            GlobalSearchType.PAGE -> 5
        }
        val lowerTitle = title.lowercase()
        // The title bonus can outweigh type order. An exact CUSTOMER title scores 12 - 3 = 9,
        // tying a plain RECEIPT at 9 and beating a plain PRODUCT at 10; ties then fall to
        // alphabetical order.
        return typeWeight + when {
            lowerTitle == needle -> -3
            lowerTitle.startsWith(needle) -> -1
            else -> 0
        }
    }

    /**
     * Dashboard is always offered, and every other page needs both its module flag and a
     * permission. The Sales page needs sales.create while Sales History needs sales.view, so a
     * view-only user sees only the history page.
     */
    private fun accessiblePages(session: AuthSession, modules: ModulePreferences): List<GlobalSearchResult> = buildList {
        add(page("dashboard", "Dashboard", "Home, KPIs, sales pulse and business snapshot"))
        if (modules.sales && session.can("sales.create")) add(page("sales", "Sales", "Checkout, cart, barcode scanning and payments"))
        if (modules.inventory && session.can("inventory.view")) add(page("inventory", "Inventory", "Products, stock, batches, expiry and barcode"))
        if (modules.analytics && session.can("analytics.view")) add(page("analytics", "Analytics", "Performance intelligence, trends and KPIs"))
        if (modules.expenses && session.can("expenses.view")) add(page("expenses", "Expenses", "Operating costs, references and cash flow"))
        if (modules.sales && session.can("sales.view")) add(page("history", "Sales History", "Sales, receipts, returns and cancellations"))
        if (modules.customers && session.can("customers.view")) add(page("customers", "Customers", "Customer accounts and contact records"))
        if (modules.credit && session.can("credit.view")) add(page("credit", "Accounts & Payments", "Debtors, collections, store credit and customer statements"))
        if (modules.suppliers && session.can("suppliers.view")) add(page("suppliers", "Suppliers", "Purchases, receiving, creditors and supplier statements"))
        if (modules.reports && session.can("reports.view")) add(page("reports", "Reports", "Transactions, profits, payment summaries, exports and PDF"))
        if (modules.auditLogs && session.can("audit.view")) add(page("audit", "Audit Logs", "Security, devices and immutable activity history"))
        if (session.can("users.view") || session.can("users.manage")) add(page("users", "Users & Access", "Users, roles, credentials and permissions"))
        if (session.can("settings.manage")) add(page("settings", "Settings", "Business, security, receipt, printer, backup and cloud"))
    }

    private fun settingsTargets(session: AuthSession): List<GlobalSearchResult> {
        // All 13 sections require settings.manage. After filtering they are cut to the per-type
        // limit, so at most 10 can appear in one search.
        if (!session.can("settings.manage")) return emptyList()
        return listOf(
            settingsTarget("GENERAL", "General", "Currency, dates and common business defaults"),
            settingsTarget("BUSINESS", "Business Profile", "Business identity, phone, email, address and receipt identity"),
            settingsTarget("OPERATING_PROFILE", "Operating Profile", "Business type and operating behavior"),
            settingsTarget("APPEARANCE", "Appearance", "Theme, font family and text size"),
            settingsTarget("SECURITY", "Security", "Protected actions, approvals, password and session policies"),
            settingsTarget("OPERATIONS", "Operations", "Inventory, low stock, expiry and operating defaults"),
            settingsTarget("FINANCE", "Finance", "Expense budgets and finance intelligence"),
            settingsTarget("SALES", "Sales & Approvals", "Discounts, held sales, returns, cancellations and approvals"),
            settingsTarget("PAGE_CUSTOMIZATION", "Page Customization", "Navigation, visible cards, columns and page layouts"),
            settingsTarget("RECEIPT", "Receipt & Printer", "Receipt content, 58mm, 80mm, thermal printer and footer"),
            settingsTarget("MODULES", "Modules", "Enable or disable business workspaces"),
            settingsTarget("SUBSCRIPTION", "Subscription & Devices", "Plan, branch and authorized devices"),
            settingsTarget("DEVICES", "Backup & Cloud", "Local backup, restore, cloud sync and device identity")
        )
    }

    /**
     * The section key serves as both id and secondaryId, so it must be unique among settings
     * targets and match the section the settings route expects.
     */
    private fun settingsTarget(sectionKey: String, title: String, detail: String): GlobalSearchResult = GlobalSearchResult(
        type = GlobalSearchType.SETTING,
        id = sectionKey,
        title = title,
        detail = detail,
        routeKey = "settings",
        secondaryId = sectionKey
    )

    /**
     * The route is used as both id and routeKey. Two pages with the same route would collapse into
     * one under the type-and-id dedupe.
     */
    private fun page(route: String, title: String, detail: String): GlobalSearchResult = GlobalSearchResult(
        type = GlobalSearchType.PAGE,
        id = route,
        title = title,
        detail = detail,
        routeKey = route
    )

    companion object {
        // Queries shorter than this after trimming return nothing.
        const val MIN_QUERY_LENGTH = 2
        const val DEFAULT_LIMIT_PER_TYPE = 5
        // This is the upper bound for the per-type clamp in searchLocal.
        const val MAX_LIMIT_PER_TYPE = 10
        // The total cap is applied after sorting, so with many matches the heavier-weighted types
        // such as audit events and users are the first to be cut.
        const val MAX_RESULTS = 36
    }
}
