package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEventEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
/**
 * A plain INSERT uses SQLite's default conflict resolution, which is ABORT. A rejected row
 * therefore fails the call just as the OR ABORT variant does.
 */
public class StockTransferEventInsertAdapter : EntityInsertAdapter<StockTransferEventEntity>()
    {
  protected override fun createQuery(): String =
      "INSERT INTO `stock_transfer_events` (`id`,`businessId`,`transferId`,`eventType`,`branchId`,`actorUserId`,`note`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement,
      entity: StockTransferEventEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.transferId)
    bindText(4, entity.eventType)
    bindText(5, entity.branchId)
    // actorUserId and note may be null. They are bound as SQL NULL because bindText accepts only a
    // non-null String.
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
