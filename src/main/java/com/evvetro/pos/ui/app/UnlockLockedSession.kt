/*
 * Unlocks a locked POS session after the user re-enters a password or PIN. The credential is
 * verified for the locked session's user, and a wrong one is written to lockError and audited. On
 * success the session is refreshed, the destination is rebuilt from the remembered runtime target
 * and module preferences, the runtime is reactivated, and the unlock is audited. lockBusy is
 * cleared in the finally block on every outcome, including cancellation.
 */
package com.evvetro.pos.ui.app

import java.util.concurrent.CancellationException

internal suspend fun unlockLockedSession(
    services: AppServices,
    current: AppDestination.Locked,
    credential: String,
    state: AppCoordinatorState,
) {
    try {
        val verified = services.auth.verifySensitiveAction(current.session.userId, credential)
        if (!verified) {
            state.lockError = "Incorrect password or PIN."
            // Each wrong credential is audited against the locked session's user, with the reason
            // in metadataJson. The destination stays Locked.
            services.audit.log(
                businessId = current.session.businessId,
                eventType = "auth.session_unlock_failed",
                eventMessage = "Failed POS session unlock attempt",
                actorUserId = current.session.userId,
                actorUsername = current.session.username,
                actionCode = "session_unlock",
                entityType = "user",
                entityId = current.session.userId,
                metadataJson = "{\"reason\":\"invalid_session_credential\"}",
            )
            return
        }
        // The account may have been disabled or changed while the session was locked.
        val session = services.auth.refreshSession(current.session)
        // A null refresh leaves the destination unchanged and records no audit event.
        if (session == null) {
            state.lockError = "This account is no longer allowed to continue. Log in again."
            return
        }
        // The destination is built from the refreshed session, not the locked one. It is computed
        // before activate, so an exception here leaves the runtime's session untouched.
        val destination = restoreDestination(
            session = session,
            target = services.runtime.target(),
            modules = services.settings.modulePreferences(session.businessId),
        )
        services.runtime.activate(session)
        services.runtime.noteUserInteraction()
        state.destination = destination
        services.audit.log(
            businessId = session.businessId,
            eventType = "auth.session_unlocked",
            eventMessage = "POS session unlocked",
            actorUserId = session.userId,
            actorUsername = session.username,
            actionCode = "session_unlock",
            entityType = "user",
            entityId = session.userId,
        )
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so that the broad Exception handler below does not turn it into
        // a failed-unlock message.
        throw cancelled
    } catch (_: Exception) {
        // Any other exception, from verification, refresh, destination building or audit logging,
        // shows this one generic message.
        state.lockError = "Could not unlock the session. Try again or sign in again."
    } finally {
        state.lockBusy = false
    }
}
