/*
 * Models each outcome of a customer action as a sealed set, so a when over it must cover every
 * success variant and Error.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerEntity

sealed interface CustomerActionResult {
    data class CustomerCreated(val customer: CustomerEntity) : CustomerActionResult

    data class CustomerUpdated(val customer: CustomerEntity) : CustomerActionResult

    data class CreditLimitUpdated(val creditLimitMinor: Long) : CustomerActionResult

    /**
     * Returns the paid amount, the resulting balance and both identifiers together in one value.
     */
    data class PaymentRecorded(
        val amountMinor: Long,
        val remainingBalanceMinor: Long,
        val entryId: String,
        val referenceNumber: String,
    ) : CustomerActionResult

    data class Error(val message: String) : CustomerActionResult
}
