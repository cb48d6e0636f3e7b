package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Pure-function FIFO aging calculator. Given a customer's ledger entries
 * (positive = debt, negative = repayment), allocate every repayment to
 * the oldest open debt lot, then bucket the remaining outstanding into
 * age bands. Adjustments are treated like any other debit / credit event,
 * so a negative adjustment closes the oldest outstanding lot first.
 */
object CreditAging {
    private const val DAY_MS = 24L * 60 * 60 * 1000

    fun fromLedger(
        entries: List<CustomerLedgerEntryEntity>,
        now: Long = System.currentTimeMillis(),
    ): CreditAgingSnapshot {
        /** Mutable FIFO lot; its amount shrinks as repayments are applied. */
        data class Lot(
            var amountMinor: Long,
            val occurredAt: Long,
        )

        // Materialise debt lots in occurredAt order. Ties broken by
        // createdAt then id so the FIFO ordering is deterministic.
        val lots = mutableListOf<Lot>()
        // Sorting happens here, so callers may pass entries in any order.
        val chronological = entries.sortedWith(
            compareBy({ it.occurredAt }, { it.createdAt }, { it.id })
        )
        for (entry in chronological) {
            when {
                entry.amountMinor > 0L -> {
                    lots += Lot(entry.amountMinor, entry.occurredAt)
                }
                // Example: debts of 100 then 50, followed by a payment of 120, leave the first lot
                // at 0 and the second at 30.
                entry.amountMinor < 0L -> {
                    // Repayment / credit — chew the oldest open lot first.
                    var remaining = -entry.amountMinor
                    // A repayment larger than all open lots leaves remaining unspent. That excess
                    // is dropped, not kept as credit against later debt.
                    for (lot in lots) {
                        if (remaining <= 0L) break
                        if (lot.amountMinor <= 0L) continue
                        val applied = minOf(lot.amountMinor, remaining)
                        lot.amountMinor -= applied
                        remaining -= applied
                    }
                }
                else -> Unit
            }
        }

        var current = 0L
        var d31 = 0L
        var d61 = 0L
        var d90 = 0L
        val outstandingLots = lots.filter { it.amountMinor > 0L }
        var oldest: Long? = null
        var oldestDays = 0
        for (lot in outstandingLots) {
            // Floor division means 30 days 23 hours counts as 30 and stays current. Future-dated
            // entries clamp to age 0.
            val ageDays = ((now - lot.occurredAt).coerceAtLeast(0L) / DAY_MS).toInt()
            when {
                ageDays <= 30 -> current += lot.amountMinor
                ageDays <= 60 -> d31 += lot.amountMinor
                ageDays <= 90 -> d61 += lot.amountMinor
                else -> d90 += lot.amountMinor
            }
            // Strict < keeps the earliest-listed lot when timestamps tie.
            if (oldest == null || lot.occurredAt < oldest) {
                oldest = lot.occurredAt
                oldestDays = ageDays
            }
        }
        return CreditAgingSnapshot(
            currentMinor = current,
            days31To60Minor = d31,
            days61To90Minor = d61,
            days90PlusMinor = d90,
            oldestOutstandingAt = oldest,
            oldestOutstandingDays = oldestDays,
        )
    }
}
