package com.evvetro.pos.ui.audit

import android.content.Context

/**
 * Same forwarding as AuditRequestExport, with canExport fixed when the instance is built.
 */
private class AuditRequestExportAlt(
    private val canExport: Boolean,
    private val context: Context,
    private val state: AuditUiState,
) : Function0<Unit> {
    override fun invoke() {
        requestExport(canExport, context, state)
    }
}
