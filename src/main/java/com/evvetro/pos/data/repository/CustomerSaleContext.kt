package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerEntity

/**
 * File-private; pairs a customer with their balance, in minor units, before the sale.
 */
private data class CustomerSaleContext(
    val customer: CustomerEntity,
    val balanceBeforeMinor: Long
)
