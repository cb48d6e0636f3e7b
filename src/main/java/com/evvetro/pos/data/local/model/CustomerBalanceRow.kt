/*
 * Pairs a customer with two Long balances; store credit defaults to zero when not supplied.
 */
package com.evvetro.pos.data.local.model

import com.evvetro.pos.data.local.entity.CustomerEntity

data class CustomerBalanceRow(
    val customer: CustomerEntity,
    val balanceMinor: Long,
    val storeCreditBalanceMinor: Long = 0L
)
