package com.evvetro.pos.ui.audit

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.util.ReportExportRequest

import kotlinx.coroutines.CoroutineScope

/**
 * Zero-argument callback that passes its captured state, context, scope, repository, session and
 * launcher on to exportWithReason each time it runs.
 */
private class AuditExportWithReason(
    private val state: AuditUiState,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: AuditRepository,
    private val session: AuthSession,
    private val exportLauncher: ManagedActivityResultLauncher<ReportExportRequest, Uri?>,
) : Function0<Unit> {
    override fun invoke() {
        exportWithReason(state, context, scope, repository, session, exportLauncher)
    }
}
