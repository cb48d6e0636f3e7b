package com.evvetro.pos.ui.audit

/**
 * Callback that reruns refresh on the captured state when invoked.
 */
private class AuditRefresh(
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        refresh(state)
    }
}
