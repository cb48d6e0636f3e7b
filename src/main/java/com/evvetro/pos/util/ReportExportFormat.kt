/*
 * Declares the file extension, MIME type and display label for each supported report export
 * format.
 */
package com.evvetro.pos.util

enum class ReportExportFormat(
    val extension: String,
    val mimeType: String,
    val label: String,
) {
    CSV("csv", "text/csv", "CSV"),
    EXCEL("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Excel"),
    PDF("pdf", "application/pdf", "PDF"),
}
