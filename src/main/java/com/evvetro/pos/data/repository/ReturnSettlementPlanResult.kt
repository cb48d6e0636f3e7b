/*
 * Result of planning refund settlements for a return: Success carries the settlement rows, cash
 * and store-credit totals and header method, while Error carries a message.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.RefundSettlementEntity

internal sealed interface ReturnSettlementPlanResult {
    data class Success(
        val rows: List<RefundSettlementEntity>, val cashRefundMinor: Long, val storeCreditMinor: Long,
        val headerMethod: String, val headerReference: String?
    ) : ReturnSettlementPlanResult
    data class Error(val message: String) : ReturnSettlementPlanResult
}
