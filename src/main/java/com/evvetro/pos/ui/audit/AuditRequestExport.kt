package com.evvetro.pos.ui.audit

import android.content.Context

/**
 * canExport is fixed at construction, so a changed permission needs a new instance.
 */
private class AuditRequestExport(
    private val canExport: Boolean,
    private val context: Context,
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        requestExport(canExport, context, state)
    }
}
