/*
 * Gives a return action's outcome as either Success with its figures or Error with a message.
 */
package com.evvetro.pos.data.repository

sealed interface SaleReturnActionResult {
    /**
     * The last three amounts default to zero, so a Success built without them reports zero for
     * each.
     */
    data class Success(
        val returnNumber: String,
        val refundAmountMinor: Long,
        val effectiveStatus: String,
        val creditReversalMinor: Long = 0,
        val settledRefundMinor: Long = 0,
        val storeCreditMinor: Long = 0,
    ) : SaleReturnActionResult

    data class Error(val message: String) : SaleReturnActionResult
}
