/*
 * Room entity for one customer ledger row: an entry type and Long amount, optional payment and
 * reference details, and balance and sale figures stored with it that default to zero.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both composite indices put occurredAt after the owner key, so per-customer or per-business
 * queries ordered by time can use an index. New rows start with PENDING sync state.
 */
@Entity(tableName = "customer_ledger_entries", indices = [Index("customerId", "occurredAt"), Index("businessId", "occurredAt")])
data class CustomerLedgerEntryEntity(
    @PrimaryKey val id: String,
    val businessId: String,
    val customerId: String,
    val entryType: String,
    val amountMinor: Long,
    val paymentMethod: String? = null,
    val referenceType: String? = null,
    val referenceId: String? = null,
    val note: String? = null,
    val createdByUserId: String,
    val occurredAt: Long,
    val createdAt: Long,
    val syncState: String = "PENDING",
    val saleId: String? = null,
    val referenceNumber: String? = null,
    val balanceAfterMinor: Long = 0,
    val saleTotalMinor: Long = 0,
    val initialPaymentMinor: Long = 0,
    val openingCreditBalanceMinor: Long = 0,
    val branchId: String = "",
)
