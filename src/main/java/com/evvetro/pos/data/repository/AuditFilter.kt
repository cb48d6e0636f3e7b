/*
 * Holds the audit query criteria and paging, and resolvedRange turns the date choice into a time
 * window.
 */
package com.evvetro.pos.data.repository

data class AuditFilter(
    val businessId: String,
    val searchText: String = "",
    val eventType: String = "",
    val entityType: String = "",
    val actorUsername: String = "",
    val originPlatform: String = "",
    val datePreset: AuditDatePreset = AuditDatePreset.THIS_MONTH,
    val customStartInclusive: Long? = null,
    val customEndExclusive: Long? = null,
    val page: Int = 0,
    val pageSize: Int = 25
) {
    fun resolvedRange(): Pair<Long, Long> {
        // Custom bounds apply only when both are set. A CUSTOM preset with a missing bound falls
        // back to today's window.
        if (datePreset == AuditDatePreset.CUSTOM && customStartInclusive != null && customEndExclusive != null) {
            return customStartInclusive to customEndExclusive
        }
        return datePreset.range()
    }
}
