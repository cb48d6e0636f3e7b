package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.DashboardTwinContract
import com.evvetro.pos.ui.home.HomeScreen
import kotlinx.coroutines.CoroutineScope

// Routes a signed-in destination's content into the shell.
@Composable
private fun WorkspaceDestination(
    destination: AppDestination,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    // Home gets its own composable; every other destination shares FeatureDestination.
    when (destination) {
        is AppDestination.Home -> HomeDestination(destination.session, state, services, scope)
        else -> FeatureDestination(destination, state, services, scope)
    }
}

// Builds the home destination and wires its navigation callbacks to the coordinator state.
// Each callback only navigates when the session holds the matching permission.
@Composable
private fun HomeDestination(
    session: AuthSession,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    // Arguments are positional, so their order must match HomeScreen's parameters. Most callbacks
    // share the same shape, so swapping two would compile and quietly send a button to the wrong
    // destination.
    HomeScreen(
        session,
        services.reports,
        services.cloud,
        services.settings,
        services.runtime,
        {
            // Opening a new sale needs "sales.create"; viewing past sales needs "sales.view". When
            // a check fails, the tap does nothing and shows no message.
            if (session.can("sales.create")) {
                navigateWithHistory(state, services, AppDestination.Sales(session))
            }
        },
        {
            if (session.can("analytics.view")) {
                navigateWithHistory(state, services, AppDestination.Analytics(session))
            }
        },
        {
            if (session.can("audit.view")) {
                navigateWithHistory(state, services, AppDestination.AuditLogs(session))
            }
        },
        {
            if (session.can("inventory.view")) {
                navigateWithHistory(state, services, AppDestination.Inventory(session))
            }
        },
        {
            if (session.can("customers.view")) {
                navigateWithHistory(state, services, AppDestination.Customers(session))
            }
        },
        {
            if (session.can("credit.view")) {
                navigateWithHistory(state, services, AppDestination.CreditAccounts(session))
            }
        },
        {
            if (session.can("sales.view")) {
                navigateWithHistory(state, services, AppDestination.SalesHistory(session))
            }
        },
        {
            if (session.can("reports.view")) {
                navigateWithHistory(state, services, AppDestination.Reports(session))
            }
        },
        {
            if (session.can("expenses.view")) {
                navigateWithHistory(state, services, AppDestination.Expenses(session))
            }
        },
        { preset ->
            if (session.can("sales.view")) {
                // The preset variant is gated by the same "sales.view" check as the plain history
                // entry.
                navigateWithHistory(state, services, AppDestination.SalesHistory(session, preset = preset))
            }
        },
        { range, section ->
            if (session.can("reports.view")) {
                // The preset is derived from the range, and Reports receives both, so the two
                // always describe the same period.
                val preset = DashboardTwinContract.presetForRange(range)
                navigateWithHistory(state, services, AppDestination.Reports(session, preset, section, range))
            }
        },
        { preset ->
            if (session.can("expenses.view")) {
                navigateWithHistory(state, services, AppDestination.Expenses(session, preset))
            }
        },
        {
            if (session.can("suppliers.view")) {
                navigateWithHistory(state, services, AppDestination.Suppliers(session))
            }
        },
        {
            // Either users permission opens the screen; the other entries each require one exact
            // permission.
            if (session.can("users.view") || session.can("users.manage")) {
                navigateWithHistory(state, services, AppDestination.Users(session))
            }
        },
        {
            if (session.can("settings.manage")) {
                navigateWithHistory(state, services, AppDestination.Settings(session))
            }
        },
        {
            if (session.can("settings.manage")) {
                // All three settings entries share the "settings.manage" check.
                navigateWithHistory(state, services, AppDestination.Settings(session, true))
            }
        },
        {
            if (session.can("settings.manage")) {
                navigateWithHistory(state, services, AppDestination.Settings(session, openSubscription = true))
            }
        },
        { logoutSession(state, services, scope, session) },
        false
    )
}
