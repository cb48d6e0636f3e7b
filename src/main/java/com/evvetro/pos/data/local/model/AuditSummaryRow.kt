/*
 * Carries six counts summarising the audit logs that match a query.
 */
package com.evvetro.pos.data.local.model

data class AuditSummaryRow(
    val matchingLogs: Int,
    val securityAlerts: Int,
    val actors: Int,
    val devices: Int,
    val eventTypes: Int,
    val entities: Int
)
