/*
 * Ages a supplier's unpaid balance from its ledger: positive entries open purchase lots, negative
 * entries pay lots off oldest first, and each lot still owing is bucketed by whole days since it
 * occurred.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

object SupplierPayableAging {
    private const val DAY_MS = 24L * 60 * 60 * 1000

    fun fromLedger(
        entries: List<SupplierLedgerEntryEntity>,
        now: Long = System.currentTimeMillis(),
    ): SupplierPayableAgingSnapshot {
        data class Lot(
            var amountMinor: Long,
            val occurredAt: Long,
        )

        val remainingLots = mutableListOf<Lot>()
        // Sorting by occurredAt, then createdAt, then id fixes which lot counts as oldest and when
        // each payment applies, even when timestamps are equal.
        entries.sortedWith(compareBy<SupplierLedgerEntryEntity> { it.occurredAt }.thenBy { it.createdAt }.thenBy { it.id })
            .forEach { entry ->
                when {
                    // Zero-amount entries match neither branch and are skipped.
                    entry.amountMinor > 0L -> remainingLots += Lot(
                        amountMinor = entry.amountMinor,
                        occurredAt = entry.occurredAt,
                    )
                    entry.amountMinor < 0L -> {
                        // Payments settle the oldest open lots first.
                        var payment = -entry.amountMinor
                        // For example, open lots of 100 then 50 and a payment of 120 leave 0 and
                        // 30; any part of a payment beyond all open lots is dropped.
                        remainingLots.forEach { lot ->
                            if (payment <= 0L || lot.amountMinor <= 0L) return@forEach
                            val settlement = minOf(lot.amountMinor, payment)
                            lot.amountMinor -= settlement
                            payment -= settlement
                        }
                    }
                }
            }
        // If nothing is owed, oldest is null and the snapshot has zero in every bucket and zero
        // days.
        val outstandingLots = remainingLots.filter { it.amountMinor > 0L }
        val oldest = outstandingLots.minByOrNull { it.occurredAt }
        var current = 0L
        var days31To60 = 0L
        var days61To90 = 0L
        var days90Plus = 0L
        outstandingLots.forEach { lot ->
            val days = ((now - lot.occurredAt).coerceAtLeast(0L) / DAY_MS).toInt()
            // Days round down and future-dated lots count as 0, so a lot 45.5 days old lands in
            // the 31 to 60 bucket.
            when {
                days <= 30 -> current += lot.amountMinor
                days <= 60 -> days31To60 += lot.amountMinor
                days <= 90 -> days61To90 += lot.amountMinor
                else -> days90Plus += lot.amountMinor
            }
        }
        return SupplierPayableAgingSnapshot(
            currentMinor = current,
            days31To60Minor = days31To60,
            days61To90Minor = days61To90,
            days90PlusMinor = days90Plus,
            oldestOutstandingAt = oldest?.occurredAt,
            oldestOutstandingDays = oldest?.let { ((now - it.occurredAt).coerceAtLeast(0L) / DAY_MS).toInt() } ?: 0,
        )
    }
}
