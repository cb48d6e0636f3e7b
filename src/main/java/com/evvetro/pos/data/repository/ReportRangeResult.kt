/*
 * The outcome of building a report range: either the range or a message.
 */
package com.evvetro.pos.data.repository

sealed interface ReportRangeResult {
    data class Success(val range: ReportRange) : ReportRangeResult
    data class Error(val message: String) : ReportRangeResult
}
