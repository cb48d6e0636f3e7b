/*
 * Holds the ordered KPI and table-column selections for the audit page, defaulting to every known
 * entry.
 */
package com.evvetro.pos.data.repository

data class AuditPagePreferences(
    val kpis: List<String> = defaultKpis,
    val tableColumns: List<String> = defaultTableColumns
) {
    companion object {
        val defaultKpis = listOf("events", "security", "actors", "devices", "actions", "entities")
        /**
         * The allowed KPIs are exactly the default entries, held as a set.
         */
        val allowedKpis = defaultKpis.toSet()
        val defaultTableColumns = listOf("time", "severity", "actor", "event", "entity", "message")
        val allowedTableColumns = defaultTableColumns.toSet()
    }
}
