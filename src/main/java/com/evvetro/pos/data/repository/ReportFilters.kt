/*
 * Carries the chosen report filters; isEmpty is true only when all three are blank or whitespace.
 */
package com.evvetro.pos.data.repository

data class ReportFilters(
    val cashierName: String = "",
    val paymentMethod: String = "",
    val status: String = ""
) {
    val isEmpty: Boolean
        get() = cashierName.isBlank() && paymentMethod.isBlank() && status.isBlank()
}
