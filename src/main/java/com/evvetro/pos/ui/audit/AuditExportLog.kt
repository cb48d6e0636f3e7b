package com.evvetro.pos.ui.audit

import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.util.ReportExportActions

import org.json.JSONObject

/**
 * Writes one audit entry per export, with the trimmed reason and the export format. The CSV is
 * parsed again here only to count its rows.
 */
private suspend fun logAuditExport(
  repository: AuditRepository,
  session: AuthSession,
  state: AuditUiState,
  csv: String,
) {
  // For example, a header plus 3 data lines gives rowCount 3, and an empty parse gives 0.
  repository.log(
    businessId = session.businessId,
    eventType = "export.audit_logs",
    eventMessage = "Audit logs exported",
    actorUserId = session.userId,
    actorUsername = session.username,
    actionCode = "data_export",
    entityType = "data_export",
    entityId = "audit_logs",
    // Row count excludes the CSV header line
    metadataJson = JSONObject()
      .put("format", state.pendingExportFormat.extension)
      .put("reason", state.exportReason.trim())
      .put("rowCount", ReportExportActions.parseCsv(csv).drop(1).size)
      .toString(),
  )
}
