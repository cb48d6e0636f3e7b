/*
 * Inserts one StockTransferEventEntity into stock_transfer_events. createQuery gives the
 * nine-column INSERT OR ABORT, and bind fills placeholders 1 to 9 in the same order, so adding a
 * column means changing both.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEventEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
public class StockTransferEventInsertAbortAdapter : EntityInsertAdapter<StockTransferEventEntity>()
    {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `stock_transfer_events` (`id`,`businessId`,`transferId`,`eventType`,`branchId`,`actorUserId`,`note`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement,
      entity: StockTransferEventEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.transferId)
    bindText(4, entity.eventType)
    bindText(5, entity.branchId)
    // Only actorUserId and note may be absent, and each null is written as SQL NULL at its own
    // index, 6 or 7.
    val _tmpActorUserId: String? = entity.actorUserId
    if (_tmpActorUserId == null) {
      bindNull(6)
    } else {
      bindText(6, _tmpActorUserId)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      bindNull(7)
    } else {
      bindText(7, _tmpNote)
    }
    bindLong(8, entity.createdAt)
    bindText(9, entity.syncState)
  }
}
