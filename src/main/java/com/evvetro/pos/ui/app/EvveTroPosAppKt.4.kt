package com.evvetro.pos.ui.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ExpenseHistoryPreset
import com.evvetro.pos.data.repository.ModulePreferences
import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange
import com.evvetro.pos.ui.reports.ReportSectionTab

// Rebuilds a destination from a saved target; falls back to Home when the module is off or the session lacks the permission.
internal fun restoreDestination(session: AuthSession, target: AppRestoreTarget, modules: ModulePreferences): AppDestination {
    // valueOf throws on a name that is not an enum constant, so runCatching turns a stale or
    // foreign key into null instead of a crash.
    val reportPreset = target.presetKey?.let { key -> runCatching { ReportPreset.valueOf(key) }.getOrNull() }
    // The same presetKey is parsed as both enums. Only the result matching the route is used:
    // reports and history take reportPreset, expenses takes expensePreset.
    val expensePreset = target.presetKey?.let { key -> runCatching { ExpenseHistoryPreset.valueOf(key) }.getOrNull() }
    // An unrecognised section name yields null. Inventory still reads the raw sectionKey, because
    // "STOCK_TRANSFERS" decides whether recordId is a transfer id or a product id, mirroring
    // restoreTarget.
    val reportSection = target.sectionKey?.let { key -> runCatching { ReportSectionTab.valueOf(key) }.getOrNull() }
    // A range is rebuilt only when both bounds were saved, so a half range is dropped. A missing
    // label becomes "Restored range".
    val reportRange = if (target.rangeStartInclusive != null && target.rangeEndExclusive != null) ReportRange(
        startInclusive = target.rangeStartInclusive,
        endExclusive = target.rangeEndExclusive,
        label = target.rangeLabel ?: "Restored range",
    ) else null
    // Unknown routes open Home. "audit_logs" is accepted alongside "audit", which is the key
    // restoreTarget writes. Users and settings depend only on permissions, with no module flag.
    return when (target.route) {
        "sales" -> if (modules.sales && session.can("sales.create")) AppDestination.Sales(session) else AppDestination.Home(session)
        "history" -> if (modules.sales && session.can("sales.view")) AppDestination.SalesHistory(session, target.recordId, reportPreset) else AppDestination.Home(session)
        "reports" -> if (modules.reports && session.can("reports.view")) AppDestination.Reports(session, reportPreset, reportSection, reportRange) else AppDestination.Home(session)
        "expenses" -> if (modules.expenses && session.can("expenses.view")) AppDestination.Expenses(session, expensePreset, target.searchText) else AppDestination.Home(session)
        "analytics" -> if (modules.analytics && session.can("analytics.view")) AppDestination.Analytics(session) else AppDestination.Home(session)
        "inventory" -> if (modules.inventory && session.can("inventory.view")) (if (target.sectionKey == "STOCK_TRANSFERS") AppDestination.Inventory(session, stockTransferId = target.recordId) else AppDestination.Inventory(session, productId = target.recordId)) else AppDestination.Home(session)
        "customers" -> if (modules.customers && session.can("customers.view")) AppDestination.Customers(session, target.recordId) else AppDestination.Home(session)
        "credit" -> if (modules.credit && session.can("credit.view")) AppDestination.CreditAccounts(session, target.recordId) else AppDestination.Home(session)
        "suppliers" -> if (modules.suppliers && session.can("suppliers.view")) AppDestination.Suppliers(session, target.recordId) else AppDestination.Home(session)
        "users" -> if (session.can("users.view") || session.can("users.manage")) AppDestination.Users(session, target.searchText) else AppDestination.Home(session)
        "audit", "audit_logs" -> if (modules.auditLogs && session.can("audit.view")) AppDestination.AuditLogs(session, target.searchText) else AppDestination.Home(session)
        "settings" -> if (session.can("settings.manage")) AppDestination.Settings(session, target.openDevices, target.openSubscription, target.sectionKey) else AppDestination.Home(session)
        else -> AppDestination.Home(session)
    }
}

// Captures the route and screen state needed to reopen this destination later.
private fun AppDestination.restoreTarget(): AppRestoreTarget =
    when (this) {
        is AppDestination.SalesHistory -> AppRestoreTarget("history", saleId, preset?.name)
        is AppDestination.Reports -> AppRestoreTarget("reports", presetKey = preset?.name, sectionKey = section?.name, rangeStartInclusive = range?.startInclusive, rangeEndExclusive = range?.endExclusive, rangeLabel = range?.label)
        is AppDestination.Expenses -> AppRestoreTarget("expenses", presetKey = preset?.name, searchText = initialSearch)
        is AppDestination.Inventory -> AppRestoreTarget("inventory", stockTransferId ?: productId, sectionKey = if (stockTransferId != null) "STOCK_TRANSFERS" else null)
        is AppDestination.Customers -> AppRestoreTarget("customers", customerId)
        is AppDestination.CreditAccounts -> AppRestoreTarget("credit", customerId)
        is AppDestination.Suppliers -> AppRestoreTarget("suppliers", supplierId)
        is AppDestination.Users -> AppRestoreTarget("users", searchText = initialSearch)
        is AppDestination.AuditLogs -> AppRestoreTarget("audit", searchText = initialSearch)
        is AppDestination.Settings -> AppRestoreTarget("settings", sectionKey = initialSection, openDevices = openDevices, openSubscription = openSubscription)
        else -> AppRestoreTarget(destinationRouteKey(this))
    }

/**
 * Startup screen. A non-null errorMessage replaces the default caption.
 */
@Composable
private fun LoadingScreen(
    errorMessage: String?,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the image all height left after the spinner and caption, and Fit keeps
        // the whole image visible within it.
        Image(
            painter = painterResource(R.drawable.pos_startup),
            contentDescription = "Acme POS — Engineering Systems that POWER Businesses",
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentScale = ContentScale.Fit,
        )
        // The spinner stays visible even when an error message is shown.
        CircularProgressIndicator()
        Text(
            text = errorMessage ?: "Preparing Acme POS…",
            modifier = Modifier.padding(top = 18.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
