/*
 * Bundles a report export's target file name with its chosen format.
 */
package com.evvetro.pos.util

data class ReportExportRequest(
    val fileName: String,
    val format: ReportExportFormat
)
