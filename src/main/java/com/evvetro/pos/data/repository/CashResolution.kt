/*
 * Cash payment outcome: paid and change amounts in minor units, or error text.
 */
package com.evvetro.pos.data.repository

sealed interface CashResolution {
    data class Success(
        val amountPaidMinor: Long,
        val changeDueMinor: Long
    ) : CashResolution

    data class Error(val message: String) : CashResolution
}
