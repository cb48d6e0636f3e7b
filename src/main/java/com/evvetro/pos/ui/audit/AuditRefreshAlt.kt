package com.evvetro.pos.ui.audit

/**
 * Behaves the same as AuditRefresh: invoking it calls refresh on the captured state.
 */
private class AuditRefreshAlt(
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        refresh(state)
    }
}
