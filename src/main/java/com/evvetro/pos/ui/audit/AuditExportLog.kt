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
    action = "export.audit_logs",
    summary = "Audit logs exported",
    actorId = session.userId,
    actorName = session.username,
    entityType = "data_export",
    screen = "data_export",
    entityName = "audit_logs",
    // Row count excludes the CSV header line
    detailsJson = JSONObject()
      .put("format", state.pendingExportFormat.extension)
      .put("reason", state.exportReason.trim())
      .put("rowCount", ReportExportActions.parseCsv(csv).drop(1).size)
      .toString(),
  )
}
