package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import com.evvetro.pos.ui.analytics.AnalyticsScreen
import com.evvetro.pos.ui.audit.AuditLogsScreen
import com.evvetro.pos.ui.credit.CreditAccountsScreen
import com.evvetro.pos.ui.customers.CustomerScreen
import com.evvetro.pos.ui.expenses.ExpenseScreen
import com.evvetro.pos.ui.history.SalesHistoryScreen
import com.evvetro.pos.ui.inventory.InventoryScreen
import com.evvetro.pos.ui.reports.ReportsScreen
import com.evvetro.pos.ui.sales.SalesScreen
import com.evvetro.pos.ui.settings.SettingsScreen
import com.evvetro.pos.ui.suppliers.SupplierScreen
import com.evvetro.pos.ui.users.UserManagementScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ─── Feature destination ─────────────────────────────────────────────────────

// Routes each app destination to its matching feature screen and wires up the callbacks.
@Composable
private fun FeatureDestination(
    destination: AppDestination,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
) {
    // Each screen gets the session carried by its destination rather than one read from state.
    // Destinations without a branch fall to else and render nothing. Reports and Analytics both
    // gate their extra views on the "analytics.view" permission. Navigation that starts from
    // Reports or Settings goes through the back history, so back returns to them.
    when (destination) {
        is AppDestination.Sales -> SalesScreen(
            session = destination.session,
            runtimeBucket = services.runtime.salesState(destination.session),
            repo = services.sales,
            customerRepo = services.customers,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            onBack = { state.goBack() },
        )

        is AppDestination.Customers -> CustomerScreen(
            session = destination.session,
            repo = services.customers,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            focusCustomerId = destination.customerId,
            onBack = { state.goBack() },
        )

        is AppDestination.CreditAccounts -> CreditAccountsScreen(
            session = destination.session,
            repo = services.customers,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            runtimeStore = services.runtime,
            focusCustomerId = destination.customerId,
            onBack = { state.goBack() },
        )

        is AppDestination.SalesHistory -> SalesHistoryScreen(
            session = destination.session,
            repo = services.sales,
            authRepo = services.auth,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            runtimeStore = services.runtime,
            focusSaleId = destination.saleId,
            reportPreset = destination.preset,
            onBack = { state.goBack() },
        )

        is AppDestination.Reports -> ReportsScreen(
            session = destination.session,
            repo = services.reports,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            canViewAnalytics = destination.session.can("analytics.view"),
            reportPreset = destination.preset,
            focusSection = destination.section,
            focusRange = destination.range,
            onOpenExpenseHistory = {
                state.navigate(
                    AppDestination.Expenses(
                        session = destination.session,
                    )
                )
            },
            onOpenAudit = {
                state.navigate(
                    AppDestination.AuditLogs(
                        session = destination.session,
                    )
                )
            },
            onBack = { state.goBack() },
        )

        is AppDestination.Expenses -> ExpenseScreen(
            session = destination.session,
            repo = services.expenses,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            historyPreset = destination.preset,
            focusSearchQuery = destination.initialSearch,
            onBack = { state.goBack() },
        )

        is AppDestination.Suppliers -> SupplierScreen(
            session = destination.session,
            repo = services.suppliers,
            settingsRepo = services.settings,
            printerRepo = services.printer,
            runtimeStore = services.runtime,
            focusSupplierId = destination.supplierId,
            onBack = { state.goBack() },
        )

        is AppDestination.Inventory -> InventoryScreen(
            session = destination.session,
            repo = services.inventory,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            focusProductId = destination.productId,
            focusTransferId = destination.stockTransferId,
            onBack = { state.goBack() },
        )

        is AppDestination.Analytics -> AnalyticsScreen(
            session = destination.session,
            repo = services.reports,
            cloudSyncRepo = services.cloud,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            canViewGlobalContext = destination.session.can("analytics.view"),
            onBack = { state.goBack() },
        )

        is AppDestination.Users -> UserManagementScreen(
            session = destination.session,
            repo = services.users,
            focusSearchQuery = destination.initialSearch,
            onBack = { state.goBack() },
        )

        is AppDestination.AuditLogs -> AuditLogsScreen(
            session = destination.session,
            repo = services.audit,
            settingsRepo = services.settings,
            runtimeStore = services.runtime,
            initialSearchQuery = destination.initialSearch,
            onBack = { state.goBack() },
        )

        is AppDestination.Settings -> SettingsScreen(
            session = destination.session,
            adminRepo = services.settings,
            printerRepo = services.printer,
            backupRepo = services.backup,
            cloudSyncRepo = services.cloud,
            receiptSecurityRepo = services.receiptSecurity,
            auditRepo = services.audit,
            focusDevicesOnOpen = destination.openDevices,
            openTrialPlansOnOpen = destination.openSubscription,
            focusSection = destination.initialSection,
            onOpenAudit = { query ->
                state.navigate(
                    AppDestination.AuditLogs(
                        session = destination.session,
                        initialSearch = query,
                    )
                )
            },
            onSubscriptionStateChange = {
                scope.launch {
                    // Runs in the caller's scope, so this screen's callback does not block. With
                    // no cached session it returns early and the in-memory session keeps its old
                    // role and subscription.
                    val cache = services.settings.getCachedSession() ?: return@launch
                    // Only the role comes from the cache (the session holds no subscription). Every
                    // other session field stays as it was, and the session is updated before the
                    // license snapshot refresh below.
                    state.updateSession { session -> session.copy(role = cache.role) }
                    // Passes the same cached subscription, so the license snapshot is built from
                    // the value just read.
                    services.settings.refreshCachedLicenseSnapshot(cache.subscription)
                }
            },
            onBack = { state.goBack() },
        )

        else -> Unit
    }
}
