/*
 * Inserts one StockTransferEventEntity into stock_transfer_events. createQuery lists nine columns
 * with nine placeholders, and bind fills them strictly by position: ids and event fields first,
 * then the two optional fields, then createdAt and syncState. Adding or reordering a column means
 * changing both the query and every bind index after it.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEventEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockTransferEventInsertAdapter : EntityInsertAdapter<StockTransferEventEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `stock_transfer_events` (`id`,`businessId`,`transferId`,`eventType`,`branchId`,`actorUserId`,`note`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferEventEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.transferId)
    statement.bindText(4, entity.eventType)
    statement.bindText(5, entity.branchId)
    // actorUserId and note may each be null, and each null is bound as SQL NULL in its own slot (6
    // and 7). An event with no actor and no note therefore stores two NULLs.
    val _tmpActorUserId: String? = entity.actorUserId
    if (_tmpActorUserId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpActorUserId)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpNote)
    }
    statement.bindLong(8, entity.createdAt)
    statement.bindText(9, entity.syncState)
  }
}
