package com.evvetro.pos.ui.app

import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.repository.AuthSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Restores the cached session when it can still be refreshed; otherwise bootstraps into setup or login.
private suspend fun bootstrapApplication(
    state: AppCoordinatorState,
    services: AppServices,
    scope: CoroutineScope
) {
    try {
        val cached = services.runtime.activeSession()
        val refreshed = cached?.let { services.auth.refreshSession(it) }
        if (refreshed != null) {
            services.runtime.activate(refreshed, persist = true)
            services.settings.applyRuntimeBusinessPreferences(refreshed.businessId)
            // A forced password change returns early, so the auto-lock check and the snapshot are
            // skipped. The business stays unset until the password is changed.
            if (refreshed.mustChangePassword) {
                state.signedInBusinessId = null
                state.passwordChangeError = null
                services.runtime.rememberTarget(AppRestoreTarget("password_change"))
                state.destination = AppDestination.RequiredPasswordChange(refreshed)
                return
            }
            state.signedInBusinessId = refreshed.businessId
            val timeoutMinutes = services.settings.autoLockMinutes(refreshed.businessId)
            // Auto-lock is off when the setting is zero or less. Multiplying by a Long keeps large
            // values from overflowing Int; for example, 5 minutes becomes 300,000 ms of idle time.
            if (timeoutMinutes > 0 && services.runtime.idleForMs() >= timeoutMinutes * 60_000L) {
                services.runtime.lockSession(refreshed)
            }
            // The session may already have been locked before this run, not only by the timeout
            // just checked.
            state.destination = if (services.runtime.isSessionLocked()) {
                AppDestination.Locked(refreshed)
            } else {
                restoreDestination(
                    refreshed,
                    services.runtime.target(),
                    services.settings.modulePreferences(refreshed.businessId)
                )
            }
            scope.launch { services.backup.createAutomaticSnapshotIfDue() }
            return
        }
        // A cached session that could not be refreshed is dropped before bootstrapping, so it is
        // not restored again.
        if (cached != null) services.runtime.clear()
        val session = services.auth.bootstrap()
        // No snapshot is taken while setup is still needed.
        if (!session.needsSetup) scope.launch { services.backup.createAutomaticSnapshotIfDue() }
        state.destination = if (session.needsSetup) AppDestination.Setup else AppDestination.Login(session.businesses)
    } catch (e: Exception) {
        // Any failure leaves the destination unchanged and only reports the error.
        state.loginError = "The local database could not be opened."
    }
}

@Composable
private fun AppBackHandler(state: AppCoordinatorState, services: AppServices) {
    val destination = state.destination
    // While disabled, back presses go to other handlers or the activity's default.
    BackHandler(
        enabled = destination !is AppDestination.Loading &&
            destination !is AppDestination.Setup &&
            destination !is AppDestination.Login &&
            destination !is AppDestination.AdministratorRecovery &&
            destination !is AppDestination.RequiredPasswordChange &&
            destination !is AppDestination.Locked,
        onBack = remember(state, destination, services) {
            {
                if (destination is AppDestination.Home) {
                    state.showExitConfirmation = true
                } else {
                    // Destinations with no session ignore back.
                    destinationSession(destination)?.let { session -> navigateBackOrHome(state, services, session) }
                }
            }
        }
    )
}

@Composable
private fun ExitConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Exit the app?") },
        text = { Text("Are you sure you want to exit the app?") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Exit") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

private fun destinationSession(destination: AppDestination): AuthSession? = when (destination) {
    is AppDestination.Inventory -> destination.session
    is AppDestination.Analytics -> destination.session
    is AppDestination.AuditLogs -> destination.session
    is AppDestination.Sales -> destination.session
    is AppDestination.Customers -> destination.session
    is AppDestination.CreditAccounts -> destination.session
    is AppDestination.SalesHistory -> destination.session
    is AppDestination.Reports -> destination.session
    is AppDestination.Expenses -> destination.session
    is AppDestination.Suppliers -> destination.session
    is AppDestination.Users -> destination.session
    is AppDestination.Settings -> destination.session
    else -> null
}
