/*
 * Bundles a reversal amount with optional ledger and settlement rows; defaults give zero and no
 * rows.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity

internal data class CreditReversalPlan(
    val amountMinor: Long = 0L,
    val ledgerEntry: CustomerLedgerEntryEntity? = null,
    val settlementRow: RefundSettlementEntity? = null
)
