/*
 * Models a store-credit outcome: Success holds an account and a transaction entity, Error holds a
 * message.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerStoreCreditAccountEntity
import com.evvetro.pos.data.local.entity.CustomerStoreCreditTransactionEntity

sealed interface StoreCreditPlanResult {
    /**
     * Both fields are nullable, so callers must null-check each one even on Success.
     */
    data class Success(
        val account: CustomerStoreCreditAccountEntity?,
        val transaction: CustomerStoreCreditTransactionEntity?
    ) : StoreCreditPlanResult

    data class Error(val message: String) : StoreCreditPlanResult
}
