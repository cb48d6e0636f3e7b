package com.evvetro.pos.ui.audit

import com.evvetro.pos.data.local.entity.AuditLogEntity

/**
 * Click callback that marks this entry as the selected row.
 */
private class AuditSelectEntry(
    private val state: AuditUiState,
    private val entry: AuditLogEntity,
) : Function0<Unit> {
    override fun invoke() {
        state.selected = entry
    }
}
