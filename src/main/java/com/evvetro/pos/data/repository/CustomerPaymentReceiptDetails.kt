/*
 * Bundles a customer entity with one ledger entry entity into a single value object.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

data class CustomerPaymentReceiptDetails(
    val customer: CustomerEntity,
    val entry: CustomerLedgerEntryEntity
)
