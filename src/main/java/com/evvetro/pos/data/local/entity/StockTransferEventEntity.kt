/*
 * Holds one event of a stock transfer, tied to its transfer and branch, with an optional actor and
 * note; new records default to sync state PENDING.
 */
package com.evvetro.pos.data.local.entity

data class StockTransferEventEntity(
    val id: String,
    val businessId: String,
    val transferId: String,
    val eventType: String,
    val branchId: String,
    val actorUserId: String? = null,
    val note: String? = null,
    val createdAt: Long,
    val syncState: String = "PENDING"
)
