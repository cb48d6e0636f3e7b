package com.evvetro.pos.ui.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.evvetro.pos.data.repository.AuthSession
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LoggedInDestination(
    destination: AppDestination,
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope,
    holder: SaveableStateHolder,
) {
    // A destination without a session renders nothing here, not even the shell.
    val session = destinationSessionIncludingHome(destination) ?: return
    val routeKey = destinationRouteKey(destination)
    // Keyed on the destination, so replacing only its session through onSessionChanged reruns this
    // and stores the route under the new business and user ids.
    LaunchedEffect(destination) {
        services.runtime.rememberTarget(destination.restoreTarget())
        services.settings.rememberNavigationRoute(session.businessId, session.userId, routeKey)
    }
    PosApplicationShell(
        session = session,
        currentRoute = routeKey,
        settingsRepository = services.settings,
        globalSearchRepository = services.search,
        branchRepository = services.branches,
        onSessionChanged = { updatedSession ->
            services.runtime.activate(updatedSession, sessionAcknowledged = true)
            state.destination = destination.withSession(updatedSession)
        },
        onOpenRoute = { route -> navigateToRoute(state, services, session, route) },
        onOpenSearchResult = { result -> openGlobalSearchResult(state, services, session, result) },
        onLockSession = { lockSession(state, services, scope, session, "manual") },
        onLogout = { logoutSession(state, services, scope, session) },
    ) {
        // Saved UI state is kept apart per business, user and route.
        holder.SaveableStateProvider("${session.businessId}|${session.userId}|$routeKey") {
            // Home gets its own composable; every other destination shares FeatureDestination.
            when (destination) {
                is AppDestination.Home -> HomeDestination(destination.session, state, services, scope)
                else -> FeatureDestination(destination, state, services, scope)
            }
        }
    }
}

/**
 * Destinations not listed, such as AdministratorRecovery, are returned unchanged and keep their
 * old session.
 */
private fun AppDestination.withSession(session: AuthSession): AppDestination = when (this) {
    is AppDestination.Home -> copy(session = session)
    is AppDestination.Inventory -> copy(session = session)
    is AppDestination.Analytics -> copy(session = session)
    is AppDestination.AuditLogs -> copy(session = session)
    is AppDestination.Sales -> copy(session = session)
    is AppDestination.Customers -> copy(session = session)
    is AppDestination.CreditAccounts -> copy(session = session)
    is AppDestination.SalesHistory -> copy(session = session)
    is AppDestination.Reports -> copy(session = session)
    is AppDestination.Expenses -> copy(session = session)
    is AppDestination.Suppliers -> copy(session = session)
    is AppDestination.Users -> copy(session = session)
    is AppDestination.Settings -> copy(session = session)
    is AppDestination.Locked -> copy(session = session)
    is AppDestination.RequiredPasswordChange -> copy(session = session)
    else -> this
}

/**
 * Home's session is read directly; every other destination goes through destinationSession.
 */
private fun destinationSessionIncludingHome(destination: AppDestination): AuthSession? =
    (destination as? AppDestination.Home)?.session ?: destinationSession(destination)

/**
 * These keys are stored as the remembered navigation route and form part of the saved-state key,
 * so renaming one loses both for that screen. Unlisted destinations fall back to "dashboard" and
 * share Home's saved state.
 */
private fun destinationRouteKey(destination: AppDestination): String = when (destination) {
    is AppDestination.Home -> "dashboard"
    is AppDestination.Analytics -> "analytics"
    is AppDestination.Expenses -> "expenses"
    is AppDestination.Sales -> "sales"
    is AppDestination.SalesHistory -> "history"
    is AppDestination.Customers -> "customers"
    is AppDestination.CreditAccounts -> "credit"
    is AppDestination.Suppliers -> "suppliers"
    is AppDestination.Inventory -> "inventory"
    is AppDestination.Reports -> "reports"
    is AppDestination.Settings -> "settings"
    is AppDestination.AuditLogs -> "audit"
    is AppDestination.Users -> "users"
    is AppDestination.RequiredPasswordChange -> "password_change"
    is AppDestination.AdministratorRecovery -> "administrator_recovery"
    is AppDestination.Locked -> "locked"
    else -> "dashboard"
}
