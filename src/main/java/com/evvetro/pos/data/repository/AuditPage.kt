/*
 * Bundles one page of audit rows with its summary, filter choices and page position.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.model.AuditSummaryRow

data class AuditPage(
    val rows: List<AuditLogEntity>,
    val summary: AuditSummaryRow,
    val eventTypes: List<String>,
    val entityTypes: List<String>,
    val actors: List<String>,
    val platforms: List<String>,
    val page: Int,
    val pageSize: Int
) {
    val canGoBack: Boolean get() = page > 0
    /**
     * Pages are zero-based: with pageSize 50, page 1 shows rows 50–99, so going forward needs more
     * than 100 matches.
     */
    val canGoForward: Boolean get() = (page + 1) * pageSize < summary.matchingLogs
}
