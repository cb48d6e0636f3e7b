/*
 * Holds process-wide runtime state for the signed-in user: the active session, its lock flag, the
 * screen to restore, a bounded back history, cached sales and screen states, and the last
 * interaction time. Every public method runs under one monitor lock, so callers on different
 * threads see consistent values. Identity is businessId plus userId: activate resets the restore
 * target and history when identity changes, and clear drops a session's cached states by that same
 * key.
 */
package com.evvetro.pos.ui.app

import android.os.SystemClock
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.ui.sales.SalesUiState
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppRuntimeStore @Inject constructor() {
    private val lock = Any()

    private var activeSession: AuthSession? = null
    private var sessionLocked: Boolean = false
    private var restoreTarget: AppRestoreTarget = AppRestoreTarget()
    private val navigationHistory = mutableListOf<AppRestoreTarget>()
    private val salesStates: MutableMap<String, SalesUiState> = mutableMapOf()
    private val screenStates: MutableMap<String, Any> = mutableMapOf()
    /**
     * Uses the monotonic elapsed clock, so wall-clock changes don't skew idle time.
     */
    private var lastInteractionAtElapsed: Long = SystemClock.elapsedRealtime()

    fun activeSession(): AuthSession? = synchronized(lock) { activeSession }

    fun isSessionLocked(): Boolean = synchronized(lock) { sessionLocked }

    fun lockSession(session: AuthSession) {
        synchronized(lock) {
            // A request for a session other than the active identity, or with none active, changes
            // nothing.
            if (activeSession?.businessId != session.businessId || activeSession?.userId != session.userId) return
            sessionLocked = true
        }
    }

    fun activate(session: AuthSession, restoringActivity: Boolean = false) {
        synchronized(lock) {
            val previous = activeSession
            val sameIdentity = previous?.businessId == session.businessId && previous?.userId == session.userId
            activeSession = session
            // Restoring the same identity keeps the lock and idle clock; a fresh sign-in or
            // identity switch unlocks and restarts the idle timer.
            if (!restoringActivity || !sameIdentity) {
                sessionLocked = false
                lastInteractionAtElapsed = SystemClock.elapsedRealtime()
            }
            // First activation or an identity change drops the restore target and history, so back
            // navigation starts fresh for the new user.
            if (previous == null || previous.businessId != session.businessId || previous.userId != session.userId) {
                restoreTarget = AppRestoreTarget()
                navigationHistory.clear()
            }
        }
    }

    fun rememberTarget(target: AppRestoreTarget) {
        synchronized(lock) {
            // Nothing is remembered while signed out.
            if (activeSession == null) return
            restoreTarget = target
        }
    }

    fun target(): AppRestoreTarget = synchronized(lock) { restoreTarget }

    fun pushNavigationTarget(target: AppRestoreTarget) {
        synchronized(lock) {
            if (activeSession == null) return
            // Only consecutive duplicates are skipped; data class equality compares every field,
            // so the same route with another recordId counts as new.
            if (navigationHistory.lastOrNull() != target) {
                navigationHistory.add(target)
            }
            // Oldest entries go first; a 25th push removes index 0, leaving 24.
            while (navigationHistory.size > MAX_NAVIGATION_HISTORY) {
                navigationHistory.removeAt(0)
            }
        }
    }

    fun popNavigationTarget(): AppRestoreTarget? = synchronized(lock) {
        if (navigationHistory.isEmpty()) null else navigationHistory.removeAt(navigationHistory.lastIndex)
    }

    fun clearNavigationHistory() {
        synchronized(lock) { navigationHistory.clear() }
    }

    fun noteUserInteraction() {
        synchronized(lock) {
            lastInteractionAtElapsed = SystemClock.elapsedRealtime()
        }
    }

    fun idleForMs(): Long = synchronized(lock) {
        (SystemClock.elapsedRealtime() - lastInteractionAtElapsed).coerceAtLeast(0L)
    }

    internal fun salesState(session: AuthSession): SalesUiState = synchronized(lock) {
        val key = sessionKey(session)
        salesStates.getOrPut(key) { SalesUiState() }
    }

    // Screen states are keyed per session and per normalized route.
    internal fun <T : Any> screenState(session: AuthSession, route: String, factory: () -> T): T = synchronized(lock) {
        val key = sessionKey(session)
        // Route is trimmed and lowercased, so " Sales " and "sales" share one entry.
        val entryKey = "$key|${route.trim().lowercase()}"
        // Callers must use one type per route: a stored value of another type fails with
        // ClassCastException at the call site.
        @Suppress("UNCHECKED_CAST")
        screenStates.getOrPut(entryKey, factory) as T
    }

    internal fun clearScreenState(session: AuthSession, route: String) = synchronized(lock) {
        val key = sessionKey(session)
        screenStates.remove("$key|${route.trim().lowercase()}")
    }

    fun clear(session: AuthSession? = null): Any = synchronized(lock) {
        // With no session, everything is wiped, including every user's cached sales and screen
        // states.
        if (session == null) {
            activeSession = null
            sessionLocked = false
            restoreTarget = AppRestoreTarget()
            navigationHistory.clear()
            salesStates.clear()
            screenStates.clear()
            lastInteractionAtElapsed = SystemClock.elapsedRealtime()
            return@synchronized Unit
        }

        // The active session ends only when it matches this identity; its cached states are
        // removed either way.
        if (activeSession?.businessId == session.businessId && activeSession?.userId == session.userId) {
            activeSession = null
            sessionLocked = false
            restoreTarget = AppRestoreTarget()
            navigationHistory.clear()
        }

        val key = sessionKey(session)
        salesStates.remove(key)
        screenStates.keys.removeAll { entryKey -> entryKey.startsWith("$key|") }
    }

    private fun sessionKey(session: AuthSession): String = "${session.businessId}|${session.userId}"

    private companion object {
        const val MAX_NAVIGATION_HISTORY = 24
    }
}
